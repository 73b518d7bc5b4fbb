// Stand-in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Called with the picker's custom layout once it is inflated. */
    void customLayout(View v);
}
