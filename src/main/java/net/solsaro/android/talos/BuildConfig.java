package net.solsaro.android.talos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.solsaro.android.talos.xuzhoum1";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "XuZhouM1";
    public static final int VERSION_CODE = 335;
    public static final String VERSION_NAME = "3.35";
}
