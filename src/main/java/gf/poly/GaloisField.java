/*
 * The constructor builds exponent and logarithm tables once, and field arithmetic is answered from
 * them. zero is this field's shared constant polynomial 0.
 */
package gf.poly;

/**
 * A Galois field GF(size), size a power of two, built from a primitive polynomial: addition is
 * XOR, multiplication goes through exponent and logarithm tables of the generator 2.
 */
final class GaloisField {

	private final int[] expTable;
	private final int[] logTable;
	private final int size;
	private final GaloisFieldPoly zero;

	/**
	 * @param primitive the irreducible polynomial, its bits the coefficients (0x012D for GF(256) of
	 *                  Data Matrix)
	 * @param size      the number of elements
	 */
	GaloisField(final int primitive, final int size) {
		this.size = size;
		expTable = new int[size];
		logTable = new int[size];
		int x = 1;
		for (int i = 0; i < size; i++) {
			expTable[i] = x;
			// Each step multiplies x by 2. On reaching size, XOR with the primitive reduces it and
			// the mask keeps it below size: in GF(256) with 0x012D, 128·2 = 256 becomes 256 ^ 301
			// = 45.
			x <<= 1;
			if (x >= size) {
				x ^= primitive;
				x &= size - 1;
			}
		}
		// The last exponent entry is skipped because it wraps back to 1, and log(1) must stay 0.
		// logTable[0] is never set, which is why log rejects 0.
		for (int i = 0; i < size - 1; i++) {
			logTable[expTable[i]] = i;
		}
		zero = new GaloisFieldPoly(this, new int[] { 0 });
	}

	GaloisFieldPoly getZero() {
		return zero;
	}

	/**
	 * Adding and subtracting are the same operation in GF(2^n).
	 */
	static int add(final int a, final int b) {
		return a ^ b;
	}

	int log(final int a) {
		if (a == 0) {
			throw new IllegalArgumentException();
		}
		return logTable[a];
	}

	int multiply(final int a, final int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		// Adds the logarithms modulo size - 1, the order of the generator: in GF(256), logs 200
		// and 100 give expTable[300 % 255] = expTable[45].
		return expTable[(logTable[a] + logTable[b]) % (size - 1)];
	}
}
