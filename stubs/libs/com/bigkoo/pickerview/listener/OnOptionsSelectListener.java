// Stand-in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The chosen index of each column (0 for a column not shown). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
