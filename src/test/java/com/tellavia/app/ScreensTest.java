/*
 * Robolectric tests of the secondary screens: font size and night mode in settings, bookmarks,
 * feedback, search, and closing by back or edge swipe. They go through app storage: a font choice
 * made in one settings screen shows up in a later settings screen and in the article page's
 * script, and bookmarks saved from article screens fill the saved-items list. The RecordingWebView
 * shadow captures the script URLs the article page loads, and the shared stub server takes
 * feedback and fills the cache that search reads.
 */
package com.tellavia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellavia.app.Tools.DatabaseHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class ScreensTest extends TestSupport {
    /**
     * Consumes the next started intent; with none pending the call ends in a NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Number of views the activity's window manager holds; the test compares it across pause and
     * resume to show that resume adds nothing more.
     */
    private static int windows(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    @Test
    public void settingsKeepFontSizeForArticlesAndOpenTheirScreens() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        RadioGroup fonts = (RadioGroup) settings.findViewById(R.id.font_size);
        // Medium is checked before any choice is made.
        assertEquals(R.id.font_medium, fonts.getCheckedRadioButtonId());
        settings.findViewById(R.id.font_large).performClick();

        WebView webView = (WebView) openArticle("A1", "sub A1", false).get().findViewById(R.id.webview);
        // A progress callback is what makes the page inject the font script, so it is driven by
        // hand.
        web(webView).getWebChromeClient().onProgressChanged(webView, 50);
        // The large choice becomes 22px in the injected script.
        assertTrue(web(webView).urls.contains("javascript:function HidenIDCONTENT(){document.getElementById('content')"
                + ".style.fontSize = '22px';}"));
        // A fresh settings screen reads the stored choice back.
        MainSettingActivity again = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        assertEquals(R.id.font_large, ((RadioGroup) again.findViewById(R.id.font_size)).getCheckedRadioButtonId());

        settings.findViewById(R.id.setting_mark).performClick();
        assertEquals(MainMarkActivity.class.getName(), started(settings));
        settings.findViewById(R.id.setting_feedback).performClick();
        assertEquals(MainFeedbackActivity.class.getName(), started(settings));
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals(MainAboutActivity.class.getName(), started(settings));
    }

    @Test
    public void nightModeCoversEachScreenOnceUntilTurnedOff() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        View night = settings.findViewById(R.id.night_mode);
        night.performClick();
        assertTrue(settings.mIsAddedView);

        ActivityController<MainAboutActivity> about = Robolectric.buildActivity(MainAboutActivity.class).setup();
        // A screen created after night mode is turned on covers itself at once.
        assertTrue(about.get().mIsAddedView);
        int windows = windows(about.get());
        // Pause and resume must not cover the screen a second time.
        about.pause().resume();
        assertEquals(windows, windows(about.get()));

        night.performClick();
        assertFalse(settings.mIsAddedView);
        // Once night mode is off, the next resume removes the about screen's cover.
        about.pause().resume();
        assertFalse(about.get().mIsAddedView);
    }

    @Test
    public void savedItemsListBookmarksAndDropUnsavedOnes() {
        openArticle("A1", "sub A1", false).get().findViewById(R.id.nav_mark).performClick();
        // A2 is saved with an empty subtitle.
        openArticle("A2", "", false).get().findViewById(R.id.nav_mark).performClick();
        ActivityController<MainMarkActivity> marks = Robolectric.buildActivity(MainMarkActivity.class).setup();
        assertEquals("我的收藏", ((TextView) marks.get().findViewById(R.id.back_title)).getText().toString());
        // The fragment's root view is the ListView itself.
        ListView list = (ListView) marks.get().getSupportFragmentManager().findFragmentByTag("frag_tag").getView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("title A2", NewsListsTest.title(list, 0)); // newest first

        // Position 0 is A2, the newest bookmark.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(marks.get()).getNextStartedActivity();
        assertEquals("A2", opened.getStringExtra("contentID"));
        assertEquals("text A2", opened.getStringExtra("contenttext"));
        MainNewDetailActivity article = Robolectric.buildActivity(MainNewDetailActivity.class, opened).setup().get();
        ImageButton mark = (ImageButton) article.findViewById(R.id.nav_mark);
        // An article opened from the bookmarks shows the saved icon.
        assertEquals(R.drawable.mark, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // This click removes A2's bookmark.
        mark.performClick();

        // Resume reloads the list, which now holds only A1.
        marks.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("title A1", NewsListsTest.title(list, 0));
    }

    @Test
    public void feedbackRefusesBlankSendsTextAndStaysOnError() throws Exception {
        MainFeedbackActivity activity = Robolectric.buildActivity(MainFeedbackActivity.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.suggest_et);
        // Whitespace-only text counts as blank and is refused with an error on the field.
        text.setText("   ");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("输入内容不能为空", text.getError().toString());
        // The server records "a&b c", so the text is trimmed and the & survives the request
        // encoding.
        text.setText(" a&b c ");
        activity.findViewById(R.id.submit_btn).performClick();
        // A successful submission finishes the screen.
        idleUntil(activity::isFinishing);
        assertEquals("提交成功，感谢反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("a&b c"), server.advice());

        // With the server stopped, the submission fails.
        server.stop();
        MainFeedbackActivity offline = Robolectric.buildActivity(MainFeedbackActivity.class).setup().get();
        EditText kept = (EditText) offline.findViewById(R.id.suggest_et);
        kept.setText("hello");
        offline.findViewById(R.id.submit_btn).performClick();
        View gif = offline.findViewById(R.id.gif_loading);
        // The loading animation is hidden once the failure comes back.
        idleUntil(() -> gif.getVisibility() == View.GONE);
        // On failure the screen stays open and keeps the typed text.
        assertFalse(offline.isFinishing());
        assertEquals("hello", kept.getText().toString());
        server = startServer();
    }

    @Test
    public void screensCloseOnBackAndOnLeftEdgeSwipe() {
        // Each of these six screens closes on back.
        for (Class<? extends MainBaseActivity> screen : Arrays.asList(MainAboutActivity.class, MainFeedbackActivity.class,
                MainMarkActivity.class, MainSettingActivity.class, MainSearchActivity.class, MainInfoActivity.class)) {
            MainBaseActivity activity = Robolectric.buildActivity(screen).setup().get();
            activity.onBackPressed();
            assertTrue(screen.getName(), activity.isFinishing());
        }
        MainAboutActivity about = Robolectric.buildActivity(MainAboutActivity.class).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.back_title)).getText().toString());
        View decor = about.getWindow().getDecorView();
        // A 55 px drag from the left edge does not close the screen.
        drag(decor, 5, 200, 60, 200);
        assertFalse(about.isFinishing());
        // A 295 px drag from the same edge does close it.
        drag(decor, 5, 200, 300, 200);
        assertTrue(about.isFinishing());
    }

    @Test
    public void searchFindsCachedTitlesOnceWithoutBookmarks() throws Exception {
        // Loads the first page, so A1 to A10 are cached while A11 and A12 are not.
        NewsListsTest.firstPage(NewsListsTest.launch());
        openArticle("A1", "sub A1", false).get().findViewById(R.id.nav_mark).performClick();
        ContentValues sameArticle = new ContentValues();
        sameArticle.put("ID", "A1");
        sameArticle.put("TITLE", "title A1");
        sameArticle.put("NEWS_KEY", "other");
        // A second cached row for A1 under another catalog key, alongside A1's bookmark.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("news", null, sameArticle);

        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        EditText text = (EditText) search.findViewById(R.id.search_et);
        ListView list = (ListView) search.findViewById(R.id.search_list);
        text.setText(" ");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("输入内容不能为空", text.getError().toString());
        text.setText("A1");
        search.findViewById(R.id.search_btn).performClick();
        // Only A1 and A10 match "A1": neither the bookmark nor the second cached row for A1 adds a
        // result.
        assertEquals(2, list.getAdapter().getCount()); // A1 and A10
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(MainNewDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened row's title matches its ID.
        assertEquals("title " + opened.getStringExtra("contentID"), opened.getStringExtra("contenttitle"));
        text.setText("nothing");
        search.findViewById(R.id.search_btn).performClick();
        // A query with no match empties the list.
        assertEquals(0, list.getAdapter().getCount());
    }
}
