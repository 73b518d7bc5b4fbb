// Stand-in for WheelView 4.1.0 (com.contrarywind:wheelview): an option that names its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
