/*
 * Declares the tutorial module's entry points on top of IApi: fragment access, a check call,
 * back-press handling, a refresh call, and a single-method listener that reports a boolean status
 * change.
 */
package com.melsatra.insta360.tutorial;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

public interface ITutorialApi extends IApi {

    FrameworksFragment getFragment();

    void checkNew();

    void setNotificationListener(INotificationListener listener);

    void handleTutorialFragmentBackPress(FrameworksFragment fragment);

    FrameworksFragment getTutorialFragment(String type);

    void refreshCurrentTutorial();

    interface INotificationListener {
        void statusChange(boolean isUpdate);
    }

}
