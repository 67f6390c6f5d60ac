/*
 * Robolectric tests of the usbComm script object, with Android's USB access shadowed by
 * AccessoryStandIn. accessory.attach plugs the accessory in through MainActivity's receiver, with
 * or without permission granted. Log, receive and send callbacks all name function.show, so each
 * step is read from result.text. After each test the accessory is unplugged and the test waits
 * until the shared AccessoryControl instance reports it disconnected, so the next test starts from
 * that state.
 */
package com.jalnovex.pointm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.StandInApp;
import com.jalnovex.pointm.stub.AccessoryStandIn;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** usbComm as MainActivity registers it, with the accessory stand-in plugged in through MainActivity's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessoryStandIn.Usb.class)
public class UsbCommTest {
    private final AccessoryStandIn accessory = new AccessoryStandIn();
    /**
     * Kept so a test can drive the activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        controller = StandInApp.start();
        activity = controller.get();
        root = activity.getMomlView().getRoot();
    }

    @After
    public void unplug() throws Exception {
        accessory.detach(activity);
        // AccessoryControl is a single instance read through getInstance, not one per activity.
        StandInApp.waitFor(() -> !AccessoryControl.getInstance().isConnected());
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    private boolean resultIs(String text) throws InterruptedException {
        return StandInApp.waitFor(() -> text.equals(run("result.text")));
    }

    @Test
    public void messagesGoBothWaysAndLogLinesReachTheLogFunction() throws Exception {
        run("usbComm.setLogFunc('function.show')");
        accessory.attach(activity, true);
        // Log lines arrive with two trailing spaces; on failure the assertion shows the text
        // actually found.
        assertTrue(run("result.text"), resultIs("Connected (onReceive)  "));
        assertEquals("true", run("usbComm.isConnected()"));

        run("usbComm.setRecvFunc('function.show')");
        run("usbComm.sendMsg('hi', 'function.show')");
        // The send callback gets "true" once the message has gone out.
        assertTrue(run("result.text"), resultIs("true  "));
        assertEquals("hi", accessory.receive());

        accessory.send("ping");
        assertTrue(run("result.text"), resultIs("ping  "));

        accessory.detach(activity);
        assertTrue(run("result.text"), resultIs("Detached  "));
        assertEquals("false", run("usbComm.isConnected()"));
    }

    @Test
    public void withoutPermissionTheAccessoryStaysClosedAndSendingFails() throws Exception {
        run("usbComm.setLogFunc('function.show')");
        accessory.attach(activity, false);
        // Without permission the accessory is never opened, and only the error is logged.
        assertTrue(run("result.text"), resultIs("Error: NO_PERMISSION  "));
        assertEquals("false", run("usbComm.isConnected()"));

        run("usbComm.sendMsg('hi', 'function.show')");
        // Sending with no open accessory reports "false" through the same callback.
        assertTrue(run("result.text"), resultIs("false  "));
    }

    @Test
    public void aDestroyedActivityNoLongerOpensTheAccessory() throws Exception {
        // The activity is destroyed before the accessory is attached.
        controller.pause().stop().destroy();
        accessory.attach(activity, true);
        StandInApp.idle();
        assertFalse(AccessoryControl.getInstance().isConnected());
    }
}
