/*
 * Groups attribute resource ids into three arrays for styled-attribute lookups, next to small int
 * constants: the MODE and STATE groups each run from 0 to 3, and FLAG_NONE is 0.
 */
package app.device;

/**
 * Styleable attribute arrays and the indices into them.
 */
public final class StyleableIds {

  public static final int MODE_NONE;

  public static final int MODE_ONE;

  public static final int MODE_TWO;

  public static final int MODE_THREE;

  public static final int STATE_NONE;

  public static final int STATE_ONE;

  public static final int STATE_TWO;

  public static final int STATE_THREE;

  public static final int FLAG_NONE;

    public static final int[] attrSetA;

    public static final int[] attrSetB;

    public static final int[] attrSetC;

    static {
        // Because they are assigned here and not in their declarations, these are not compile-time
        // constants, so other classes read them from this class at run time instead of inlining
        // them.
        MODE_NONE = 0;
        MODE_ONE = 1;
        MODE_TWO = 2;
        MODE_THREE = 3;
        STATE_NONE = 0;
        STATE_ONE = 1;
        STATE_TWO = 2;
        STATE_THREE = 3;
        FLAG_NONE = 0;
        attrSetA = new int[]{
            2130969422,
            2130969423,
            2130969425,
            2130969428
        };
        attrSetB = new int[]{
            2130969424,
            2130969426,
            2130969429,
            2130969430
        };
        // Holds a single attribute id, so index 0 is its only valid index.
        attrSetC = new int[]{
            2130969427
        };
    }
}
