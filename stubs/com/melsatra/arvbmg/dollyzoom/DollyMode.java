/* Stand-in for the render SDK's dolly-zoom target kinds. */
package com.melsatra.arvbmg.dollyzoom;

public enum DollyMode {
    FREECHOICE, PERSON, FACE
}
