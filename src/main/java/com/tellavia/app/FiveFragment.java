/*
 * Shows a tab screen with a header of three buttons that open the info, search and settings
 * activities, and a two-page ViewPager of news lists. The root view is inflated and wired once per
 * fragment object and handed out again on later view creations. The selected page is kept in the
 * static type field, which swipes update through onPageSelected and the tab buttons update through
 * selectFragment. After each change, selectColorFragment repaints the underline strips and button
 * labels to match.
 */
package com.tellavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class FiveFragment extends Fragment implements View.OnClickListener
{

    private Button mInfo;
    private ImageButton mSearch;
    private ImageButton mSetting;

    /**
     * Cached root view, kept across onCreateView calls so the pager, adapter and listeners are
     * built only once.
     */
    private View mRootView;

    private ViewPager mViewPager;
    private View mOneLine;
    private Button mNav_one;
    private View mTwoLine;
    private Button mNav_two;

    /**
     * Pages in pager order, with index 0 as the first tab and 1 as the second; the adapter reads
     * this list directly, so its size is the page count.
     */
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;

    /**
     * Index of the selected page; because it is static it outlives this fragment object and is
     * shared by all FiveFragment instances, so a recreated fragment reopens on the last page
     * shown.
     */
    private static int type = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FiveFragment()
    {
        // Required empty public constructor
    }

    public static FiveFragment newInstance()
    {
        FiveFragment fragment = new FiveFragment();
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the hierarchy only on the first call; later calls go straight to the selection
        // and detach steps below.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_five, container, false);

            //初始化标题栏
            mInfo = (Button) mRootView.findViewById(R.id.nav_info);
            mInfo.setOnClickListener(this);

            mSearch = (ImageButton) mRootView.findViewById(R.id.nav_search);
            mSearch.setOnClickListener(this);

            mSetting = (ImageButton) mRootView.findViewById(R.id.nav_setting);
            mSetting.setOnClickListener(this);

            //初始化ViewPager导航UI及ViewPager
            mOneLine = mRootView.findViewById(R.id.oneline);
            mTwoLine = mRootView.findViewById(R.id.twoline);

            mFragments = new ArrayList<Fragment>();
            // Both pages are NewsListFragments, each built from a different string resource.
            NewsListFragment mFragmentOne = NewsListFragment.newInstance(getString(R.string.kTAB_5_1_WEB_KEY));
            NewsListFragment mFragmentTwo = NewsListFragment.newInstance(getString(R.string.kTAB_5_2_WEB_KEY));
            mFragments.add(mFragmentOne);
            mFragments.add(mFragmentTwo);

            mNav_one = (Button) mRootView.findViewById(R.id.nav_one);
            mNav_one.setOnClickListener(this);

            mNav_two = (Button) mRootView.findViewById(R.id.nav_two);
            mNav_two.setOnClickListener(this);

            mViewPager = (ViewPager) mRootView.findViewById(R.id.main_five_viewpager);
            // The adapter sits on the activity's support fragment manager and hands back the
            // prebuilt fragments by position.
            mAdapter = new FragmentPagerAdapter((getActivity().getSupportFragmentManager())) {
                @Override
                public Fragment getItem(int position)
                {
                    return mFragments.get(position);
                }
                @Override
                public int getCount()
                {
                    return mFragments.size();
                }
            };
            mViewPager.setAdapter(mAdapter);
            // Swipes keep type and the highlight in step with the page actually shown.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position)
                {
                    type = position;
                    selectColorFragment(position);
                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}
                @Override
                public void onPageScrollStateChanged(int arg0) {}
            });

        }

        // Reapplies the remembered page and highlight every time the view is returned, including
        // the reused one.
        selectFragment(type);
        selectColorFragment(type);

        // A reused root view may still be attached to the container from the last time, and a View
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.nav_info:
                Intent infoIntent = new Intent();
                infoIntent.setClass(getActivity(), MainInfoActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.nav_search:
                Intent searchIntent = new Intent();
                searchIntent.setClass(getActivity(), MainSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.nav_setting:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), MainSettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.nav_one:
                // Repainting here as well keeps the highlight right when the pager is already on
                // that page and reports no new selection.
                selectFragment(0);
                selectColorFragment(0);
                break;
            case R.id.nav_two:
                selectFragment(1);
                selectColorFragment(1);
                break;
            default:
                break;
        }
    }

    /**
     * Records i as the selected page and moves the pager there; onCreateView must have run first,
     * since it sets mViewPager.
     */
    public void selectFragment(int i)
    {
        type = i;
        mViewPager.setCurrentItem(type);
    }

    //设置底部状态栏颜色
    private void resetLineViewColor()
    {
        // Every strip turns gray and every label black, so selectColorFragment only has to mark
        // one tab.
        mOneLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navgray));
        mTwoLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navgray));
        mNav_one.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        mNav_two.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
    }

    public void selectColorFragment(int position)
    {
        // Example: position 1 first resets everything, then paints twoline in the accent colour
        // and nav_two's text red; a position other than 0 or 1 leaves every tab in the reset
        // colours.
        resetLineViewColor();
        switch (position) {
            case 0:
                mOneLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                mNav_one.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                break;
            case 1:
                mTwoLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                mNav_two.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                break;
        }
    }

}
