/*
 * Runs ApkDownloadTask against local servers that misbehave in controlled ways: a 404, a body with
 * no declared length, a connection cut mid-body, and a body that stalls until a latch is released.
 * Most tests run the background step inline, then idle the main looper to deliver the task's
 * result callbacks. The timeout and cancel tests restore a real executor and poll instead. Every
 * case checks that no installer activity was started, and the failure cases check for the error
 * toast.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import ellevex.android.R;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppDirectories;

/** The update download against a server on this machine: its error, cancel and timeout paths (UpgradeCheckTest runs a whole one). */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTaskTest {
    /**
     * This is 20000 bytes (a ten-byte chunk repeated 2000 times), large enough that the handler
     * can send the first 4096 bytes separately from the rest.
     */
    private static final byte[] APK = "apk-bytes;".repeat(2000).getBytes();
    /**
     * Holds the slow response between its two writes; tearDown counts it down so a stalled handler
     * thread cannot keep server.stop waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any query string makes the handler wait on the latch after the first 4096 bytes, giving
        // the stall and cancel tests a download that is partly written and then stuck.
        server.createContext("/app.apk", x -> {
            x.sendResponseHeaders(200, APK.length);
            x.getResponseBody().write(APK, 0, 4096);
            x.getResponseBody().flush();
            if (x.getRequestURI().getQuery() != null) {
                try { release.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            x.getResponseBody().write(APK, 4096, APK.length - 4096);
            x.close();
        });
        // A length of -1 sends the 404 with no body at all.
        server.createContext("/gone", x -> { x.sendResponseHeaders(404, -1); x.close(); });
        // A length of 0 makes HttpServer use chunked encoding, so the client sees no
        // Content-Length even though all the bytes still arrive.
        server.createContext("/nolength", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write(APK); x.close(); });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Runs each task's background step synchronously on the calling thread; the two polling
        // tests switch back by passing null.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private ApkDownloadTask download(String path) {
        ApkDownloadTask task = new ApkDownloadTask(activity);
        // Paths starting with a slash are resolved against this server's ephemeral port, while
        // full URLs such as those from cutOff pass through unchanged.
        task.execute(path.startsWith("/") ? "http://127.0.0.1:" + server.getAddress().getPort() + path : path);
        return task;
    }

    /** A server that sends the headers and part of the APK, then drops the connection: reset, or closed. */
    private static String cutOff(boolean reset) throws IOException {
        // A backlog of 1 on loopback is enough, because the test makes a single connection.
        ServerSocket listening = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (listening; Socket s = listening.accept()) {
                // Reads the request before replying, so the client has finished sending when the
                // response starts.
                s.getInputStream().read(new byte[4096]);
                // The header promises all 20000 bytes but only 4096 follow, so the client has to
                // notice the short body.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + APK.length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(APK, 0, 4096);
                s.getOutputStream().flush();
                Thread.sleep(200);
                // SO_LINGER with a zero timeout makes the close in try-with-resources send a
                // reset; when reset is false the stream simply ends early.
                if (reset) s.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return "http://127.0.0.1:" + listening.getLocalPort() + "/app.apk";
    }

    private File apk() {
        // The file that the task is expected to write in the app's download directory.
        return new File(AppDirectories.getDownloadDir(activity), "example-app.apk");
    }

    private static void idle() {
        // Runs pending main-looper messages, which is where the task's completion callbacks
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void httpErrorIsReportedAndMissingLengthWritesNothing() throws Exception {
        download("/gone");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        download("/nolength");
        idle();
        // File.length() is 0 both for an empty file and for a missing one, so this accepts either
        // outcome.
        assertEquals(0, apk().length());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void droppedConnectionHandsNoPartialFileToTheInstaller() throws Exception {
        // Both ways a connection can end short are tried. The toast is reset on each round so the
        // second check cannot pass on the first round's toast.
        for (boolean reset : new boolean[] {true, false}) {
            ShadowToast.reset();
            download(cutOff(reset));
            idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stalledDownloadEndsAfterItsTimeout() throws Exception {
        // A real background thread is needed, because the handler blocks on the latch and an
        // inline run would block this test thread too.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ApkDownloadTask task = download("/app.apk?slow");
        // Polls up to 4500 times with 10 ms sleeps (about 45 seconds), idling each time so the
        // post-execute callback can run once the task gives up.
        for (int i = 0; i < 4500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // The progress dialog must be dismissed even when the download ends by timing out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancellingTheProgressDialogStopsTheDownload() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        ApkDownloadTask task = download("/app.apk?slow");
        // Waits up to about five seconds for the first 4096 bytes to reach the file, so that the
        // cancel lands mid-download.
        for (int i = 0; i < 500 && apk().length() == 0; i++) Thread.sleep(10);
        // Cancelling the dialog is how the user stops a download; idling lets the dialog's cancel
        // callback reach the task.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(task.isCancelled());
        // Releasing the latch lets the server finish, so the task's blocked read returns and the
        // task can reach FINISHED.
        release.countDown();
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // Fewer than 20000 bytes on disk shows that the copy stopped after the cancel rather than
        // completing.
        assertTrue(apk().length() < APK.length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
