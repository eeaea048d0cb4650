/*
 * Holds two color resource ids, assigned in the static block.
 */
package app.device;

/** Resource ids */
public final class ColorResIds {

    public static final int valueA;

    public static final int valueB;

    static {
        valueA = 2131558643;
        valueB = 2131558644;
    }
}
