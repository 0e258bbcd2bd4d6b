/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. Builds charts; this stand-in draws neither title nor legend.
 */
package net.droidsolutions.droidcharts.core;

import net.droidsolutions.droidcharts.core.data.PieDataset;
import net.droidsolutions.droidcharts.core.plot.PiePlot;

public class ChartFactory {

    public static JFreeChart createPieChart(String title, PieDataset dataset, boolean legend,
            boolean tooltips, boolean urls) {
        return new JFreeChart(new PiePlot(dataset));
    }
}
