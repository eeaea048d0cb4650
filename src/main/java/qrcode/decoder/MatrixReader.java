package qrcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads the codewords out of the bit matrix of a barcode.
 */
final class MatrixReader {

  private final BitMatrix mappedBits;
  private final BitMatrix visitedBits;
  private final Version version;

  /**
   * @param bitMatrix {@link BitMatrix} to parse
   * @throws FormatException if dimension is not >= 8 and <= 144 or is not 0 mod 2
   */
  MatrixReader(BitMatrix bitMatrix) throws FormatException {
    int dimension = bitMatrix.getHeight();
    // Any dimension outside 8..144 or any odd value is rejected before a version lookup is tried.
    if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }
    // The version must be set before remapMatrix runs, because remapMatrix reads its dimension and
    // block sizes.
    version = readVersion(bitMatrix);
    mappedBits = remapMatrix(bitMatrix);
    // Starts with nothing marked, sized like the remapped matrix, so each module read by
    // readModule is recorded once.
    visitedBits = new BitMatrix(mappedBits.getWidth(), mappedBits.getHeight());
  }

  /**
   * @param bitMatrix {@link BitMatrix} to parse
   * @return {@link Version} matching the size of the matrix
   */
  private static Version readVersion(BitMatrix bitMatrix) throws FormatException {
    int dimension = bitMatrix.getHeight();
    return Version.getVersionForDimensions(dimension, bitMatrix.getWidth());
  }

  /**
   * <p>Builds a matrix that holds only the data regions of the given {@link BitMatrix},
   * leaving out the one-module border around each region.</p>
   *
   * @param bitMatrix original {@link BitMatrix} read from the image
   * @return {@link BitMatrix} of the data regions
   */
  BitMatrix remapMatrix(BitMatrix bitMatrix) {
    // The input must match the version's dimension exactly, or an IllegalArgumentException is
    // thrown.
    int dimension = version.getDimension();
    int dimensionX = version.getTotalWidth();
    if (bitMatrix.getHeight() != dimension) {
      throw new IllegalArgumentException("Dimension of bitMarix must match the version size");
    }

    int blockXCount = version.getBlockWidth();
    int blockYCount = version.getBlockHeight();
    // Integer division drops the border rows. For example, with dimension 32 and 14-row blocks
    // there are 2 block rows, read from source rows 1..14 and 17..30.
    int blockY = dimension / blockXCount;
    int blockX = dimensionX / blockYCount;

    BitMatrix dataRegions = new BitMatrix(blockX * blockYCount, blockY * blockXCount);
    for (int modY = 0; modY < blockY; modY++) {
      int sourceBlockY = modY * blockXCount;
      for (int modX = 0; modX < blockX; modX++) {
        int sourceBlockX = modX * blockYCount;

        for (int i = 0; i < blockXCount; i++) {
          // Each block spans blockXCount + 2 source rows, and the + 1 skips the top border row.
          int inputY = (blockXCount + 2) * modY + 1 + i;
          int outputY = sourceBlockY + i;
          for (int j = 0; j < blockYCount; j++) {
            // Columns use the same layout: blockYCount + 2 per block, with the first border column
            // skipped.
            if (bitMatrix.get((blockYCount + 2) * modX + 1 + j, inputY)) {
              int outputX = sourceBlockX + j;
              dataRegions.set(outputX, outputY);
            }
          }
        }
      }
    }
    return dataRegions;
  }

  /**
   * @return the version that was read from the input
   */
  Version getVersion() {
    return version;
  }

  /**
   * <p>Reads the codewords from the mapped bits.</p>
   *
   * @return bytes encoded within the barcode
   * @throws FormatException if the exact number of bytes expected is not read
   */
  byte[] readCodewords() throws FormatException {

    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;

    // The placement walk starts at row 4, column 0, and every position it reaches names the
    // bottom-right bit of an eight-bit group.
    int row = 4;
    int column = 0;
    int rows = mappedBits.getHeight();
    int columns = mappedBits.getWidth();
    boolean corner1Read = false;
    boolean corner2Read = false;
    boolean corner3Read = false;
    boolean corner4Read = false;
    do {
      // The corner patterns are read only when the walk lands on one exact position. Corners 2 to
      // 4 also depend on the column count modulo 4 or 8, and each flag stops a second read.
      if ((row == rows) && (column == 0) && !corner1Read) {
        result[resultOffset++] = (byte) readCornerOne(rows, columns);
        row -= 2;
        column += 2;
        corner1Read = true;
      } else if ((row == rows - 2) && (column == 0) && ((columns & 0x03) != 0) && !corner2Read) {
        result[resultOffset++] = (byte) readCornerTwo(rows, columns);
        row -= 2;
        column += 2;
        corner2Read = true;
      } else if ((row == rows + 4) && (column == 2) && ((columns & 0x07) == 0) && !corner3Read) {
        result[resultOffset++] = (byte) readCornerThree(rows, columns);
        row -= 2;
        column += 2;
        corner3Read = true;
      } else if ((row == rows - 2) && (column == 0) && ((columns & 0x07) == 4) && !corner4Read) {
        result[resultOffset++] = (byte) readCornerFour(rows, columns);
        row -= 2;
        column += 2;
        corner4Read = true;
      } else {
        // This moves up and to the right along one diagonal. Groups whose bottom-right bit is out
        // of range or already visited are skipped.
        do {
          if ((row < rows) && (column >= 0) && !visitedBits.get(column, row)) {
            result[resultOffset++] = (byte) readUtilityBlock(row, column, rows, columns);
          }
          row -= 2;
          column += 2;
        } while ((row >= 0) && (column < columns));
        // This shifts to the start of the next diagonal, which is then walked down and to the
        // left.
        row += 1;
        column += 3;

        do {
          if ((row >= 0) && (column < columns) && !visitedBits.get(column, row)) {
            result[resultOffset++] = (byte) readUtilityBlock(row, column, rows, columns);
          }
          row += 2;
          column -= 2;
        } while ((row < rows) && (column >= 0));
        row += 3;
        column += 1;
      }
    } while ((row < rows) || (column < columns));

    // A matrix that yields fewer codewords than the version expects is rejected.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException.getFormatInstance();
    }
    return result;
  }

  /**
   * Reads eight corner bits, most significant first, from fixed wrapped positions. The last three
   * corner readers below follow the same pattern with other positions.
   */
  int readCornerOne(int rows, int columns) {
    int currentByte = 0;
    currentByte = readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 1, 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 1, 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(2, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(3, columns - 1, rows, columns) ? 1 : 0;
    return currentByte;
  }

  int readCornerTwo(int rows, int columns) {
    int currentByte = 0;
    currentByte = readModule(rows - 3, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 2, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 4, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 3, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 1, rows, columns) ? 1 : 0;
    return currentByte;
  }

  int readCornerThree(int rows, int columns) {
    int currentByte = 0;
    currentByte = readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 1, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 3, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 3, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 1, rows, columns) ? 1 : 0;
    return currentByte;
  }

  int readCornerFour(int rows, int columns) {
    int currentByte = 0;
    currentByte = readModule(rows - 3, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 2, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 2, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(0, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(1, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(2, columns - 1, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(3, columns - 1, rows, columns) ? 1 : 0;
    return currentByte;
  }

  /**
   * <p>Reads one bit of the mapped bits at the specified row and column, wrapping
   * negative positions around, and marks it as visited.
   * Does not check row and column are smaller than dimension.
   * </p>
   *
   * @param row        row to read in the {@link BitMatrix}
   * @param column     column to read in the {@link BitMatrix}
   * @param numRows    number of rows in {@link BitMatrix}
   * @param numColumns number of columns in {@link BitMatrix}
   * @return value of the given bit in the {@link BitMatrix}
   */
  boolean readModule(int row, int column, int numRows, int numColumns) {
    // A negative row wraps to the bottom, and the column shifts by 4 - ((numRows + 4) & 7). For
    // example, numRows 10 gives a shift of -2, and numRows 8 gives 0.
    if (row < 0) {
      row += numRows;
      column += 4 - ((numRows + 4) & 0x07);
    }
    // A negative column wraps to the right edge and shifts the row in the same way, using
    // numColumns.
    if (column < 0) {
      column += numColumns;
      row += 4 - ((numColumns + 4) & 0x07);
    }
    // The bit is marked before it is read, so later utility blocks that reach this module are
    // skipped by the visited check.
    visitedBits.set(column, row);
    return mappedBits.get(column, row);
  }

  /**
   * <p>Reads the eight bits of a utility block whose bottom-right bit is at the
   * supplied row and column.</p>
   *
   * @param row        the row in the mapped bits
   * @param column     column in the bits
   * @param numRows    number of rows in the {@link BitMatrix}
   * @param numColumns number of columns in the {@link BitMatrix}
   * @return byte value of the eight bits
   */
  int readUtilityBlock(int row, int column, int numRows, int numColumns) {
    int currentByte = 0;
    // Reads three rows: two bits from row - 2, then three from row - 1, then three from row, most
    // significant bit first. Negative offsets are wrapped by readModule.
    currentByte = readModule(row - 2, column - 2, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row - 2, column - 1, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row - 1, column - 2, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row - 1, column - 1, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row - 1, column, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row, column - 2, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row, column - 1, numRows, numColumns) ? 1 : 0;
    currentByte <<= 1;
    currentByte |= readModule(row, column, numRows, numColumns) ? 1 : 0;
    return currentByte;
  }

}
