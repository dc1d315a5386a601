package testsupport;

import android.app.Activity;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import sitestub.SiteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * One stub site server for the whole test run (the app's Retrofit clients keep the first base url), and
 * the app's configuration pointed at it.
 */
public final class TestSite {
    private static SiteServer sServer;

    public static synchronized SiteServer server() throws IOException {
        if (sServer == null) {
            sServer = SiteServer.start(0);
        }
        return sServer;
    }

    /** Points the running application's configuration at the stub server; call it in @Before. */
    public static SiteServer pointApp() throws IOException {
        SiteServer server = server();
        // A fresh process holds no session: the singletons outlive a test's application.
        ApplicationProxy.getInstance().mCookie = null;
        ConfigManager.getInstance().mConfig.homeUrl = server.url();
        KZApplication.getInstance().applyConfig();
        return server;
    }

    /** Idles the main looper until the condition holds (or fails after 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the body with the server stopped (requests fail), then starts a fresh one on the same port. */
    public static synchronized void whileDown(Callable<?> body) throws Exception {
        int port = sServer.port();
        sServer.stop();
        try {
            body.call();
        } finally {
            sServer = SiteServer.start(port);
        }
    }

    /** A request to the server (POST when a form is given); returns the body, or Set-Cookie of a redirect. */
    public static String http(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Connection", "close");
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Set-Cookie");
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }
}
