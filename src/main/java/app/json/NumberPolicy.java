package app.json;

import jsonstream.TokenReader;

/**
 * Reads a number from tokenReader and returns it as some Number.
 */
public interface NumberPolicy {
    Number readNumber(TokenReader tokenReader);
}
