package com.jalnovex.pointm;

import static com.jalnovex.pointm.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.ViewEffectEngine;
import org.fenmevex.moml.framework.gl.MOMLTransitionNative;
import org.fenmevex.moml.framework.pub.core.MOMLInterpolationAnimation;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.stub.AppServer;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The web view, its overlays and page transitions on the stand-in page's panel 5; show/hide effects,
 * easing and animated relayout.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsAndEffectsTest {
    private MainActivity activity;
    private MOMLView view;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        activity = StandInApp.start().get();
        view = activity.getMomlView();
        root = view.getRoot();
        // Shows panel 5, where the web, note and panel5 controls the tests use live.
        StandInApp.run(root, "function.root.goTab(5)");
    }

    private ControlHost control(String id) {
        MOMLUIObject object = view.findUIObject(id);
        // Gives null rather than failing for an id not on the page, which the badge test relies on
        // while it polls for badge1.
        return object == null ? null : (ControlHost) object.getFrameLayout();
    }

    private MOMLUIAgateWebView web() throws Exception {
        MOMLUIAgateWebView web = (MOMLUIAgateWebView) control("web");
        // Asserting the wait makes a test fail at once when the page never finishes loading,
        // instead of running JavaScript against a half-loaded page.
        assertTrue(StandInApp.waitFor(() -> web.getWebView().getProgress() == 100));
        return web;
    }

    @Test
    public void runJavaScriptGivesWhatThePageServedFromTheServerComputes() throws Exception {
        web();
        assertTrue(StandInApp.run(root, "web.url").matches("http://127\\.0\\.0\\.1:\\d+/appMgr/point_m/web/basket\\.html"));
        // The page's total() computes 2450, and the value comes back as text.
        assertEquals("2450", StandInApp.run(root, "web.runJavaScript('total()')"));
    }

    @Test
    public void postJavaScriptHandsTheResultToItsCallback() throws Exception {
        web();
        // postJavaScript returns "" at once; the result arrives later through function.webResult,
        // which writes webState: 2450 × 2 = 4900.
        assertEquals("", StandInApp.run(root, "web.postJavaScript('total() * 2', 'function.webResult')"));
        assertTrue(StandInApp.waitFor(() -> "page says 4900".equals(StandInApp.run(root, "webState.text"))));
    }

    @Test
    public void overlayLayoutIsShownOverItsPageUntilAnotherStarts() throws Exception {
        MOMLUIAgateWebView web = web();
        // showBadge answers with text and has the app place the native layout badge1 over the
        // page.
        assertEquals("badge for 2450", StandInApp.run(root, "web.runJavaScript('showBadge()')"));
        assertTrue(StandInApp.waitFor(() -> control("badge1") != null));
        ControlHost badge = control("badge1");
        // Above the page, in the web view's frame, where the page put it.
        assertSame(web, badge.getParent());
        // Later in child order than the WebView, so the badge is drawn above the page.
        assertTrue(web.indexOfChild(badge) > web.indexOfChild(web.getWebView()));
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) badge.getLayoutParams();
        // Margins and width are where the page placed the badge.
        assertEquals(10, place.leftMargin);
        assertEquals(40, place.topMargin);
        assertEquals(160, place.width);
        assertEquals("Native badge", StandInApp.run(root, "badgeText.text"));
        StandInApp.run(root, "web.url = 'web/basket.html?again'");
        // Loading another URL takes the overlay away.
        assertTrue(StandInApp.waitFor(() -> badge.getParent() == null));
    }

    @Test
    public void nextPageLoadsUnderASnapshotOfTheOldOne() throws Exception {
        MOMLUIAgateWebView web = web();
        WebView page = web.getWebView();
        StandInApp.run(root, "web.url = 'web/basket.html?again'");
        // The snapshot lies right above the web view while the next page loads.
        assertTrue(StandInApp.waitFor(() -> web.getChildCount() == 3));
        // The snapshot is the child right after the WebView and holds an ImageView of the old
        // page.
        ViewGroup snapshot = (ViewGroup) web.getChildAt(web.indexOfChild(page) + 1);
        assertTrue(snapshot.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        assertTrue(StandInApp.waitFor(() -> page.getProgress() == 100));
        // One more second of app time is needed after progress reaches 100 before the snapshot is
        // hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, snapshot.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getUrl().endsWith("basket.html?again"));
    }

    @Test
    public void controlHiddenWithFadeFadesOutAndEndsHidden() {
        ControlHost note = control("note");
        ViewGroup panel = (ViewGroup) note.getParent();
        int children = panel.getChildCount();
        root.runScript("note.visible = false");
        // While it fades, a snapshot of it in a wrapper below it is what shows.
        assertTrue(ViewEffectEngine.isActive(note));
        assertEquals(View.INVISIBLE, note.getVisibility());
        // The panel gains one child during the fade: the wrapper that holds the snapshot.
        assertEquals(children + 1, panel.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second the fade is over: the control ends GONE and the wrapper is removed.
        assertEquals(View.GONE, note.getVisibility());
        assertEquals(children, panel.getChildCount());
        assertFalse(ViewEffectEngine.isActive(note));
        assertEquals("false", StandInApp.run(root, "note.visible"));
        // A transition that names no effect shows the change at once.
        StandInApp.run(root, "note.transition = 'zoom:300'; note.visible = 'true'");
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(children, panel.getChildCount());
    }

    @Test
    public void namedEasingGivesItsCurvesValue() {
        // cubicIn at 0.5 gives 0.5³ = 0.125.
        assertEquals(0.125f, MOMLTransitionNative.interpolate(0.5f, "cubicIn"), 1e-6f);
        // 0.875 equals 1 − (1 − 0.5)³, the mirror of cubicIn at this point.
        assertEquals(0.875f, MOMLMisc.parseTransitionFloat(0.5f, "easeOutB"), 1e-6f);
    }

    @Test
    public void animatedRelayoutMovesAViewFromItsOldPlaceToItsNewOne() {
        ControlHost panel = control("panel5");
        ControlHost note = control("note");
        FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) note.getLayoutParams();
        MOMLInterpolationAnimation relayout = new MOMLInterpolationAnimation();
        // Taken before the layout changes, since the animation runs from the children's old
        // places.
        relayout.setOldValues(panel);
        // The new layout puts the note at x 50, y 10, as wide as its parent, 30 high.
        note.setAttrValue("layout", "50,10,{parent.width},30");
        panel.updateLayoutMOMLAttribute();
        boolean[] ended = {false};
        relayout.initAnimation(panel, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) { ended[0] = true; }
        });
        relayout.startAnimation();
        // It starts drawn at its old place, offset from the new one, and ends at the new one.
        Animation move = note.getAnimation();
        assertNotNull(move);
        Animation translate = ((AnimationSet) move).getAnimations().get(0);
        // The animation has to be initialized with the view and parent sizes before a
        // transformation can be read from it.
        translate.initialize(note.getWidth(), note.getHeight(), panel.getWidth(), panel.getHeight());
        Transformation start = new Transformation();
        // At the current time the animation is at its start, so the offset is the old margin minus
        // the new one: an old left margin of 20 gives −30.
        translate.getTransformation(AnimationUtils.currentAnimationTimeMillis(), start);
        float[] matrix = new float[9];
        start.getMatrix().getValues(matrix);
        assertEquals(old.leftMargin - 50, matrix[Matrix.MTRANS_X], 0.01f);
        assertEquals(old.topMargin - 10, matrix[Matrix.MTRANS_Y], 0.01f);
        // A second of app time runs the animation to its end and calls the listener.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ended[0]);
        assertEquals(50, ((FrameLayout.LayoutParams) note.getLayoutParams()).leftMargin);
    }

    @Test
    public void pageWithoutBridgeGetsNoValueAndBackGoesToTheHtmlBefore() throws Exception {
        // A second server serving src/test/resources/moml; start returns its base URL.
        String base = new AppServer(new File("src/test/resources/moml")).start();
        StandInApp.loadPage(view, base + "webview.xml");
        root = view.getRoot();
        WebView page = ((MOMLUIAgateWebView) control("plain")).getWebView();
        StandInApp.run(root, "plain.setHtml('<script>var n = 6 * 7</script>', 'http://127.0.0.1/first/')");
        // That page has no bridge, so runJavaScript returns "" and logs the failure.
        assertEquals("", StandInApp.run(root, "plain.runJavaScript('n')"));
        assertTrue(logged("fail to make synchronized function call"));
        StandInApp.run(root, "plain.setHtml('<p>second</p>', 'http://127.0.0.1/second/')");
        // Waits until both pages are in the WebView's history.
        assertTrue(StandInApp.waitFor(() -> page.copyBackForwardList().getSize() == 2));
        // The activity handles the back key itself, returns true and moves the WebView back to the
        // first page, whose URL carries the redirect prefix.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("redirectbysrcwithbaseurl:http://127.0.0.1/first/", page.getUrl());
    }
}
