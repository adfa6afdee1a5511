package com.melsatra.insta360.frameworks;

/**
 * Marks the API a module offers to the other modules.
 */
public interface IApi {
}
