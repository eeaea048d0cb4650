/*
 * Checks an input string against a regex given at construction and sets a message that explains a
 * failure. validate stores the value first. For field names containing "registration" it tries
 * fixed registration rules before anything else. It then requires the regex to contain a
 * "{min,max}" length range and a bracketed character class, and matches the whole value. On a
 * failed match it builds the message from the length range or from the class type. getMessage
 * returns the message from the last validate call, which is "" after a success.
 */
package util;

import android.util.Log;

public class RegExpValidator {
    private final String regex;
    private final String fieldName;
    private int minLength;
    private int maxLength;
    private String value;
    private boolean hasLengthRule = false;
    private boolean hasPatternRule = false;
    private String message;
    private int charType;
    private String optionalChars;

    public RegExpValidator(String regex, String fieldName) {
        this.regex = regex;
        this.fieldName = fieldName;
        Log.e("RegExpValidator", regex);
    }

    /**
     * Needs the first two characters to be letters and the last three to match a signed-decimal
     * pattern, e.g. "AB12345" checks "AB" and "345". A value shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    private boolean matchesPrefixAndSuffix() {
        return value.substring(0, 2).matches("^[a-zA-Z]+$") && value.substring(value.length() - 3).matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * "NA" and "UNREG" pass, ignoring case, whatever the regex says.
     */
    private boolean isValidRegistration() {
        return value.equalsIgnoreCase("NA") || value.equalsIgnoreCase("UNREG") || isValidRegistrationNumber();
    }

    /**
     * Reads the text between the first "[" and the next "]". Example: "[\\d-]{2,5}" gives the
     * class "\d-", a numeric type and "-" as the optional characters. Because "d" is checked
     * before "w", a class containing both counts as numeric.
     */
    private boolean parseCharClass() {
        if (regex.contains("[") && regex.contains("]")) {
            String charClass = regex.substring(regex.indexOf("[") + 1);
            charClass = charClass.substring(0, charClass.indexOf("]"));
            if (charClass.contains("d")) {
                charType = 1;//numeric type
                optionalChars = charClass.replace("\\d", "");
                System.out.println(optionalChars);
            } else if (charClass.contains("w")) {
                charType = 2;//Alphanumeric type
                optionalChars = charClass.replace("\\w", "");
                System.out.println(optionalChars);
            } else {
                hasPatternRule = false;
                return false;
            }
            hasPatternRule = true;
            return true;
        } else {
            hasPatternRule = false;
            return false;
        }
    }

    /**
     * Needs exactly 10 characters: index 0 a digit, index 2 a letter, indices 4 to 6 digits, and
     * indices 8 and 9 neither I, O nor a digit. substring(8) covers both of those last characters.
     */
    private boolean isValidRegistrationNumber() {
        return value.length() == 10
                && value.substring(0, 1).matches("^[0-9]+$")
                && value.substring(2, 3).matches("^[a-zA-Z]+$")
                && value.substring(4, 7).matches("^[0-9]+$")
                && value.substring(8).matches("^[^IO1234567890]+$")
                && value.substring(9).matches("^[^IO1234567890]+$");
    }

    /**
     * Example: "{2,10}" sets minLength 2 and maxLength 10. A non-numeric bound, such as the empty
     * first part of "{,5}", throws NumberFormatException.
     */
    public boolean parseLengthRange() {
        if (regex.contains("{") && regex.contains("}")) {
            String startLen = regex.substring(regex.indexOf("{") + 1);
            startLen = startLen.substring(0, startLen.indexOf("}"));
            // Only the "{min,max}" form counts. "{5}" is rejected, and "{3,}" has no maximum.
            if (startLen.contains(",")) {
                String[] len = startLen.split(",");
                minLength = Integer.parseInt(len[0]);
                maxLength = len.length > 1 ? Integer.parseInt(len[1]) : Integer.MAX_VALUE;
                hasLengthRule = true;
                return true;
            } else {
                hasLengthRule = false;
                return false;
            }
        } else {
            hasLengthRule = false;
            return false;
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean validate(String value) {
        Log.e("value", value);
        this.value = value;
        boolean isValid;
        // The default failure text, replaced on every exit path below.
        message = "is not valid.";
        if (this.fieldName.toLowerCase().contains("registration")) {
            isValid = isValidRegistration();
            if (isValid) {
                this.message = "";
                return true;
            }
        }

        // A regex without a range or a class fails every value, with a message that blames the
        // regex.
        isValid = parseLengthRange();
        if (!isValid) {
            this.message = "Regular Expression is not valid.";
            return false;
        }

        isValid = parseCharClass();
        if (!isValid) {
            this.message = "Regular Expression is not valid.";
            return false;
        }

        // String.matches must match the entire value, not just a part of it.
        isValid = value.matches(this.regex);

        if (isValid) {
            this.message = "";
            // A registration value that matches the regex must also pass the prefix and suffix
            // check.
            if (this.fieldName.toLowerCase().contains("registration")) {
                isValid = matchesPrefixAndSuffix();
                if (!isValid)
                    this.message = this.fieldName + " is not valid.";
            }
            return isValid;
        }

        // A length failure is reported before the class type, e.g. "{2,5}" with a 7-character
        // value gives "minimum length: 2 and maximum length: 5" after the field name.
        if (hasLengthRule) {
            int length = value.length();
            if (length < minLength || length > maxLength) {
                this.message = this.fieldName + " minimum length: " + minLength + " and maximum length: " + maxLength;
                return false;
            }
        }
        // With "[\\d-]" the message reads "should be Numeric." followed by "- are optional."
        if (hasPatternRule) {
            if (charType == 1) {
                this.message = this.fieldName + " should be Numeric.";
                if (this.optionalChars.length() > 0)
                    this.message += " " + this.optionalChars + " are optional.";
                return false;
            } else if (charType == 2) {
                this.message = this.fieldName + " should be Alphanumeric.";
                if (this.optionalChars.length() > 0)
                    this.message += " " + this.optionalChars + " are optional.";
                return false;
            }
        }

        return false;
    }
}
