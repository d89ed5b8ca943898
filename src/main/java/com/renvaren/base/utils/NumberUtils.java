/*
 * Parses text into int, long or double with a fallback default and optional clamping. It also
 * formats decimals to a fixed number of places by rounding, truncating or rounding up.
 * getFormatCeil chains ceil with getNewDoubleStringSub so the rounded-up value is then padded to
 * exactly bit places. The last two methods scale one side of a rectangle while keeping its aspect
 * ratio.
 */
package com.renvaren.base.utils;

import java.math.BigDecimal;

public class NumberUtils {
	/**
	 * Any parse failure, null included, returns def unclamped; parsed values are clamped, so "150"
	 * with range 0..100 gives 100.
	 */
	public static int getIntFromString(String text, int def, int min, int max) {
		int number;
		try {
			number = Integer.parseInt(text);
		} catch (Exception e) {
			return def;
		}
		if (number < min) {
			return min;
		}
		if (number > max) {
			return max;
		}
		return number;
	}

	public static int getIntFromString(String text) {
		// The default -1 cannot be told apart from parsed text "-1".
		return getIntFromString(text, -1);
	}

	public static int getIntFromString(String text, int def) {
		return getIntFromString(text, def, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public static long getLongFromString(String text, long def, long min, long max) {
		long number;
		try {
			number = Long.parseLong(text);
		} catch (Exception e) {
			return def;
		}
		if (number < min) {
			return min;
		}
		if (number > max) {
			return max;
		}
		return number;
	}

	public static long getLongFromString(String text) {
		return getLongFromString(text, -1L);
	}

	public static long getLongFromString(String text, long def) {
		return getLongFromString(text, def, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public static double getDoubleFromString(String text, double def, double min, double max) {
		double number;
		try {
			number = Double.parseDouble(text);
		} catch (Exception e) {
			return def;
		}
		if (number < min) {
			return min;
		}
		if (number > max) {
			return max;
		}
		return number;
	}

	/**
	 * Unlike the four-argument version, no clamping is applied.
	 */
	public static double getDoubleFromString(String text, double def) {
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			return def;
		}
	}

	public static double getDoubleFromString(String text) {
		return getDoubleFromString(text, -1);
	}

	public static String getNewDoubleString(double value, int bit) {
		return getNewDoubleString(value + "", bit);
	}

	/**
	 * For bit 2 the pattern is "%.02f", precision 2, so "3.14159" becomes "3.14"; unparseable text
	 * gives "0." followed by bit zeros.
	 */
	public static String getNewDoubleString(String value, int bit) {
		String bitQianzhui = "0.";
		try {
			Double doubleFor = Double.parseDouble(value);
			String format = "%.";
			for (int i = 0; i < bit - 1; i++) {
				format += "0";
			}
			format += bit;
			format += "f";
			return String.format(format, doubleFor);
		} catch (Exception e) {
			for (int i = 0; i < bit; i++) {
				bitQianzhui += "0";
			}
		}
		return bitQianzhui;
	}

	/**
	 * toPlainString avoids scientific notation such as "1.0E-5", whose digits the dot search would
	 * split wrongly; NaN and infinities pass through as their plain string.
	 */
	public static String getNewDoubleStringSub(double value, int bit) {
		return getNewDoubleStringSub(Double.isNaN(value) || Double.isInfinite(value) ? value + ""
				: BigDecimal.valueOf(value).toPlainString(), bit);
	}

	/**
	 * Truncates rather than rounds: "3.14159" with bit 2 gives "3.14", "3.1" with bit 3 gives
	 * "3.100", and "5" with bit 2 gives "5.00".
	 */
	public static String getNewDoubleStringSub(String value, int bit) {
		try {
			Double.parseDouble(value);
			int index = value.indexOf(".");
			String result;
			if (index == -1) {
				result = value + ".";
				for (int i = 0; i < bit; i++) {
					result += "0";
				}
			} else {
				result = value.substring(0, index) + ".";
				// length minus index counts the dot plus the decimals, so this branch means fewer
				// than bit decimals are present; for "3.1" and bit 3, buwei is 3-3+1+1=2 padding
				// zeros.
				if ((value.length() - index) <= bit) {
					result += value.substring(index + 1, value.length());
					int buwei = bit - value.length() + index + 1;
					for (int i = 0; i < buwei; i++) {
						result += "0";
					}
				} else {
					result += value.substring(index + 1, index + 1 + bit);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String bitQianzhui = "0.";
		for (int i = 0; i < bit; i++) {
			bitQianzhui += "0";
		}
		return bitQianzhui;
	}

	/**
	 * Example 1.231 with bit 2: power 1000 gives 1231, dividing by 10 gives 123 remainder 1, so
	 * 124, then dividing by 100 gives 1.24. A remainder from any digits further right also bumps
	 * up. Negative values have negative remainders and stay truncated toward zero, which is
	 * upward. The final divide is exact because the divisor is a power of ten.
	 */
	public static BigDecimal ceil(BigDecimal decimal, int bit) {
		long power = 1;
		for (int i = 0; i < bit + 1; i++) {
			power = power * 10;
		}
		decimal = decimal.multiply(BigDecimal.valueOf(power));
		BigDecimal[] resultsCollection = decimal
				.divideAndRemainder(BigDecimal.valueOf(10));
		if ((resultsCollection[1]).compareTo(BigDecimal.valueOf(0)) > 0) {
			resultsCollection[0] = (resultsCollection[0]).add(BigDecimal
					.valueOf(1));
		}
		return resultsCollection[0].divide(BigDecimal.valueOf(power / 10));
	}

	public static String ceilString(String value, int bit) {
		// new BigDecimal throws NumberFormatException on non-numeric text, which is not caught
		// here.
		BigDecimal decimal = new BigDecimal(value);
		return ceil(decimal, bit).toPlainString();
	}

	public static String getFormatCeil(String value, int bit) {
		value = ceilString(value, bit);
		return getNewDoubleStringSub(value, bit);
	}

	public static String getFormatCeil(double value, int bit) {
		return getFormatCeil(String.valueOf(value), bit);
	}

	/**
	 * "3.0" becomes "3" and "3.5" is kept; unparseable text parses to 0 and so returns "0".
	 */
	public static String getStringByIntOrDouble(String doubleString) {
		double doubleValue = NumberUtils.getDoubleFromString(doubleString, 0);
		int intValue = (int) (doubleValue);
		if (doubleValue == intValue) {
			doubleString = "" + intValue;
		}
		return doubleString;
	}

	/**
	 * Example: maxWidth 300 for a 600x400 image gives height 200; a zero width returns 0 instead
	 * of dividing.
	 */
	public static double getMapHeight(double maxWidth, double width, double height) {
		if (width == 0) {
			return 0;
		}
		return maxWidth * height / width;
	}

	public static double getMapWidth(double maxHeight, double width, double height) {
		if (height == 0) {
			return 0;
		}
		return maxHeight * width / height;
	}
}
