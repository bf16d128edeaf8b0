package com.tellavia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Base of the tests: the stub server runs on the app's port with test data around each test, and
 * the tabs start from the first. Helpers idle the main looper and drag.
 */
public abstract class TestSupport {
    static final String BANNER_KEY = "11002640";

    NewsServer server;

    @Before
    public void startServerAndResetTabs() throws Exception {
        resetTabs();
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records every url a WebView loads, scripts included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    static RecordingWebView web(View webView) {
        return Shadow.extract(webView);
    }

    /** Opens an article with the extras the lists send. */
    static ActivityController<MainNewDetailActivity> openArticle(String id, String subtitle, boolean push) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainNewDetailActivity.class)
                .putExtra("contentID", id).putExtra("contenttitle", "title " + id)
                .putExtra("contentsubtitle", subtitle).putExtra("contenttext", "text " + id)
                .putExtra("contentfrom", "from " + id).putExtra("contenttime", "2026-11-2" + id.charAt(1))
                .putExtra("catalogId", string(R.string.kTAB_4_1_WEB_KEY)).putExtra("push", push);
        return Robolectric.buildActivity(MainNewDetailActivity.class, intent).setup();
    }

    /** Banners "B1".."B3"; kTAB_4_1 holds "A1".."A12", kTAB_4_2 "C1".."C15", the others two each. */
    static NewsServer startServer() throws Exception {
        StringBuilder data = new StringBuilder();
        addCatalog(data, BANNER_KEY, "B", 3);
        addCatalog(data, string(R.string.kTAB_4_1_WEB_KEY), "A", 12);
        addCatalog(data, string(R.string.kTAB_4_2_WEB_KEY), "C", 15);
        addCatalog(data, string(R.string.kTAB_4_3_WEB_KEY), "D", 2);
        addCatalog(data, string(R.string.kTAB_5_1_WEB_KEY), "E", 2);
        addCatalog(data, string(R.string.kTAB_5_2_WEB_KEY), "F", 2);
        int port = Uri.parse(string(R.string.kNews_URL)).getPort();
        return new NewsServer(port, new StringReader(data.toString()));
    }

    /** Article P + n has ID "P" + n, title "title P" + n, newest first; the subtitle of P2 is empty. */
    private static void addCatalog(StringBuilder data, String key, String prefix, int count) {
        for (int i = 1; i <= count; i++) {
            String id = prefix + i;
            data.append(String.join("\t", key, id, "title " + id, i == 2 ? "" : "sub " + id, "",
                    "focus/" + id, "doc/" + id, "from " + id, String.format("2026-11-%02d", 30 - i), "text " + id)).append('\n');
        }
    }

    /** The last chosen tabs are static; each test starts from the first. */
    static void resetTabs() throws Exception {
        for (Class<?> c : new Class<?>[]{FourFragment.class, FiveFragment.class, MainInfoActivity.class}) {
            Field type = c.getDeclaredField("type");
            type.setAccessible(true);
            type.setInt(null, 0);
        }
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs main-looper tasks, waiting for background answers, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets background requests finish, then runs what they posted. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag across the view, from (x1, y1) to (x2, y2) in its own coordinates. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
