/*
 * Deinterleaves a symbol's codewords into separate arrays, one per block, so each block can be
 * corrected on its own. Each array holds the block's data codewords first and its error correction
 * codewords after them.
 */
package qrcode.decoder;

/**
 * One Reed-Solomon block of a Data Matrix symbol: its data codewords followed by its error
 * correction codewords.
 */
final class DataBlock {

  private final int numDataCodewords;
  private final byte[] codewords;

  private DataBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  /**
   * Splits the codewords read from a symbol into its blocks. The symbol interleaves them: codeword
   * number i, counting data codewords first and error correction codewords after them, belongs to
   * block i modulo the number of blocks.
   */
  static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version) {
    int blockCount = version.getBlockCount();
    int totalData = version.getDataCodewords();
    int ecPerBlock = version.getECCodewordsPerBlock();
    DataBlock[] blocks = new DataBlock[blockCount];
    for (int b = 0; b < blockCount; b++) {
      // Spreads the remainder over the first blocks: 144x144 has 1558 data codewords over 10
      // blocks, so blocks 0 to 7 get 156 and blocks 8 and 9 get 155.
      int data = totalData / blockCount + (b < totalData % blockCount ? 1 : 0);
      blocks[b] = new DataBlock(data, new byte[data + ecPerBlock]);
    }
    // Counts of how many data codewords each block has received so far, used as the next write
    // index.
    int[] filled = new int[blockCount];
    for (int i = 0; i < totalData; i++) {
      DataBlock block = blocks[i % blockCount];
      block.codewords[filled[i % blockCount]++] = rawCodewords[i];
    }
    int[] ecFilled = new int[blockCount];
    // Error correction codewords follow all the data codewords. i modulo blockCount still picks
    // the block, and each codeword is written after that block's data part.
    for (int i = totalData; i < rawCodewords.length; i++) {
      DataBlock block = blocks[i % blockCount];
      block.codewords[block.numDataCodewords + ecFilled[i % blockCount]++] = rawCodewords[i];
    }
    return blocks;
  }

  int getNumDataCodewords() {
    return numDataCodewords;
  }

  byte[] getCodewords() {
    return codewords;
  }
}
