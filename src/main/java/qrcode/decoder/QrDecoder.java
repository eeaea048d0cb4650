package qrcode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class QrDecoder {

  private final ReedSolomonDecoder rsDecoder;

  public QrDecoder() {
    rsDecoder = new ReedSolomonDecoder(GenericGF.DATA_MATRIX_FIELD_256);
  }

  private void correctErrors(byte[] codewordByte, int numDataCodewords) throws ChecksumException {
    int numCodewords = codewordByte.length;
    // First read into an array of ints
    int[] codewordInt = new int[numCodewords];
    for (int i = 0; i < numCodewords; i++) {
      // Masking maps signed bytes to 0..255, so the byte -1 becomes 255.
      codewordInt[i] = codewordByte[i] & 0xff;
    }
    int numECCodewords = codewordByte.length - numDataCodewords;
    try {
      // The trailing numECCodewords entries of codewordInt are the error-correction codewords.
      rsDecoder.decode(codewordInt, numECCodewords);
    } catch (ReedSolomonException ignored) {
      // The library's decode failure is rethrown as this package's checked exception.
      throw ChecksumException.getChecksumInstance();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < numDataCodewords; i++) {
      codewordByte[i] = (byte) codewordInt[i];
    }
  }

  public DecoderResult decode(BitMatrix bits) throws ChecksumException, FormatException {

    // Read codewords
    MatrixReader parser = new MatrixReader(bits);
    Version version = parser.getVersion();
    byte[] codewords = parser.readCodewords();
    // Separate into data blocks
    DataBlock[] dataBlocks = DataBlock.getDataBlocks(codewords, version);
    int dataBlocksCount = dataBlocks.length;

    // Count total number of data bytes
    int totalBytes = 0;
    for (DataBlock dataBlock : dataBlocks) {
      totalBytes += dataBlock.getNumDataCodewords();
    }
    byte[] resultBytes = new byte[totalBytes];

    // Error-correct each data block and interleave its data bytes into one stream
    for (int j = 0; j < dataBlocksCount; j++) {
      DataBlock dataBlock = dataBlocks[j];
      byte[] codewordBytes = dataBlock.getCodewords();
      int numDataCodewords = dataBlock.getNumDataCodewords();
      correctErrors(codewordBytes, numDataCodewords);
      for (int i = 0; i < numDataCodewords; i++) {
        // Data bytes are interleaved across blocks. With 2 blocks of 3 data bytes, block 0 fills
        // indexes 0, 2 and 4, and block 1 fills 1, 3 and 5.
        resultBytes[i * dataBlocksCount + j] = codewordBytes[i];
      }
    }
    // Decode the contents of that stream of bytes

    return BitStreamParser.parse(resultBytes);
  }

}
