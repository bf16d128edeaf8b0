/*
 * Shows three switchable pages in one container: two MainInfoOneFragment pages built from page
 * addresses and one MainInfoTwoFragment, chosen with three nav buttons. Every switch calls
 * selectFragment, which swaps the container's content and stores the index in the static type, and
 * then selectColorFragment, which greys all three underline views and highlights the chosen one.
 * Because type is static, a new instance of this activity reopens on the page chosen last in the
 * same process. The mark and share buttons are hidden. The nav back button finishes at once, while
 * the system back key goes through scrollToFinishActivity.
 */
package com.tellavia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class MainInfoActivity extends MainBaseActivity implements View.OnClickListener {
    private ImageButton mBack;
    private ImageButton mShare, mMark;
    private Button mNav_one;
    private Button mNav_two;
    private Button mNav_three;
    private View mOneLine, mTwoLine, mThreeLine;
    private List<Fragment> mFragments;
    /**
     * Static, so it outlives each activity instance and is shared by all of them; it holds the
     * last chosen index, 0 to 2, and picks the first page shown in onCreate.
     */
    private static int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_info);

        mOneLine = findViewById(R.id.oneline);
        mTwoLine = findViewById(R.id.twoline);
        mThreeLine = findViewById(R.id.threeline);

        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(this);
        mMark = (ImageButton) findViewById(R.id.nav_mark);
        mMark.setOnClickListener(this);
        mMark.setVisibility(View.GONE);
        mShare = (ImageButton) findViewById(R.id.nav_share);
        mShare.setOnClickListener(this);
        mShare.setVisibility(View.GONE);

        // The order of this list fixes the index each nav button maps to: 0 and 1 are the web
        // pages and 2 is the button grid.
        mFragments = new ArrayList<Fragment>();
        MainInfoOneFragment jliJianjie = MainInfoOneFragment.newInstance("http://www.portal.example/m/html/app3/jsjj.html");
        MainInfoOneFragment jliZhengce = MainInfoOneFragment.newInstance("http://www.portal.example/m/html/app3/jszc.html");
        MainInfoTwoFragment jliMeiwei = new MainInfoTwoFragment();
        mFragments.add(jliJianjie);
        mFragments.add(jliZhengce);
        mFragments.add(jliMeiwei);
        mNav_one = (Button) findViewById(R.id.nav_one);
        mNav_one.setOnClickListener(this);
        mNav_two = (Button) findViewById(R.id.nav_two);
        mNav_two.setOnClickListener(this);
        mNav_three = (Button) findViewById(R.id.nav_three);
        mNav_three.setOnClickListener(this);
        // Must run after mFragments is filled, because selectFragment indexes into it; on first
        // launch type is 0, so the first page shows.
        selectFragment(type);
        selectColorFragment(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_back:
                finish();
                break;
            case R.id.nav_one:
                selectFragment(0);
                selectColorFragment(0);
                break;
            case R.id.nav_two:
                selectFragment(1);
                selectColorFragment(1);
                break;
            case R.id.nav_three:
                selectFragment(2);
                selectColorFragment(2);
                break;
        }
    }

    /**
     * tag must be 0, 1 or 2, or List.get throws. replace leaves only the chosen fragment in
     * container_one, and the same instances from mFragments are used again on later switches.
     */
    public void selectFragment(int tag) {
        type = tag;
        Fragment fragment = mFragments.get(tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_one,fragment,"frag_tag");
        fragmentTransaction.commit();
    }

    private void resetLineViewColor(){
        mOneLine.setBackgroundColor(ContextCompat.getColor(this,R.color.navgray));
        mTwoLine.setBackgroundColor(ContextCompat.getColor(this,R.color.navgray));
        mThreeLine.setBackgroundColor(ContextCompat.getColor(this,R.color.navgray));
    }

    public void selectColorFragment(int tag) {
        // Greying all three first leaves exactly one line highlighted for tags 0 to 2; any other
        // tag leaves all three grey.
        resetLineViewColor();
        switch (tag){
            case 0:
                mOneLine.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
                break;
            case 1:
                mTwoLine.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
                break;
            case 2:
                mThreeLine.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
                break;
        }
    }

    /**
     * The system back key goes through the base class's scrollToFinishActivity instead of the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

}
