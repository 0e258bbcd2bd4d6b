/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. Named values, one slice each.
 */
package net.droidsolutions.droidcharts.core.data;

public interface PieDataset {

    int getItemCount();

    String getKey(int item);

    double getValue(int item);
}
