package attr;

/**
 * The index constants 0 to 3 match positions in attrIds, so keep both in step.
 */
public final class AttrIds {
  public static final int VALUE_0 = 0;

  public static final int VALUE_1 = 1;

  public static final int VALUE_2 = 2;

  public static final int VALUE_3 = 3;

  /**
   * Attribute resource ids; the constants above are indices into this array.
   */
  public static final int[] attrIds=new int[]{2130968751, 2130968752, 2130968753, 2130968754};
}
