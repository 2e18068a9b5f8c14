/*
 * Checks that ThreadHandlerFactory gives each Handler its own background looper thread. Each
 * thread gets a distinct name under a shared prefix. The test also checks that a thread keeps
 * processing queued work after a posted task throws. Both loopers are quit at the end so their
 * threads do not outlive the test.
 */
package app.thread;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadHandlerFactoryTest {

    @Test
    public void workRunsOnItsOwnThreadThatOutlivesAThrowingTask() throws Exception {
        ThreadHandlerFactory factory = new ThreadHandlerFactory();
        Handler handler = factory.createHandler();
        Handler other = factory.createHandler();
        Thread thread = handler.getLooper().getThread();
        assertNotSame(thread, other.getLooper().getThread());
        assertNotSame(Thread.currentThread(), thread);
        assertTrue(thread.getName().startsWith("CoreSDKHandlerThread-"));
        assertNotEquals(thread.getName(), other.getLooper().getThread().getName());

        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // This task throws on the handler thread, and the next post can only run if the looper
        // survives the exception.
        handler.post(() -> {
            throw new IllegalStateException("task failed");
        });
        handler.post(() -> {
            ranOn.set(Thread.currentThread());
            done.countDown();
        });
        // The five-second bound makes the test fail, rather than hang, if the second task never
        // runs.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(thread, ranOn.get());
        assertTrue(thread.isAlive());
        handler.getLooper().quit();
        other.getLooper().quit();
    }
}
