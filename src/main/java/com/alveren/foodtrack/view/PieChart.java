/*
 * Filled pie wedge drawn with drawArc from startAngle over sweepAngle, or over animatedSweep while
 * a PieChartAnimation is running. The animation is started from onDraw the first time it is drawn
 * unstarted, and the drawing bounds come lazily from the canvas clip.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class PieChart extends View
{
	public static final String TAG = PieChart.class.getSimpleName();

	private RectF bounds;
	private Paint paint;
	private boolean animating;

	private float startAngle;
	private float sweepAngle;
	private PieChartAnimation sweepAnimation;
	float animatedSweep;

	public PieChart(Context context)
	{
		super(context);
		this.bounds = null;
	}

	public PieChart(Context context, int color, float start, float sweep)
	{
		super(context);
		this.bounds = null;
		startAngle = start;
		sweepAngle = sweep;
		setPaint(color);
	}

	public PieChart(Context context, int color, float start, float sweep, boolean animate, final Interpolator interpolator)
	{
		super(context);
		bounds = null;
		startAngle = start;
		sweepAngle = sweep;
		animating = animate;
		setPaint(color);
		// Duration is |sweep| * 3 * (5 - |sweep| / 90), so 90 degrees take 1080 ms and 180 take
		// 1620.
		long duration = (long)(Math.abs(sweep) * (3 * (5 - Math.abs(sweep) / 90)));
		sweepAnimation = new PieChartAnimation(this, (int)sweep, duration, interpolator);
	}

	public PieChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bounds = null;
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		bounds = null;
	}

	public void setPaint(int color)
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
	}

	@Override public Animation getAnimation()
	{
		return sweepAnimation;
	}

	public final void animateSweep(float sweep, final Interpolator interpolator)
	{
		// -90 puts the wedge's start at twelve o'clock, since drawArc measures clockwise from
		// three o'clock.
		startAngle = -90;
		sweepAngle = sweep;
		animating = true;
		long duration = (long) (Math.abs(sweep) * (3 * (5 - Math.abs(sweep) / 90)));

		sweepAnimation = new PieChartAnimation(this, (int) sweep, duration, interpolator);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Views built without a colour have no paint and draw nothing.
		if (paint != null)
		{
			if (bounds == null)
			{
				bounds = new RectF(canvas.getClipBounds());
			}

			if (!animating)
			{
				canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
			}
			else
			{
				// Started once; later draws only follow animatedSweep.
				if (!sweepAnimation.hasStarted())
				{
					startAnimation(sweepAnimation);
				}
				canvas.drawArc(bounds, startAngle, animatedSweep, true, paint);
			}
			// Bounds are dropped unless square and non-empty, so the next draw takes the clip
			// again.
			if (bounds.height() != bounds.width() || bounds.width() == 0)
			{
				bounds = null;
			}
		}
	}
}
