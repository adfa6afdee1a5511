/*
 * Static converters between app models (Category, ITutorialItem/TutorialItem) and Realm records
 * (DBCategory, DBTutorial, DBLike). Each function opens its own transaction on the Realm passed
 * in, and TutorialDBController calls them on its single DB thread. Exceptions are caught and
 * printed: writers then return without a result, and readers return what they built, which is an
 * empty list for categories and tutorials or null for like ids. Tutorial text fields are wrapped
 * in TutorialDBString on write and unwrapped with getValue on read.
 */
package com.melsatra.insta360.tutorial.db;

import com.melsatra.insta360.tutorial.db.model.DBCategory;
import com.melsatra.insta360.tutorial.db.model.DBLike;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.db.model.TutorialDBString;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TutorialDBHelper {

    /** DBCategory **/
    public static void dbAddCategoryList(Realm realm, List<Category> categories) {
        // Null or empty input returns before any transaction. After dbClearCategoryList this
        // leaves the table empty.
        if (categories == null || categories.isEmpty()) return;
        try {
            realm.beginTransaction();
            // Unmanaged objects are collected first and copied in one call, so commitTransaction
            // is only reached once every item has been copied.
            RealmList<DBCategory> dbCategories = new RealmList<>();
            for (Category item : categories) {
                DBCategory dbCategory = new DBCategory();
                dbCategory.setId(item.getId());
                dbCategory.setName(item.getCategoryName());
                dbCategory.setModifyTime(item.getModifyTime());
                dbCategory.setLastModifyTime(item.getLastModifyTime());
                dbCategories.add(dbCategory);
            }
            // Rows whose primary key already exists are overwritten rather than duplicated.
            realm.copyToRealmOrUpdate(dbCategories);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dbUpdateCategory(Realm realm, Category category) {
        try {
            realm.beginTransaction();
            // A found row is managed, so the setters below change it inside the open transaction.
            // A missing row starts as a new unmanaged object carrying the id, and
            // copyToRealmOrUpdate then inserts it.
            DBCategory dbCategory = realm.where(DBCategory.class)
                    .equalTo("id", category.getId()).findFirst();
            if (dbCategory == null) {
                dbCategory = new DBCategory();
                dbCategory.setId(category.getId());
            }
            dbCategory.setName(category.getCategoryName());
            dbCategory.setModifyTime(category.getModifyTime());
            dbCategory.setLastModifyTime(category.getLastModifyTime());
            realm.copyToRealmOrUpdate(dbCategory);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dbClearCategoryList(Realm realm) {
        try {
            realm.beginTransaction();
            RealmResults<DBCategory> results = realm.where(DBCategory.class).findAll();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Category> dbQueryCategoryItemList(Realm realm) {
        List<Category> categories = new ArrayList<>();
        try {
            // Results are converted into plain Category objects, which can be handed to other
            // threads. The Realm objects themselves cannot leave the thread that owns the Realm.
            realm.beginTransaction();
            RealmResults<DBCategory> results = realm.where(DBCategory.class).findAll();
            realm.commitTransaction();
            for (DBCategory item : results) {
                Category category = new Category();
                category.setId(item.getId());
                category.setCategoryName(item.getName());
                category.setModifyTime(item.getModifyTime());
                category.setLastModifyTime(item.getLastModifyTime());
                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /** Category-Tutorial **/
    public static void dbAddCategoryItemList(Realm realm, long categoryId, List<ITutorialItem> items) {
        if (items == null || items.isEmpty()) return;
        try {
            realm.beginTransaction();
            RealmList<DBTutorial> dbTutorials = new RealmList<>();
            for (ITutorialItem item : items) {
                DBTutorial dbTutorial = new DBTutorial();
                dbTutorial.setId(item.getId());
                dbTutorial.setCategoryId(categoryId);
                // Every text field is wrapped in a new TutorialDBString. The read side calls
                // getValue on each wrapper to get the text back.
                dbTutorial.setCoverImage(new TutorialDBString(item.getCoverImageUrl()));
                dbTutorial.setLike(item.isLike());
                dbTutorial.setNew(item.isNew());
                dbTutorial.setTitle(new TutorialDBString(item.getTitle()));
                dbTutorial.setSubTitle(new TutorialDBString(item.getSubTitle()));
                dbTutorial.setType(new TutorialDBString(item.getType()));
                dbTutorial.setUrl(new TutorialDBString(item.getUrl()));
                dbTutorial.setWebView(new TutorialDBString(item.getWebView()));
                dbTutorials.add(dbTutorial);
            }
            realm.copyToRealmOrUpdate(dbTutorials);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ITutorialItem> dbQueryCategoryItemList(Realm realm, long categoryId) {
        List<ITutorialItem> tutorials = new ArrayList<>();
        try {
            realm.beginTransaction();
            // categoryId is boxed with Long.valueOf to match a Long overload of equalTo. The
            // conversion into TutorialItem copies each field, so the result is independent of
            // Realm.
            RealmResults<DBTutorial> results = realm.where(DBTutorial.class).equalTo("categoryId", Long.valueOf(categoryId)).findAll();
            realm.commitTransaction();
            for (DBTutorial item : results) {
                TutorialItem tutorialItem = new TutorialItem();
                tutorialItem.setId(item.getId());
                tutorialItem.setTitle(item.getTitle().getValue());
                tutorialItem.setSubTitle(item.getSubTitle().getValue());
                tutorialItem.setCoverImageUrl(item.getCoverImage().getValue());
                tutorialItem.setType(item.getType().getValue());
                tutorialItem.setLike(item.isLike());
                tutorialItem.setNew(item.isNew());
                tutorialItem.setUrl(item.getUrl().getValue());
                tutorialItem.setWebView(item.getWebView().getValue());
                tutorials.add(tutorialItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tutorials;
    }

    public static void dbClearCategoryItemList(Realm realm, long categoryId) {
        try {
            realm.beginTransaction();
            RealmResults<DBTutorial> results = realm.where(DBTutorial.class).equalTo("categoryId", Long.valueOf(categoryId)).findAll();
            // Deletes only this category's tutorials; other categories' rows are untouched.
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Category-Tutorial-Like **/
    public static void dbAddLikeItem(Realm realm, long categoryId, long id) {
        try {
            realm.beginTransaction();
            // A new like record pairs the item id with its category. copyToRealmOrUpdate
            // overwrites an existing record that has the same primary key.
            DBLike dbLike = new DBLike();
            dbLike.setItemId(id);
            dbLike.setCategoryId(categoryId);
            realm.copyToRealmOrUpdate(dbLike);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dbRemoveLikeItem(Realm realm, long id) {
        try {
            realm.beginTransaction();
            DBLike dbLike = realm.where(DBLike.class).equalTo("itemId", id).findFirst();
            if (dbLike != null) {
                dbLike.deleteFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Long> dbQueryCategoryLikeItem(Realm realm, long categoryId) {
        try {
            realm.beginTransaction();
            RealmResults<DBLike> likeResults = realm.where(DBLike.class).equalTo("categoryId", Long.valueOf(categoryId)).findAll();
            // Ids are copied into a plain list while still inside the transaction. The list is
            // returned empty when the category has no likes; null is returned only on an
            // exception.
            List<Long> idList = new ArrayList<>();
            for (DBLike dbLike : likeResults) {
                idList.add(dbLike.getItemId());
            }
            realm.commitTransaction();
            return idList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void editItemLikeStatus(Realm realm, long itemId, boolean like) {
        try {
            realm.beginTransaction();
            // Looks up the first tutorial whose itemId field equals the given id. If none matches,
            // the transaction is committed with no change.
            DBTutorial tutorial = realm.where(DBTutorial.class).equalTo("itemId", itemId).findFirst();
            if (tutorial != null) {
                tutorial.setLike(like);
                realm.copyToRealmOrUpdate(tutorial);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // On failure an open transaction is cancelled, so this Realm is not left in a write
            // state for the next task on the thread.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

}
