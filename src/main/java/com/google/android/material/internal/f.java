/*
 * Measures text width with its own TextPaint and caches the result until the dirty flag d is set
 * again. Setting a text appearance applies it to the paint, copies the callback's drawable state,
 * marks the width dirty and notifies the callback. The anonymous listener in b does the same for
 * a(int) and for a(Typeface, false). The callback is held weakly, so once it is collected,
 * notifications stop.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public class f {
    private final TextPaint a = new TextPaint(1);
    private final b.a.a.b.w.f b = new b.a.a.b.w.f() {
        public void a(int fontResId) {
            f.this.d = true;
            b_2 callback = (b_2) f.this.e.get();
            if (callback != null) {
                callback.a();
            }

        }

        public void a(Typeface font, boolean fontResolvedSynchronously) {
            if (!fontResolvedSynchronously) {
                f.this.d = true;
                b_2 callback = (b_2) f.this.e.get();
                if (callback != null) {
                    callback.a();
                }
            }

        }
    };
    private float c;
    /**
     * Starts true so the first width request measures.
     */
    private boolean d = true;
    private b.a.a.b.w.d f_3;
    /**
     * get() returns null until a callback is set.
     */
    private WeakReference<b_2> e = new WeakReference((Object) null);

    public f(b_2 callback) {
        this.a(callback);
    }

    private float a(CharSequence text) {
        // Null text measures as 0.
        return text == null ? 0.0F : this.a.measureText(text, 0, text.length());
    }

    // Returns the cached width until it is marked dirty again.
    public float a(String text) {
        // The argument is ignored while the cache is clean. For example, a("ab") measures, and a
        // following a("abcdef") still returns the width of "ab" unless a(true) runs between them.
        if (!this.d) {
            return this.c;
        } else {
            this.c = this.a((CharSequence) text);
            this.d = false;
            return this.c;
        }
    }

    public b.a.a.b.w.d a() {
        return this.f_3;
    }

    public void a(Context context) {
        // Dereferences f_3, so a text appearance must already be set.
        this.f_3.b(context, this.a, this.b);
    }

    public void a(b.a.a.b.w.d textAppearance, Context context) {
        // Setting the same appearance again does nothing. Setting null clears it without touching
        // the paint but still notifies the callback.
        if (this.f_3 != textAppearance) {
            this.f_3 = textAppearance;
            if (textAppearance != null) {
                textAppearance.c(context, this.a, this.b);
                b_2 callback = this.e.get();
                if (callback != null) {
                    // The callback's state is copied onto the paint between the two appearance
                    // calls, so the second call sees it.
                    this.a.drawableState = callback.getState();
                }

                textAppearance.b(context, this.a, this.b);
                this.d = true;
            }

            b_2 callback = this.e.get();
            if (callback != null) {
                callback.a();
                callback.onStateChange(callback.getState());
            }

        }
    }

    public void a(b_2 callback) {
        this.e = new WeakReference(callback);
    }

    public void a(boolean textWidthDirty) {
        this.d = textWidthDirty;
    }

    public TextPaint b() {
        return this.a;
    }

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }
}
