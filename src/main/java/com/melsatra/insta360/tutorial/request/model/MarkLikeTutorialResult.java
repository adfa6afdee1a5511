package com.melsatra.insta360.tutorial.request.model;

/**
 * data of the like request; nothing in it is read.
 */
public class MarkLikeTutorialResult {
}
