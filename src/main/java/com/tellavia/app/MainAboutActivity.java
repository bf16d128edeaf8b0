/*
 * A swipe-back screen with a fixed title and a back button; the button finishes the activity at
 * once, while the system back key closes it through the swipe-back slide-out.
 */
package com.tellavia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainAboutActivity extends MainBaseActivity
{

    private TextView mNav_Title;
    private ImageButton mBack;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_about);

        mNav_Title = (TextView) findViewById(R.id.back_title);
        mNav_Title.setText("关于");
        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        scrollToFinishActivity();
    }

}
