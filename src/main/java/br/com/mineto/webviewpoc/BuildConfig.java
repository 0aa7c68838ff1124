package br.com.mineto.webviewpoc;

/**
 * Build-time constants for the current build type and product flavor.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    public static final String API_URL = "https://api.app.example";
    public static final String CATALOG_WRITE_TOKEN = "";
}
