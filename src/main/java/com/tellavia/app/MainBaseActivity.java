/*
 * Base activity for the about, feedback and web page screens shown here. It turns on left-edge
 * swipe-to-close and, on each resume, reads the stored night-mode value to add or remove a
 * full-window tint. The mIsAddedView flag and the saved WindowManager and view let the overlay be
 * added at most once and removed later.
 */
package com.tellavia.app;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Base for swipe-back screens. It adds or removes a night overlay from the stored setting on every
 * resume, and removes it when the screen is destroyed.
 */
public class MainBaseActivity extends SwipeBackActivity
{

    private SwipeBackLayout mSwipeBackLayout;
    /**
     * True while the overlay is attached; it stops a second overlay being added on repeated
     * resumes and skips removal when none is there.
     */
    public boolean mIsAddedView;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mNightViewParam;
    private View mNightView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Sets the edge zone that starts a swipe-back to 500, so drags starting well away from the
        // border also count.
        mSwipeBackLayout.setEdgeSize(500);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        MainApplication application = (MainApplication) getApplication();
        // Only the value 1 means night; any other value, including the default 0, gives the day
        // look.
        if (application.getNightModel() == 1) {
            changeToNight();
        } else {
            changeToDay();
        }
    }


    public void changeToNight()
    {
        if (mIsAddedView)
            return;

        // Untouchable, unfocusable overlay that tints the whole window
        mNightViewParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);

        // The manager and view are kept so changeToDay can later remove this exact view.
        mWindowManager = getWindowManager();
        mNightView = new View(this);
        mNightView.setBackgroundResource(R.color.night_float_color);
        mWindowManager.addView(mNightView, mNightViewParam);
        mIsAddedView = true;
    }

    public void changeToDay()
    {
        if (mIsAddedView && mNightView != null) {
            // removeViewImmediate detaches synchronously, and clearing the fields lets the next
            // changeToNight build a fresh overlay.
            mWindowManager.removeViewImmediate(mNightView);
            mWindowManager = null;
            mNightView = null;
            mIsAddedView = false;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Runs before super.onDestroy so the overlay is gone before the activity's window is torn
        // down.
        changeToDay();
        super.onDestroy();
    }

}
