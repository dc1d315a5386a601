/*
 * Robolectric entry point that boots the app against a local stub site server and prints a text
 * dump of the first screen. The stub listens on the port taken from the configured home URL, so
 * the launcher's requests reach it. The main activity is created, and the main looper runs for six
 * simulated seconds. Then the web view's last loaded URL and the visible view tree are printed.
 * The server is stopped in finally, even when startup throws.
 */
package com.sohu.kuaizhan.wrapper;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sitestub.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (mvn -B -q test -Dtest=AppStart): the stub site server on the configured port, then
 * the launcher; prints what the first screen shows. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String homeUrl = ConfigManager.getInstance().mConfig.homeUrl;
        SiteServer server = SiteServer.start(Uri.parse(homeUrl).getPort());
        try {
            BaseMainActivity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
            // Advances the main looper's clock by six seconds and runs every delayed message due
            // in that window, with no real waiting.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
            android.webkit.WebView webView = (android.webkit.WebView) activity.findViewById(R.id.web_view);
            System.out.println("site server: " + server.url());
            System.out.println("screen: " + activity.getClass().getSimpleName());
            System.out.println("url loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("visible views:");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first dump, one line per view: the class name, "#" and the entry name when the view
     * has an id, and the quoted text for TextViews; each level adds two spaces of indent. A view
     * that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            id = " #" + view.getResources().getResourceEntryName(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
