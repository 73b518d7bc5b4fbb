/*
 * Vertical text ticker that cycles through a list of strings using two stacked TextViews, sliding
 * one out and the other in every three seconds. setList stores the list and appends a copy of its
 * first entry so that the last-to-first step still slides. startScroll shows the first entry and
 * schedules a repeating runnable, and stopScroll cancels it. The runnable, both click handlers and
 * the page listener share items and currentIndex, while showingSecond tracks which of the two
 * views is the visible one after each step. Each shown entry has its leading part, up to the first
 * 】, colored green.
 */
package com.brireno.oneapp.ui.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireno.oneapp.R;

import java.util.List;

public class ScrollTextView extends LinearLayout {
    private TextView bannerView1;
    private TextView bannerView2;
    /**
     * True while bannerView2 holds the visible entry; it is flipped at the start of every step.
     */
    private boolean showingSecond = false;
    private Handler handler;
    private Runnable scrollRunnable;

    private int currentIndex = 0;
    /**
     * Pixels each view moves along translationY in one step.
     */
    private int scrollDistance = 125;
    /**
     * Stops startScroll from posting the runnable a second time while it is already running.
     */
    private boolean scrolling = false;
    private List<String> items;
    private int translateStartA;
    private int translateEndA;
    private int translateStartB;
    private int translateEndB;

    private OnItemClickListener itemClickListener;

    interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnPageChangeListener pageChangeListener;

    interface OnPageChangeListener {
        void onPageChanged(int index, String text);
    }

    private SpannableString highlightBracket(String text) {
        SpannableString spannableString = new SpannableString(text);
        // 找到】的位置
        int startIndex = 0;
        // The end is one past the first 】, so the bracket itself is colored; with no 】, indexOf
        // gives -1, the range is 0 to 0 and nothing is colored.
        int endIndex = text.indexOf("】") + 1;
        // 设置绿色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0D9869"));
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    public List<String> getList() {
        return items;
    }

    public void setList(List<String> items) {
        this.items = items;
        currentIndex = 0;
        // For [A,B,C] the list becomes [A,B,C,A]; a single entry is left alone since it never
        // scrolls. The list passed in is itself changed, not a copy.
        if (items.size() > 1) {
            items.add(items.get(0));
        }
    }

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_scroll_text_layout, this);
        bannerView1 = rootView.findViewById(R.id.tv_banner1);
        bannerView2 = rootView.findViewById(R.id.tv_banner2);
        bannerView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && items != null) {
                    // Matching is by text, so the first equal entry wins; the appended copy of
                    // entry 0 therefore reports position 0.
                    if (items.contains(bannerView1.getText().toString())) {
                        itemClickListener.onItemClick(items.indexOf(bannerView1.getText().toString()));
                    }
                }
            }
        });
        bannerView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && items != null) {
                    if (items.contains(bannerView2.getText().toString())) {
                        itemClickListener.onItemClick(items.indexOf(bannerView2.getText().toString()));
                    }
                }
            }
        });

        // The no-argument Handler binds to the looper of the thread that builds the view, so every
        // step runs on that thread.
        handler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                showingSecond = !showingSecond;
                // On the last index, which holds the appended copy, jump back to 0; the copy and
                // entry 0 show the same text, so the reset cannot be seen. For [A,B,C,A] the steps
                // show B, C, A, then reset and show B again.
                if(currentIndex == items.size()-1){
                    currentIndex = 0;
                }
                if (showingSecond) {
                    // The outgoing view gets the current entry, then the index advances and the
                    // incoming view gets the next one.
                    bannerView1.setText(highlightBracket(items.get(currentIndex++)));
                    bannerView2.setText(highlightBracket(items.get(currentIndex)));
                } else {
                    bannerView2.setText(highlightBracket(items.get(currentIndex++)));
                    bannerView1.setText(highlightBracket(items.get(currentIndex)));
                }


                // 动画A
                translateStartA = showingSecond ? 0 : scrollDistance;
                // 动画A目标值（终点）
                translateEndA = showingSecond ? -scrollDistance : 0;
                // When showingSecond is true, view 1 moves from 0 to -125 (up and out) and view 2
                // moves from 125 to 0 (in from below); otherwise the two views swap roles.
                ObjectAnimator animatorA = ObjectAnimator.ofFloat(bannerView1, "translationY", translateStartA, translateEndA);
                animatorA.setDuration(400);
                animatorA.start();

                // 动画B
                translateStartB = showingSecond ? scrollDistance : 0;
                // 动画B目标值（终点）
                translateEndB = showingSecond ? 0 : -scrollDistance;
                // 动画B启动
                ObjectAnimator animatorB = ObjectAnimator.ofFloat(bannerView2, "translationY", translateStartB, translateEndB);
                animatorB.setDuration(400);
                animatorB.start();
                // Reports the incoming entry, so on the wrap step it reports index size-1, the
                // appended copy.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(currentIndex, items.get(currentIndex));
                }
                // The runnable reschedules itself; the 3000 ms delay is counted from the start of
                // the 400 ms slide.
                handler.postDelayed(this, 3000);
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void startScroll() {
        // Shows entry 0 without animation, even when there is only one item.
        if (items != null && items.size() > 0) {
            bannerView1.setText(highlightBracket(items.get(0)));
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentIndex, items.get(currentIndex));
            }
        }
        if (items != null && items.size() > 1) {
            bannerView2.setVisibility(VISIBLE);
            if (!scrolling) {
                scrolling = true;
                // The first slide runs only after one full interval.
                handler.postDelayed(scrollRunnable, 3000);
            }
        } else {
            // With zero or one entries, any pending step is cancelled and the second view is
            // hidden.
            handler.removeCallbacks(scrollRunnable);
            scrolling = false;
            bannerView2.setVisibility(GONE);
        }
    }

    public void stopScroll() {
        // currentIndex and showingSecond are kept as they are.
        handler.removeCallbacks(scrollRunnable);
        scrolling = false;
    }

}
