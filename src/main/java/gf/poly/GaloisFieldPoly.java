/*
 * Polynomials over a GaloisField, stored as coefficient arrays from the highest-degree term down,
 * with addition, scalar, monomial and full multiplication, evaluation and printing. The
 * constructor strips leading zero coefficients, which lets isZero and getDegree read only the
 * array's first element and length. Operations that combine two polynomials reject operands from
 * different fields, and every result is built through the same constructor, so results are
 * normalized the same way. Coefficient arithmetic goes through GaloisField.add and the field's
 * multiply.
 */
package gf.poly;

/**
 * <p>
 * Represents a polynomial whose coefficients are elements of a GF. Instances of this class are
 * immutable.
 * </p>
 */
final class GaloisFieldPoly {

	private final GaloisField field;
	private final int[] coefficients;

	/**
	 * @param field
	 *            the {@link GaloisField} instance representing the field to use to perform
	 *            computations
	 * @param coefficients
	 *            coefficients as ints representing elements of GF(size), arranged from most
	 *            significant (highest-power term) coefficient to least significant
	 * @throws IllegalArgumentException
	 *             if coefficients is empty
	 */
	GaloisFieldPoly(final GaloisField field, final int[] coefficients) {
		// An empty array has no degree, so it is rejected; the zero polynomial is {0}.
		if (coefficients.length == 0) {
			throw new IllegalArgumentException();
		}
		this.field = field;
		final int coefficientsLength = coefficients.length;
		if ((coefficientsLength > 1) && (coefficients[0] == 0)) {
			// Leading term must be non-zero for anything except the constant polynomial "0"
			int firstNonZero = 1;
			// E.g. {0, 0, 3, 5} stops at index 2 and keeps {3, 5}, degree 1; an all-zero array
			// becomes {0}.
			while ((firstNonZero < coefficientsLength) && (coefficients[firstNonZero] == 0)) {
				firstNonZero++;
			}
			if (firstNonZero == coefficientsLength) {
				this.coefficients = new int[] { 0 };
			} else {
				this.coefficients = new int[coefficientsLength - firstNonZero];
				System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
			}
		} else {
			// When the leading coefficient is non-zero the caller's array is stored as passed, so
			// the caller must not change it afterwards.
			this.coefficients = coefficients;
		}
	}

	GaloisFieldPoly add(final GaloisFieldPoly other) {
		if (!field.equals(other.field)) {
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		}
		if (isZero()) {
			return other;
		}
		if (other.isZero()) {
			return this;
		}

		// The shorter array is aligned to the low-order end: with lengths 4 and 2, lengthDiff is 2
		// and index i of the longer array pairs with index i-2 of the shorter.
		int[] smallerCoefficients = coefficients;
		int[] largerCoefficients = other.coefficients;
		if (smallerCoefficients.length > largerCoefficients.length) {
			final int[] temp = smallerCoefficients;
			smallerCoefficients = largerCoefficients;
			largerCoefficients = temp;
		}
		final int[] sumDiff = new int[largerCoefficients.length];
		final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
		// Copy high-order terms only found in higher-degree polynomial's coefficients
		System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

		for (int i = lengthDiff; i < largerCoefficients.length; i++) {
			sumDiff[i] = GaloisField.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
		}

		// The constructor trims any leading zeros that cancellation left in the sum.
		return new GaloisFieldPoly(field, sumDiff);
	}

	int evaluateAt(final int a) {
		if (a == 0) {
			// Just return the x^0 coefficient
			return getCoefficient(0);
		}
		final int[] coeffs = coefficients;
		if (a == 1) {
			// Just the sum of the coefficients
			int result = 0;
			for (final int coeff : coeffs) {
				result = GaloisField.add(result, coeff);
			}
			return result;
		}
		// Horner's rule: for {c0, c1, c2} the loop computes a*(a*c0 + c1) + c2, one field multiply
		// and add per term.
		int result = coeffs[0];
		final int size = coeffs.length;
		for (int i = 1; i < size; i++) {
			result = GaloisField.add(field.multiply(a, result), coeffs[i]);
		}
		return result;
	}

	int getCoefficient(final int degree) {
		// Degree counts from the end of the array: for {3, 5}, degree 0 is 5 and degree 1 is 3; a
		// degree above getDegree indexes out of bounds.
		return coefficients[coefficients.length - 1 - degree];
	}

	int getDegree() {
		return coefficients.length - 1;
	}

	boolean isZero() {
		// Holds only because the constructor leaves a leading zero solely in the single-element
		// {0}.
		return coefficients[0] == 0;
	}

	GaloisFieldPoly multiplyByScalar(final int scalar) {
		if (scalar == 0) {
			return field.getZero();
		}
		if (scalar == 1) {
			return this;
		}
		final int size = coefficients.length;
		final int[] product = new int[size];
		for (int i = 0; i < size; i++) {
			product[i] = field.multiply(coefficients[i], scalar);
		}
		return new GaloisFieldPoly(field, product);
	}

	GaloisFieldPoly multiply(final GaloisFieldPoly other) {
		if (!field.equals(other.field)) {
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		}
		if (isZero() || other.isZero()) {
			return field.getZero();
		}
		final int[] aCoefficients = coefficients;
		final int aLength = aCoefficients.length;
		final int[] bCoefficients = other.coefficients;
		final int bLength = bCoefficients.length;
		// A degree-2 and a degree-1 polynomial have 3 and 2 coefficients and give 4 product slots,
		// degree 3; every pair i, j adds into slot i+j.
		final int[] product = new int[aLength + bLength - 1];
		for (int i = 0; i < aLength; i++) {
			final int aCoeff = aCoefficients[i];
			for (int j = 0; j < bLength; j++) {
				product[i + j] = GaloisField.add(product[i + j],
						field.multiply(aCoeff, bCoefficients[j]));
			}
		}
		return new GaloisFieldPoly(field, product);
	}

	GaloisFieldPoly multiplyByMonomial(final int degree, final int coefficient) {
		if (degree < 0) {
			throw new IllegalArgumentException();
		}
		if (coefficient == 0) {
			return field.getZero();
		}
		final int size = coefficients.length;
		// The extra degree slots stay zero at the low-order end, so {3, 5} times c·x^2 gives {3c,
		// 5c, 0, 0}.
		final int[] product = new int[size + degree];
		for (int i = 0; i < size; i++) {
			product[i] = field.multiply(coefficients[i], coefficient);
		}
		return new GaloisFieldPoly(field, product);
	}

	@Override
	public String toString() {
		// Terms are printed from highest degree down, zero terms skipped, each non-zero
		// coefficient shown as a power of a through field.log.
		final StringBuilder result = new StringBuilder(8 * getDegree());
		for (int degree = getDegree(); degree >= 0; degree--) {
			int coefficient = getCoefficient(degree);
			if (coefficient != 0) {
				if (coefficient < 0) {
					result.append(" - ");
					coefficient = -coefficient;
				} else {
					if (result.length() > 0) {
						result.append(" + ");
					}
				}
				// A coefficient of 1 is left out before an x term but printed as "1" for the
				// constant term.
				if ((degree == 0) || (coefficient != 1)) {
					final int alphaPower = field.log(coefficient);
					if (alphaPower == 0) {
						result.append('1');
					} else if (alphaPower == 1) {
						result.append('a');
					} else {
						result.append("a^");
						result.append(alphaPower);
					}
				}
				if (degree != 0) {
					if (degree == 1) {
						result.append('x');
					} else {
						result.append("x^");
						result.append(degree);
					}
				}
			}
		}
		return result.toString();
	}

}
