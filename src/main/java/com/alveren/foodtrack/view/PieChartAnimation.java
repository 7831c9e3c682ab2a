/*
 * Grows a PieChart's animatedSweep from 0 toward the target sweep angle over the given duration,
 * linearly when no interpolator is passed.
 */
package com.alveren.foodtrack.view;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

final class PieChartAnimation extends Animation {
    final PieChart chart;
    private float sweepTarget;

    public PieChartAnimation(PieChart pieChart, int sweepAngle, long duration, Interpolator interpolator) {
        this.chart = pieChart;
        this.sweepTarget = sweepAngle;
        setDuration(duration);
        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }
        setInterpolator(interpolator);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. a target of 270 at interpolated time 0.5 gives 135. Only the field is set; no
        // redraw is requested here.
        float sweep = this.sweepTarget * interpolatedTime;
        this.chart.animatedSweep = sweep;
    }
}
