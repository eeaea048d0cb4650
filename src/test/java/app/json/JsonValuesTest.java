/*
 * Exercises PrimitiveValue's equality, hashing and type conversions, and ValueAdapter's null-safe
 * wrapper and tree output. The wrapper is tested over the streaming reader and writer, using a
 * small adapter that upper-cases plates on write and reads them unchanged.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

public class JsonValuesTest {

    @Test
    public void primitivesCompareByKindOfNumber() {
        // Integral values compare equal across int, long and BigInteger, and 1 equals 1.0. NaN
        // equals itself here, unlike the Java == operator. A string "1" never equals the number 1.
        assertEquals(new PrimitiveValue(1), new PrimitiveValue(1L));
        assertEquals(new PrimitiveValue(1).hashCode(), new PrimitiveValue(BigInteger.ONE).hashCode());
        assertEquals(new PrimitiveValue(1), new PrimitiveValue(1.0));
        assertEquals(new PrimitiveValue(Double.NaN), new PrimitiveValue(Double.NaN));
        assertNotEquals(new PrimitiveValue(1), new PrimitiveValue(1.5));
        assertNotEquals(new PrimitiveValue("1"), new PrimitiveValue(1));

        // A string primitive converts on demand: "42" gives 42 as int and long. getBoolean is
        // false for it and true for "TRUE", so the boolean parse ignores case.
        PrimitiveValue text = new PrimitiveValue("42");
        assertEquals(42, text.getInt());
        assertEquals(42L, text.getNumber().longValue());
        assertFalse(text.getBoolean());
        assertTrue(new PrimitiveValue("TRUE").getBoolean());
        assertEquals("2.5", new PrimitiveValue(2.5).getString());
    }

    /** A plate number adapter: written upper case, read as it stands. */
    private static final class PlateAdapter extends ValueAdapter<String> {
        @Override
        public String read(JsonReader in) throws IOException {
            return in.nextString();
        }

        @Override
        public void write(JsonWriter out, String plate) throws IOException {
            out.value(plate.toUpperCase());
        }
    }

    @Test
    public void nullSafeAdapterPassesNullsAndTreesHoldWrittenValues() throws IOException {
        // nullSafe wraps PlateAdapter so null tokens and null values never reach its read or
        // write.
        ValueAdapter<String> plates = new PlateAdapter().nullSafe();

        JsonReader reader = new JsonReader(new StringReader("[null, \"mh12ab1234\"]"));
        reader.beginArray();
        assertNull(plates.read(reader));
        // The plate is read lower case as it stands; upper-casing happens only on write.
        assertEquals("mh12ab1234", plates.read(reader));
        reader.endArray();
        assertEquals(JsonToken.END_DOCUMENT, reader.peek());

        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        writer.setSerializeNulls(true);
        writer.beginArray();
        plates.write(writer, null);
        plates.write(writer, "ka01xy9");
        writer.endArray();
        assertEquals("[null,\"KA01XY9\"]", out.toString());

        // toJsonTree goes through the adapter's write, so the tree holds the upper-cased plate,
        // and null becomes a JSON null element.
        JsonElement tree = plates.toJsonTree("dl3c4567");
        assertEquals(new JsonPrimitive("DL3C4567"), tree);
        assertTrue(plates.toJsonTree(null).isJsonNull());
    }
}
