// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a chart shows. */
public abstract class ChartData<T extends IDataSet> {

    protected List<T> mDataSets;
    protected boolean drawValues = true;
    protected IAxisValueFormatter valueFormatter;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    public ChartData(List<T> sets) {
        mDataSets = new ArrayList<>(sets);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void addDataSet(T set) {
        mDataSets.add(set);
    }

    /** Entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void clearValues() {
        mDataSets.clear();
    }

    public void notifyDataChanged() {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
