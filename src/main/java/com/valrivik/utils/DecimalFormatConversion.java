/*
 * Formats a float with at least one integer digit and exactly two or one decimals, e.g. 3.456
 * gives "3.46" and 0 gives "0.0".
 */
package com.valrivik.utils;

import java.text.DecimalFormat;

public class DecimalFormatConversion {

    public static String formatFigureTwoPlaces(float value){

        DecimalFormat df = new DecimalFormat("##0.00");

	    return df.format(value);

    }
    
    public static String formatFigureSinglePlaces(float value){

        DecimalFormat df = new DecimalFormat("##0.0");

	    return df.format(value);

    }
}
