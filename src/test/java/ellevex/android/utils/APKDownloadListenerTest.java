/*
 * Checks that the download listener MainActivity gives its WebView hands a page download to the
 * system DownloadManager: one simulated download start must enqueue exactly one request for the
 * same URL.
 */
package ellevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class APKDownloadListenerTest {

    @Test
    public void pageDownloadIsEnqueued() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = "https://site.example/files/terms.pdf";
        // The listener is read back from the WebView's shadow and called as the WebView would call
        // it for a download link. The user agent, disposition, type and length are passed in but
        // not checked.
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0", "attachment", "application/pdf", 1024L);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());
    }
}
