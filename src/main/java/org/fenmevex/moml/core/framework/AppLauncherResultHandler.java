/*
 * Activity-result callback for an app launch: it hands the request code, result code and returned
 * intent to the Exec that started the launch, together with the launcher and the launcher's MOML
 * context.
 */
package org.fenmevex.moml.core.framework;

import android.content.Intent;

import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;
import org.fenmevex.moml.framework.pub.object.appLauncher.Exec;

public final class AppLauncherResultHandler extends MOMLActivityResultHandler {
    private AppLauncher launcher;
    private final Exec exec;

    public AppLauncherResultHandler(AppLauncher launcher, Exec exec) {
        this.launcher = launcher;
        this.exec = exec;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no Exec the result is dropped silently.
        if (this.exec != null) {
            this.exec.onActivityResult(this.launcher.getMomlContext(), this.launcher, requestCode, resultCode, data);
        }
    }
}
