package com.melsatra.insta360.frameworks;

/**
 * Presenter side of an MVP contract.
 */
public interface IBasePresenter {

    void start();

    void destroy();
}
