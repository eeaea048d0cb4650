package qrcode.decoder;

import k8.f_2;
import r8.b_2;
import r8.e_2;
import gf.poly.a_2;
import gf.poly.c_2;

public final class QrDecoder {

  private final c_2 rsDecoder;

  public QrDecoder() {
    rsDecoder = new c_2(a_2.m);
  }

  private void correctErrors(byte[] codewordByte, int numDataCodewords) throws k8.d_2 {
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
      rsDecoder.a(codewordInt, numECCodewords);
    } catch (t8.d_2 ignored) {
      // The library's decode failure is rethrown as this package's checked exception.
      throw k8.d_2.a();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < numDataCodewords; i++) {
      codewordByte[i] = (byte) codewordInt[i];
    }
  }

  public e_2 decode(b_2 bits) throws k8.d_2, f_2 {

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
