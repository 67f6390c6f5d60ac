/*
 * Robolectric tests that start MainActivity with StandInApp.start, which returns only after the
 * application info is loaded, and then inspect the resulting MOMLView. Controls are found by id,
 * and their text is read through the ControlHost's control view. Scripts run through
 * StandInApp.run, which idles the main looper afterwards. Handlers added with addUIObjectHandler
 * record the events of one object, and the log tag MOML is scanned to check reported script
 * errors. Two tests destroy the first activity and start a second one to see which script
 * variables remain.
 */
package com.jalnovex.pointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalnovex.pointm.component.list.RecyclerOrderList.RecyclerOrderList;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads what a control shows. The frame layout of the found object is cast to ControlHost to
     * reach the wrapped control view, which must be a TextView here, or the cast throws
     * ClassCastException.
     */
    private static String text(MOMLView view, String id) {
        return ((TextView) ((ControlHost) view.findUIObject(id).getFrameLayout()).getCtrlView()).getText().toString();
    }

    @Test
    public void startLoadsTheApplicationAndShowsItsPage() throws Exception {
        // start waits until the application info is set, or up to twenty seconds, and then idles,
        // so the page is already shown here.
        MainActivity activity = StandInApp.start().get();
        MOMLView view = activity.getMomlView();

        assertEquals("root", view.getRootContainer().id);
        assertTrue(view.getRootContainer().isShown());
        assertEquals("Point M (stand-in)", text(view, "title"));
        assertEquals(View.VISIBLE, view.findUIObject("title").getFrameLayout().getVisibility());
        // The ORDERLIST tag made the app's component, which asked its window's functions for colours.
        MOMLUIComponentWindow orders = (MOMLUIComponentWindow) view.findUIObject("orders").getFrameLayout();
        // The component object is read from the window that the tag created, not from the view
        // itself.
        assertTrue(orders.getComponent() instanceof RecyclerOrderList);
        assertEquals("colour for SR", text(view, "colour"));
        // The root window is laid out over the whole view; {parent.height - 300} was evaluated.
        assertEquals(view.getHeight() - 300, orders.ctrlLayoutValues[3], 0.5f);
    }

    @Test
    public void buttonRunsFunctionThatCallsComponentAndRaisesEventOnRoot() throws Exception {
        MainActivity activity = StandInApp.start().get();
        final List<String> events = new ArrayList<String>();
        // The handler is added before the click so that the event raised on root while the click's
        // script runs is recorded. Calling super keeps the default return value.
        activity.getMomlView().addUIObjectHandler("root", new DefaultUIObjectHandler() {
            @Override
            public String onEvent(MOMLUIObject object, String eventName, String... params) {
                events.add(object.getFrameLayout().id + ":" + eventName);
                return super.onEvent(object, eventName, params);
            }
        });

        ((ControlHost) activity.getMomlView().findUIObject("check").getFrameLayout()).getCtrlView().performClick();
        // The clicked script may post work to the main looper, and idling runs it before the texts
        // are read.
        StandInApp.idle();

        assertEquals("ORDERLIST 1 1 2 3", text(activity.getMomlView(), "info"));
        // The message is the whole event list, so a failure shows which events did arrive.
        assertTrue(events.toString(), events.contains("root:best"));
    }

    @Test
    public void handlersGetLifecycleAndVisibilityEventsOfTheirObject() throws Exception {
        MOMLView view = StandInApp.start().get().getMomlView();
        final List<String> events = new ArrayList<String>();
        view.addUIObjectHandler("status", new DefaultUIObjectHandler() {
            @Override
            public String onEvent(MOMLUIObject object, String eventName, String... params) {
                events.add(eventName);
                return super.onEvent(object, eventName, params);
            }
        });
        // Two writes of 0 give only one onHide, so setting an unchanged visibility raises no
        // event. The final write of 1 gives onShow.
        StandInApp.run(view.getRoot(), "status.visible = 0; status.visible = 0; status.visible = 1");
        assertEquals("[onHide, onShow]", events.toString());

        events.clear();
        // A URL starting with / is read from the application's base.
        StandInApp.loadPage(view, "/main.xml");
        // The handler is registered by id, and it sees the old status object destroyed and the new
        // one created when the page is replaced.
        assertEquals("[onDestroy, onCreate]", events.toString());
    }

    @Test
    public void saveVariableSurvivesANewActivityAndUserVariableDoesNot() throws Exception {
        ActivityController<MainActivity> first = StandInApp.start();
        MOMLUIObject root = first.get().getMomlView().getRoot();
        StandInApp.run(root, "saveVariable.demo.kept = 'yes'; userVariable.demo.kept = 'yes'");
        // The first activity is fully destroyed before the second starts, so only values stored
        // outside it can reach newRoot.
        first.pause().stop().destroy();

        MOMLUIObject newRoot = StandInApp.start().get().getMomlView().getRoot();
        assertEquals("yes", StandInApp.run(newRoot, "saveVariable.demo.kept"));
        // An unset variable reads as an empty string rather than as an error.
        assertEquals("", StandInApp.run(newRoot, "userVariable.demo.kept"));
    }

    /** A status of 'ACC' that the page keeps with util brings tab 1 back when the app returns; a new start clears it. */
    @Test
    public void acceptedStatusShowsTabOneOnReturnUntilTheNextStart() throws Exception {
        ActivityController<MainActivity> first = StandInApp.start();
        StandInApp.run(first.get().getMomlView().getRoot(), "saveVariable.connectType.android = 'true'; util.sharedPreferencesPut('status', 'ACC')");
        // returned pauses and resumes this same activity, so status.text shows what the resume
        // logic set from the stored 'ACC'.
        assertEquals("tab 1", returned(first));
        first.pause().stop().destroy();
        // After a new start the kept status is gone, and the resume leaves the text 'paused'
        // instead of 'tab 1'.
        assertEquals("paused", returned(StandInApp.start()));
    }

    /**
     * Simulates leaving and returning to the app on one activity. It then advances the main looper
     * by one second so that work delayed on resume runs before status.text is read.
     */
    private static String returned(ActivityController<MainActivity> controller) {
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return StandInApp.run(controller.get().getMomlView().getRoot(), "status.text");
    }

    @Test
    public void unknownFunctionIsReportedAsNotFound() throws Exception {
        MOMLUIObject root = StandInApp.start().get().getMomlView().getRoot();
        // The log is cleared so that logged only finds messages from the calls below.
        ShadowLog.clear();

        // An unknown function yields an empty result. It is reported with its full name in
        // brackets, in both the unqualified and the root-qualified form.
        assertEquals("", StandInApp.run(root, "function.nosuch(1)"));
        assertTrue(logged("script.functionNotFound [function.nosuch]"));
        assertEquals("", StandInApp.run(root, "function.root.nosuch"));
        assertTrue(logged("script.functionNotFound [function.root.nosuch]"));
    }

    /**
     * Returns true if any entry logged under tag MOML contains the text, and false when nothing
     * was logged. ScriptRulesTest imports it statically.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MOML")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
