/*
 * Does decimal arithmetic on numeric strings through BigDecimal and returns results printed with
 * toPlainString, so 1E+3 comes out as 1000. The plain String methods parse both operands, do the
 * exact operation and print it. The Ceil variants take that result and round it toward positive
 * infinity at scale decimal places. divideCeil instead divides at scale+1 places with
 * RoundingMode.CEILING, since an exact quotient may not exist, then applies the same rounding.
 */
package com.renvaren.base.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtils {
    public static BigDecimal getBigDecimal(String value){
        // Text that is not a decimal number throws NumberFormatException, which every String
        // method inherits.
        return new BigDecimal(value);
    }

    public static BigDecimal add(BigDecimal a, BigDecimal b){
        return a.add(b);
    }
    public static BigDecimal sub(BigDecimal a, BigDecimal b){
        return a.subtract(b);
    }
    public static BigDecimal multiply(BigDecimal a, BigDecimal b){
        return a.multiply(b);
    }
    public static BigDecimal divide(BigDecimal a, BigDecimal b){
        // Throws ArithmeticException for a zero divisor and for a quotient with no finite decimal
        // form, such as 1/3. divideCeil inherits the zero-divisor case.
        return a.divide(b);
    }

    public static String add(String a, String b){
        return add(getBigDecimal(a), getBigDecimal(b)).toPlainString();
    }
    public static String sub(String a, String b){
        return sub(getBigDecimal(a), getBigDecimal(b)).toPlainString();
    }
    public static String multiply(String a, String b){
        return multiply(getBigDecimal(a), getBigDecimal(b)).toPlainString();
    }
    public static String divide(String a, String b){
        return divide(getBigDecimal(a), getBigDecimal(b)).toPlainString();
    }
    public static String addCeil(String a, String b, int scale){
        BigDecimal bd = getBigDecimal(add(a, b));
        // 小数点位数
        long intScale = 1;
        // intScale ends as 10 to the power scale+1 in a long, so scale must be 0 to 17; with a
        // negative scale intScale stays 1, intScale/10 is 0 and the final divide throws.
        for (int i = 0; i < scale + 1; i++) {
            intScale *= 10;
        }
        // 向上取舍
        BigDecimal[] list = bd.multiply(BigDecimal.valueOf(intScale)).divideAndRemainder(BigDecimal.valueOf(10));
        // Multiplying by 10^(scale+1) and integer-dividing by 10 keeps scale decimals in the
        // quotient while the remainder holds every digit beyond them. Example: 1.2301 with scale 2
        // gives 1230.1, quotient 123, remainder 0.1, so 124 and result 1.24. A negative value has
        // a remainder of zero or less, so it is only truncated toward zero, still the ceiling:
        // -1.231 gives -1.23.
        if (list[1].compareTo(BigDecimal.valueOf(0)) > 0) {
            // The divide that follows uses a power of ten, so it is exact and does not throw for
            // scale 0 or more.
            list[0] = list[0].add(BigDecimal.valueOf(1));
        }
        // 去除最后一位后精度得以保留
        return list[0].divide(BigDecimal.valueOf(intScale/10)).toPlainString();
    }
    public static String subCeil(String a, String b, int scale){
        // Same rounding as addCeil, applied to the difference.
        BigDecimal bd = getBigDecimal(sub(a, b));
        // 小数点位数
        long intScale = 1;
        for (int i = 0; i < scale + 1; i++) {
            intScale *= 10;
        }
        // 向上取舍
        BigDecimal[] list = bd.multiply(BigDecimal.valueOf(intScale)).divideAndRemainder(BigDecimal.valueOf(10));
        if (list[1].compareTo(BigDecimal.valueOf(0)) > 0) {
            list[0] = list[0].add(BigDecimal.valueOf(1));
        }
        // 去除最后一位后精度得以保留
        return list[0].divide(BigDecimal.valueOf(intScale/10)).toPlainString();
    }
    public static String multiplyCeil(String a, String b, int scale){
        // Same rounding as addCeil, applied to the product.
        BigDecimal bd = getBigDecimal(multiply(a, b));
        // 小数点位数
        long intScale = 1;
        for (int i = 0; i < scale + 1; i++) {
            intScale *= 10;
        }
        // 向上取舍
        BigDecimal[] list = bd.multiply(BigDecimal.valueOf(intScale)).divideAndRemainder(BigDecimal.valueOf(10));
        if (list[1].compareTo(BigDecimal.valueOf(0)) > 0) {
            list[0] = list[0].add(BigDecimal.valueOf(1));
        }
        // 去除最后一位后精度得以保留
        return list[0].divide(BigDecimal.valueOf(intScale/10)).toPlainString();
    }
    public static String divideCeil(String a, String b, int scale){
        // Rounding up already at scale+1 places keeps a nonzero last digit whenever the true
        // quotient had more digits, so the step below still rounds up. Example: 1/3 with scale 2
        // gives 0.334, split into 33 and 4, bumped to 34, result 0.34. A zero divisor throws
        // ArithmeticException.
        BigDecimal bd = getBigDecimal(a).divide(getBigDecimal(b), scale + 1, RoundingMode.CEILING);
        // 小数点位数
        long intScale = 1;
        for (int i = 0; i < scale + 1; i++) {
            intScale *= 10;
        }
        // 向上取舍
        BigDecimal[] list = bd.multiply(BigDecimal.valueOf(intScale)).divideAndRemainder(BigDecimal.valueOf(10));
        if (list[1].compareTo(BigDecimal.valueOf(0)) > 0) {
            list[0] = list[0].add(BigDecimal.valueOf(1));
        }
        // 去除最后一位后精度得以保留
        return list[0].divide(BigDecimal.valueOf(intScale/10)).toPlainString();
    }


}
