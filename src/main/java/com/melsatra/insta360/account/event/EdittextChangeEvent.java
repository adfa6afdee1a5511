package com.melsatra.insta360.account.event;

/**
 * Posted by the account text fields on every change of their text.
 */
public class EdittextChangeEvent {
}
