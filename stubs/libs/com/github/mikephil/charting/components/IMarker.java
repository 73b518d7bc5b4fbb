// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// IMarker, what a chart calls on its marker for the highlighted entry.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Offset of the marker's top left corner from the point it is drawn at. */
    MPPointF getOffset();

    /** The offset to use at this point, kept inside the chart. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Fills the marker with the highlighted entry before it is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker at the given point (pixels). */
    void draw(Canvas canvas, float posX, float posY);
}
