package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.core.logging.Logger;
import app.core.logging.event.ErrorEvent;

public class SafeHandler extends Handler {
    public SafeHandler(HandlerThread handlerThread) {
        super(handlerThread.getLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Exceptions from a message are logged and swallowed so the looper keeps running; Errors
        // still propagate.
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.log(new ErrorEvent(e));
        }

    }
}
