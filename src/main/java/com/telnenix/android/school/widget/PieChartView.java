package com.telnenix.android.school.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import net.droidsolutions.droidcharts.awt.Font;
import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.ChartFactory;
import net.droidsolutions.droidcharts.core.JFreeChart;
import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;
import net.droidsolutions.droidcharts.core.data.PieDataset;
import net.droidsolutions.droidcharts.core.plot.PiePlot;

/**
 * Rebuilds the whole chart from the two counts on every draw; the setters do not redraw, so call
 * repaint() after changing them.
 */
public class PieChartView extends View {
	private int num_yes, num_no;
	private final Rect mRect = new Rect();
	private final Handler mHandler = new Handler();

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @return the num_yes
	 */
	public int getNum_yes() {
		return num_yes;
	}

	/**
	 * @param num_yes
	 *            the num_yes to set
	 */
	public void setNum_yes(int num_yes) {
		this.num_yes = num_yes;
	}

	/**
	 * @return the num_no
	 */
	public int getNum_no() {
		return num_no;
	}

	/**
	 * @param num_no
	 *            the num_no to set
	 */
	public void setNum_no(int num_no) {
		this.num_no = num_no;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The chart is sized to the clip bounds but always drawn from the origin.
		canvas.getClipBounds(mRect);

		PieDataset dataset = createDataset();
		JFreeChart chart = createChart(dataset);
		chart.draw(canvas, new Rectangle2D.Double(0, 0, mRect.width(), mRect
				.height()));
	}

	/**
	 * Updates the view by causing the {@link PieChartView#onDraw(Canvas)} to run in the UI thread.
	 */
	public void repaint() {
		// Post the invalidation through the handler so it runs on the UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				invalidate();
			}
	    });
	}

	/** Creates the dataset from the yes/no counts. */
	public PieDataset createDataset() {

		DefaultPieDataset ds = new DefaultPieDataset();
		ds.setValue("yes", this.num_yes);
		ds.setValue("no", this.num_no);
		return ds;
	}

	private JFreeChart createChart(PieDataset dataset) {

		// No title, no legend; the two trailing flags are passed as false.
		JFreeChart chart = ChartFactory.createPieChart(null, // chart title
				dataset, // data
				false, // include legend
				false, false);

		chart.setBackgroundPaint(null);

		Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p1.setColor(0xFFFBC495);
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p2.setColor(0xFF93A9CF);
		
		PiePlot plot = (PiePlot) chart.getPlot();
		// These keys must match the ones set in createDataset, or the slices lose these colours.
		plot.setSectionPaint("yes", p1);
		plot.setSectionPaint("no", p2);
		plot.setLabelFont(new Font());
		// A null generator leaves the slices without labels.
		plot.setLabelGenerator(null);
		// Sets where the first slice ("yes") starts.
		plot.setStartAngle(-90);
		plot.setOutlineVisible(false);
		return chart;
	}
}
