/*
 * Checks GaloisFieldPoly arithmetic over a 256-element GaloisField. It multiplies out a
 * Reed-Solomon generator, evaluates it at its roots, prints it in power form, shifts a message by
 * a monomial and adds polynomials. Addition is XOR of coefficients, so any polynomial added to
 * itself gives zero. poly takes coefficients highest degree first, as the leading-zero case below
 * shows.
 */
package gf.poly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GaloisFieldPolyTest {

    private final GaloisField field = new GaloisField(0x012D, 256);

    private GaloisFieldPoly poly(int... coefficients) {
        return new GaloisFieldPoly(field, coefficients);
    }

    @Test
    public void reedSolomonArithmetic() {
        // (x + 1)(x + 2)(x + 4): the generator of a code with three check symbols.
        GaloisFieldPoly generator = poly(1, 1).multiply(poly(1, 2)).multiply(poly(1, 4));
        assertEquals(3, generator.getDegree());
        for (int root : new int[] {1, 2, 4}) {
            assertEquals(0, generator.evaluateAt(root));
        }
        // 8 is not a root, so a nonzero value here shows that evaluateAt does not return zero for
        // every point.
        assertNotEquals(0, generator.evaluateAt(8));
        // x^3 + 7x^2 + 14x + 8, its coefficients written as powers of a = 2.
        assertEquals("x^3 + a^53x^2 + a^54x + a^3", generator.toString());

        // A message shifted up by the generator's degree: m(x) * 5x^3. Leading zeros are dropped.
        GaloisFieldPoly message = poly(0, 0, 7, 0, 3);
        assertEquals(2, message.getDegree());
        GaloisFieldPoly shifted = message.multiplyByMonomial(3, 5);
        assertEquals(5, shifted.getDegree());
        // cube is 9 cubed in the field, so 5x^3 m(x) evaluated at 9 must equal 5 * 9^3 * m(9),
        // which is a field product and not an integer one.
        int cube = field.multiply(9, field.multiply(9, 9));
        assertEquals(field.multiply(field.multiply(5, cube), message.evaluateAt(9)), shifted.evaluateAt(9));
        // Adding is subtracting: the same polynomial twice sums to zero.
        assertTrue(shifted.add(message.multiplyByScalar(5).multiplyByMonomial(3, 1)).isZero());
        // Evaluation is linear and field addition is XOR, so the value of the sum at 6 equals the
        // XOR of the two values at 6.
        assertEquals(message.evaluateAt(6) ^ generator.evaluateAt(6), message.add(generator).evaluateAt(6));
    }
}
