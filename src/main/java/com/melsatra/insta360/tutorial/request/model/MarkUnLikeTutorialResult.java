package com.melsatra.insta360.tutorial.request.model;

/**
 * data of the undoLike request; nothing in it is read.
 */
public class MarkUnLikeTutorialResult {
}
