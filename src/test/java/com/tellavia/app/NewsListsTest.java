/*
 * Robolectric tests that start the launcher activity against the stub news server and check the
 * first tab's banner and rows, the nav buttons and pagers, pull-to-refresh and load-more, the row
 * cache across a second start, and malformed, empty or late replies. The helpers find pager pages
 * by the fragment tags that FragmentPagerAdapter gives them and poll with idleUntil until adapter
 * counts reach the expected values. Several tests stop the shared server and bind answerAll's
 * HttpServer to the same port instead, so the order of those two steps matters.
 */
package com.tellavia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsListsTest extends TestSupport {
    /**
     * HttpServer that answerAll binds to the news URL's port in place of the shared server; null
     * in tests that never call answerAll, and stopped after each test.
     */
    private HttpServer standIn;

    /** Starts the activity that the manifest names as launcher. */
    static FragmentActivity launch() throws Exception {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its first requests are already queued when this returns.
        return launcher().setup().get();
    }

    private static ActivityController<? extends FragmentActivity> launcher() throws Exception {
        // The launcher class is read from the package's launch intent, so the tests follow
        // whatever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends FragmentActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        // Passing the launch intent makes the activity see the same intent as a real start from
        // the home screen.
        return Robolectric.buildActivity(launcher, launch);
    }

    /** In place of the stub server: answers every request with this body, after delayMs. */
    private void answerAll(String body, long delayMs) throws Exception {
        // Frees the port if an earlier answerAll bound it; the caller must also have stopped
        // server, which listens on the same port.
        stopStandIn();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The port comes from kNews_URL so the app's requests reach this server; backlog 0 lets
        // HttpServer use the system default.
        standIn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(string(R.string.kNews_URL)).getPort()), 0);
        standIn.createContext("/", exchange -> {
            try {
                // Each request waits on its own handler thread, e.g. 1000 ms in
                // leavingRightAfterStartRunsNoLateWork so the replies arrive after the activity is
                // destroyed.
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and the reply goes out without the rest of
                // the delay.
                Thread.currentThread().interrupt();
            }
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies are
            // not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        standIn.setExecutor(Executors.newCachedThreadPool()); // all requests wait side by side
        standIn.start();
    }

    @After
    public void stopStandIn() {
        // Null when this test never called answerAll.
        if (standIn != null) {
            standIn.stop(0);
        }
    }

    /** Volley's network threads now running. */
    private static long networkThreads() {
        // Counts live NetworkDispatcher threads; a new Volley request queue starts new ones, so an
        // unchanged count across requests shows they share one queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The list of page position of the pager pagerId, once it is there. */
    static ListView list(FragmentActivity activity, int pagerId, int position) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + item id, and
        // the item id is the position unless the adapter overrides getItemId.
        String tag = "android:switcher:" + pagerId + ":" + position;
        // Pager fragments are added in a later main-looper pass, so this polls until the tag is
        // found.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.swipe_target);
    }

    /** The banner list of the first tab, once its banner and first ten rows are there. */
    static ListView firstPage(FragmentActivity activity) throws Exception {
        ListView list = list(activity, R.id.main_four_viewpager, 0);
        TextView bannerTitle = (TextView) activity.findViewById(R.id.tv_txt);
        // 11 is the banner header row plus the first page of ten; the catalog holds twelve, so
        // this also shows paging stops at ten. The non-empty banner title shows the banner reply
        // has arrived too.
        idleUntil(() -> list.getAdapter().getCount() == 11 && bannerTitle.getText().length() > 0);
        return list;
    }

    static String title(ListView list, int position) {
        // Adapter items are maps with the title under "TITLE"; a missing key ends in a
        // NullPointerException.
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("TITLE").toString();
    }

    private static View tab(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void assertDotMarked(ViewGroup dots, int marked) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Checks every dot: white exactly at index marked, any other colour elsewhere.
            assertEquals(i == marked, ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor() == Color.WHITE);
        }
    }

    /** The given nav button and its underline are marked; the other pair is not. */
    private static void assertSelected(View root, int button, int line, int otherButton, int otherLine) {
        // Colours are resolved from resources rather than hard-coded, so the check follows the
        // app's palette.
        int red = ContextCompat.getColor(root.getContext(), R.color.colorRed);
        int accent = ContextCompat.getColor(root.getContext(), R.color.colorAccent);
        assertEquals(red, ((Button) root.findViewById(button)).getCurrentTextColor());
        assertEquals(accent, ((ColorDrawable) root.findViewById(line).getBackground()).getColor());
        // The other pair is only required not to carry the marked colours, whatever they show
        // instead.
        assertNotEquals(red, ((Button) root.findViewById(otherButton)).getCurrentTextColor());
        assertNotEquals(accent, ((ColorDrawable) root.findViewById(otherLine).getBackground()).getColor());
    }

    private static Bundle openedArticle(FragmentActivity activity) {
        // getNextStartedActivity consumes the intent, so each call sees the next start; with none
        // left, started is null and the test fails.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainNewDetailActivity.class.getName(), started.getComponent().getClassName());
        return started.getExtras();
    }

    @Test
    public void startShowsBannerAndFirstTenRows() throws Exception {
        FragmentActivity activity = launch();
        ListView list = firstPage(activity);
        TextView bannerTitle = (TextView) activity.findViewById(R.id.tv_txt);
        // The banner title carries a leading space before the article title.
        assertEquals(" title B1", bannerTitle.getText().toString());
        for (int i = 1; i <= 10; i++) {
            assertEquals("title A" + i, title(list, i));
        }
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.ly_dots);
        // One dot per banner article, B1 to B3, with the first marked.
        assertEquals(3, dots.getChildCount());
        assertDotMarked(dots, 0);
        // Only the four tab shows at start; five is added but hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("five").isHidden());
    }

    @Test
    public void navButtonsAndSwipesSelectPages() throws Exception {
        FragmentActivity activity = launch();
        View four = tab(activity, "four");
        ViewPager pager = (ViewPager) four.findViewById(R.id.main_four_viewpager);
        assertSelected(four, R.id.nav_one, R.id.oneline, R.id.nav_two, R.id.twoline);
        // Each nav button moves the pager to its page, here nav_two to item 1.
        four.findViewById(R.id.nav_two).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertSelected(four, R.id.nav_two, R.id.twoline, R.id.nav_one, R.id.oneline);
        pager.setCurrentItem(2); // what a swipe does
        // The swipe marks nav_three and unmarks the pair that was marked before it.
        assertSelected(four, R.id.nav_three, R.id.threeline, R.id.nav_two, R.id.twoline);

        activity.findViewById(R.id.tab_five).performClick();
        // Runs the fragment transaction that swaps the tabs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("four").isHidden());
        View five = tab(activity, "five");
        ListView first = list(activity, R.id.main_five_viewpager, 0);
        // The five tab's catalogs hold two articles each and have no banner header, so E1 sits at
        // position 0.
        idleUntil(() -> first.getAdapter().getCount() == 2);
        assertEquals("title E1", title(first, 0));
        five.findViewById(R.id.nav_two).performClick();
        assertSelected(five, R.id.nav_two, R.id.twoline, R.id.nav_one, R.id.oneline);
        ListView second = list(activity, R.id.main_five_viewpager, 1);
        idleUntil(() -> second.getAdapter().getCount() == 2);
        assertEquals("title F1", title(second, 0));
        // The five tab's pager has two pages.
        assertEquals(2, ((ViewPager) five.findViewById(R.id.main_five_viewpager)).getAdapter().getCount());
    }

    @Test
    public void titleBarsOpenInfoSearchAndSettings() throws Exception {
        FragmentActivity activity = launch();
        // Both tabs carry the same title bar ids; each click consumes exactly one started intent.
        for (String tag : new String[]{"four", "five"}) {
            View bar = tab(activity, tag);
            bar.findViewById(R.id.nav_info).performClick();
            assertEquals(MainInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            bar.findViewById(R.id.nav_search).performClick();
            assertEquals(MainSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            bar.findViewById(R.id.nav_setting).performClick();
            assertEquals(MainSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listPagesRefreshesCachesAndOpensRows() throws Exception {
        FragmentActivity activity = launch();
        // Page 1 of the four tab shows the kTAB_4_2 catalog, C1 to C15.
        tab(activity, "four").findViewById(R.id.nav_two).performClick();
        ListView list = list(activity, R.id.main_four_viewpager, 1);
        View swipe = (View) list.getParent();
        // Page 1 has no banner header, so a full first page is exactly ten rows.
        idleUntil(() -> list.getAdapter().getCount() == 10);
        // Snapshot of dispatcher threads once the first request has run, compared again after
        // refresh, load-more and the row click.
        long threads = networkThreads();
        // Two seconds on, the list fetches page 1 afresh rather than appending page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // Still 10, not 15: the timed fetch replaced the rows rather than appending page 2.
        assertEquals(10, list.getAdapter().getCount());

        drag(swipe, 100, 50, 100, 250); // pull down at the top
        // Lets the refresh animation and the delayed request run before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> list.getAdapter().getCount() == 10);
        // Position 9 is the tenth row, C10, so the refresh reloaded the first page.
        assertEquals("title C10", title(list, 9));

        // Scrolls to the last row so the upward drag counts as pulling at the end of the list.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(swipe, 100, 250, 100, 50); // pull up at the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 15 is the first ten plus the remaining five of the C catalog.
        idleUntil(() -> list.getAdapter().getCount() == 15);
        assertEquals("title C11", title(list, 10));

        // Without a header, position 2 is the third row, C3.
        list.performItemClick(null, 2, 2);
        Bundle extras = openedArticle(activity);
        assertEquals("C3", extras.getString("contentID"));
        assertEquals("title C3", extras.getString("contenttitle"));
        assertEquals("sub C3", extras.getString("contentsubtitle"));
        assertEquals("text C3", extras.getString("contenttext"));
        assertEquals("from C3", extras.getString("contentfrom"));
        // contenttime comes from the catalog row, whose day addCatalog sets to 30 minus the index:
        // 27 for C3.
        assertEquals("2026-11-27", extras.getString("contenttime"));
        // catalogId is the key of the catalog this page loads.
        assertEquals(string(R.string.kTAB_4_2_WEB_KEY), extras.getString("catalogId"));
        assertEquals("all requests share one queue", threads, networkThreads());

        // A second start shows the cached rows; with the server gone they stay as they were.
        server.stop();
        // With the server stopped, the new activity can only fill its rows from the cache written
        // by the first one.
        FragmentActivity again = launch();
        ListView cached = list(again, R.id.main_four_viewpager, 1);
        // All 15 rows are cached, including the five added by load-more.
        assertEquals(15, cached.getAdapter().getCount());
        // The timed refresh fails with no server, and the cached rows must survive it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(15, cached.getAdapter().getCount());
        assertEquals("title C1", title(cached, 0));
        // Restarts the shared server so TestSupport's @After has one to stop.
        server = startServer();
    }

    @Test
    public void bannerFollowsPagesAndOpensArticles() throws Exception {
        FragmentActivity activity = launch();
        ListView list = firstPage(activity);
        TextView bannerTitle = (TextView) activity.findViewById(R.id.tv_txt);
        ViewPager banner = (ViewPager) activity.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.ly_dots);
        // Banner pager positions are offset by one: position n from 1 to 3 shows Bn and marks dot
        // n − 1, so 2 gives B2 and dot 1.
        banner.setCurrentItem(2);
        assertEquals(" title B2", bannerTitle.getText().toString());
        assertDotMarked(dots, 1);

        // Position 0 stands for the last banner: its title is clamped to the first until the
        // pager settles on the real last page.
        banner.setCurrentItem(0, true);
        assertEquals(" title B1", bannerTitle.getText().toString());
        for (int frame = 0; frame < 40; frame++) { // the frames that draw the smooth scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // computeScroll advances the pager's scroller one frame; 40 frames of 25 ms give the
            // scroll a full second to finish.
            banner.computeScroll();
        }
        // Settling on position 0 makes the pager jump to 3, the real last page.
        assertEquals(3, banner.getCurrentItem());
        assertEquals(" title B3", bannerTitle.getText().toString());
        assertDotMarked(dots, 2);

        // The page on screen is the child whose left edge equals the pager's scroll offset; only
        // that one is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        assertEquals("B3", openedArticle(activity).getString("contentID"));
        list.performItemClick(null, 1, 1); // the banner is the list's header
        assertEquals("A1", openedArticle(activity).getString("contentID"));

        // With the server stopped, the banner on a new start can only come from the cache.
        server.stop();
        FragmentActivity again = launch();
        // Waits until the first page's fragment exists before reading the banner.
        list(again, R.id.main_four_viewpager, 0);
        assertEquals(" title B1", ((TextView) again.findViewById(R.id.tv_txt)).getText().toString());
        server = startServer();
    }

    @Test
    public void brokenOrEmptyRepliesLeaveRowsAndBannerInStep() throws Exception {
        FragmentActivity activity = launch();
        ListView bannerList = firstPage(activity);
        ListView list = list(activity, R.id.main_four_viewpager, 1);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        // Stopped before answerAll so its HttpServer can bind the freed port.
        server.stop();
        // The refresh two seconds on gets an article without its fields: the rows go with the
        // cleared lists, the banner with its cleared covers.
        answerAll("{\"articleList\":[{\"ID\":\"X1\"}]}", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager banner = (ViewPager) activity.findViewById(R.id.viewpager);
        // Row list 0, banner list 1 (its header only) and banner pager 0 show rows and banner were
        // cleared together.
        idleUntil(() -> list.getAdapter().getCount() == 0 && bannerList.getAdapter().getCount() == 1
                && banner.getAdapter().getCount() == 0);

        // No banner cached now, and the server has none.
        answerAll("{\"articleList\":[]}", 0);
        FragmentActivity again = launch();
        ViewPager none = (ViewPager) again.findViewById(R.id.viewpager);
        // The adapter is set only once the banner load has finished, so the count is read after
        // that.
        idleUntil(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
        // No banners means no dots.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.ly_dots)).getChildCount());
    }

    @Test
    public void leavingRightAfterStartRunsNoLateWork() throws Exception {
        // Frees the port for answerAll.
        server.stop();
        answerAll("{\"articleList\":[]}", 1000);
        // The activity is destroyed while its requests still wait out the 1000 ms delay.
        launcher().setup().pause().stop().destroy();
        // 1500 ms exceeds the delay, so the replies have arrived before the looper runs them.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle(); // the replies, after the screen has gone
        // The test has no assertions: it passes when nothing that runs after the screen has gone
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the delayed refreshes
    }
}
