/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. What a chart draws.
 */
package net.droidsolutions.droidcharts.core.plot;

import android.graphics.Canvas;

import net.droidsolutions.droidcharts.awt.Rectangle2D;

public abstract class Plot {

    public abstract void draw(Canvas canvas, Rectangle2D area);
}
