/* Stand-in for the render engine's stabilizer base type. */
package com.melsatra.graphicpath.render.util;

public class Stabilizer {
}
