/*
 * Performs the four basic operations through BigDecimal.valueOf, which starts from each double's
 * shortest decimal text, then converts the result back to a double.
 */
package com.evderen.huimei.logistics.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles without binary rounding noise (0.1 + 0.2 gives 0.3).
 */
public class DoubleUtil {

    /** Decimal places of a quotient. */
    private static final int DIV_SCALE = 2;

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        // The product keeps every digit before conversion, so 1.1 * 1.1 gives exactly 1.21.
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * v1 / v2 rounded half-up to 2 decimals; 0 when v2 is 0.
     */
    public static double div(double v1, double v2) {
        if (v2 == 0) {
            return 0;
        }
        // For example, div(10, 3) gives 3.33 and div(2, 3) gives 0.67; the zero-divisor check
        // above returns 0 before divide could throw ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
