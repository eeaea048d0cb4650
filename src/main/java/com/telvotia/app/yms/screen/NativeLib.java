/*
 * Every getter goes through setting, so each value comes from System.getProperty and falls back to
 * its built-in default only when the property is unset. Address defaults are built on server(),
 * which yms.server can also override. Values are read on every call and not cached, so a property
 * set later takes effect at the next call.
 */
package com.telvotia.app.yms.screen;

/**
 * The app's server addresses, keys and bucket names. Each getter reads one setting, a Java system
 * property; unset, the address is the server on this machine (stubs/, README).
 */
public class NativeLib {

    private static String setting(String name, String value) {
        return System.getProperty(name, value);
    }

    private static String server() {
        // Ends in a slash, so the path suffixes below join without a separator.
        return setting("yms.server", "http://127.0.0.1:8099/");
    }

    public static String getAppBaseUrl(int release) {
        return setting("yms.app.url", server() + "app/");
    }

    public static String getAdminUrl(int release) {
        return setting("yms.admin.url", server() + "admin/");
    }

    public static String getRMSUrl(int release) {
        return setting("yms.rms.url", server() + "rms/");
    }

    public static String getAlprUrl(int release) {
        return setting("yms.alpr.url", server() + "alpr/");
    }

    public static String getAlprApiKey(int release) {
        return setting("yms.alpr.key", "alpr-key");
    }

    public static String getMmfslRepoModuleUrl(int release, int language) {
        // The language number is appended straight to the base. With the default base and language
        // 2, the result ends in course/2. An overriding yms.course.url gets the number appended as
        // well.
        return setting("yms.course.url", server() + "course/") + language;
    }

    public static String getS3Url(int release) {
        return setting("yms.s3.url", server() + "s3");
    }

    public static String getPublicBucketName(int release) {
        return setting("yms.bucket.public", "yms-public");
    }

    public static String getPrivateBucketName(int release) {
        return setting("yms.bucket.private", "yms-private");
    }

    public static String getPublicBucketPoolID(int release) {
        return setting("yms.pool.public", "ap-south-1:public-pool");
    }

    public static String getPrivateBucketPoolID(int release) {
        return setting("yms.pool.private", "ap-south-1:private-pool");
    }
}
