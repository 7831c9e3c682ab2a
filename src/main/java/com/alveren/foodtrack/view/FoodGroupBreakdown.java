/*
 * Horizontal bar chart comparing, per food group, an ideal share drawn left of a centre axis with
 * a consumed share drawn right. Row sizes come from dimension ratios rescaled in onSizeChanged to
 * fill the height, paints are made in onFinishInflate, and onDraw draws the grid and then one row
 * per group in the map's insertion order. Percentages come from
 * setFoodGroupPercentageDistribution; with none, the consumed bars are empty.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alveren.foodtrack.FoodGroup;
import com.alveren.foodtrack.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FoodGroupBreakdown extends View {
	public static final String TAG = FoodGroupBreakdown.class.getSimpleName();

	private static final Map foodGroups;
	/**
	 * A value of 80 fills half the width, so gridlines every eighth of the width mark 20-point
	 * steps.
	 */
	private static float referencePercent = 80;

	static {
		// LinkedHashMap keeps insertion order, so rows run dairy, proteins, grains, fruits,
		// vegetables from the top.
		Map m = new LinkedHashMap();
		m.put(FoodGroup.DAIRY, new FoodGroupStyle(R.string.dairy, R.color.dairy_ideal, R.color.dairy_consumed));
		m.put(FoodGroup.PROTEINS, new FoodGroupStyle(R.string.proteins, R.color.proteins_ideal, R.color.proteins_consumed));
		m.put(FoodGroup.GRAINS, new FoodGroupStyle(R.string.grains, R.color.grains_ideal, R.color.grains_consumed));
		m.put(FoodGroup.FRUITS, new FoodGroupStyle(R.string.fruits, R.color.fruits_ideal, R.color.fruits_consumed));
		m.put(FoodGroup.VEGETABLES, new FoodGroupStyle(R.string.vegetables, R.color.vegetables_ideal, R.color.vegetables_consumed));
		foodGroups = Collections.unmodifiableMap(m);
	}

	float topPadding, smallSpacing, boxHeight, textHeight, rowHeight;
	float halfWidth;

	private float width, height;
	Paint labelPaint, axisPaint, dottedPaint, barPaint;
	private Map percentages;

	/**
	 * Needs a Double for every group, since onDraw unboxes each lookup; the map is kept by
	 * reference and the view is not invalidated here.
	 */
	public void setFoodGroupPercentageDistribution(Map percentages) {
		this.percentages = percentages;
	}

	public FoodGroupBreakdown(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public FoodGroupBreakdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodGroupBreakdown(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Paints exist only after inflation, so the view relies on being inflated from a layout
		// before onSizeChanged and onDraw run.
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		final float dottedLineSpacing = getResources().getDimension(R.dimen.report_dotted_line_spacing);

		axisPaint = new Paint();
		axisPaint.setColor(getResources().getColor(R.color.gray_foreground));
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setStrokeWidth(1);
		dottedPaint = new Paint();
		dottedPaint.setColor(getResources().getColor(R.color.gray_foreground));
		dottedPaint.setStyle(Paint.Style.STROKE);
		dottedPaint.setStrokeWidth(1);
		dottedPaint.setPathEffect(new DashPathEffect(new float[] { dottedLineSpacing, dottedLineSpacing }, 0));

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;
		final float largeSpacingPx = getResources().getDimension(R.dimen.report_large_spacing_relative_height);
		final float smallSpacingPx = getResources().getDimension(R.dimen.report_small_spacing_relative_height);
		final float boxHeightPx = getResources().getDimension(R.dimen.report_box_relative_height);
		final float textHeightPx = getResources().getDimension(R.dimen.report_text_relative_height);

		// Dimensions act as ratios: with large 10, small 2, box 8, text 6 and five groups, allPx =
		// 20 + 5 * 18 = 110; at height 550 each unit is 5 px, giving padding 50, box 40, text 30
		// and rows of 90.
		final float allPx = 2 * largeSpacingPx + foodGroups.size() * (2 * smallSpacingPx + boxHeightPx + textHeightPx);
		topPadding = largeSpacingPx / allPx * height;
		smallSpacing = smallSpacingPx / allPx * height;
		boxHeight = boxHeightPx / allPx * height;
		textHeight = textHeightPx / allPx * height;
		rowHeight = boxHeight + 2 * smallSpacing + textHeight;
		labelPaint.setTextSize(textHeight);
		halfWidth = width / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Vertical line running through the middle
		canvas.drawLine(width / 2, 0, width / 2, height, axisPaint); // center

		// Lines at 0 to 3 eighths sit one pixel right and those at 5 to 8 eighths one pixel left,
		// so the edge lines at 0 and width stay inside the view; the middle is left to the axis.
		for (int i = 0; i <= 3; i++) {
			canvas.drawLine(i / 8f * width + 1, 0, i / 8f * width + 1, height, dottedPaint);
		}

		for (int i = 5; i <= 8; i++) {
			canvas.drawLine(i / 8f * width - 1, 0, i / 8f * width - 1, height, dottedPaint);
		}

		// Horizontal line
		canvas.drawLine(0, height - 1, width, height - 1, axisPaint);

		labelPaint.setTypeface(com.github.browep.customfonts.FontCache.getTypeface(getContext(),
				getResources().getString(R.string.font_regular)));
		int row = 0;
		for (Iterator it = foodGroups.keySet().iterator(); it.hasNext();) {
			final FoodGroup group = (FoodGroup)it.next();
			FoodGroupStyle style = (FoodGroupStyle)foodGroups.get(group);
			final float top = topPadding + row * rowHeight;

			// Points of 30 give 30 / 80 = 0.375 of halfWidth, drawn leftward from the centre.
			final float idealBarWidth = group.getPoints() / referencePercent * halfWidth;
			final double consumedPercent =
				percentages != null ? ((Double)percentages.get(group)).doubleValue() : 0;
			final float consumedBarWidth = (float)(consumedPercent / referencePercent * halfWidth);

			barPaint.setColor(getResources().getColor(style.idealColorRes));
			canvas.drawRect(width / 2 - idealBarWidth, top, width / 2, top + boxHeight, barPaint);

			barPaint.setColor(getResources().getColor(style.consumedColorRes));
			canvas.drawRect(width / 2, top, width / 2 + consumedBarWidth, top + boxHeight, barPaint);

			// Reads as ideal points, label, then rounded consumed percent, centred on the axis
			// with the baseline half a text height below the gap under the box.
			canvas.drawText(group.getPoints() + "% " + getResources().getString(style.labelRes) + " "
				+ Math.round(consumedPercent) + "%", width / 2, top + boxHeight + smallSpacing + textHeight / 2, labelPaint);
			row++;
		}
	}
}
