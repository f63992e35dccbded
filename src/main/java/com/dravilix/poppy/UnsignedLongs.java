/*
 * Treats Java long values as unsigned 64-bit numbers. compareUnsigned shifts both arguments by the
 * sign bit, so Long.compare yields unsigned order. parseUnsignedLong returns a long whose bit
 * pattern is the unsigned number, so results above MAX_VALUE come back negative. Short strings go
 * straight to Long.parseLong. Longer ones parse all but the last digit as a signed long, then add
 * the last digit under an overflow guard.
 */
package com.dravilix.poppy;

public class UnsignedLongs {
    /**
     * Adding it flips only bit 63, wrapping without error.
     */
    public static final long SIGN_BIT = 0x8000000000000000L;
    public static final long MAX_VALUE = 0x7fffffffffffffffL;
    public static int compareUnsigned(long x, long y) {
        // E.g. compareUnsigned(-1, 1): -1 maps to MAX_VALUE and 1 to MIN_VALUE+1, so the result is
        // positive, matching 2^64-1 > 1.
        return Long.compare(x + SIGN_BIT, y + SIGN_BIT);
    }

    public static long parseUnsignedLong(String s, int radix)
        throws NumberFormatException {
      if (s == null) {
        throw new NumberFormatException("null");
      }

      int len = s.length();
      if (len > 0) {
        char firstChar = s.charAt(0);
        // Rejected here because Long.parseLong would accept a leading minus sign.
        if (firstChar == '-') {
          throw new
              NumberFormatException(String.format("Illegal leading minus sign " +
              "on unsigned string %s.", s));
        } else {
          if (len <= 12 || // Long.MAX_VALUE in Base 10 has 19 digits
              (radix == 10 && len <= 18) ) { // Long.MAX_VALUE in Base 16 has 16 digits
            // These lengths fit a signed long for any radix up to 36, since 36^12 is below 2^63.
            return Long.parseLong(s, radix);
          } else {
            // Long.parseLong throws its own NumberFormatException when even this prefix exceeds
            // MAX_VALUE, e.g. for decimal 100000000000000000000.
            long first = Long.parseLong(s.substring(0, len - 1), radix);
            int second = Character.digit(s.charAt(len - 1), radix);
            if (second < 0) {
              throw new NumberFormatException("Bad digit at end of " + s);
            }
            // The multiply and add wrap modulo 2^64; the guard below decides whether they wrapped.
            long result = first * radix + second;
            // The top 7 bits of first times radix show an overflow without Long.divideUnsigned,
            // which Android only has from API 24.
            int guard = radix * (int) (first >>> 57);
            // E.g. decimal 18446744073709551616: the guard is 120, and adding 6 wraps the result
            // to 0, which is non-negative with the guard at least 92, so it throws.
            // 18446744073709551615 gives -1 instead and is returned.
            if (guard >= 128 || (result >= 0 && guard >= 128 - Character.MAX_RADIX)) {
              /*
               * The maximum unsigned value, (2^64)-1, takes at most one more digit
               * to represent than the maximum signed value, (2^63)-1.  Therefore,
               * parsing (len - 1) digits will be appropriately in-range of the
               * signed parsing.  In other words, if parsing (len -1) digits
               * overflows signed parsing, parsing len digits will certainly
               * overflow unsigned parsing.
               *
               * The guard check above catches situations where an overflow
               * occurred in the high-order digit of the result.
               */
              throw new NumberFormatException(String.format("String value %s " +
                  "exceeds range of unsigned long.", s));
            }
            // A negative result stands for a value above MAX_VALUE; -1 is 2^64-1.
            return result;
          }
        }
      } else {
        // Only the empty string reaches this branch.
        throw new NumberFormatException("For input string: \"" + s + "\"");
      }
    }
}
