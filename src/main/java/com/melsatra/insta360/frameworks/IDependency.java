package com.melsatra.insta360.frameworks;

/**
 * Marks what a module needs from the app that hosts it.
 */
public interface IDependency {
}
