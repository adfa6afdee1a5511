/*
 * Holds one instance of each module API the app uses, keyed by ApiType in a map owned by a
 * process-wide singleton. init fills the map with every implementation at once, each built with
 * its app-side dependency object. Each typed getter returns the cached instance, or on first use
 * constructs it, caches it and returns it. Callers such as the analytics code reach the account
 * API through getInstance().getAccountApi().
 */
package com.melsatra.insta360go.app;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.account.IAccountApi;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360go.app.dependency.AccountDependencyImpl;
import com.melsatra.insta360go.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360go.app.dependency.CommunityDependencyImpl;
import com.melsatra.insta360go.app.dependency.EditorDependencyImpl;
import com.melsatra.insta360go.app.dependency.MessageDependencyImpl;
import com.melsatra.insta360go.app.dependency.ShareDependencyImpl;
import com.melsatra.insta360go.app.dependency.TutorialDependencyImpl;

import java.util.HashMap;
import java.util.Map;

public class ApiFactory {

    /**
     * Created on the first call to the synchronized getInstance, so concurrent first callers still
     * share one factory.
     */
    private static ApiFactory sInstance;

    /**
     * Never null. Entries are only added and never removed, so once an API is cached it stays for
     * the factory's lifetime.
     */
    private Map<ApiType, IApi> mApiMap;

    private ApiFactory() {
        mApiMap = new HashMap<>();
    }

    public static synchronized ApiFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ApiFactory();
        }
        return sInstance;
    }

    /**
     * Fills the map only when it is empty: if any getter has already cached an API, init adds
     * nothing and the rest are created lazily by their getters. For example, calling getAccountApi
     * before init leaves one entry, and init then skips.
     */
    public void init() {
        if (mApiMap.isEmpty()) {
            mApiMap.put(ApiType.Account, new DefaultAccountApiImpl(new AccountDependencyImpl()));
            mApiMap.put(ApiType.Community, new DefaultCommunityApiImpl(new CommunityDependencyImpl()));
            mApiMap.put(ApiType.Message, new DefaultMessageApiImpl(new MessageDependencyImpl()));
            mApiMap.put(ApiType.Share, new DefaultShareApiImpl(new ShareDependencyImpl()));
            mApiMap.put(ApiType.ThirdPlatform, new DefaultThirdPlatformApiImpl());
            mApiMap.put(ApiType.Album, new AlbumApiImpl(new AlbumDependencyImpl()));
            mApiMap.put(ApiType.Tutorial, new TutorialApiImpl(new TutorialDependencyImpl()));
            mApiMap.put(ApiType.Editor, new EditorApiImpl(new EditorDependencyImpl()));
        }
    }

    /**
     * Each getter follows the same read-then-create pattern, so later calls for a type return the
     * instance cached the first time. The construction here must match the one in init, or the
     * lazy path and the init path would yield differently built APIs.
     */
    public IAlbumApi getAlbumApi() {
        IAlbumApi api = getApi(ApiType.Album);
        if (api == null) {
            api = new AlbumApiImpl(new AlbumDependencyImpl());
            mApiMap.put(ApiType.Album, api);
        }
        return api;
    }

    public ICommunityApi getCommunityApi() {
        ICommunityApi api = getApi(ApiType.Community);
        if (api == null) {
            api = new DefaultCommunityApiImpl(new CommunityDependencyImpl());
            mApiMap.put(ApiType.Community, api);
        }
        return api;
    }

    public IMessageApi getMessageApi() {
        IMessageApi api = getApi(ApiType.Message);
        if (api == null) {
            api = new DefaultMessageApiImpl(new MessageDependencyImpl());
            mApiMap.put(ApiType.Message, api);
        }
        return api;
    }

    public IShareApi getShareApi() {
        IShareApi api = getApi(ApiType.Share);
        if (api == null) {
            api = new DefaultShareApiImpl(new ShareDependencyImpl());
            mApiMap.put(ApiType.Share, api);
        }
        return api;
    }

    public IAccountApi getAccountApi() {
        IAccountApi api = getApi(ApiType.Account);
        if (api == null) {
            api = new DefaultAccountApiImpl(new AccountDependencyImpl());
            mApiMap.put(ApiType.Account, api);
        }
        return api;
    }

    public IThirdPlatformApi getThirdPlatformApi() {
        IThirdPlatformApi api = getApi(ApiType.ThirdPlatform);
        if (api == null) {
            api = new DefaultThirdPlatformApiImpl();
            mApiMap.put(ApiType.ThirdPlatform, api);
        }
        return api;
    }

    public ITutorialApi getTutorialApi() {
        ITutorialApi api = getApi(ApiType.Tutorial);
        if (api == null) {
            api = new TutorialApiImpl(new TutorialDependencyImpl());
            mApiMap.put(ApiType.Tutorial, api);
        }
        return api;
    }

    public IEditorApi getEditorApi() {
        IEditorApi api = getApi(ApiType.Editor);
        if (api == null) {
            api = new EditorApiImpl(new EditorDependencyImpl());
            mApiMap.put(ApiType.Editor, api);
        }
        return api;
    }

    /**
     * One key per API; each getter reads and writes only its own key.
     */
    enum ApiType {
        Album,
        Community,
        Message,
        Share,
        Account,
        ThirdPlatform,
        Tutorial,
        Editor
    }

    /**
     * The unchecked cast relies on every key holding only its matching implementation. A
     * mismatched entry would surface as a ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends IApi> T getApi(ApiType apiType) {
        return (T) mApiMap.get(apiType);
    }


}
