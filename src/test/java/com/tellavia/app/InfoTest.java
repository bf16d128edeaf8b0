/*
 * Robolectric tests of MainInfoActivity's three tabs and the pages they lead to. They check each
 * tab's web page URL and marked underline, and that the activity reopens on the last tab chosen.
 * They also check that the buttons on tab three open MainH5Activity with the right title and URL.
 */
package com.tellavia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class InfoTest extends TestSupport {
    private static final String PAGES = "http://www.portal.example/m/html/app3/";

    private static String pageUrl(MainInfoActivity activity) {
        // The tab-one web view is found under container_one, and the URL it loaded last is what
        // the assertions compare.
        return web(activity.findViewById(R.id.container_one).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * A tab counts as marked when its line view's background is a ColorDrawable in colorAccent.
     */
    private static boolean marked(MainInfoActivity activity, int line) {
        return ((ColorDrawable) activity.findViewById(line).getBackground()).getColor()
                == ContextCompat.getColor(activity, R.color.colorAccent);
    }

    @Test
    public void tabsShowPagesAndReopenOnTheLastOne() {
        MainInfoActivity activity = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        assertEquals(PAGES + "jsjj.html", pageUrl(activity));
        assertTrue(marked(activity, R.id.oneline));
        activity.findViewById(R.id.nav_two).performClick();
        // Idling the main looper lets any work the click queued on the main thread run before the
        // checks.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(PAGES + "jszc.html", pageUrl(activity));
        assertTrue(marked(activity, R.id.twoline));
        assertFalse(marked(activity, R.id.oneline));
        activity.findViewById(R.id.nav_three).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.one_btn));

        // A fresh activity opens on tab three, so the last tab chosen outlives the activity.
        MainInfoActivity again = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        assertNotNull(again.findViewById(R.id.three_btn));
        assertTrue(marked(again, R.id.threeline));
    }

    @Test
    public void buttonsOpenTitledWebPages() {
        MainInfoActivity info = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        info.findViewById(R.id.nav_three).performClick();
        shadowOf(info.getMainLooper()).idle();
        // Each pair is a page file name and the title that page should show, in the same order as
        // the buttons.
        String[][] pages = {{"ldcy", "主席、副主席"}, {"cwwy", "常务委员"}, {"zywy", "中央委员"}};
        int[] buttons = {R.id.one_btn, R.id.two_btn, R.id.three_btn};
        for (int i = 0; i < buttons.length; i++) {
            info.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(info).getNextStartedActivity();
            // The captured intent is used to build the page, so its title and loaded URL can be
            // checked.
            MainH5Activity page = Robolectric.buildActivity(MainH5Activity.class, opened).setup().get();
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.back_title)).getText().toString());
            assertEquals(PAGES + pages[i][0] + ".html", web(page.findViewById(R.id.webview)).getLastLoadedUrl());
            page.findViewById(R.id.nav_back).performClick();
            assertTrue(page.isFinishing());
        }
        // The system back press finishes the page too, not only the back button.
        info.findViewById(R.id.one_btn).performClick();
        MainH5Activity page = Robolectric.buildActivity(MainH5Activity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
