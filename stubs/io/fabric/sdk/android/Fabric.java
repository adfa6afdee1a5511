/* Stand-in for Fabric (crash reporting kit loader): nothing here initializes it, so it reports not initialized. */
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return false;
    }
}
