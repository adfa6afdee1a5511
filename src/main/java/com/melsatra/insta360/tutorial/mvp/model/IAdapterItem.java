package com.melsatra.insta360.tutorial.mvp.model;

/**
 * A row of the tutorial list: a tutorial item or the no-more footer.
 */
public interface IAdapterItem {
}
