package com.melsatra.insta360.tutorial.mvp.model;

/**
 * Footer row shown when the server has no further page.
 */
public class NoMoreItem implements IAdapterItem {
}
