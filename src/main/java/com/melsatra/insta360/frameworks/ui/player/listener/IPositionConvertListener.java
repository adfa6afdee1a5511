/*
 * One callback that converts a point on the sphere into screen coordinates, taking and returning
 * double arrays.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface IPositionConvertListener {
    double[] spherePointToScreenPoint(double[] result);
}
