// Stand-in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView): a panel shown over
// the activity's window, at its bottom, with up to three linked columns of options (a column's
// options follow the choice in the column before it). Submit hands the chosen indexes to the
// OnOptionsSelectListener. The columns are NumberPickers; with a custom layout they go into its
// view with id "optionspicker" (if it has one, else under the layout).
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {

    private final PickerOptions mPickerOptions;
    private final FrameLayout rootView;
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private List<? extends List<? extends T>> mOptions2Items;
    private List<? extends List<? extends List<? extends T>>> mOptions3Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        Context context = pickerOptions.context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(pickerOptions.outSideColor);
        rootView.setClickable(true);
        rootView.setOnClickListener(v -> {
            if (mPickerOptions.cancelable) dismiss();
        });
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xFFFFFFFF);
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout optionsPicker = new LinearLayout(context);
        optionsPicker.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup wheelParent = contentContainer;
        if (pickerOptions.customListener == null) {
            contentContainer.addView(topBar(context));
        } else {
            View custom = LayoutInflater.from(context).inflate(pickerOptions.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            pickerOptions.customListener.customLayout(custom);
            View holder = custom.findViewById(context.getResources().getIdentifier("optionspicker", "id", context.getPackageName()));
            if (holder instanceof ViewGroup) wheelParent = (ViewGroup) holder;
        }
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = new NumberPicker(context);
            mWheels[i].setWrapSelectorWheel(false);
            mWheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mWheels[i].setVisibility(View.GONE);
            optionsPicker.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mWheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> fillLinked(1));
        mWheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fillLinked(2));
        wheelParent.addView(optionsPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Cancel, title and submit. */
    private View topBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mPickerOptions.bgColorTitle);
        TextView cancel = barText(context, TextUtils.isEmpty(mPickerOptions.textContentCancel) ? "取消" : mPickerOptions.textContentCancel,
                mPickerOptions.textColorCancel);
        TextView title = barText(context, mPickerOptions.textContentTitle, mPickerOptions.textColorTitle);
        TextView submit = barText(context, TextUtils.isEmpty(mPickerOptions.textContentConfirm) ? "确定" : mPickerOptions.textContentConfirm,
                mPickerOptions.textColorConfirm);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        return bar;
    }

    private static TextView barText(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(17);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        fill(mWheels[0], options1Items, mPickerOptions.option1);
        fill(mWheels[1], options2Items == null ? null : options2Items.get(mWheels[0].getValue()), mPickerOptions.option2);
        fillLinked(2);
        if (options3Items != null) mWheels[2].setValue(Math.min(mPickerOptions.option3, mWheels[2].getMaxValue()));
    }

    /** Refills a column from the choice in the columns before it, keeping its index where it can. */
    private void fillLinked(int wheel) {
        int option1 = mWheels[0].getValue();
        if (wheel == 1 && mOptions2Items != null) {
            fill(mWheels[1], mOptions2Items.get(option1), mWheels[1].getValue());
        }
        if (mOptions3Items != null) {
            fill(mWheels[2], mOptions3Items.get(option1).get(mWheels[1].getValue()), mWheels[2].getValue());
        }
    }

    private static void fill(NumberPicker wheel, List<?> items, int index) {
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items == null) return;
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(index, texts.length - 1)));
    }

    /** Hands the chosen indexes to the OnOptionsSelectListener. */
    public void returnData() {
        // The View argument is always null in this stub, whereas the library passes the view that
        // was given to show(View), which this stub lacks.
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(mWheels[0].getValue(),
                    mOptions2Items == null ? 0 : mWheels[1].getValue(),
                    mOptions3Items == null ? 0 : mWheels[2].getValue(), null);
        }
    }

    public void show() {
        if (rootView.getParent() != null) return;
        ViewGroup decorView = (ViewGroup) ((Activity) mPickerOptions.context).getWindow().getDecorView();
        decorView.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The panel is removed at once here, and show adds it at once, whereas the library animates
     * the panel in and out.
     */
    public void dismiss() {
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
