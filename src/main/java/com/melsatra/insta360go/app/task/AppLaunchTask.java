/*
 * Single-method contract that the task classes implement, each putting its work in run.
 */
package com.melsatra.insta360go.app.task;

public interface AppLaunchTask {
    void run();
}
