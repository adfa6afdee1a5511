package com.melsatra.insta360.message.data;

import com.melsatra.imservice.ImServer;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.utils.CommonUtils;
import com.melsatra.insta360.message.utils.Constants;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Profiles of chat partners (web server) and the IM accounts of users (IM service).
 */
public class MessageRepository {

    private static final MessageRepository sInstance = new MessageRepository();

    public static MessageRepository getInstance() {
        return sInstance;
    }

    /** The profile of a user's IM account; completes empty for an official account. Answers on the main thread. */
    public Observable<ResponseResult<ProfileData>> getProfile(String accId) {
        int userId = CommonUtils.getUserId(accId);
        if (userId < 0) {
            return Observable.empty();
        }
        return ApiFactory.getInstaOpenApi(MessageHttpApi.class).getProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The IM account of a user, opened on first use. The IM service keeps the accounts; here that is the
     * in-process stand-in of the IM service (stubs/com/melsatra/imservice).
     */
    public Observable<IMUserData> getIMUser(final int userId) {
        return Observable.fromCallable(new Callable<IMUserData>() {
            @Override
            public IMUserData call() {
                ImServer.Account account = ImServer.getInstance().register(Constants.ACCID_PREFIX + userId);
                return new IMUserData(account.accid, account.token);
            }
        });
    }
}
