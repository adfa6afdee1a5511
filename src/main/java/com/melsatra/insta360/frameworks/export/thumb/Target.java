/*
 * Lets a thumbnail request reach the object it draws into through one getter.
 */
package com.melsatra.insta360.frameworks.export.thumb;

public interface Target<T> {

    T getTarget();

}
