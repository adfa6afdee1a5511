/*
 * Hosts one third-party platform operation (authorize, cancel authorization, or share resources, a
 * link or a mini program) inside a short-lived activity, so the platform has an activity to work
 * from. launch puts the platform, action and auth type into intent extras, and
 * onCreateByFrameworks reads them back. It looks up the platform through ThirdPlatformManager and
 * starts the action with an inner listener. Share parameters and the caller's result listeners are
 * not passed in the intent; they are read from fields on the ThirdPlatformManager singleton, so
 * the caller must set them before calling launch. Each final outcome is passed on to the caller's
 * listener, the matching manager fields are cleared and the activity finishes, while activity
 * results and new intents are forwarded to the platform so its flow can complete.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.kakao.util.helper.log.Logger;

@NoOrientationControl
public class ThirdPartyActionActivity extends FrameworksActivity {

    /**
     * These extra keys are shared by launch and onCreateByFrameworks. If the two sides ever use
     * different keys, the extra reads back as null and the activity finishes at once.
     */
    private static final String THIRD_PLATFORM = "third_platform";
    private static final String AUTH_ACTION = "auth_action";
    private static final String AUTH_TYPE = "auth_type";

    /**
     * Each value is handled by exactly one case in onCreateByFrameworks. Being an enum, it is
     * Serializable and can travel as an intent extra.
     */
    public enum Action {AUTH, CANCEL_AUTH, SHARE_RESOURCES, SHARE_LINK, SHARE_MINI_PROGRAM}

    /**
     * authType is only used by AUTH and may be null for other actions. The params and listeners
     * for the chosen action must already be set on ThirdPlatformManager, because only these three
     * enums go into the intent.
     */
    public static void launch(Context context, IThirdPlatformApi.Platform platform, Action action, IThirdPlatformApi.AuthType authType) {
        Intent intent = new Intent(context, ThirdPartyActionActivity.class);
        intent.putExtra(THIRD_PLATFORM, platform);
        intent.putExtra(AUTH_ACTION, action);
        intent.putExtra(AUTH_TYPE, authType);
        context.startActivity(intent);
    }

    /**
     * Set in onCreateByFrameworks and left null when the extras were invalid. That is why
     * onActivityResult and onNewIntent check it before forwarding.
     */
    private IThirdPlatform mThirdPlatform;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        Intent intent = getIntent();
        // getSerializableExtra returns null for a missing extra, so the casts are applied to
        // either the stored enum or null.
        IThirdPlatformApi.Platform platform = (IThirdPlatformApi.Platform) intent.getSerializableExtra(THIRD_PLATFORM);
        Action action = (Action) intent.getSerializableExtra(AUTH_ACTION);
        IThirdPlatformApi.AuthType authType = (IThirdPlatformApi.AuthType) intent.getSerializableExtra(AUTH_TYPE);
        // Platform and action are required. authType is not checked here, because only the AUTH
        // case reads it.
        if (platform == null || action == null) {
            sLogger.e("params invalid! platform is " + platform + ", action is " + action);
            // Finishing here calls none of the listeners stored on the manager, and leaves those
            // fields as they were.
            finish();
            return;
        }

        // The same platform instance later receives the activity results and new intents forwarded
        // from this activity.
        mThirdPlatform = ThirdPlatformManager.getInstance().getThirdPlatform(platform);
        switch (action) {
            case AUTH:
                // This activity is passed in as the host for the platform's authorization flow.
                // Each outcome is passed on to the caller's listener held on the manager, the
                // listener is cleared, and the activity finishes.
                mThirdPlatform.authWithPermission(this, authType, new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        // The caller may not have registered a listener; in that case the outcome
                        // is dropped silently.
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onSuccess();
                        }
                        // The listener is cleared after it is called, so a later auth request does
                        // not reach this caller's listener.
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, int subErrorCode, String subErrorMessage) {
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onFail(errorCode, subErrorCode, subErrorMessage);
                        }
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        finish();
                    }
                });
                break;

            case CANCEL_AUTH:
                // Cancelling authorization takes no activity argument, but it follows the same
                // pattern of passing on the result, clearing mCancelAuthResultListener and
                // finishing.
                mThirdPlatform.cancelAuth(new IThirdPlatformApi.ICancelAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, int subErrorCode, String subErrorMessage) {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onFail(errorCode, subErrorCode, subErrorMessage);
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        finish();
                    }
                });
                break;

            case SHARE_RESOURCES:
                // Only platforms that implement IThirdPlatformShare can share; any other platform
                // logs, fails the share, clears the share state and finishes.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    Logger.e("third platform " + mThirdPlatform + " do not support share");
                    if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                        // The caller gets ERROR_NOT_SUPPORTED without any platform share call
                        // being made.
                        ThirdPlatformManager.getInstance().mShareResultListener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
                    }
                    // The params and the listener are both cleared, so a later share does not pick
                    // up stale resource params.
                    ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                    ThirdPlatformManager.getInstance().mShareResultListener = null;
                    finish();
                    return;
                }
                ((IThirdPlatformShare) mThirdPlatform).shareAsResources(this, ThirdPlatformManager.getInstance().mShareResourcesParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, int subErrorCode, String subErrorMessage) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(errorCode, subErrorCode, subErrorMessage);
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }
                });
                break;

            case SHARE_LINK:
                // This is the same capability check as for resource sharing, but on failure it
                // clears mShareLinkParams instead of the resource params.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    sLogger.e("third platform " + mThirdPlatform + " do not support share");
                    if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                        ThirdPlatformManager.getInstance().mShareResultListener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
                    }
                    ThirdPlatformManager.getInstance().mShareLinkParams = null;
                    ThirdPlatformManager.getInstance().mShareResultListener = null;
                    finish();
                    return;
                }
                ((IThirdPlatformShare) mThirdPlatform).shareAsLink(this, ThirdPlatformManager.getInstance().mShareLinkParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, int subErrorCode, String subErrorMessage) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(errorCode, subErrorCode, subErrorMessage);
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }

                });
                break;

            case SHARE_MINI_PROGRAM:
                // Mini-program sharing needs IThirdPlatformShare as well. When it is missing, only
                // mShareMiniProgramParams and the listener are cleared.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    sLogger.e("third platform " + mThirdPlatform + " do not support share");
                    if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                        ThirdPlatformManager.getInstance().mShareResultListener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
                    }
                    ThirdPlatformManager.getInstance().mShareMiniProgramParams = null;
                    ThirdPlatformManager.getInstance().mShareResultListener = null;
                    finish();
                    return;
                }
                ((IThirdPlatformShare) mThirdPlatform).shareMiniProgram(this, ThirdPlatformManager.getInstance().mShareMiniProgramParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mShareMiniProgramParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, int subErrorCode, String subErrorMessage) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(errorCode, subErrorCode, subErrorMessage);
                        }
                        ThirdPlatformManager.getInstance().mShareMiniProgramParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareMiniProgramParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }

                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mThirdPlatform != null) {
            mThirdPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mThirdPlatform != null) {
            mThirdPlatform.handleIntent(intent);
        }
    }

}
