/*
 * Rounds a float to scale decimals through BigDecimal with half-even rounding; if that throws, as
 * for NaN or infinity, it returns the input unchanged.
 */
package com.valrivik.utils;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    public static float roundNumber(float number, int scale) {
        try {
            number = new BigDecimal(number).setScale(scale, RoundingMode.HALF_EVEN).floatValue();

        }catch (Exception ee){
             Log.e("roundNumber",ee.toString());
        }
        return number;

    }
}
