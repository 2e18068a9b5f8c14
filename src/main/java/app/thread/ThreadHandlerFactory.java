/*
 * Each call starts a new, uniquely named background thread and returns a logging handler on its
 * looper.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.UUID;

public class ThreadHandlerFactory {
    public Handler createHandler() {
        HandlerThread thread = new HandlerThread("CoreSDKHandlerThread-" + UUID.randomUUID().toString());
        thread.start();

        return new SafeHandler(thread);
    }
}
