/*
 * Hosts two fragment tabs in one container and switches between them by showing one and hiding the
 * other, finding each by its tag.
 */
package com.tellavia.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Launcher: the news tabs FourFragment and FiveFragment. Both are added once and then shown or
 * hidden, because their pagers keep their pages in this activity's FragmentManager.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG_FOUR = "four";
    private static final String TAG_FIVE = "five";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_four).setOnClickListener(this);
        findViewById(R.id.tab_five).setOnClickListener(this);
        // On recreation the FragmentManager restores both fragments with their shown or hidden
        // state, so adding them again would stack duplicates; on first launch the tab five
        // fragment starts hidden.
        if (savedInstanceState == null) {
            FiveFragment five = FiveFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, FourFragment.newInstance(), TAG_FOUR)
                    .add(R.id.main_container, five, TAG_FIVE)
                    .hide(five)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than tab_four counts as tab five.
        boolean four = view.getId() == R.id.tab_four;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .show(fragmentManager.findFragmentByTag(four ? TAG_FOUR : TAG_FIVE))
                .hide(fragmentManager.findFragmentByTag(four ? TAG_FIVE : TAG_FOUR))
                .commit();
    }
}
