/*
 * Declares Realm-style get and set pairs for a music category: a long id, an int order index,
 * three strings, and a list of music items.
 */
package io.realm;

import com.melsatra.insta360.editor.model.music.db.DBMusicItem;

public interface DBMusicCategoryRealmProxyInterface {

    public long realmGet$id();

    public void realmSet$id(long value);

    public int realmGet$orderIndex();

    public void realmSet$orderIndex(int value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$cover();

    public void realmSet$cover(String value);

    public String realmGet$language();

    public void realmSet$language(String value);

    /**
     * Items come back as a RealmList of DBMusicItem, a to-many link rather than a copied array.
     */
    public RealmList<DBMusicItem> realmGet$items();

    public void realmSet$items(RealmList<DBMusicItem> value);

}
