// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// Legend, the row of data set labels with their colours drawn below a chart while enabled.
package com.github.mikephil.charting.components;

/**
 * Offsets stay at 5 pixels here, unlike the library's Legend, whose constructor sets the x offset
 * to 5 dp and the y offset to 3 dp.
 */
public class Legend extends ComponentBase {
}
