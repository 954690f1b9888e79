/*
 * Holds path constants for a cache: a base data directory, five subdirectories built under it, and
 * a temporary map file name.
 */
package com.velnevex.emoticondiyandroid.util;

public class GifDownloadRes {

    public void writeResString2File(String jsonarray) {
    }

    public static final String CACHE_DIR = "/data/data/com.kongsolo.jsmap/";
    public static final String[] CACHE_DIRS = new String[] {
            CACHE_DIR + "images/", CACHE_DIR + "audio/", CACHE_DIR + "js/",
            CACHE_DIR + "css/", CACHE_DIR + "version/" };
    public static final String CACHE_MAP_FILE_TMP = "tmp.txt";

}
