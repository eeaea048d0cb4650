/*
 * Immutable JSON leaf holding a Boolean, Number or String, with conversions between them. Equality
 * treats numbers by value rather than by boxed type: integral types compare as longs and other
 * numbers as doubles, and hashCode follows the same split. Conversions read a number directly when
 * the value is one, and otherwise parse its string form.
 */
package app.json;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class PrimitiveValue extends JsonElement {
    private final Object value;

    public PrimitiveValue(Boolean bool) {
        // checkNotNull throws NullPointerException for null, so each constructor rejects a null
        // argument before storing it.
        this.value = $Gson$Preconditions.checkNotNull(bool);
    }

    public PrimitiveValue(Number number) {
        this.value = $Gson$Preconditions.checkNotNull(number);
    }

    public PrimitiveValue(String str) {
        this.value = $Gson$Preconditions.checkNotNull(str);
    }

    /**
     * Counts BigInteger, Long, Integer, Short and Byte as integral, while Float, Double,
     * BigDecimal and LazilyParsedNumber take the double path.
     */
    private static boolean isIntegral(PrimitiveValue primitive) {
        Object value = primitive.value;
        if (value instanceof Number) {
            Number number = (Number) value;
            return number instanceof BigInteger || number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || PrimitiveValue.class != obj.getClass()) {
            return false;
        }
        PrimitiveValue primitiveValue = (PrimitiveValue) obj;
        if (this.value == null) {
            if (primitiveValue.value != null) {
                z = false;
            }
            return z;
        } else if (!isIntegral(this) || !isIntegral(primitiveValue)) {
            Object obj2 = this.value;
            if (!(obj2 instanceof Number) || !(primitiveValue.value instanceof Number)) {
                // A non-number on either side falls back to Object.equals, so the string "1" does
                // not equal the number 1.
                return obj2.equals(primitiveValue.value);
            }
            double doubleValue = getNumber().doubleValue();
            double doubleValue2 = primitiveValue.getNumber().doubleValue();
            // For two NaN values != is true, so the extra isNaN check lets them count as equal.
            if (doubleValue != doubleValue2 && (!Double.isNaN(doubleValue) || !Double.isNaN(doubleValue2))) {
                return false;
            }
            return true;
        } else if (getNumber().longValue() != primitiveValue.getNumber().longValue()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        long doubleToLongBits;
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            doubleToLongBits = getNumber().longValue();
        } else {
            Object obj = this.value;
            if (!(obj instanceof Number)) {
                return obj.hashCode();
            }
            doubleToLongBits = Double.doubleToLongBits(getNumber().doubleValue());
        }
        // Folds the 64 bits into an int the same way Long.hashCode does; Long 5 hashes to 5.
        return (int) (doubleToLongBits ^ (doubleToLongBits >>> 32));
    }

    public boolean getBoolean() {
        if (isBoolean()) {
            return ((Boolean) this.value).booleanValue();
        }
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a number gives
        // false.
        return Boolean.parseBoolean(getString());
    }

    public double getDouble() {
        return isNumber() ? getNumber().doubleValue() : Double.parseDouble(getString());
    }

    public int getInt() {
        // A number is narrowed, so Double 2.9 gives 2. A string goes through Integer.parseInt,
        // which throws NumberFormatException for text such as "2.9".
        return isNumber() ? getNumber().intValue() : Integer.parseInt(getString());
    }

    public long getLong() {
        return isNumber() ? getNumber().longValue() : Long.parseLong(getString());
    }

    public Number getNumber() {
        Object obj = this.value;
        // A String value comes back as a LazilyParsedNumber built from that text. A Boolean value fails
        // the cast with ClassCastException.
        return obj instanceof String ? new LazilyParsedNumber((String) obj) : (Number) obj;
    }

    public String getString() {
        if (isNumber()) {
            return getNumber().toString();
        }
        if (isBoolean()) {
            return ((Boolean) this.value).toString();
        }
        return (String) this.value;
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public boolean isString() {
        return this.value instanceof String;
    }

    /**
     * The value never changes, so the copy is this same instance.
     */
    @Override
    public PrimitiveValue deepCopy() {
        return this;
    }
}
