/*
 * Stand-in for the SwipeBackLayout library, which no registry here serves: a small working
 * replacement with only the members this project calls. It wraps the activity's content; a drag
 * that starts within the edge size of the left edge moves the content and, past a third of the
 * width, closes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private final int mTouchSlop;
    private Activity mActivity;
    private int mEdgeFlags;
    private int mEdgeSize;
    private float mDownX;
    private boolean mEdgeTouched;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /** The width in pixels, from the left edge, where a drag may start. */
    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    /** Moves the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        getChildAt(0).setTranslationX(getWidth());
        mActivity.finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mEdgeTouched = (mEdgeFlags & EDGE_LEFT) != 0 && mDownX <= mEdgeSize;
        }
        return mEdgeTouched && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEdgeTouched) {
            return false;
        }
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                mEdgeTouched = false;
                if (dx > getWidth() / 3) {
                    scrollToFinishActivity();
                } else {
                    getChildAt(0).setTranslationX(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mEdgeTouched = false;
                getChildAt(0).setTranslationX(0);
                break;
        }
        return true;
    }
}
