package com.melsatra.insta360.community.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Helpers shared by the community screens. */
public class CommunityUtils {

    /** Error code of a request that failed before the server answered. */
    public static final int ERROR_NETWORK = -9998;

    private static final HashMap<Integer, PostCache> sPostCaches = new HashMap<>();

    /** A user's post list handed from the user home to the list / select screens. */
    public static class PostCache {
        public List<Post> mPostList;
        public int mPage;

        public PostCache(List<Post> postList, int page) {
            mPostList = postList;
            mPage = page;
        }
    }

    public static void setPostCache(int id, PostCache postCache) {
        sPostCaches.put(id, postCache);
    }

    public static PostCache getPostCache(int id) {
        return sPostCaches.get(id);
    }

    public static void removePostCache(int id) {
        sPostCaches.remove(id);
    }

    /** True when someone is signed in; otherwise starts the sign-in screen and returns false. */
    public static boolean checkLogin(Activity activity) {
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return true;
        }
        if (activity instanceof FrameworksActivity) {
            Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) activity);
        }
        return false;
    }

    public static boolean isMySelf(int userId) {
        return !Community.getInstance().getCommunityDependency().isLoginUserNull()
                && Community.getInstance().getCommunityDependency().getLoginUserId() == userId;
    }

    /** 999 as is, 1000 and more as "1.2K", a million and more as "3.4M". */
    public static String getCommunityCountFormat(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 999950) {
            return trimZero(String.format(Locale.US, "%.1f", count / 1000.0)) + "K";
        }
        return trimZero(String.format(Locale.US, "%.1f", count / 1000000.0)) + "M";
    }

    private static String trimZero(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }

    public static String getCommunityLikesCountFormat(long count) {
        return getCommunityCountFormat(count);
    }

    public static String getCommunityCommentsCountFormat(long count) {
        return getCommunityCountFormat(count);
    }

    /** Message counts above 99 show as "99+". */
    public static String getCommunityMessageCountFormat(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** The icon of the camera a post was shot with; 0 when there is none for the source. */
    public static int getDeviceMipmap(String shareSource) {
        return 0;
    }

    /** Appends the app's language to a campaign link. */
    public static String appendParamsForTagUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "lang=" + Locale.getDefault().getLanguage();
    }

    public static int[] getScreenSize() {
        return FrameworksSystemUtils.getScreenSize();
    }

    /** Loads an avatar (round, size in dp) or the default one when the url is empty. */
    public static void setAvatar(Context context, String url, ImageView imageView, int sizeDp) {
        int size = FrameworksSystemUtils.dp2px(sizeDp);
        RequestOptions options = new RequestOptions().circleCrop().override(size, size)
                .placeholder(R.drawable.ic_avatar_default_64).error(R.drawable.ic_avatar_default_64);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_avatar_default_64);
        } else {
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    /** The file path of a picked media uri (a file uri, or the data column of a content uri). */
    public static String getPathFormUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Shows the failed request's error: network error, or the server's code. */
    public static void showErrorToast(FrameworksActivity activity, BaseEvent event) {
        if (activity == null) {
            return;
        }
        if (event.getErrorCode() == ERROR_NETWORK) {
            activity.showToast(new InstaToast().setInfoText(R.string.network_error).setType(InstaToast.Type.Error));
        } else {
            activity.showToast(new InstaToast().setInfoText(R.string.api_error).setErrorCode(event.getErrorCode()).setType(InstaToast.Type.Error));
        }
    }

    /** Playing a video uses mobile data: asks first unless on Wi-Fi (then goes on at once). */
    public static void showWifiConfirmDialog(FragmentManager fragmentManager, IConfirmDialog.ConfirmDialogButtonClickListener listener) {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            listener.onBtnPrimaryClicked();
            return;
        }
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.community_dialog_tips)
                .setConfirmDialogButtonClickListener(listener)
                .show(fragmentManager, "community_wifi_confirm");
    }

    /**
     * Returns a fragment of that class the manager already holds (e.g. restored with its host
     * after a rotation), or null if none exists.
     */
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, Class<T> clazz) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.getClass() == clazz) {
                return clazz.cast(fragment);
            }
        }
        return null;
    }
}
