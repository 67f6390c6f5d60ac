/*
 * Robolectric tests of the page script language: expressions, short-circuit logic, function
 * lookup, delayed commands, local scope, loops, resources, control properties and error reporting.
 * Each test starts MainActivity through StandInApp, clears the log and runs scripts on the page's
 * root object. A failing script returns an empty string, and the failure is confirmed through
 * MainActivityTest.logged. One test loads a separate page from a second server, and another checks
 * that a function called from a worker thread takes effect only when the main looper runs.
 */
package com.jalnovex.pointm;

import static com.jalnovex.pointm.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.stub.AppServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The script language and function rules, run in the stand-in application as MainActivity loads it. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {
    private MOMLView view;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        view = StandInApp.start().get().getMomlView();
        root = view.getRoot();
        // The log is cleared after start so that messages from loading cannot affect the logged
        // checks.
        ShadowLog.clear();
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    @Test
    public void operatorsPrecedenceAndTruth() {
        assertEquals("7", run("1 + 2 * 3"));
        assertEquals("9", run("(1 + 2) * 3"));
        assertEquals("-2", run("-3 + 1"));
        // Division keeps the fraction, so 7 / 2 gives 3.5 rather than 3.
        assertEquals("3.5", run("7 / 2"));
        // + with a text operand joins the two as text.
        assertEquals("a1", run("'a' + 1"));
        assertEquals("true", run("10 > 9"));
        assertEquals("true", run("'b' > 'a'"));
        // 0, 'false' and the empty text all count as false, so each negation is true.
        assertEquals("true", run("!0 && !'false' && !''"));
        assertEquals("true", run("'' || 'x'"));
        // The text '0' also counts as false, so the whole expression is false.
        assertEquals("false", run("1 && '0'"));
        assertEquals("6", run("x = 5; x + 1"));
        // The leading number of a text: a signed exponent, or an 'e' with no digits after it.
        assertEquals("100000", run("'1e+5' * 1"));
        // Only 12 is read from '12em', and 12 times 2 gives 24.
        assertEquals("24", run("'12em' * 2"));
        // Two nulls compare as equal, but null against a non-empty text does not.
        assertTrue(MOMLMisc.equalsIgnoreCaseOrEmpty(null, null));
        assertFalse(MOMLMisc.equalsIgnoreCaseOrEmpty(null, "a"));
    }

    @Test
    public void untakenSideOfAndOrRunsNothing() {
        // A false left side returns false without calling the unknown function, which the log
        // check below confirms.
        assertEquals("false", run("0 && function.nosuch()"));
        assertEquals("true", run("1 || function.nosuch()"));
        assertFalse(logged("script.functionNotFound"));
    }

    @Test
    public void functionsTakeArgumentsReturnTheLastResultAndAreFoundUpTheTree() {
        // The result is the value of the function's last statement, and the call also set
        // status.text.
        assertEquals("tab 7", run("function.root.goTab(7)"));
        assertEquals("tab 7", run("status.text"));
        assertEquals("#FFEEEE", run("function.itemBgColor('SC')"));
        assertEquals("#FFFFFF", run("function.itemBgColor('I')"));
        // From a button inside a CONTAINER, an unqualified name is searched up to the root window.
        StandInApp.run(view.findUIObject("home"), "function.goHome");
        // The call from home changed the status control, so the lookup reached the root's
        // function.
        assertEquals("home", run("status.text"));
    }

    @Test
    public void delayedCommandsLocalScopesAndLoops() throws Exception {
        // A second server over the test resources serves the rules page, and it can stop once the
        // page is loaded.
        AppServer pages = new AppServer(new File("src/test/resources/moml"));
        StandInApp.loadPage(view, pages.start() + "rules.xml");
        pages.stop();
        // root is fetched again because loading the page replaced the root object.
        root = view.getRoot();

        run("function.later(4)");
        assertEquals("", run("out.text"));
        // The delayed command runs only when the main looper advances 200 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("later 4 8", run("out.text"));

        // The assignment inside scoped leaves the global x untouched, as the next check shows.
        assertEquals("local", run("x = 'global'; function.scoped()"));
        assertEquals("global", run("x"));

        run("out.text = ''; function.evens()");
        // Each pass appends a space and then the number, which gives the leading space.
        assertEquals(" 0 2 4 6", run("out.text"));
        run("out.text = ''; function.countdown()");
        assertEquals(" 3 2 1", run("out.text"));
    }

    @Test
    public void continueSkipsAPassReturnGivesItsValueAndElseRunsOnAFalseCondition() {
        // A return inside the loop ends the function, so the recorded odd numbers stop where the
        // returned value was found. With 1000 the loop runs out and 'none' is given instead.
        assertEquals("5", run("function.firstOddOver(20)"));
        assertEquals("odd: 1 3 5", run("flow.text"));
        assertEquals("none", run("function.firstOddOver(1000)"));
        assertEquals("odd: 1 3 5 7 9", run("flow.text"));
        run("function.parity(3)");
        assertEquals("3 is odd", run("flow.text"));
        run("function.parity(4)");
        assertEquals("4 is even", run("flow.text"));
    }

    @Test
    public void resourcesEncodingAndControlsInsideControls() {
        assertEquals("Card+paid", run("string.encode(res.str('order_status_CP'), 'urlQuery')"));
        // A missing resource key gives an empty text rather than an error.
        assertEquals("", run("res.str('no_such_key')"));
        assertEquals("Home", run("buttons.home.text"));
        // Setting the text through the container path changes the same control that home reaches
        // by its own id.
        run("buttons.home.text = 'Start'");
        assertEquals("Start", run("home.text"));
        assertEquals("", run("buttons.nosuch.text"));
    }

    @Test
    public void componentCallbacksReachFunctionsOnTheMainThread() throws Exception {
        // On the main thread runFunction runs at once and returns the function's result.
        assertEquals("tab 5", MOMLHelper.runFunction(root, "function.root.goTab", 5));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // From another thread the call is posted to the main looper instead of running
                // here.
                MOMLHelper.runFunction(root, "function.root.goTab", "6");
            }
        });
        worker.start();
        worker.join();
        // After join the worker has finished, but status still shows 'tab 5' until the main looper
        // runs the posted call.
        assertEquals("tab 5", run("status.text"));
        StandInApp.idle();
        assertEquals("tab 6", run("status.text"));
    }

    @Test
    public void propertiesOfControlsAndComponentArguments() {
        // The text 'false' hides the control with GONE, and reading the property back gives
        // 'false'.
        run("status.visible = 'false'");
        assertEquals(View.GONE, view.findUIObject("status").getFrameLayout().getVisibility());
        assertEquals("false", run("status.visible"));
        assertEquals("0", run("util.isExist('OTHER')"));
        // Text arguments are converted to the method's int parameter.
        assertFalse(run("PayComp.getErrorMessage('8555')").isEmpty());
    }

    @Test
    public void errorsAreReportedAndGiveNothing() {
        // A syntax error gives an empty result and logs script.syntax.
        assertEquals("", run("1 +"));
        assertTrue(logged("script.syntax"));
        assertEquals("", run("util.nosuch(1)"));
        // The report names the method with its argument count in parentheses.
        assertTrue(logged("script.methodNotFound [nosuch(1)]"));
        // The argument count is part of the method.
        assertEquals("", run("util.isExist()"));
        assertTrue(logged("script.methodNotFound [isExist(0)]"));
    }
}
