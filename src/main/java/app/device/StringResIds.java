/*
 * Holds four string resource ids, each assigned once in the static block, so they are read from
 * this class at run time.
 */
package app.device;

/** Resource ids */
public final class StringResIds {

	public static final int valueA;

	public static final int valueB;

	public static final int valueC;

	public static final int valueD;

	static {
		valueA = 2131099867;
		valueB = 2131099868;
		valueC = 2131099871;
		valueD = 2131099872;
	}
}
