/*
 * Fixed string keys for the theme-caller code. Each value equals its own name, except STOP, whose
 * value is the lower-case "stop".
 */
package com.daldenix.screencallerid.themecaller.utils;

public class Constant {
    public static final String ITEM_POSITION = "ITEM_POSITION";
    public static final String LABEL = "LABEL";
    public static final String SPECIFIC_THEME = "SPECIFIC_THEME";
    public static final String GIF_URL = "GIF_URL";
    public static final String CONTACT_NAME = "CONTACT_NAME";
    public static final String CONTACT_NUMBER = "CONTACT_NUMBER";
    public static final String RESOURCE = "RESOURCE";
    public static final String STOP = "stop";
}
