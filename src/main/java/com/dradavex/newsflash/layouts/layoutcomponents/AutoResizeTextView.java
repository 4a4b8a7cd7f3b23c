/*
 * Draws a TextView's text with an optional outline. When the stroke width is positive, onDraw
 * first paints the laid-out text in stroke style with the stroke colour, then lets TextView paint
 * the filled text on top. The setters only store a value and invalidate, so a new outline appears
 * on the next draw.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text shrinks to fit its bounds and may have an outline: a stroke of
 * strokeColor and strokeWidth drawn under the text (no outline while the width is 0).
 */
public class AutoResizeTextView extends TextView {
    private int strokeColor = 0;
    private float strokeWidth = 0.f;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Auto-sizing exists only from API 26; on older devices the text keeps the size it was
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // getLayout is null until the view has been laid out, so nothing is outlined before the
        // first layout; a width of 0 or less also skips the outline.
        if (strokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // These are the offsets TextView uses for its own text, so the outline lines up under
            // the filled glyphs; save and restore keep this translation from shifting what
            // super.onDraw draws.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // Back to fill so the text drawn next is solid; the stroke width left on the paint has
            // no effect in fill style.
            paint.setStyle(Paint.Style.FILL);
        }
        // TextView sets the paint back to the text colour before drawing the text over the outline.
        super.onDraw(canvas);
    }
}
