/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. Setting a key again replaces its value.
 */
package net.droidsolutions.droidcharts.core.data;

import java.util.ArrayList;
import java.util.List;

public class DefaultPieDataset implements PieDataset {

    private final List<String> mKeys = new ArrayList<String>();
    private final List<java.lang.Double> mValues = new ArrayList<java.lang.Double>();

    public void setValue(String key, double value) {
        int item = mKeys.indexOf(key);
        if (item < 0) {
            mKeys.add(key);
            mValues.add(value);
        } else {
            mValues.set(item, value);
        }
    }

    @Override
    public int getItemCount() {
        return mKeys.size();
    }

    @Override
    public String getKey(int item) {
        return mKeys.get(item);
    }

    @Override
    public double getValue(int item) {
        return mValues.get(item);
    }
}
