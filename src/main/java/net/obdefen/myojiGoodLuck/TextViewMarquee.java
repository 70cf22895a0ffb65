/*
 * A TextView that reports itself as focused at all times, so its marquee text keeps scrolling
 * without real focus.
 */
package net.obdefen.myojiGoodLuck;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/*フォーカスがなくてもマーキーで流れ続けるTextView*/
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context) {
        super(context);
    }

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // マーキーはフォーカスのあるTextViewだけが流れるので、常にフォーカスがあることにします。
    @Override
    public boolean isFocused() {
        return true;
    }
}
