package android.daqsoft.com.xz_gps_gd;

import android.daqsoft.com.xz_gps_gd.http.Common;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Serves the tracking and update services on the loopback port that gps.url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> replies = new HashMap<String, MockResponse>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(Common.URL).port());
    }

    @After
    public void stopServer() throws Exception {
        HelpUtils.hideDialog(); // the dialog is static; the next test has a new window manager
        server.shutdown();
    }

    protected void reply(String path, String body) {
        replies.put(path, new MockResponse().setBody(body));
    }

    protected void reply(String path, MockResponse response) {
        replies.put(path, response);
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
