// Stand-in for PhotoView (com.github.chrisbanes:PhotoView 2.x, com.github.chrisbanes.photoview.PhotoView),
// which the registry does not serve: the app uses it as an ImageView that shows a whole picture, so this
// is an AppCompatImageView scaled to fit its centre (pinch zoom is left out).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
