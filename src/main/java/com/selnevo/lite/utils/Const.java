package com.selnevo.lite.utils;

import java.io.File;

public class Const {
    /**
     * The folder where WebAccess keeps its answers, in the app's cache; made on first use.
     */
    public static final File WEB_DIR = new File(StaticData.appContext.getCacheDir(), "web");

    static {
        WEB_DIR.mkdirs();
    }
}
