package com.lanrelor.mrdc.teslacore;

/**
 * App-wide settings.
 */
public class TSLGlobal {
    /**
     * Scheme and authority of the server the pages come from, without a trailing slash, e.g.
     * "http://localhost:8080". The debug screen sets it from the typed bundle address; pages that
     * fail to load from disk are fetched from HOST + "/dist/" over https.
     */
    public static String HOST = "http://localhost:8080";
}
