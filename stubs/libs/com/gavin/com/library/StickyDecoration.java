// Stand-in for StickyDecoration (com.gavin.com.library:stickyDecoration 1.5.x, com.gavin.com.library.StickyDecoration),
// which the registry does not serve: a RecyclerView.ItemDecoration for vertical lists that leaves room
// above the first item of each group and draws the group's name there on a coloured bar; the bar of
// the group at the top of the list stays pinned until the next group's bar pushes it away. Items
// inside a group are separated by a divide line.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.GroupListener;

public class StickyDecoration extends RecyclerView.ItemDecoration {

    private final GroupListener mGroupListener;
    private int mGroupHeight = 120;
    private int mDivideHeight = 0;
    private int mTextSideMargin = 10;
    private final Paint mGroupPaint = new Paint();
    private final Paint mDividePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private StickyDecoration(GroupListener groupListener) {
        mGroupListener = groupListener;
        mGroupPaint.setColor(0xFF48BDFF);
        mDividePaint.setColor(0xFFCCCCCC);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(50);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private String getGroupName(int position) {
        return mGroupListener == null ? null : mGroupListener.getGroupName(position);
    }

    private boolean isFirstInGroup(int position) {
        if (position < 0) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        String group = getGroupName(position);
        return group != null && !TextUtils.equals(getGroupName(position - 1), group);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = isFirstInGroup(position) ? mGroupHeight : mDivideHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivideHeight <= 0) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && !isFirstInGroup(position)) {
                c.drawRect(left, child.getTop() - mDivideHeight, right, child.getTop(), mDividePaint);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int itemCount = state.getItemCount();
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String group = getGroupName(position);
            if (group == null) {
                continue;
            }
            int bottom;
            if (!pinned) {
                // the first shown item: its group's bar sticks to the top, pushed up by the next group
                pinned = true;
                bottom = Math.max(parent.getPaddingTop() + mGroupHeight, child.getTop());
                if (position + 1 < itemCount && isFirstInGroup(position + 1) && child.getBottom() < bottom) {
                    bottom = child.getBottom();
                }
            } else if (isFirstInGroup(position)) {
                bottom = child.getTop();
            } else {
                continue;
            }
            int top = bottom - mGroupHeight;
            c.drawRect(left, top, right, bottom, mGroupPaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = bottom - (mGroupHeight - (fm.descent - fm.ascent)) / 2 - fm.descent;
            c.drawText(group, left + mTextSideMargin, baseline, mTextPaint);
        }
    }

    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener groupListener) {
            mDecoration = new StickyDecoration(groupListener);
        }

        public static Builder init(GroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setGroupBackground(int background) {
            mDecoration.mGroupPaint.setColor(background);
            return this;
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }

        public Builder setDivideColor(int divideColor) {
            mDecoration.mDividePaint.setColor(divideColor);
            return this;
        }

        public Builder setDivideHeight(int divideHeight) {
            mDecoration.mDivideHeight = divideHeight;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            mDecoration.mTextPaint.setColor(color);
            return this;
        }

        public Builder setGroupTextSize(int textSize) {
            mDecoration.mTextPaint.setTextSize(textSize);
            return this;
        }

        public Builder setTextSideMargin(int leftMargin) {
            mDecoration.mTextSideMargin = leftMargin;
            return this;
        }

        public StickyDecoration build() {
            return mDecoration;
        }
    }
}
