/* Stand-in for the camera SDK's camera temperature notice (0 normal, higher = hotter). */
package com.melsatra.onecamera.cameranotification;

public class TemperatureState {
    public int tempState;

    public TemperatureState(int tempState) {
        this.tempState = tempState;
    }
}
