/*
 * Base fragment that, like the base activity, gates setup on the application's launch flag. When
 * the flag is set, onCreate registers the fragment with EventBus if its own class declares a
 * @Subscribe method and then calls onCreateByFrameworks. When it is not set, it only logs and
 * skips the hook without finishing anything. The final onDestroy calls onDestroyByFrameworks and
 * unregisters from EventBus only when that setup ran. onResume and onPause report page start and
 * end to analytics under the class's simple name.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class FrameworksFragment extends Fragment {

    private static final Logger sLogger = Logger.getLogger(FrameworksFragment.class);

    /**
     * Lets onDestroy skip the subclass hook and EventBus teardown when onCreate did not set them
     * up.
     */
    private boolean mIsAppProcessReady;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sLogger.d(getClass().getSimpleName() + " onCreate()");

        boolean isAppProcessLaunchedSuccessfully = FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully;
        if (isAppProcessLaunchedSuccessfully) {
            mIsAppProcessReady = true;

            // getDeclaredMethods looks only at the concrete class's own methods, non-public ones
            // included but not inherited ones. A subscriber method defined only in a parent
            // fragment class therefore does not trigger registration, unlike the activity's
            // getMethods scan.
            for (Method method : getClass().getDeclaredMethods()) {
                if (method.getAnnotation(Subscribe.class) != null) {
                    if (!EventBus.getDefault().isRegistered(this)) {
                        // The check avoids a second registration, which EventBus rejects by
                        // throwing.
                        EventBus.getDefault().register(this);
                    }
                    break;
                }
            }

            onCreateByFrameworks(savedInstanceState);
        } else {
            mIsAppProcessReady = false;

            sLogger.e("FrameworksFragment onCreate but app process is not launched");
        }
    }

    @CallSuper
    public void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        sLogger.d(getClass().getSimpleName() + " onCreateByFrameworks()");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        // Page end is reported before super.onPause, mirroring onResume, which reports the start
        // after super.onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        sLogger.d(getClass().getSimpleName() + " onDestroy()");

        if (mIsAppProcessReady) {
            onDestroyByFrameworks();

            // 解注册eventbus
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        super.onDestroy();
    }

    @CallSuper
    public void onDestroyByFrameworks() {
        sLogger.d(getClass().getSimpleName() + " onDestroyByFrameworks()");
    }
}
