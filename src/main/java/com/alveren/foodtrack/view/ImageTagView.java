/*
 * A food tag drawn over an image that the user can move. A press selects the tag and, unless it is
 * read-only, starts a 500 ms long-press timer. Once LongPressRunnable has set longPressed and the
 * finger has moved more than 10 px, each move shifts the tag's RelativeLayout margins, clamped
 * inside the parent. Layout passes fit the width to the name text, and fit the height once.
 * Delayed runnables redo this sizing after the quantity dropdown is set up (200 ms) and after
 * editing ends (50 ms).
 */
package com.alveren.foodtrack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;

public class ImageTagView extends FoodEntryView {
    public static final String TAG = ImageTagView.class.getSimpleName();
    /**
     * Where the tracked pointer went down, in this view's coordinates; moves are measured from
     * here.
     */
    private int downX;
    private int downY;
    /**
     * True while the tag follows the finger; set only when both moved and longPressed hold, and
     * cleared on ACTION_UP.
     */
    private boolean dragActive = false;
    /**
     * Set once the pointer strays more than 10 px on either axis from the down point; stays set
     * until ACTION_UP.
     */
    private boolean moved = false;
    /**
     * Set by LongPressRunnable, which is why it is package-visible; on ACTION_UP it triggers the
     * restore of the normal backgrounds.
     */
    boolean longPressed = false;
    private Handler handler = new Handler();
    /**
     * Id of the pointer that started the gesture, or -1 when none; ACTION_DOWN starts tracking
     * only while it is -1.
     */
    private int activePointer = -1;
    private int singleLineHeight;
    private int twoLineHeight;
    /**
     * Cached on the first drag move and reused for clamping afterwards.
     */
    private View parentView;
    /**
     * Lets onLayout call adjustHeight on the first layout pass only.
     */
    private boolean verticalAdjusted;
    private Runnable longPressRunnable = new LongPressRunnable(this);

    public ImageTagView(Context context, TagListener tagListener,
                        FoodSuggestionAdapter foodSuggestionAdapter) {
        super(context, tagListener, foodSuggestionAdapter);
    }

    @Override
    protected final void initViews() {
        // The layout is inflated before any of the setup below touches nameView or qtyView.
        LayoutInflater.from(this.context).inflate(R.layout.image_tag, this);
        super.initViews();
        Resources res = this.context.getResources();
        this.nameView.setMaxWidth(this.maxNameWidth);
        this.nameView.setDropDownWidth(res.getDimensionPixelSize(R.dimen.tag_name_dropdown_width));
        this.qtyView.setMaxWidth(res.getDimensionPixelSize(R.dimen.tag_qty_max_width));
        this.qtyView.setDropDownWidth(res.getDimensionPixelSize(R.dimen.tag_qty_dropdown_width));
        // Height of one name line: the tag font size plus the name view's top and bottom padding,
        // e.g. 24 + 8 + 8 = 40 px.
        this.singleLineHeight = res.getDimensionPixelSize(R.dimen.font_tag) + this.nameView.getPaddingTop()
                + this.nameView.getPaddingBottom();
        this.twoLineHeight = res.getDimensionPixelSize(R.dimen.font_tag_small) * 2 + this.singleLineHeight;
        // Opens the dropdown a quarter line below the name, e.g. 10 px for a 40 px line.
        this.nameView.setDropDownVerticalOffset(this.singleLineHeight / 4);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In the touch-enabled branch this stays false, so children still receive the events while
        // this view only watches them; when touch is disabled, interceptListener decides.
        boolean retVal = false;
        if (!this.touchEnabled) {
            if (this.interceptListener != null) {
                retVal = this.interceptListener.onTouchEvent(event);
            }
        } else {
            int x;
            int y;
            int pi;
            // Masking strips the pointer index bits, so multi-touch actions are matched by their
            // type alone.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (this.activePointer == -1) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        this.downX = x;
                        this.downY = y;
                        if (!this.readOnly) {
                            // If ACTION_UP does not remove this within 500 ms, LongPressRunnable
                            // marks the tag as long pressed.
                            this.handler.postDelayed(this.longPressRunnable, 500L);
                        }
                        // Remembers the first pointer so that ACTION_MOVE reads coordinates from
                        // the same finger.
                        this.activePointer = event.getPointerId(0);

                        this.select();

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // findPointerIndex gives -1 when the tracked pointer is gone; the move is then
                    // ignored.
                    pi = event.findPointerIndex(this.activePointer);
                    if (pi != -1) {
                        x = (int) event.getX(pi);
                        y = (int) event.getY(pi);
                        // 10 px slop: an 11 px shift on either axis counts as moved.
                        if (Math.abs(x - this.downX) > 10 || Math.abs(y - this.downY) > 10) {
                            this.moved = true;
                        }
                        if (this.moved && this.longPressed) {
                            this.dragActive = true;
                        }
                        if (this.dragActive) {
                            if (this.parentView == null) {
                                this.parentView = (View) this.getParent();
                            }
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                            // Clamping width counts the name view and the remove button, not the
                            // quantity view.
                            int width = this.nameView.getWidth() + this.rmvBtn.getWidth();
                            // x is relative to this view, which moves with each update, so x -
                            // downX is the finger's motion since the last update, not since the
                            // press.
                            int left = params.leftMargin + (x - this.downX);
                            // E.g. parent 500 px wide, width 120, leftMargin 400 and a +30 delta
                            // give 430, which is cut to 380; a negative result becomes 0.
                            if (left < 0) {
                                left = 0;
                            }
                            if (left + width > this.parentView.getWidth()) {
                                left = this.parentView.getWidth() - width;
                            }
                            params.leftMargin = left;
                            int top = params.topMargin + (y - this.downY);
                            if (top < 0) {
                                top = 0;
                            }
                            // Vertical clamping uses the whole view height, so the quantity row
                            // stays inside the parent too.
                            if (this.getHeight() + top > this.parentView.getHeight()) {
                                top = this.parentView.getHeight() - this.getHeight();
                            }
                            params.topMargin = top;

                            this.setLayoutParams(params);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger cancels a pending long press and ends any drag.
                    this.handler.removeCallbacks(this.longPressRunnable);
                    this.moved = false;
                    this.dragActive = false;
                    this.activePointer = -1;
                    // Undoes LongPressRunnable's look: normal tag backgrounds and a fully opaque
                    // remove button.
                    if (this.longPressed) {
                        this.nameView.setBackgroundResource(R.drawable.tag);
                        this.qtyView.setBackgroundResource(R.drawable.tag);
                        ((ImageButton) this.rmvBtn).setAlpha(255);
                        this.longPressed = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.activePointer = -1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!this.dragActive) {
            this.adjustWidth();
        }
        // Height is fitted on the first layout pass only; later refits go through RelayoutRunnable
        // and TruncateRunnable.
        if (!this.verticalAdjusted) {
            this.verticalAdjusted = true;
            this.adjustHeight();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The tag's position is its margins within the parent RelativeLayout, the same values that
     * dragging changes.
     */
    public Point getLocation() {
        Point myLoc = new Point();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        myLoc.x = params.leftMargin;
        myLoc.y = params.topMargin;
        return myLoc;
    }

    /**
     * Fits the name text plus padding on both sides, clamped between minNameWidth and
     * maxNameWidth, and pulls leftMargin back so the tag ends inside the parent. Only the margin
     * is changed; the computed width is not applied to any view.
     */
    final void adjustWidth() {
        float w = this.getResources().getDimension(R.dimen.tag_padding_horizontal_medium);
        int nameWidth = (int) (this.nameView.getPaint().measureText(this.nameView.getText().toString()) + (2.0f * w));
        if (nameWidth < this.minNameWidth) {
            nameWidth = this.minNameWidth;
        }
        // E.g. 80 px of text with 8 px padding gives 96; with the remove button shown and a 40 px
        // name height it becomes 136, before the final clamp.
        if (this.rmvBtn.isShown()) {
            nameWidth += this.nameView.getHeight();
        }
        if (nameWidth < this.minNameWidth) {
            nameWidth = this.minNameWidth;
        } else if (nameWidth > this.maxNameWidth) {
            nameWidth = this.maxNameWidth;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        View parent = (View) this.getParent();
        // E.g. parent 400 px wide, leftMargin 300 and width 136 give a margin of 264; if the width
        // exceeds the parent, the margin floors at 0.
        if (params.leftMargin + nameWidth > parent.getWidth()) {
            params.leftMargin = parent.getWidth() - nameWidth;
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            }
        }
        this.setLayoutParams(params);
    }

    /**
     * Estimates the height as one name line plus an offset, plus one small-font quantity line and
     * another offset when the quantity is shown. The tag moves up when that estimate would pass
     * the parent's bottom.
     */
    final void adjustHeight() {
        int dh = this.getResources().getDimensionPixelSize(
                R.dimen.tag_height_offset);
        int height = this.singleLineHeight + dh;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        View parent = (View) this.getParent();
        if (this.qtyView.isShown()) {
            height += dh + (this.getResources().getDimensionPixelSize(
                    R.dimen.font_tag_small) + this.qtyView.getPaddingTop()
                    + this.qtyView.getPaddingBottom());
        }
        if (params.topMargin + height > parent.getHeight()) {
            // Moves up by the growth over the current height, not by the overflow: e.g. topMargin
            // 300, estimate 90, current 50 and parent 360 give 260.
            params.topMargin -= height - this.getHeight();
        }
        this.setLayoutParams(params);
    }

    @Override
    protected final void onQueryChanged(String currentQuery) {
        super.onQueryChanged(currentQuery);
        // Refits the width as the typed name changes.
        this.adjustWidth();
    }

    @Override
    protected final void setupQuantityDropdown() {
        super.setupQuantityDropdown();
        // Delayed so the name view has a width from layout before TruncateRunnable measures
        // against it.
        this.qtyView.postDelayed(
                new TruncateRunnable(this), 200L);
    }

    @Override
    public final void finishEditing() {
        super.finishEditing();
        // After 50 ms, RelayoutRunnable refits height and then width to the finished content.
        postDelayed(new RelayoutRunnable(this), 50L);
    }

    @Override
    protected void setQuantityText(double quantity) {
        // Shows only the formatted quantity, unlike ListTagView, which also adds calories and fat.
        this.qtyView.setText(
                this.formatQuantity(quantity));
    }

    @Override
    public final void select() {
        super.select();
        this.setActionBarVisibility(true);
        // Quantity fades in over 250 ms, only when it is hidden and the mode is MODE_VIEW.
        if (!qtyView.isShown() && this.mode == MODE_VIEW) {
            Animation an = AnimationUtils.loadAnimation(this.context, R.anim.fadein);
            an.setDuration(250L);
            this.qtyView.setAnimation(an);
            this.qtyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void deselect() {
        super.deselect();
        // INVISIBLE keeps the quantity's space in layout, but isShown then returns false, so
        // adjustHeight leaves the quantity row out.
        this.qtyView.setVisibility(View.INVISIBLE);
    }
}
