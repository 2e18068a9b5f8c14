/*
 * Handler that logs exceptions thrown while dispatching a message, so they do not stop the looper
 * thread.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import k.logging.Logger;

public class SafeHandler extends Handler {
    public SafeHandler(HandlerThread handlerThread) {
        super(handlerThread.getLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Errors are not caught and still propagate.
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

    }
}
