/*
 * Handler that, on message 0, has MOMLApplication process pending work for its application before
 * the default Handler handling runs.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppHandler extends Handler {
    private MOMLApplication application;

    /**
     * The implicit Handler constructor binds to the calling thread's Looper, so messages are
     * handled on the thread that built this handler.
     */
    public AppHandler(MOMLApplication application) {
        this.application = application;
    }

    @Override
    public final void handleMessage(Message msg) {
        // only message 0 is handled; any other fails
        if (msg.what != 0) {
            throw new NullPointerException();
        }
        MOMLApplication.processMessage(this.application);
        super.handleMessage(msg);
    }
}
