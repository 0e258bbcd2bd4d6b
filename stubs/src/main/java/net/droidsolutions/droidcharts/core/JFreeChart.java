/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. A chart: an optional background, then its plot.
 */
package net.droidsolutions.droidcharts.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.plot.Plot;

public class JFreeChart {

    private final Plot mPlot;
    private Paint mBackgroundPaint;

    public JFreeChart(Plot plot) {
        mPlot = plot;
    }

    public Plot getPlot() {
        return mPlot;
    }

    public void setBackgroundPaint(Paint paint) {
        mBackgroundPaint = paint;
    }

    public void draw(Canvas canvas, Rectangle2D area) {
        if (mBackgroundPaint != null) {
            canvas.drawRect((float) area.getX(), (float) area.getY(),
                    (float) (area.getX() + area.getWidth()),
                    (float) (area.getY() + area.getHeight()), mBackgroundPaint);
        }
        mPlot.draw(canvas, area);
    }
}
