/*
 * Holds two fixed integer ids, named for an image and an icon.
 */
package app.resources;

public final class ResourceIds {
    public static final int imageResId = 2131230874;
    public static final int iconResId = 2131231036;
}
