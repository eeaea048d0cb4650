/*
 * Static table of every ECC 200 size, looked up by the row and column counts read from the symbol.
 * Each entry derives its total data codewords from the count per block. It reports the total
 * codewords as data plus every block's error correction codewords, which DataBlock uses to split
 * the raw codewords.
 */
package qrcode.decoder;

import com.google.zxing.FormatException;

/**
 * The ECC 200 Data Matrix symbol sizes (ISO/IEC 16022): the symbol's rows and columns, the size of
 * one data region, and the Reed-Solomon blocks the codewords are split into. The accessors keep
 * the names MatrixReader uses: getDimension is the symbol's rows, getTotalWidth its columns,
 * getBlockWidth a data region's rows and getBlockHeight a data region's columns.
 */
final class Version {

  /**
   * Square sizes come first, then the rectangular ones. Lookup scans in order and takes the first
   * exact match, so each pair of rows and columns must appear only once.
   */
  private static final Version[] VERSIONS = {
      // rows, columns, region rows, region columns, EC codewords per block, blocks, data codewords per block
      new Version(10, 10, 8, 8, 5, 1, 3),
      new Version(12, 12, 10, 10, 7, 1, 5),
      new Version(14, 14, 12, 12, 10, 1, 8),
      new Version(16, 16, 14, 14, 12, 1, 12),
      new Version(18, 18, 16, 16, 14, 1, 18),
      new Version(20, 20, 18, 18, 18, 1, 22),
      new Version(22, 22, 20, 20, 20, 1, 30),
      new Version(24, 24, 22, 22, 24, 1, 36),
      new Version(26, 26, 24, 24, 28, 1, 44),
      new Version(32, 32, 14, 14, 36, 1, 62),
      new Version(36, 36, 16, 16, 42, 1, 86),
      new Version(40, 40, 18, 18, 48, 1, 114),
      new Version(44, 44, 20, 20, 56, 1, 144),
      new Version(48, 48, 22, 22, 68, 1, 174),
      new Version(52, 52, 24, 24, 42, 2, 102),
      new Version(64, 64, 14, 14, 56, 2, 140),
      new Version(72, 72, 16, 16, 36, 4, 92),
      new Version(80, 80, 18, 18, 48, 4, 114),
      new Version(88, 88, 20, 20, 56, 4, 144),
      new Version(96, 96, 22, 22, 68, 4, 174),
      new Version(104, 104, 24, 24, 56, 6, 136),
      new Version(120, 120, 18, 18, 68, 6, 175),
      new Version(132, 132, 20, 20, 62, 8, 163),
      // 144x144: eight blocks of 156 data codewords, then two of 155
      new Version(144, 144, 22, 22, 62, 10, 155),
      new Version(8, 18, 6, 16, 7, 1, 5),
      new Version(8, 32, 6, 14, 11, 1, 10),
      new Version(12, 26, 10, 24, 14, 1, 16),
      new Version(12, 36, 10, 16, 18, 1, 22),
      new Version(16, 36, 14, 16, 24, 1, 32),
      new Version(16, 48, 14, 22, 28, 1, 49),
  };

  private final int rows;
  private final int columns;
  private final int regionRows;
  private final int regionColumns;
  private final int ecCodewordsPerBlock;
  private final int blockCount;
  private final int totalDataCodewords;

  private Version(int rows, int columns, int regionRows, int regionColumns,
      int ecCodewordsPerBlock, int blockCount, int dataCodewordsPerBlock) {
    this.rows = rows;
    this.columns = columns;
    this.regionRows = regionRows;
    this.regionColumns = regionColumns;
    this.ecCodewordsPerBlock = ecCodewordsPerBlock;
    this.blockCount = blockCount;
    // Only 144x144 has blocks of unequal length: its first eight hold one more data codeword.
    this.totalDataCodewords = dataCodewordsPerBlock * blockCount + (rows == 144 ? 8 : 0);
  }

  static Version getVersionForDimensions(int numRows, int numColumns) throws FormatException {
    for (Version version : VERSIONS) {
      if (version.rows == numRows && version.columns == numColumns) {
        return version;
      }
    }
    // A size missing from the table, such as 11x11, is rejected as a format error.
    throw FormatException.getFormatInstance();
  }

  int getDimension() {
    return rows;
  }

  int getTotalWidth() {
    return columns;
  }

  /**
   * Returns region rows despite the name. For 32x32 that is 14, and two regions of 14 rows plus
   * their 2 border rows fill the 32 rows.
   */
  int getBlockWidth() {
    return regionRows;
  }

  int getBlockHeight() {
    return regionColumns;
  }

  /**
   * 10x10 has 3 data + 5 · 1 error correction = 8 codewords; 144x144 has 1558 + 62 · 10 = 2178.
   */
  int getTotalCodewords() {
    return totalDataCodewords + ecCodewordsPerBlock * blockCount;
  }

  int getDataCodewords() {
    return totalDataCodewords;
  }

  /**
   * The same count for every block, unlike the data count.
   */
  int getECCodewordsPerBlock() {
    return ecCodewordsPerBlock;
  }

  int getBlockCount() {
    return blockCount;
  }
}
