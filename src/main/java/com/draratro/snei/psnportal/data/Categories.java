package com.draratro.snei.psnportal.data;

public interface Categories {

    /**
     * Category ROOT always must be the top. Don't rename it into anything else.
     */
    public static final String ROOT = "root";
    /**
     * Not read by the parser shown here.
     */
    public static final String PSM = "psm";

}
