/*
 * Turns an array of image URLs into a looping banner carousel on a caller's ViewPager, with a row
 * of indicator dots in a caller's LinearLayout. The constructor only stores its arguments, and
 * initVps does the work. It rebuilds the dots and installs an adapter whose pages load their
 * images through Glide. It also installs a page listener that marks the current dot and forwards
 * each event to the optional OnAdPageChangeListener. Both listener fields are read when a callback
 * fires, so they can be set before or after initVps.
 */
package com.tellavia.app.BannerAD;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Banner pager that wraps around: with n banners the pager holds positions 0 to n + 1, where
 * position p shows banner (p - 1 + n) % n. Position 0 is a copy of the last banner and n + 1 a
 * copy of the first; once a swipe settles on either, the pager jumps to the real page. The dots
 * below hold one dot per banner, the current one marked. With no banners the pager is empty.
 */
public class AdViewpagerUtil {
    /**
     * Dots other than the current one are white at alpha 128 of 255, about half transparent.
     */
    private static final int DOT_COLOR = Color.argb(128, 255, 255, 255);
    private static final int DOT_CURRENT_COLOR = Color.WHITE;

    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mDots;
    private int mDotSize;
    private int mDotMargin;
    /**
     * initVps fixes the page count from this array's length, while each page reads its URL from
     * the array when that page is built.
     */
    private String[] mUrls;
    private OnAdItemClickListener mOnAdItemClickListener;
    private OnAdPageChangeListener mOnAdPageChangeListener;

    public interface OnAdItemClickListener {
        /** position is the 0-based banner index. */
        void onItemClick(View view, int position);
    }

    public interface OnAdPageChangeListener {
        /** position is the pager position, 0 to urls.length + 1. */
        void onPageSelected(int position);

        void onPageScrolled(int arg0, float arg1, int arg2);

        void onPageScrollStateChanged(int arg0);
    }

    /** dotSize and dotMargin are in dp. */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dots, int dotSize, int dotMargin, String[] urls) {
        mContext = context;
        mViewPager = viewPager;
        mDots = dots;
        mDotSize = dotSize;
        mDotMargin = dotMargin;
        mUrls = urls;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener listener) {
        mOnAdItemClickListener = listener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener listener) {
        mOnAdPageChangeListener = listener;
    }

    public void initVps() {
        final int count = mUrls.length;
        // Dot size and margin are in dp, so they are scaled to pixels and truncated: a dotSize of
        // 6 gives 12 px at density 2.0 and 9 px at density 1.5.
        float density = mContext.getResources().getDisplayMetrics().density;
        mDots.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mDotSize * density), (int) (mDotSize * density));
            // Only a left margin is set, so the first dot is also offset from the start of the
            // row.
            params.leftMargin = (int) (mDotMargin * density);
            mDots.addView(dot, params);
        }
        // Clears every page-change listener on the pager, not just this class's, so calling
        // initVps again does not stack listeners.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Returning 0 for no banners also keeps instantiateItem from running, where %
                // count would divide by zero.
                return count == 0 ? 0 : count + 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adding count keeps the left operand non-negative, since Java's % takes the sign
                // of the dividend; with 3 banners, position 0 gives 2, position 1 gives 0 and
                // position 4 gives 0.
                final int index = (position - 1 + count) % count;
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext.getApplicationContext()).load(mUrls[index]).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnAdItemClickListener != null) {
                            mOnAdItemClickListener.onItemClick(view, index);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot((position - 1 + count) % count);
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageScrolled(arg0, arg1, arg2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int current = mViewPager.getCurrentItem();
                // Waits for the idle state so the swipe finishes on the copy before the unanimated
                // jump. With 3 banners, resting on 0 jumps to 3 and resting on 4 jumps to 1. The
                // copy and its target show the same banner, so the marked dot stays the same.
                if (state == ViewPager.SCROLL_STATE_IDLE && (current == 0 || current == count + 1)) {
                    mViewPager.setCurrentItem(current == 0 ? count : 1, false);
                }
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Starts on position 1, the first real banner, and marks its dot directly.
        mViewPager.setCurrentItem(1, false);
        markDot(0);
    }

    private void markDot(int index) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            mDots.getChildAt(i).setBackgroundColor(i == index ? DOT_CURRENT_COLOR : DOT_COLOR);
        }
    }
}
