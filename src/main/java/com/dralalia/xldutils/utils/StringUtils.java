package com.dralalia.xldutils.utils;

public class StringUtils {

    /** Removes line feeds and tabs, then trims. */
    public static String StringFilter(String str) {
        return str.replaceAll("[\n\t]", "").trim();
    }
}
