/*
 * Shows the saved-articles list: it sets the header text, makes the back button finish, and puts a
 * new NewsMarkListFragment into container_mark. The system back key goes through
 * scrollToFinishActivity.
 */
package com.tellavia.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainMarkActivity extends MainBaseActivity {
    private TextView mNav_Title;
    private ImageButton mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mark);

        mNav_Title = (TextView) findViewById(R.id.back_title);
        mNav_Title.setText("我的收藏");
        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NewsMarkListFragment newsListFragment = NewsMarkListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is replaced on each onCreate, so when the activity is recreated the
        // fragment restored by the manager is swapped for a new instance.
        fragmentTransaction.replace(R.id.container_mark,newsListFragment,"frag_tag");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

}
