/*
 * Round-trips a JSON login body and a body with non-ASCII characters through AesCipher.encrypt and
 * decrypt at 256, and checks that the ciphertext differs from the text and that decrypting with a
 * different key does not give the text back.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesCipherTest {

    private static final String KEY = "AES_KEY_PLACEHOLDER";

    @Test
    public void textComesBackWithTheAppKeyAndNotWithAnother() throws Exception {
        String body = "{\"userId\":\"yard01\",\"password\":\"secret\"}";
        String data = AesCipher.encrypt(body, KEY, 256);

        assertNotEquals(body, data);
        assertEquals(body, AesCipher.decrypt(data, KEY, 256));
        assertNotEquals(body, AesCipher.decrypt(data, "ANOTHER_KEY", 256));

        String amount = "{\"actual_amount_paid\":\"\u20B9500\",\"remarks\":\"\u0917\u093E\u0921\u093C\u0940\"}";
        assertEquals(amount, AesCipher.decrypt(AesCipher.encrypt(amount, KEY, 256), KEY, 256));
    }
}
