/*
 * Contract for holders of a work reference: release it, and name where it came from.
 */
package com.melsatra.insta360.frameworks.model.work.reference;

public interface IWorkReferenceReleasable {

    /**
     * releaseReference
     */
    void releaseReference();

    /**
     * get ReferenceFrom
     */
    String getReferenceFrom();

}
