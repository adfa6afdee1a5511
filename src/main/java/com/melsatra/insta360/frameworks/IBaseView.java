package com.melsatra.insta360.frameworks;

/**
 * View side of an MVP contract.
 */
public interface IBaseView<T> {

    void setPresenter(T presenter);
}
