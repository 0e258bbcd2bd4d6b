/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. A pie of the dataset's slices, each as large as its share of the total, drawn clockwise from
 * the start angle (degrees counter-clockwise from three o'clock) in its section paint. Labels are
 * not drawn.
 */
package net.droidsolutions.droidcharts.core.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import net.droidsolutions.droidcharts.awt.Font;
import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.data.PieDataset;

import java.util.HashMap;
import java.util.Map;

public class PiePlot extends Plot {

    private final PieDataset mDataset;
    private final Map<String, Paint> mSectionPaints = new HashMap<String, Paint>();
    private final Paint mDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mStartAngle = 90;
    private boolean mOutlineVisible = true;

    public PiePlot(PieDataset dataset) {
        mDataset = dataset;
        mDefaultPaint.setColor(Color.GRAY);
    }

    public void setSectionPaint(String key, Paint paint) {
        mSectionPaints.put(key, paint);
    }

    public void setStartAngle(double angle) {
        mStartAngle = angle;
    }

    public void setOutlineVisible(boolean visible) {
        mOutlineVisible = visible;
    }

    public void setLabelFont(Font font) {
    }

    public void setLabelGenerator(Object generator) {
    }

    @Override
    public void draw(Canvas canvas, Rectangle2D area) {
        double total = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            total += Math.max(0, mDataset.getValue(i));
        }
        float radius = (float) Math.min(area.getWidth(), area.getHeight()) / 2;
        float cx = (float) (area.getX() + area.getWidth() / 2);
        float cy = (float) (area.getY() + area.getHeight() / 2);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = (float) -mStartAngle;
        for (int i = 0; total > 0 && i < mDataset.getItemCount(); i++) {
            float sweep = (float) (360 * Math.max(0, mDataset.getValue(i)) / total);
            Paint paint = mSectionPaints.get(mDataset.getKey(i));
            canvas.drawArc(oval, angle, sweep, true, paint != null ? paint : mDefaultPaint);
            angle += sweep;
        }
        if (mOutlineVisible) {
            Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
            outline.setStyle(Paint.Style.STROKE);
            outline.setColor(Color.GRAY);
            canvas.drawOval(oval, outline);
        }
    }
}
