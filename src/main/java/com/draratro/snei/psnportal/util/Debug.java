package com.draratro.snei.psnportal.util;

/**
 * This class is used for development purposes only.
 */
public class Debug {

    /**
     * <code>true</code> for load GA/GTM default.
     */
    public static final boolean DISABLE_GAGTM = false;

    /**
     * <code>true</code> for showing GA/GTM debug messages.
     */
    public static final boolean DEBUG_GAGTM = false;

    /**
     * <code>true</code> for visual decoration of FLIX components.
     */
    public static final boolean DEBUG_UI = false;

    /**
     * <code>true</code> for showing FLIX debug messages.
     */
    public static final boolean DEBUG_FLIX = false;

    /**
     * Private constructor; the class only holds compile-time flags and is never instantiated.
     */
    private Debug() {
    }
}
