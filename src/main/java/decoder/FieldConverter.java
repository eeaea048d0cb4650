/*
 * Splits a digit string into GS1 fields. It matches an application identifier prefix against four
 * static lookup tables and then cuts the value by that identifier's length. The tables are filled
 * once in the static initializer through put and putRange and are only read afterwards.
 * applySpecialEncoding walks the string left to right and consumes one whole field per loop pass
 * until nothing remains.
 */
package decoder;

import com.google.zxing.NotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the digits of a GS1 element string as "(AI)value" fields: "0112345678901231" gives
 * "(01)12345678901231". Each application identifier has a fixed length or a maximum length
 * (GS1 General Specifications); an unknown identifier or a fixed field cut short is NotFound.
 */
final class FieldConverter {
    /** AI to field length; a negative length is the maximum of a variable-length field. */
    private static final Map<String, Integer> TWO_DIGIT_AIS = new HashMap<>();
    /**
     * Same length convention as the two-digit table, keyed by the first three digits.
     */
    private static final Map<String, Integer> THREE_DIGIT_AIS = new HashMap<>();
    /** Three-digit AIs followed by one more digit (a decimal point position or similar). */
    private static final Map<String, Integer> THREE_PLUS_ONE_DIGIT_AIS = new HashMap<>();
    /**
     * Keyed by the full four-digit AI, with the same length convention.
     */
    private static final Map<String, Integer> FOUR_DIGIT_AIS = new HashMap<>();

    static {
        put(TWO_DIGIT_AIS, 18, "00");
        put(TWO_DIGIT_AIS, 14, "01", "02");
        put(TWO_DIGIT_AIS, 6, "11", "12", "13", "15", "17");
        put(TWO_DIGIT_AIS, 2, "20");
        put(TWO_DIGIT_AIS, -20, "10", "21");
        put(TWO_DIGIT_AIS, -29, "22");
        put(TWO_DIGIT_AIS, -8, "30", "37");
        // Makes every AI from 90 to 99 a variable field of at most 30 characters.
        putRange(TWO_DIGIT_AIS, -30, 90, 99);

        put(THREE_DIGIT_AIS, -30, "240", "241", "250", "251", "400", "401", "403");
        put(THREE_DIGIT_AIS, -6, "242");
        put(THREE_DIGIT_AIS, -17, "253");
        put(THREE_DIGIT_AIS, -20, "254", "420");
        put(THREE_DIGIT_AIS, -15, "421", "423");
        put(THREE_DIGIT_AIS, 17, "402");
        putRange(THREE_DIGIT_AIS, 13, 410, 414);
        put(THREE_DIGIT_AIS, 3, "422", "424", "425", "426");

        // The key is the three-digit prefix, but the AI written out is four digits: 3103 matches
        // key 310.
        putRange(THREE_PLUS_ONE_DIGIT_AIS, 6, 310, 316);
        putRange(THREE_PLUS_ONE_DIGIT_AIS, 6, 320, 336);
        putRange(THREE_PLUS_ONE_DIGIT_AIS, 6, 340, 357);
        putRange(THREE_PLUS_ONE_DIGIT_AIS, 6, 360, 369);
        put(THREE_PLUS_ONE_DIGIT_AIS, -15, "390", "392");
        put(THREE_PLUS_ONE_DIGIT_AIS, -18, "391", "393");
        put(THREE_PLUS_ONE_DIGIT_AIS, -30, "703");

        put(FOUR_DIGIT_AIS, 13, "7001");
        put(FOUR_DIGIT_AIS, 10, "7003", "8101");
        put(FOUR_DIGIT_AIS, 14, "8001");
        put(FOUR_DIGIT_AIS, 6, "8005", "8100");
        put(FOUR_DIGIT_AIS, 18, "8006", "8018");
        put(FOUR_DIGIT_AIS, 2, "8102");
        put(FOUR_DIGIT_AIS, -30, "7002", "8003", "8004", "8007");
        put(FOUR_DIGIT_AIS, -20, "8002");
        put(FOUR_DIGIT_AIS, -12, "8008");
        put(FOUR_DIGIT_AIS, -25, "8020");
        put(FOUR_DIGIT_AIS, -70, "8110", "8200");
    }

    private FieldConverter() {
    }

    /**
     * Later puts overwrite earlier ones with the same key, so the order of calls decides any
     * duplicate.
     */
    private static void put(Map<String, Integer> table, int length, String... ais) {
        for (String ai : ais) {
            table.put(ai, length);
        }
    }

    private static void putRange(Map<String, Integer> table, int length, int firstAi, int lastAi) {
        for (int ai = firstAi; ai <= lastAi; ai++) {
            table.put(String.valueOf(ai), length);
        }
    }

    /**
     * @return the fields, or null for an empty string
     */
    static String applySpecialEncoding(String digits) throws NotFoundException {
        // An empty input returns null, not an empty string.
        if (digits.isEmpty()) {
            return null;
        }
        StringBuilder fields = new StringBuilder();
        String rest = digits;
        while (!rest.isEmpty()) {
            int aiSize;
            // The tables are tried with two, then three, then four digits, and the first match
            // wins. Each lookup first checks that enough characters remain for its key.
            Integer length = rest.length() >= 2 ? TWO_DIGIT_AIS.get(rest.substring(0, 2)) : null;
            if (length != null) {
                aiSize = 2;
            } else if (rest.length() >= 3 && (length = THREE_DIGIT_AIS.get(rest.substring(0, 3))) != null) {
                aiSize = 3;
            } else if (rest.length() >= 4 && ((length = THREE_PLUS_ONE_DIGIT_AIS.get(rest.substring(0, 3))) != null
                    || (length = FOUR_DIGIT_AIS.get(rest.substring(0, 4))) != null)) {
                aiSize = 4;
            } else {
                // No prefix of up to four digits names a known AI, so the whole input is rejected.
                throw NotFoundException.getNotFoundInstance();
            }
            int end;
            // For a fixed field the value must be complete: with "1125010", AI 11 has length 6, so
            // end = 2 + 6 = 8, which exceeds 7, and the call throws.
            if (length > 0) {
                end = aiSize + length;
                if (rest.length() < end) {
                    throw NotFoundException.getNotFoundInstance();
                }
            } else {
                // The length is negative, so aiSize - length is aiSize plus the maximum. The value
                // runs to that maximum or to the end of the input, whichever comes first. With
                // "10123" and AI 10 (maximum 20), end = min(5, 22) = 5, so the value is "123". Any
                // digits that follow, up to the maximum, become part of this value.
                end = Math.min(rest.length(), aiSize - length);
            }
            // For "3103000123", key 310 gives aiSize 4 and length 6, so end is 10 and the output
            // is "(3103)000123".
            fields.append('(').append(rest, 0, aiSize).append(')').append(rest, aiSize, end);
            rest = rest.substring(end);
        }
        return fields.toString();
    }
}
