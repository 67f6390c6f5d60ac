/*
 * Drives SwitchView's slide animation one 5-pixel step per message. Message 0 moves the offset
 * toward the slide range and message 1 moves it toward 0. Each step that is not yet at the end
 * sends the same message again at once. At the end the offset is clamped, pending messages of that
 * kind are removed and the view's listener is notified. Every step redraws the view.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

final class SwitchHandler extends Handler {
    private SwitchView view;

    SwitchHandler(SwitchView v) {
        this.view = v;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Overshoot is clamped. With range 20 and offset 17, the next step gives 22, and the
            // message after that sets it to 20 and stops.
            if (this.view.offset >= MOMLBaseSwitch.getSlideRange(this.view.switchView)) {
                this.view.offset = MOMLBaseSwitch.getSlideRange(this.view.switchView);
                this.view.animHandler.removeMessages(0);
                // The listener has to be set before an animation finishes, because it is called
                // without a null check.
                this.view.listener.onStateChanged();
            } else {
                this.view.offset = this.view.offset + 5.0f;
                this.view.animHandler.sendEmptyMessage(0);
            }
            this.view.invalidate();
        } else if (msg.what == 1) {
            // Message 1 is the mirror case: it stops at 0 instead of the slide range.
            if (this.view.offset <= 0.0f) {
                this.view.offset = 0.0f;
                this.view.animHandler.removeMessages(1);
                this.view.listener.onStateChanged();
            } else {
                this.view.offset = this.view.offset - 5.0f;
                this.view.animHandler.sendEmptyMessage(1);
            }
            this.view.invalidate();
        }
    }
}
