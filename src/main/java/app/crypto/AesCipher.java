/*
 * Encrypts and decrypts strings with AES in counter mode under a password, using its own block
 * cipher, key expansion and base64 codec. encrypt and decrypt derive the key the same way: the
 * first nBytes of the password's UTF-8 bytes, zero-padded, are expanded and used to encrypt
 * themselves, and that 16-byte result is repeated to fill the key. Each 16-byte chunk of text is
 * XORed with the cipher of a counter block made of an 8-byte random nonce and the block index. The
 * nonce leads the output, so decrypt can rebuild the same counter blocks. Bytes travel as Strings
 * of chars 0–255 via ISO-8859-1 and are converted to and from UTF-8 only at the ends.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class AesCipher {
	/**
	 * Lookup table that subBytes and subWord apply to every byte; it is indexed by the byte's
	 * value, so every value passed in must lie in 0–255.
	 */
	private static final long[] sbox = new long[]{0x63, 0x7c, 0x77, 0x7b, 0xf2, 0x6b, 0x6f, 0xc5, 0x30, 0x01, 0x67, 0x2b, 0xfe, 0xd7, 0xab, 0x76, 0xca, 0x82, 0xc9, 0x7d, 0xfa, 0x59, 0x47, 0xf0, 0xad,
			0xd4, 0xa2, 0xaf, 0x9c, 0xa4, 0x72, 0xc0, 0xb7, 0xfd, 0x93, 0x26, 0x36, 0x3f, 0xf7, 0xcc, 0x34, 0xa5, 0xe5, 0xf1, 0x71, 0xd8, 0x31, 0x15, 0x04, 0xc7, 0x23, 0xc3, 0x18, 0x96, 0x05,
			0x9a, 0x07, 0x12, 0x80, 0xe2, 0xeb, 0x27, 0xb2, 0x75, 0x09, 0x83, 0x2c, 0x1a, 0x1b, 0x6e, 0x5a, 0xa0, 0x52, 0x3b, 0xd6, 0xb3, 0x29, 0xe3, 0x2f, 0x84, 0x53, 0xd1, 0x00, 0xed, 0x20,
			0xfc, 0xb1, 0x5b, 0x6a, 0xcb, 0xbe, 0x39, 0x4a, 0x4c, 0x58, 0xcf, 0xd0, 0xef, 0xaa, 0xfb, 0x43, 0x4d, 0x33, 0x85, 0x45, 0xf9, 0x02, 0x7f, 0x50, 0x3c, 0x9f, 0xa8, 0x51, 0xa3, 0x40,
			0x8f, 0x92, 0x9d, 0x38, 0xf5, 0xbc, 0xb6, 0xda, 0x21, 0x10, 0xff, 0xf3, 0xd2, 0xcd, 0x0c, 0x13, 0xec, 0x5f, 0x97, 0x44, 0x17, 0xc4, 0xa7, 0x7e, 0x3d, 0x64, 0x5d, 0x19, 0x73, 0x60,
			0x81, 0x4f, 0xdc, 0x22, 0x2a, 0x90, 0x88, 0x46, 0xee, 0xb8, 0x14, 0xde, 0x5e, 0x0b, 0xdb, 0xe0, 0x32, 0x3a, 0x0a, 0x49, 0x06, 0x24, 0x5c, 0xc2, 0xd3, 0xac, 0x62, 0x91, 0x95, 0xe4,
			0x79, 0xe7, 0xc8, 0x37, 0x6d, 0x8d, 0xd5, 0x4e, 0xa9, 0x6c, 0x56, 0xf4, 0xea, 0x65, 0x7a, 0xae, 0x08, 0xba, 0x78, 0x25, 0x2e, 0x1c, 0xa6, 0xb4, 0xc6, 0xe8, 0xdd, 0x74, 0x1f, 0x4b,
			0xbd, 0x8b, 0x8a, 0x70, 0x3e, 0xb5, 0x66, 0x48, 0x03, 0xf6, 0x0e, 0x61, 0x35, 0x57, 0xb9, 0x86, 0xc1, 0x1d, 0x9e, 0xe1, 0xf8, 0x98, 0x11, 0x69, 0xd9, 0x8e, 0x94, 0x9b, 0x1e, 0x87,
			0xe9, 0xce, 0x55, 0x28, 0xdf, 0x8c, 0xa1, 0x89, 0x0d, 0xbf, 0xe6, 0x42, 0x68, 0x41, 0x99, 0x2d, 0x0f, 0xb0, 0x54, 0xbb, 0x16};

	/**
	 * expandKey XORs row i/Nk into word i whenever i is a multiple of Nk; row 0 is never read
	 * because i starts at Nk. For a 128-bit key (Nk 4) the last word, 43, reads row 10, the final
	 * row; for a 256-bit key (Nk 8) word 59 reads row 7.
	 */
	private static final long[][] rcon = new long[][]{
			{0x00, 0x00, 0x00, 0x00}, {0x01, 0x00, 0x00, 0x00}, {0x02, 0x00, 0x00, 0x00}, {0x04, 0x00, 0x00, 0x00}, {0x08, 0x00, 0x00, 0x00}, {0x10, 0x00, 0x00, 0x00},
			{0x20, 0x00, 0x00, 0x00}, {0x40, 0x00, 0x00, 0x00}, {0x80, 0x00, 0x00, 0x00}, {0x1b, 0x00, 0x00, 0x00}, {0x36, 0x00, 0x00, 0x00}
	};

	// Decrypts base64 AES counter-mode ciphertext (8-byte nonce prefix) with a key derived from the password
	public static String decrypt(String ciphertext, String password, int nBits) {
		// Any other key size returns null instead of throwing.
		if (!((nBits == 128) || (nBits == 192) || (nBits == 256))) return null;
		int nBytes = nBits / 8;
		// Each char of the result holds one byte; the first 8 are the nonce, so a decoded text
		// shorter than 8 bytes makes charAt throw in the nonce loop.
		String textForMod = base64Decode(ciphertext);
		try {
			// Re-reading the UTF-8 bytes as ISO-8859-1 gives one char per byte, so charAt below
			// yields values 0–255.
			password = new String(password.getBytes("UTF-8"), "ISO-8859-1");
		} catch (Exception exception) {
		}
		long[] pwdBytes = new long[nBytes];
		for (int i = 0; i < nBytes; i++) {
			try {
				// A password shorter than nBytes runs charAt out of range, and the catch pads with
				// zero, matching encrypt so both derive the same key; extra characters are
				// ignored.
				pwdBytes[i] = password.charAt(i);
			} catch (Exception exception) {
				pwdBytes[i] = 0;
			}
		}
		// the password block encrypted with itself, repeated up to the key length
		long[] cipheredPwd = cipherBlock(pwdBytes, expandKey(pwdBytes));
		long[] key = new long[nBytes];
		// cipheredPwd is always 16 bytes; the second copy repeats its first nBytes-16 bytes: 0 for
		// 128-bit, 8 for 192-bit, 16 for 256-bit keys.
		System.arraycopy(cipheredPwd, 0, key, 0, cipheredPwd.length);
		System.arraycopy(cipheredPwd, 0, key, cipheredPwd.length, nBytes - (4 * 4));
		long[] counterBlock = new long[nbpb];
		for (int i = 0; i < 8; i++) {
			counterBlock[i] = textForMod.charAt(i);
		}
		long[][] keySchedule = expandKey(key);
		// Blocks after the 8-byte prefix, the last possibly short: 28 decoded bytes give
		// ceil(20/16) = 2 blocks of 16 and 4.
		int nBlocks = (int) Math.ceil((double) (textForMod.length() - 8) / 16);
		String[] ctArray = new String[nBlocks];
		int ctBlockCounter = 0;
		for (ctBlockCounter = 0; ctBlockCounter < nBlocks; ctBlockCounter++) {
			// Offset of block b past the nonce. With 28 bytes, b = 1 gives 24, and 24+16 > 28, so
			// the second branch takes the 4-byte remainder; an exact fit reaches the full-block
			// branch.
			int tempInt = ((ctBlockCounter) * 16) + 8;
			if (tempInt > textForMod.length() && tempInt + 16 > textForMod.length()) {
				ctArray[ctBlockCounter] = "";
			} else if (tempInt < textForMod.length() && tempInt + 16 > textForMod.length()) {
				ctArray[ctBlockCounter] = textForMod.substring(tempInt);
			} else {
				ctArray[ctBlockCounter] = textForMod.substring(tempInt, tempInt + 16);
			}
		}
		int[][] arrayOfChars = new int[nBlocks][];
		int plaintextLength = 0;
		for (int b = 0; b < nBlocks; b++) {
			for (int c = 0; c < 4; c++) {
				// Writes the block index big-endian into bytes 12–15: b = 258 gives bytes 12..15 =
				// 0, 0, 1, 2.
				counterBlock[15 - c] = ((b) >>> c * 8) & 0xff;
			}
			for (int c = 0; c < 4; c++) {
				// encrypt fills bytes 8–11 with b / 2^32, which is zero for any int b, so zeroing
				// them here rebuilds the same counter block.
				counterBlock[15 - c - 4] = 0;
			}
			long[] tempArray = cipherBlock(counterBlock, keySchedule);
			int[] plaintxtByte = new int[ctArray[b].length()];
			for (int i = 0; i < ctArray[b].length(); i++) {
				// Only as many keystream bytes as the chunk holds are used, so a short last block
				// takes just the prefix of the keystream.
				plaintxtByte[i] = (int) (ctArray[b].charAt(i) ^ tempArray[i]);
			}
			arrayOfChars[b] = plaintxtByte;
			plaintextLength += plaintxtByte.length;
		}
		int totalLength = plaintextLength;
		int lengthCounter = 0;
		int[] chars = new int[totalLength];
		for (int b = 0; b < nBlocks; b++) {
			System.arraycopy(arrayOfChars[b], 0, chars, lengthCounter, arrayOfChars[b].length);
			lengthCounter += arrayOfChars[b].length;
		}
		String plaintext = bytesToString(chars);
		// Re-reads the byte chars as UTF-8, undoing the conversion encrypt applied to the
		// plaintext.
		return new String(plaintext.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	// Encrypts the text in AES counter mode with a key derived from the password; returns base64 with an 8-byte nonce prefix
	public static String encrypt(String plaintext, String password, int nBits) throws UnsupportedEncodingException {
		if (!((nBits == 128) || (nBits == 192) || (nBits == 256))) return null;
		int nBytes = nBits / 8;
		// One char per UTF-8 byte, so each charAt in the XOR loop is a value 0–255.
		plaintext = new String(plaintext.getBytes("UTF-8"), "ISO-8859-1");
		password = new String(password.getBytes("UTF-8"), "ISO-8859-1");
		long[] pwdBytes = new long[nBytes];
		for (int i = 0; i < nBytes; i++) {
			pwdBytes[i] = i < password.length() ? password.charAt(i) : 0;
		}
		// the password block encrypted with itself, repeated up to the key length
		long[] cipheredPwd = cipherBlock(pwdBytes, expandKey(pwdBytes));
		long[] key = new long[nBytes];
		System.arraycopy(cipheredPwd, 0, key, 0, cipheredPwd.length);
		System.arraycopy(cipheredPwd, 0, key, cipheredPwd.length, nBytes - (4 * 4));
		long[] counterBlock = new long[nbpb];
		byte[] nonceBytes = new byte[8];
		// A fresh random nonce on each call; & 0xff maps the signed byte to 0–255, e.g. -1 to 255.
		new SecureRandom().nextBytes(nonceBytes);
		for (int i = 0; i < 8; i++) {
			counterBlock[i] = nonceBytes[i] & 0xff;
		}
		// Int copy of the nonce, written ahead of the ciphertext.
		int[] counterBlockInt = new int[8];
		for (int i = 0; i < 8; i++) {
			counterBlockInt[i] = (int) counterBlock[i];
		}
		long[][] keySchedule = expandKey(key);
		// For example, 20 bytes give 2 blocks; empty text gives 0 blocks, and the output is the
		// nonce alone.
		int blockCount = (int) Math.ceil(plaintext.length() / 16f);
		int[][] arrayOfChars = new int[blockCount][];
		for (int b = 0; b < blockCount; b++) {
			for (int c = 0; c < 4; c++) {
				counterBlock[15 - c] = ((b) >>> c * 8) & 0xff;
			}
			for (int c = 0; c < 4; c++) {
				counterBlock[15 - c - 4] = (b / 4294967296L) >>> c * 8;
			}
			long[] tempArray = cipherBlock(counterBlock, keySchedule);
			int[] plaintxtByte;
			if (b < blockCount - 1) {
				plaintxtByte = new int[16];
			} else {
				// The last block holds 1–16 bytes: 20 bytes give 4, while 32 give 16 rather than
				// 0.
				plaintxtByte = new int[((plaintext.length() - 1) % 16) + 1];
			}
			for (int i = 0; i < plaintxtByte.length; i++) {
				plaintxtByte[i] = (int) (tempArray[i] ^ plaintext.charAt((b * 16) + i));
			}
			arrayOfChars[b] = plaintxtByte;
		}
		// 8 nonce bytes plus one output byte per plaintext byte.
		int totalLength = 8;
		for (int b = 0; b < blockCount; b++) {
			totalLength += arrayOfChars[b].length;
		}
		int lengthCounter = 0;
		int[] chars = new int[totalLength];
		System.arraycopy(counterBlockInt, 0, chars, lengthCounter, 8);
		lengthCounter += 8;
		for (int b = 0; b < blockCount; b++) {
			System.arraycopy(arrayOfChars[b], 0, chars, lengthCounter, arrayOfChars[b].length);
			lengthCounter += arrayOfChars[b].length;
		}
		return base64Encode(chars);
	}

	/**
	 * Word rnd*4+c of the schedule is XORed into column c, its byte r into row r; the state is
	 * changed in place and returned.
	 */
	private static long[][] addRoundKey(long[][] state, long[][] w, int rnd, int nb) {
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < nb; c++) state[r][c] ^= w[rnd * 4 + c][r];
		}
		return state;
	}

	/**
	 * Input byte i goes to row i%4, column i/4, and the output is read back in the same order;
	 * state is a fresh array, so input is left unchanged. The schedule length sets the rounds: 44
	 * words give 10, 52 give 12, 60 give 14. The first key addition comes first, then Nr-1 full
	 * rounds, then a last round without mixColumns.
	 */
	private static long[] cipherBlock(long[] input, long[][] w) {
		long[][] state = new long[4][4];
		for (int i = 0; i < 16; i++) state[i % 4][i / 4] = input[i];
		int Nb = 4;
		int Nr = w.length / 4 - 1;
		state = addRoundKey(state, w, 0, Nb);
		for (int round = 1; round < Nr; round++) {
			state = subBytes(state, Nb);
			state = shiftRows(state, Nb);
			state = mixColumns(state, Nb);
			state = addRoundKey(state, w, round, Nb);
		}
		state = subBytes(state, Nb);
		state = shiftRows(state, Nb);
		state = addRoundKey(state, w, Nr, Nb);
		long[] output = new long[16];
		for (int i = 0; i < 16; i++) {
			output[i] = state[i % 4][i / 4];
		}
		return output;
	}

	/**
	 * A 16, 24 or 32-byte key gives Nk 4, 6 or 8 words, Nr = Nk+6 and 4*(Nr+1) words. The first Nk
	 * words copy the key; each later word is word i-Nk XOR temp, where temp comes from word i-1
	 * and is rotated, substituted and mixed with rcon at multiples of Nk, or only substituted at
	 * i%Nk == 4 for 256-bit keys.
	 */
	private static long[][] expandKey(long[] key) {
		int Nk = key.length / 4;
		int Nb = 4;
		int Nr = Nk + 6;
		long[] temp = new long[4];
		long[][] w = new long[Nb * (Nr + 1)][];
		long[] tt = new long[4];
		for (int i = 0; i < Nk; i++) {
			tt = new long[]{key[4 * i], key[4 * i + 1], key[4 * i + 2], key[4 * i + 3]};
			w[i] = tt;
		}
		for (int i = Nk; i < Nb * (Nr + 1); i++) {
			w[i] = new long[4];
			// rotWord and subWord modify their argument in place, so temp must be a copy; passing
			// w[i-1] itself would change the previous word.
			for (int t = 0; t < 4; t++) temp[t] = w[i - 1][t];
			if (i % Nk == 0) {
				temp = subWord(rotWord(temp));
				for (int t = 0; t < 4; t++) temp[t] ^= rcon[i / Nk][t];
			} else if (Nk > 6 && i % Nk == 4) {
				temp = subWord(temp);
			}
			for (int t = 0; t < 4; t++) w[i][t] = (int) (w[i - Nk][t] ^ temp[t]);
		}
		return w;
	}

	/**
	 * TempHighBits holds each byte times 2 in GF(2^8): shift left, then XOR 0x11b when the top bit
	 * was set, which also clears bit 8, e.g. 0x80 becomes 0x1b. Each new row is 2·a_r ^ 3·a_(r+1)
	 * ^ a_(r+2) ^ a_(r+3), with 3·x written as TempHighBits ^ Temp. The copies are needed because
	 * the column is overwritten in place.
	 */
	private static long[][] mixColumns(long[][] state, int Nb) {
		long[] Temp = new long[4];
		long[] TempHighBits = new long[4];
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				Temp[r] = state[r][c];
				if ((state[r][c] & 0x80) > 0) {
					TempHighBits[r] = (int) (((state[r][c]) << 1) ^ 0x011b);
				} else {
					TempHighBits[r] = (int) ((state[r][c]) << 1);
				}
			}
			state[0][c] = (int) (TempHighBits[0] ^ Temp[1] ^ TempHighBits[1] ^ Temp[2] ^ Temp[3]);
			state[1][c] = (int) (Temp[0] ^ TempHighBits[1] ^ Temp[2] ^ TempHighBits[2] ^ Temp[3]);
			state[2][c] = (int) (Temp[0] ^ Temp[1] ^ TempHighBits[2] ^ Temp[3] ^ TempHighBits[3]);
			state[3][c] = (int) (Temp[0] ^ TempHighBits[0] ^ Temp[1] ^ Temp[2] ^ TempHighBits[3]);
		}
		return state;
	}

	/**
	 * Rotates the word left by one in place: [a, b, c, d] becomes [b, c, d, a].
	 */
	private static long[] rotWord(long[] w) {
		long tmp = w[0];
		for (int i = 0; i < 3; i++) w[i] = w[i + 1];
		w[3] = tmp;
		return w;
	}

	/**
	 * Row r is rotated left by r places and row 0 is left alone; t buffers the row because it is
	 * read and written at once.
	 */
	private static long[][] shiftRows(long[][] state, int Nb) {
		long[] t = new long[4];
		for (int r = 1; r < 4; r++) {
			for (int c = 0; c < 4; c++) t[c] = state[r][(c + r) % Nb];
			for (int c = 0; c < 4; c++) state[r][c] = t[c];
		}
		return state;
	}

	/**
	 * Replaces each state byte by its table entry in place.
	 */
	private static long[][] subBytes(long[][] s, int Nb) {
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < Nb; c++) {
				s[r][c] = sbox[(int) s[r][c]];
			}
		}
		return s;
	}

	/**
	 * Same substitution for one 4-byte word, in place.
	 */
	private static long[] subWord(long[] w) {
		for (int i = 0; i < 4; i++) {
			w[i] = sbox[(int) w[i]];
		}
		return w;
	}

	/**
	 * Each int becomes one char; a null array gives an empty string.
	 */
	private static String bytesToString(int[] chars) {
		StringBuffer buffer = new StringBuffer();
		if (chars != null) {
			for (int i = 0; i < chars.length; i++) {
				buffer.append(new Character((char) chars[i]));
			}
		}
		return buffer.toString();
	}

	/**
	 * Each group of four characters packs into 24 bits and yields three chars. '=' has index 64,
	 * and a 64 in block4 keeps two chars while one in block3 keeps one. For "QQ==", a = 0x411040
	 * and only a1 = 0x41 is kept, giving "A". A length that is not a multiple of 4 makes charAt
	 * throw; null returns null.
	 */
	private static String base64Decode(String input) {
		if (input == null) return null;
		int block1, block2, block3, block4;
		String[] outputChar = new String[((input.length() / 4) * 3)];
		for (int c = 0; c < input.length(); c += 4) {
			block1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(input.charAt(c));
			block2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(input.charAt(c + 1));
			block3 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(input.charAt(c + 2));
			block4 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(input.charAt(c + 3));
			int a = (block1 << 18) | (block2 << 12) | (block3 << 6) | block4;
			int a1 = a >>> 16 & 0xff;
			int a2 = a >>> 8 & 0xff;
			int a3 = a & 0xff;
			StringBuffer secretKey = new StringBuffer();
			secretKey.append(new Character((char) a1).toString()).append(new Character((char) a2).toString()).append(new Character((char) a3).toString());
			outputChar[c / 4] = secretKey.toString();
			if (block4 == 64) {
				secretKey = new StringBuffer();
				secretKey.append(new Character((char) a1).toString()).append(new Character((char) a2).toString());
				outputChar[c / 4] = secretKey.toString();
			}
			if (block3 == 64) {
				secretKey = new StringBuffer();
				secretKey.append(new Character((char) a1).toString());
				outputChar[c / 4] = secretKey.toString();
			}
		}
		StringBuffer secretKey = new StringBuffer();
		// Slots past the last group stay null and are skipped.
		for (int i = 0; i < outputChar.length; i++) {
			if (outputChar[i] != null)
				secretKey.append(outputChar[i]);
		}
		return secretKey.toString();
	}

	/**
	 * Zero-pads the input to a multiple of 3 and turns each triple into four 6-bit indices, then
	 * swaps one trailing character per padding byte for '='. One byte 0x41 encodes to "QQAA", then
	 * becomes "QQ=="; an empty input returns "".
	 */
	private static String base64Encode(int[] input) {
		int block1, block2, block3;
		StringBuffer output = new StringBuffer();
		StringBuffer appendedEquals = new StringBuffer();
		String secretKey = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		StringBuffer input1 = new StringBuffer(bytesToString(input));
		int mod = input.length % 3;
		String[] outputChar = null;
		int[] newInput;
		if (mod > 0) {
			outputChar = new String[(input.length / 3) + 1];
			int additionCount = 0;
			while (mod++ < 3) {
				appendedEquals.append('=');
				input1.append('\0');
				additionCount++;
			}
			newInput = new int[input.length + additionCount];
			int[] appendedNumbers = new int[additionCount];
			for (int j = 0; j < additionCount; j++) {
				appendedNumbers[j] = 0;
			}
			System.arraycopy(input, 0, newInput, 0, input.length);
			System.arraycopy(appendedNumbers, 0, newInput, input.length, additionCount);
		} else {
			outputChar = new String[(input.length / 3)];
			newInput = new int[input.length];
			System.arraycopy(input, 0, newInput, 0, input.length);
		}
		for (int c = 0; c < newInput.length; c += 3) {
			block1 = newInput[c];
			block2 = newInput[c + 1];
			block3 = newInput[c + 2];
			int a = (block1 << 16) | (block2 << 8) | (block3);
			int a1 = a >> 18 & 0x3F;
			int a2 = a >> 12 & 0x3F;
			int a3 = a >> 6 & 0x3F;
			int a4 = a & 0x3F;
			StringBuffer outputText = new StringBuffer();
			outputText.append(secretKey.charAt(a1)).append(secretKey.charAt(a2)).append(secretKey.charAt(a3)).append(secretKey.charAt(a4));
			outputChar[c / 3] = outputText.toString();
		}
		StringBuffer temp = new StringBuffer();
		for (int c = 0; c < outputChar.length; c++) {
			temp.append(outputChar[c]);
		}
		String temp2 = temp.toString();
		output.append(temp2.substring(0, temp2.length() - appendedEquals.length()));
		output.append(appendedEquals);
		return output.toString();
	}

	private static final int nbpb = 16;    // block size in bytes
}
