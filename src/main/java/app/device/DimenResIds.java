/*
 * Holds three dimension resource ids, assigned once in the static initializer.
 */
package app.device;

public final class DimenResIds {

  public static final int valueA;

  public static final int valueB;

  public static final int valueC;

  static {
    valueA = 2131820945;
    valueB = 2131820946;
    valueC = 2131820947;
  }
}
