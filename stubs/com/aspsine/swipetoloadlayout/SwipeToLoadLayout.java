/*
 * Stand-in for the SwipeToLoadLayout library, which no registry here serves: a small working
 * replacement with only the members this project calls. Its first child is the scrolling target.
 * Pulling down while the target is at its top, past the trigger distance, refreshes; pulling up
 * while it is at its end loads more. Each stays on until the caller turns it off.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, else 0. */
    private int mDirection;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        float dy = ev.getY() - mDownY;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (dy > mTouchSlop && mRefreshListener != null && !target.canScrollVertically(-1)) {
                mDirection = 1;
            } else if (dy < -mTouchSlop && mLoadMoreListener != null && !target.canScrollVertically(1)) {
                mDirection = -1;
            }
        }
        return mDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                target.setTranslationY(0);
                if (Math.abs(dy) < mTriggerDistance) {
                    break;
                }
                if (mDirection == 1 && !mRefreshing) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh();
                } else if (mDirection == -1 && !mLoadingMore) {
                    mLoadingMore = true;
                    mLoadMoreListener.onLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                target.setTranslationY(0);
                break;
        }
        return mDirection != 0;
    }
}
