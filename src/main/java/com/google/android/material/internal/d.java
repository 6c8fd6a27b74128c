/*
 * Draws one extra drawable over the view after its own drawing. The constructor reads the gravity,
 * the drawable and the padding flag from attributes. setForeground makes this view the drawable's
 * callback and keeps its state, hotspot and animation jumps in step with the view. Bounds are
 * computed lazily: size changes and changed layouts set v, and the next draw places the drawable
 * by gravity and intrinsic size before drawing it.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.i0;

import b.a.a.b.k;

public class d extends i0 {
    /**
     * r and s are reused in draw for the available area and the placed drawable, so no Rect is
     * allocated per frame.
     */
    private final Rect r = new Rect();
    private final Rect s = new Rect();
    /**
     * q holds the foreground drawable, or null when there is none.
     */
    private Drawable q;
    private int t = Gravity.FILL;
    /**
     * When true the foreground spans the whole view; when false it is inset by the padding.
     */
    protected boolean u_2 = true;
    /**
     * Set true by size or layout changes; draw recomputes bounds only while it is set, then clears
     * it.
     */
    boolean v = false;

    public d(Context context) {
        this(context, null);
    }

    public d(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public d(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = g.c(context, attrs, k.ForegroundLinearLayout, defStyleAttr, 0);
        t = a.getInt(k.ForegroundLinearLayout_android_foregroundGravity, t);
        Drawable foreground = a.getDrawable(k.ForegroundLinearLayout_android_foreground);
        if (foreground != null) {
            setForeground(foreground);
        }
        // Defaults to true when the attribute is absent.
        u_2 = a.getBoolean(k.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    public int getForegroundGravity() {
        return t;
    }

    public void setForegroundGravity(int foregroundGravity) {
        // An unchanged gravity returns early with no relayout.
        if (this.t != foregroundGravity) {
            // Default to start and top when no horizontal or vertical gravity is given.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & foregroundGravity) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & 112) == 0) {
                foregroundGravity |= 48;
            }

            this.t = foregroundGravity;
            if ((this.t == Gravity.FILL && this.q != null)) {
                Rect padding = new Rect();
                this.q.getPadding(padding);
            }

            this.requestLayout();
        }

    }

    public Drawable getForeground() {
        return this.q;
    }

    /**
     * Before replacing the old drawable, its callback is cleared and it is unscheduled so it can
     * no longer invalidate this view. setWillNotDraw(false) makes sure draw runs while a
     * foreground exists.
     */
    public void setForeground(Drawable drawable) {
        if (this.q != drawable) {
            Drawable oldForeground = this.q;
            if (oldForeground != null) {
                oldForeground.setCallback(null);
                this.unscheduleDrawable(this.q);
            }

            this.q = drawable;
            if (drawable != null) {
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // A stateful drawable gets the current drawable state at once instead of
                    // waiting for the next state change.
                    drawable.setState(this.getDrawableState());
                }

                if (this.t == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                this.setWillNotDraw(true);
            }

            this.requestLayout();
            this.invalidate();
        }

    }

    protected boolean verifyDrawable(Drawable who) {
        // Makes the foreground's invalidate and scheduling requests count as coming from a
        // drawable this view owns.
        return super.verifyDrawable(who) || who == this.q;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.q != null) {
            this.q.jumpToCurrentState();
        }

    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.q != null && this.q.isStateful()) {
            this.q.setState(this.getDrawableState());
        }

    }

    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.q != null) {
            this.q.setHotspot(x, y);
        }

    }

    /**
     * Only marks bounds stale; the work happens at the next draw.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.v = true;
    }

    public void draw(Canvas canvas) {
        // super.draw paints the view's own content first, so the foreground lands on top.
        super.draw(canvas);
        if (this.q != null) {
            Drawable foreground = this.q;
            if (this.v) {
                this.v = false;
                Rect selfBounds = this.r;
                Rect overlayBounds = this.s;
                int w = this.getRight() - this.getLeft();
                int h = this.getBottom() - this.getTop();
                if (this.u_2) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(this.getPaddingLeft(), this.getPaddingTop(), w - this.getPaddingRight(), h - this.getPaddingBottom());
                }

                // For example, FILL in a 100x50 view gives 0,0,100,50, while CENTER with a 20x20
                // drawable gives 40,15,60,35.
                Gravity.apply(this.t, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a pending recompute from being cleared by a later unchanged layout.
        this.v |= changed;
    }
}
