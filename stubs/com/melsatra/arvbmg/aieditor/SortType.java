/* Stand-in for the render SDK's AI-editor segment ordering. */
package com.melsatra.arvbmg.aieditor;

public enum SortType {
    shootingTime, score, duration
}
