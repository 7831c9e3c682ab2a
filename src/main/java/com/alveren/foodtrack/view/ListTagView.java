/*
 * A food tag laid out as a list row: name and quantity span the full width, and the quantity stays
 * visible, showing calories, fat and the portion. Touches are only watched here. A down records
 * its point, a move past 10 px sets dragging, and a lift shows the action bar and selects the tag.
 * The superclass's onInterceptTouchEvent result is then returned.
 */
package com.alveren.foodtrack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;

public final class ListTagView extends FoodEntryView {
    private boolean dragging;
    private int downX;
    private int downY;

    public ListTagView(Context context, TagListener tagListener,
                       FoodSuggestionAdapter foodSuggestionAdapter) {
        super(context, tagListener, foodSuggestionAdapter);
    }

    @Override
    protected final void initViews() {
        // The layout is inflated before any of the setup below touches nameView or qtyView.
        LayoutInflater.from(this.context).inflate(R.layout.list_tag, this);
        super.initViews();
        this.nameView.setIncludeFontPadding(false);
        // New params give the name view MATCH_PARENT width but carry none of the layout rules from
        // the inflated params.
        this.nameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.qtyView.setIncludeFontPadding(false);
        this.qtyView.setVisibility(View.VISIBLE);
        // Here the existing params are edited, so the quantity keeps its layout rules and only its
        // width changes.
        RelativeLayout.LayoutParams quantityParams = (RelativeLayout.LayoutParams) this.qtyView.getLayoutParams();
        quantityParams.width = LayoutParams.MATCH_PARENT;
        this.qtyView.setLayoutParams(quantityParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean retVal = false;
        if (!this.touchEnabled) {
            if (this.interceptListener != null) {
                retVal = this.interceptListener.onTouchEvent(event);
            }
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // getAction is not masked, so multi-touch actions carrying pointer index bits match no
            // case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = x;
                    this.downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(x - this.downX) > 10 || Math.abs(y - this.downY) > 10) {
                        this.dragging = true;
                        break;
                    }
                    break;
                // A lift selects the tag even after a move past 10 px; dragging is only reset
                // here.
                case MotionEvent.ACTION_UP:
                    this.setActionBarVisibility(true);
                    this.select();
                    this.dragging = false;
                    break;
            }
            retVal = super.onInterceptTouchEvent(event);
        }
        return retVal;
    }

    @Override
    public final void finishEditing() {
        super.finishEditing();
        // ListTagRunnable only reads the name width, so nothing is resized after editing in this
        // view.
        this.postDelayed(new ListTagRunnable(this), 50L);
    }

    @Override
    protected final void setQuantityText(double quantity) {
        // Ignores the quantity argument: the text is built from calories, fats and portionSize,
        // with the serving unit taken from nutritionItem.
        this.qtyView.setText(FoodUtils.formatWhole(this.calories) + " cal, "
                + FoodUtils.formatOneDecimal(this.fats) + " fat g in "
                + FoodUtils.formatPortion(this.portionSize, 1, nutritionItem.servingUnit));
    }
}
