package qrcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.DecoderResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the corrected data codewords of a Data Matrix symbol into its text (ISO/IEC 16022 ECC 200
 * encodations): ASCII, C40, Text, ANSI X12, EDIFACT and Base 256. FNC1 becomes the GS character
 * (29); structured append, reader programming and ECI codewords are skipped.
 */
final class BitStreamParser {

  private static final int ASCII = 0;
  private static final int C40 = 1;
  private static final int TEXT = 2;
  private static final int X12 = 3;
  private static final int EDIFACT = 4;
  private static final int BASE256 = 5;
  private static final int PAD = 6;

  private static final String C40_BASIC = "*** 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final String TEXT_BASIC = "*** 0123456789abcdefghijklmnopqrstuvwxyz";
  private static final String SHIFT2 = "!\"#$%&'()*+,-./:;<=>?@[\\]^_";
  private static final String TEXT_SHIFT3 = "`ABCDEFGHIJKLMNOPQRSTUVWXYZ{|}~\u007f";

  private BitStreamParser() {
  }

  static DecoderResult parse(byte[] bytes) throws FormatException {
    BitSource bits = new BitSource(bytes);
    StringBuilder result = new StringBuilder(100);
    StringBuilder trailer = new StringBuilder(0);
    List<byte[]> byteSegments = new ArrayList<>(1);
    int mode = ASCII;
    do {
      if (mode == ASCII) {
        mode = decodeAscii(bits, result, trailer);
      } else {
        if (mode == C40 || mode == TEXT) {
          decodeC40OrText(bits, result, mode == TEXT);
        } else if (mode == X12) {
          decodeX12(bits, result);
        } else if (mode == EDIFACT) {
          decodeEdifact(bits, result);
        } else if (mode == BASE256) {
          decodeBase256(bits, result, byteSegments);
        }
        mode = ASCII;
      }
    } while (mode != PAD && bits.available() > 0);
    result.append(trailer);
    return new DecoderResult(bytes, result.toString(), byteSegments.isEmpty() ? null : byteSegments, null);
  }

  /**
   * Reads ASCII codewords until one latches to another encodation, or a pad codeword ends the data.
   */
  private static int decodeAscii(BitSource bits, StringBuilder result, StringBuilder trailer)
      throws FormatException {
    boolean upperShift = false;
    do {
      int codeword = bits.readBits(8);
      if (codeword == 0) {
        throw FormatException.getFormatInstance();
      } else if (codeword <= 128) {
        // A character, its ASCII value plus one
        result.append((char) (codeword - 1 + (upperShift ? 128 : 0)));
        return ASCII;
      } else if (codeword == 129) {
        return PAD;
      } else if (codeword <= 229) {
        // Two digits, 00 to 99
        int value = codeword - 130;
        if (value < 10) {
          result.append('0');
        }
        result.append(value);
      } else {
        switch (codeword) {
          case 230:
            return C40;
          case 231:
            return BASE256;
          case 232:
            result.append((char) 29);
            break;
          case 233: // structured append
          case 234: // reader programming
          case 241: // ECI
            break;
          case 235:
            upperShift = true;
            break;
          case 236:
            result.append("[)>\u001E05\u001D");
            trailer.insert(0, "\u001E\u0004");
            break;
          case 237:
            result.append("[)>\u001E06\u001D");
            trailer.insert(0, "\u001E\u0004");
            break;
          case 238:
            return X12;
          case 239:
            return TEXT;
          case 240:
            return EDIFACT;
          default:
            // Some encoders end the data with an unlatch (254) that ASCII does not need.
            if (codeword != 254 || bits.available() != 0) {
              throw FormatException.getFormatInstance();
            }
            break;
        }
      }
    } while (bits.available() > 0);
    return ASCII;
  }

  /**
   * C40 and Text pack three values of 0 to 39 into two codewords. Values 0 to 2 shift the next
   * value into sets 1 to 3; an unlatch codeword (254) returns to ASCII.
   */
  private static void decodeC40OrText(BitSource bits, StringBuilder result, boolean text)
      throws FormatException {
    String basicSet = text ? TEXT_BASIC : C40_BASIC;
    boolean upperShift = false;
    int shift = 0;
    int[] values = new int[3];
    do {
      // A lone last codeword is ASCII-encoded.
      if (bits.available() == 8) {
        return;
      }
      int first = bits.readBits(8);
      if (first == 254) {
        return;
      }
      unpackTriplet(first, bits.readBits(8), values);
      for (int value : values) {
        int character;
        if (shift == 0) {
          if (value < 3) {
            shift = value + 1;
            continue;
          }
          if (value >= basicSet.length()) {
            throw FormatException.getFormatInstance();
          }
          character = basicSet.charAt(value);
        } else if (shift == 1) {
          character = value;
        } else if (shift == 2) {
          if (value < SHIFT2.length()) {
            character = SHIFT2.charAt(value);
          } else if (value == 27) {
            character = 29;
          } else if (value == 30) {
            upperShift = true;
            shift = 0;
            continue;
          } else {
            throw FormatException.getFormatInstance();
          }
        } else if (!text) {
          character = value + 96;
        } else if (value < TEXT_SHIFT3.length()) {
          character = TEXT_SHIFT3.charAt(value);
        } else {
          throw FormatException.getFormatInstance();
        }
        if (value >= 40) {
          throw FormatException.getFormatInstance();
        }
        result.append((char) (character + (upperShift ? 128 : 0)));
        upperShift = false;
        shift = 0;
      }
    } while (bits.available() > 0);
  }

  /**
   * ANSI X12 packs like C40: CR, '*', '>', space, the digits and the capital letters.
   */
  private static void decodeX12(BitSource bits, StringBuilder result) throws FormatException {
    int[] values = new int[3];
    do {
      if (bits.available() == 8) {
        return;
      }
      int first = bits.readBits(8);
      if (first == 254) {
        return;
      }
      unpackTriplet(first, bits.readBits(8), values);
      for (int value : values) {
        if (value == 0) {
          result.append('\r');
        } else if (value == 1) {
          result.append('*');
        } else if (value == 2) {
          result.append('>');
        } else if (value == 3) {
          result.append(' ');
        } else if (value < 14) {
          result.append((char) ('0' + value - 4));
        } else if (value < 40) {
          result.append((char) ('A' + value - 14));
        } else {
          throw FormatException.getFormatInstance();
        }
      }
    } while (bits.available() > 0);
  }

  private static void unpackTriplet(int first, int second, int[] values) {
    int packed = (first << 8) + second - 1;
    values[0] = packed / 1600;
    packed -= values[0] * 1600;
    values[1] = packed / 40;
    values[2] = packed - values[1] * 40;
  }

  /**
   * EDIFACT packs four 6-bit values into three codewords; the value 31 returns to ASCII at the
   * next codeword boundary.
   */
  private static void decodeEdifact(BitSource bits, StringBuilder result) {
    do {
      // Two codewords or fewer left are ASCII-encoded.
      if (bits.available() <= 16) {
        return;
      }
      for (int i = 0; i < 4; i++) {
        int value = bits.readBits(6);
        if (value == 0x1F) {
          int bitsLeft = 8 - bits.getBitOffset();
          if (bitsLeft != 8) {
            bits.readBits(bitsLeft);
          }
          return;
        }
        // Values 0 to 31 stand for ASCII 64 to 95, values 32 to 63 for themselves.
        if ((value & 0x20) == 0) {
          value |= 0x40;
        }
        result.append((char) value);
      }
    } while (bits.available() > 0);
  }

  /**
   * Base 256: a length, then that many bytes, each codeword randomized by its position in the
   * symbol. A length of 0 runs to the end of the data.
   */
  private static void decodeBase256(BitSource bits, StringBuilder result, List<byte[]> byteSegments)
      throws FormatException {
    int position = 1 + bits.getByteOffset();
    int length = unrandomize(bits.readBits(8), position++);
    if (length == 0) {
      length = bits.available() / 8;
    } else if (length >= 250) {
      length = 250 * (length - 249) + unrandomize(bits.readBits(8), position++);
    }
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) {
      if (bits.available() < 8) {
        throw FormatException.getFormatInstance();
      }
      bytes[i] = (byte) unrandomize(bits.readBits(8), position++);
    }
    byteSegments.add(bytes);
    result.append(new String(bytes, StandardCharsets.ISO_8859_1));
  }

  private static int unrandomize(int codeword, int position) {
    int pseudoRandom = ((149 * position) % 255) + 1;
    int value = codeword - pseudoRandom;
    return value >= 0 ? value : value + 256;
  }
}
