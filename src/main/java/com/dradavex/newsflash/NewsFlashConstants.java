/*
 * Holds three mutable static strings, each read once from its system property when the class loads
 * and empty when that property is unset. sendReport reads baseURL anew on every report, so a later
 * assignment reaches it.
 */
package com.dradavex.newsflash;

/**
 * Where the NewsFlash server is. These are settings, not fixed hosts: each is read from the
 * system property of the same name under "newsflash." (for example -Dnewsflash.baseURL=...), and
 * may be set before the first request. baseURL serves a placement's ads and takes the reports,
 * initURL the init data, and assetURL is the prefix of every image and asset path.
 */
public class NewsFlashConstants {
    public static String baseURL = System.getProperty("newsflash.baseURL", "");
    public static String initURL = System.getProperty("newsflash.initURL", "");
    public static String assetURL = System.getProperty("newsflash.assetURL", "");
}
