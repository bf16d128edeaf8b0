/*
 * Runs the stub server on the sample TSV data at the app's news port, starts the manifest's
 * launcher activity, waits through NewsListsTest.firstPage for the banner and ten rows, and prints
 * the banner title and those rows. It does not extend TestSupport, so it starts and stops its own
 * server.
 */
package com.tellavia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the stub server on the sample data, starts the launcher activity that
 * the manifest names under Robolectric and prints what its first screen shows.
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.kNews_URL)).getPort();
        // The path is relative to the working directory, so the test runs from the project root.
        NewsServer server = new NewsServer(port, new FileReader("stubs/newsserver/sample-news.tsv", StandardCharsets.UTF_8));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // Rows sit at positions 1 to 10 because the banner header takes 0.
        ListView list = NewsListsTest.firstPage(activity);
        TextView banner = (TextView) activity.findViewById(R.id.tv_txt);
        StringBuilder screen = new StringBuilder("Started " + launcher.getSimpleName() + "\nBanner:" + banner.getText() + "\n");
        for (int i = 1; i <= 10; i++) {
            screen.append(i).append(". ").append(NewsListsTest.title(list, i)).append('\n');
        }
        System.out.print(screen);
        // Reached only when the launch and the wait succeed.
        server.stop();
    }
}
