// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Shortens large values: 1500 as "1.5k", 2000000 as "2m". */
public class LargeValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String[] suffix = {"", "k", "m", "b", "t"};
        int i = 0;
        while (Math.abs(value) >= 1000 && i < suffix.length - 1) {
            value /= 1000;
            i++;
        }
        String text = String.format(java.util.Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + suffix[i];
    }
}
