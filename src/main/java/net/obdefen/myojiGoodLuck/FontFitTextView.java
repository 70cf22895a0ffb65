/*
 * Shrinks the font to fit the box whenever the view's size or text changes. Each fit starts from
 * the size the view was created with and lowers it one pixel at a time until the text, measured as
 * one line, fits the padded width and height. The font never goes below 8 pixels.
 */
package net.obdefen.myojiGoodLuck;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/*文字が枠に収まるまで文字サイズを小さくするTextView*/
public class FontFitTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * Upper bound for every fit: the text size in pixels at construction. Because each refit
     * starts here and not from the current size, shrinking does not build up, and text grows back
     * when the box gets bigger.
     */
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(getText().toString(), w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth(), getHeight());
    }

    // 幅と高さに収まる最大の文字サイズにします。
    private void refitText(String text, int width, int height) {
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        // Before the first layout, width and height are 0, so the size is left alone until real
        // space is known.
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // Measures with a copy so the trial sizes don't touch the view's own paint; only the final
        // size is applied below.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: with a maximum of 40, a 280-pixel space and text measuring 300 at size 40, the
        // loop tries 39, 38 and so on. It stops at the first size where the text is at most 280
        // wide and the line height fits, or at 8.
        while (size > MIN_TEXT_SIZE && (paint.measureText(text) > availableWidth
                || paint.getFontMetrics(null) > availableHeight)) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
