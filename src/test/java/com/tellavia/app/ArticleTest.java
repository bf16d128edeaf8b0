/*
 * Robolectric tests of MainNewDetailActivity, opened through TestSupport's openArticle with an
 * article id, a subtitle and whether it came from a push. They cover the page URL and progress
 * handling, and bookmarks kept across screens. They also cover the share text, and a like that is
 * sent once and retried after a failed request. RecordingWebView records the loaded URLs so they
 * can be asserted.
 */
package com.tellavia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class ArticleTest extends TestSupport {
    /**
     * Returns the resource id that the button's drawable was created from, or 0 when it has none,
     * so icons can be compared with R.drawable ids.
     */
    private static int imageRes(ImageButton button) {
        return button.getDrawable() == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsPageThenSetsFontAndHidesLoading() {
        MainNewDetailActivity activity = openArticle("A1", "sub A1", false).get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        RecordingWebView web = web(webView);
        View gif = activity.findViewById(R.id.gif_loading);
        // The plain page URL is the H5 base, then the id, then .do.
        assertEquals(string(R.string.kH5_URL) + "A1.do", web.urls.get(0));

        // At 20 percent no script has been loaded yet. By 50 the font script follows the page and
        // the loading gif still shows, and by 95 the gif is gone.
        web.getWebChromeClient().onProgressChanged(webView, 20);
        assertEquals(1, web.urls.size());
        web.getWebChromeClient().onProgressChanged(webView, 50);
        assertTrue(web.urls.contains("javascript:function HidenIDCONTENT(){document.getElementById('content')"
                + ".style.fontSize = '17px';}"));
        assertEquals(View.VISIBLE, gif.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 95);
        assertEquals(View.GONE, gif.getVisibility());

        // An article opened from a push loads from the push base URL instead.
        MainNewDetailActivity pushed = openArticle("A1", "sub A1", true).get();
        assertEquals(string(R.string.kPUSHT_URL) + "A1.do", web(pushed.findViewById(R.id.webview)).urls.get(0));
    }

    @Test
    public void bookmarkTogglesAndIsKept() {
        MainNewDetailActivity activity = openArticle("A1", "sub A1", false).get();
        ImageButton mark = (ImageButton) activity.findViewById(R.id.nav_mark);
        assertEquals(R.drawable.mark_white, imageRes(mark));
        mark.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mark, imageRes(mark));
        mark.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mark_white, imageRes(mark));
        // A third click leaves A1 saved before the screen closes, so reopening A1 shows the saved
        // icon while A2 stays unsaved.
        mark.performClick();
        activity.finish();

        MainNewDetailActivity again = openArticle("A1", "sub A1", false).get();
        assertEquals(R.drawable.mark, imageRes((ImageButton) again.findViewById(R.id.nav_mark)));
        assertEquals(R.drawable.mark_white, imageRes((ImageButton) openArticle("A2", "", false).get().findViewById(R.id.nav_mark)));
    }

    @Test
    public void shareSendsTitleSubtitleAndPageLink() {
        MainNewDetailActivity activity = openArticle("A1", "sub A1", false).get();
        activity.findViewById(R.id.nav_share).performClick();
        // The started intent carries the ACTION_SEND intent as its EXTRA_INTENT, as a chooser
        // does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("title A1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("sub A1\n" + string(R.string.kH5_URL) + "A1.do", send.getStringExtra(Intent.EXTRA_TEXT));

        // No subtitle: the title stands for it; the link is the plain page even when pushed.
        for (String subtitle : new String[]{"", "null"}) {
            MainNewDetailActivity pushed = openArticle("A2", subtitle, true).get();
            pushed.findViewById(R.id.nav_share).performClick();
            send = shadowOf(pushed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("title A2\n" + string(R.string.kH5_URL) + "A2.do", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void likeIsSentOnceAndAgainAfterAnError() throws Exception {
        // With the server down the like request fails: the loading gif shows, then hides, and the
        // button is left with no drawable.
        server.stop();
        MainNewDetailActivity activity = openArticle("A1", "sub A1", false).get();
        ImageButton zan = (ImageButton) activity.findViewById(R.id.nav_zan);
        View gif = activity.findViewById(R.id.gif_loading);
        zan.performClick();
        assertEquals(View.VISIBLE, gif.getVisibility());
        idleUntil(() -> gif.getVisibility() == View.GONE);
        assertEquals(0, imageRes(zan));

        server = startServer();
        zan.performClick();
        idleUntil(() -> imageRes(zan) == R.drawable.zan);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.likes("A1"));
        // Once a like has succeeded, a further click sends nothing more, so the count stays at 1.
        zan.performClick();
        settle();
        assertEquals(1, server.likes("A1"));
    }
}
