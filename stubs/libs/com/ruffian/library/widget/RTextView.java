// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper-AndroidX, com.ruffian.library.widget.RTextView),
// which the registry does not serve: the app uses RTextView as a plain TextView.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RTextView extends AppCompatTextView {

    public RTextView(Context context) {
        this(context, null);
    }

    /**
     * Only TextView attributes take effect; the library's own attributes (corners, borders, state
     * colors) in attrs are ignored here, where the real RTextView applies them.
     */
    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
