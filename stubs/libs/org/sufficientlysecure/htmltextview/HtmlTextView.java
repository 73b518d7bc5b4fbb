// Stand-in for html-textview (org.sufficientlysecure:html-textview, org.sufficientlysecure.htmltextview.HtmlTextView),
// which the registry does not serve: a TextView that shows HTML rendered by android.text.Html, with
// images from the given ImageGetter and clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(@NonNull String html, @Nullable Html.ImageGetter imageGetter) {
        // The tag handler here is null, so only the tags android.text.Html knows are rendered,
        // whereas the library passes its own tag handler for tags such as lists and code blocks.
        setText(Html.fromHtml(html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
