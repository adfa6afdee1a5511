/*
 * Implements ITutorialApi by handing every call to the Tutorial singleton. The constructor passes
 * the dependency to init, so constructing this object is what makes getDependency non-null for the
 * presenters.
 */
package com.melsatra.insta360.tutorial.module;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.ITutorialDependency;
import com.melsatra.insta360.tutorial.mvp.view.TutorialWebViewFragment;

public class TutorialApiImpl implements ITutorialApi {

    public TutorialApiImpl(ITutorialDependency dependency) {
        Tutorial.getInstance().init(dependency);
    }

    @Override
    public FrameworksFragment getFragment() {
        return Tutorial.getInstance().getFragment();
    }

    @Override
    public FrameworksFragment getTutorialFragment(String url) {
        return Tutorial.getInstance().getTutorialFragment(url);
    }

    @Override
    public void handleTutorialFragmentBackPress(FrameworksFragment fragment) {
        // Back presses are forwarded only to web view fragments; any other fragment type is
        // ignored.
        if (fragment instanceof TutorialWebViewFragment) {
            TutorialWebViewFragment tutorialWebViewFragment = (TutorialWebViewFragment) fragment;
            tutorialWebViewFragment.onBackPress();
        }
    }

    @Override
    public void setNotificationListener(INotificationListener notificationListener) {
        Tutorial.getInstance().setNotificationListener(notificationListener);
    }

    @Override
    public void checkNew() {
        Tutorial.getInstance().checkNew();
    }

    @Override
    public void refreshCurrentTutorial() {
        Tutorial.getInstance().refreshCurrentTutorial();
    }
}
