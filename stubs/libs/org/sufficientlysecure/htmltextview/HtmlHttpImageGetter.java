// Stand-in for html-textview (org.sufficientlysecure:html-textview, org.sufficientlysecure.htmltextview.HtmlHttpImageGetter),
// which the registry does not serve: an Html.ImageGetter that loads each <img> over HTTP in the
// background and, once loaded, puts the picture in place and lays the text out again.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final TextView container;
    private final URI baseUri;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, @Nullable String baseUrl, boolean matchParentWidth) {
        this.container = textView;
        this.baseUri = baseUrl == null ? null : URI.create(baseUrl);
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        LOADER.execute(() -> {
            try {
                URL url = baseUri != null ? baseUri.resolve(source).toURL() : new URL(source);
                Bitmap bitmap;
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    return;
                }
                container.post(() -> {
                    Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
                    float scale = matchParentWidth && container.getWidth() > 0
                            ? (float) container.getWidth() / drawable.getIntrinsicWidth() : 1f;
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale),
                            (int) (drawable.getIntrinsicHeight() * scale));
                    urlDrawable.drawable = drawable;
                    urlDrawable.setBounds(drawable.getBounds());
                    container.setText(container.getText());
                });
            } catch (IOException | IllegalArgumentException e) {
                // the picture stays empty, as in the library when a download fails
            }
        });
        return urlDrawable;
    }

    /** Placeholder handed to Html at once; draws the picture once it has loaded. */
    public static class UrlDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
