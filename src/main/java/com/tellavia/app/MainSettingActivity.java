/*
 * Binds the settings controls to values kept on MainApplication. Each control is set from the
 * stored value before its listener is attached, so the initial check does not write anything back,
 * and later changes are stored at once. Font size is kept as an index into FONT_BUTTONS, and night
 * mode takes effect on this screen immediately.
 */
package com.tellavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Settings: article font size (levels 0 to 2), night mode, and links to saved items, feedback and
 * about.
 */
public class MainSettingActivity extends MainBaseActivity implements View.OnClickListener {
    /**
     * The array index is the stored font level, so the order small, medium, large must match
     * levels 0, 1 and 2.
     */
    private static final int[] FONT_BUTTONS = {R.id.font_small, R.id.font_medium, R.id.font_large};

    private MainApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        application = (MainApplication) getApplication();

        ((TextView) findViewById(R.id.back_title)).setText("设置");
        ((ImageButton) findViewById(R.id.nav_back)).setOnClickListener(this);
        findViewById(R.id.setting_mark).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);

        RadioGroup fontGroup = (RadioGroup) findViewById(R.id.font_size);
        // getFontSize is used as an array index, so the stored value must be 0 to 2.
        fontGroup.check(FONT_BUTTONS[application.getFontSize()]);
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its level; an id not in the array, such as
                // the -1 that RadioGroup reports when cleared, stores nothing.
                for (int level = 0; level < FONT_BUTTONS.length; level++) {
                    if (FONT_BUTTONS[level] == checkedId) {
                        application.setFontSize(level);
                    }
                }
            }
        });

        CheckBox night = (CheckBox) findViewById(R.id.night_mode);
        // Night mode is stored as an int where 1 means night and 0 means day.
        night.setChecked(application.getNightModel() == 1);
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Applied here at once; other screens follow on their next resume.
                application.setNightModel(isChecked ? 1 : 0);
                if (isChecked) {
                    changeToNight();
                } else {
                    changeToDay();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each id handled here opens a screen, except nav_back, which finishes this one; any other
        // id does nothing.
        switch (view.getId()) {
            case R.id.nav_back:
                finish();
                break;
            case R.id.setting_mark:
                startActivity(new Intent(this, MainMarkActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, MainFeedbackActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, MainAboutActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }
}
