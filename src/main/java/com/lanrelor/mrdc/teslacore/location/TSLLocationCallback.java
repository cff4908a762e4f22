/*
 * Single-method callback through which location results arrive as an untyped map.
 */
package com.lanrelor.mrdc.teslacore.location;

import java.util.Map;

public interface TSLLocationCallback {
    void onLocationChanged(Map location);
}
