/*
 * Robolectric tests, in native graphics mode so drawn pixels can be read, for the data-bound
 * controls on panel 3. They cover list and list2 rows built from templates, the spinner, the
 * paging and pinch-zooming gallery, the scrolling window and the sliders. Extra pages from the
 * test resources supply a gallery with thumbnails and empty data sources. Before each test a fresh
 * activity switches to panel 3 and waits for the catalogue. Scripts run through run() read control
 * state, and touches are synthetic MotionEvents sent to the root view so they pass through normal
 * hit testing.
 */
package com.jalnovex.pointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUISpinner;
import org.fenmevex.moml.stub.AppServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The lists and input controls on the stand-in page's panel 3, bound to its catalogue of three items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataControlsTest {
    private MOMLView view;
    /**
     * Reassigned when a test loads another page, so that run() targets that page's root.
     */
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        view = StandInApp.start().get().getMomlView();
        root = view.getRoot();
        // goTab is a script function of the root; the catalogue arrives later, hence the wait
        // below.
        run("function.root.goTab(3)");
        // The catalogue has reached panel 3 once the spinner reports its first pick; later reports go to picks too.
        assertTrue(StandInApp.waitFor(() -> run("picks.text").equals("spinner Americano A1")));
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    @SuppressWarnings("unchecked")
    private <T> T control(String id) {
        // The framework's frame layout for the control with that id, cast unchecked to the type
        // the caller assigns it to, so a wrong type fails at the assignment.
        return (T) view.findUIObject(id).getFrameLayout();
    }

    /** A finger down on the middle of target, moved dx sideways when dx is not 0, and lifted. */
    private static void touch(View target, float dx) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Coordinates are taken in window space and sent to the root view, so the event is routed
        // like a real touch.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        View screen = target.getRootView();
        long time = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag is split into ten moves of dx/10 each: for example dx = -70 gives moves at x-7,
        // x-14, up to x-70, a gradual swipe past the touch slop. When dx is 0 the loop is skipped
        // and the touch is a plain tap.
        for (int step = 1; step <= 10 && dx != 0; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Runs up to a second of main-looper work so that posted click and scroll callbacks fire
        // before the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void listShowsARowANodeFromTheTemplateItsConditionPicksAndARowClickRunsItsOnClick() throws Exception {
        MOMLUIList list = control("list");
        // One row for each of the three catalogue items.
        assertTrue(StandInApp.waitFor(() -> list.listView.getChildCount() == 3));
        assertEquals("3", run("panel3.list.dataSourceCount()"));
        // Drinks take the first template, the scone the one without a condition.
        assertEquals("Americano", run("panel3.list.items[0].name.text"));
        assertEquals("Latte", run("panel3.list.items[1].name.text"));
        assertEquals("Scone *", run("panel3.list.items[2].name.text"));
        // A row it does not have is no object.
        assertEquals("", run("panel3.list.items[5].name.text") + run("panel3.list.items[-1].name.text"));
        // Tapping a row's view runs its onClick, which writes the item's name and another of its
        // fields to picks.
        touch(list.listView.getChildAt(1), 0);
        assertEquals("list Latte 3500", run("picks.text"));
        touch(list.listView.getChildAt(2), 0);
        assertEquals("list Scone food", run("picks.text"));
    }

    @Test
    public void list2ShowsARowANodeFromItsListLayoutsAndARowClickRunsItsOnClick() throws Exception {
        MOMLUIList2 list = control("list2");
        // The rows are RecyclerView children, so this waits until layout has bound all three.
        assertTrue(StandInApp.waitFor(() -> list.recyclerView.getChildCount() == 3));
        assertEquals("Latte", run("panel3.list2.items[1].name.text"));
        assertEquals("Scone *", run("panel3.list2.items[2].name.text"));
        touch(list.recyclerView.getChildAt(0), 0);
        assertEquals("list2 Americano 3000", run("picks.text"));
        touch(list.recyclerView.getChildAt(2), 0);
        assertEquals("list2 Scone food", run("picks.text"));
    }

    @Test
    public void spinnerListsTheTextsAndOnChangeReportsThePick() throws Exception {
        Spinner spinner = ((MOMLUISpinner) control("spinner")).getCtrlView();
        assertTrue(StandInApp.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3));
        assertEquals("Americano", spinner.getAdapter().getItem(0));
        assertEquals("Scone", spinner.getAdapter().getItem(2));
        // A selection made on the widget itself reports through onChange once the looper runs.
        spinner.setSelection(1);
        StandInApp.idle();
        assertEquals("spinner Latte L2", run("picks.text"));
        // Setting the index from script also reports, and moves the native selection.
        run("panel3.spinner.index = 2");
        assertEquals("spinner Scone S3", run("picks.text"));
        assertEquals(2, spinner.getSelectedItemPosition());
        // A text it does not list leaves the pick.
        run("panel3.spinner.text = 'Tea'");
        assertEquals("2 Scone", run("panel3.spinner.index + ' ' + panel3.spinner.text"));
    }

    @Test
    public void galleryPagesToTheNextImage() throws Exception {
        MOMLUIFrameLayout gallery = control("gallery");
        // getCount reaches 3 once the gallery's images are in.
        assertTrue(StandInApp.waitFor(() -> run("panel3.gallery.getCount()").equals("3")));
        assertEquals("0", run("panel3.gallery.index"));
        run("panel3.gallery.moveNext()");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", run("panel3.gallery.index"));
        // moveNext fires the change script with the new index and the count.
        assertEquals("gallery 1 3", run("picks.text"));
        // The second image, the red dot, fills the gallery's page.
        View pager = gallery.getChildAt(1);
        // Draws the pager into a bitmap and samples (50, 40) to confirm the red image fills the
        // page; the wait allows for the image arriving later.
        assertTrue(StandInApp.waitFor(() -> pixel(pager, 50, 40) == 0xFFFF0000));
        // A flick to the left turns to the last page; there is none after it, nor an index past it.
        touch(pager, -70);
        assertEquals("gallery 2 3", run("picks.text"));
        // Both a moveNext at the last page and an out-of-range index leave the index at 2.
        run("panel3.gallery.moveNext()");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        run("panel3.gallery.index = 5");
        assertEquals("2", run("panel3.gallery.index"));
    }

    @Test
    public void galleryPinchAfterACancelledTouchZoomsByTheSpread() throws Exception {
        assertTrue(StandInApp.waitFor(() -> run("panel3.gallery.getCount()").equals("3")));
        View pager = ((MOMLUIFrameLayout) control("gallery")).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The cancelled touch must leave no stale pointer state behind for the pinch that follows.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 40, 40, 0));
        // Two fingers spread from 20 to 40 px apart: the zoom grows by 20/250.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // POINTER_DOWN | 0x100 puts the action on pointer index 1, the second finger.
        pager.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 0x100, 40, 60));
        pager.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 30, 70));
        // Starting from zoom 1, the gap widens from 20 to 40, so 1 + 20/250 = 1.08.
        assertEquals("1.08", run("panel3.gallery.zoom"));
    }

    private static MotionEvent fingers(long t, int action, float x0, float x1) {
        // Builds a two-pointer event with ids 0 and 1 at x0 and x1, both at y = 40; the ids stay
        // the same across the events of one gesture.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = 40;
        }
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryThumbnailTapMakesItsPictureTheIndex() throws Exception {
        // Loads a separate page with a thumbnail strip; the server is stopped as soon as the strip
        // exists.
        AppServer pages = new AppServer(new File("src/test/resources/moml"));
        StandInApp.loadPage(view, pages.start() + "gallery.xml");
        MOMLUIList list = control("list");
        assertTrue(StandInApp.waitFor(() -> find(list, HorizontalScrollView.class) != null));
        pages.stop();
        // The scroll view's first child holds the thumbnails; clicking the inner view of the third
        // one picks the last picture.
        ViewGroup strip = (ViewGroup) find(list, HorizontalScrollView.class).getChildAt(0);
        ((ViewGroup) strip.getChildAt(2)).getChildAt(0).performClick();
        // A touch on the picture now is a touch on the last one.
        View pager = find(list, MOMLUIBaseGallery.class);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 40, 0));
        // The touch script records which picture it landed on.
        assertEquals("last", run("userVariable.touched"));
        // A row no template fits is empty, and no object.
        assertEquals("", run("unfit.items[0].name.text"));
    }

    private static int pixel(View view, int x, int y) {
        // Renders the whole view into an ARGB bitmap and reads one pixel, so colours compare as
        // 0xAARRGGBB ints; this needs native graphics mode to draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void scrollingWindowScrollsToAPositionAndReportsIt() throws Exception {
        // Scrolling from script fires the window's scroll script, which writes the position to
        // picks.
        run("panel3.scroller.scrollTo(0, 40)");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("40", run("panel3.scroller.scrollY"));
        assertEquals("scroll 0 40", run("picks.text"));
        // Its children are inside it, by their ids.
        assertEquals("Line 4", run("panel3.scroller.line4.text"));
    }

    @Test
    public void sliderTakesMaxAndProgress() {
        assertEquals("10", run("panel3.slider.max"));
        assertEquals("4", run("panel3.slider.progress"));
        SeekBar bar = find(control("slider"), SeekBar.class);
        assertNotNull(bar);
        assertEquals(4, bar.getProgress());
        // Setting the script property moves the native SeekBar.
        run("panel3.slider.progress = 8");
        assertEquals(8, bar.getProgress());
        // Past the range is refused; a smaller range takes the progress in.
        run("panel3.slider.progress = 20");
        assertEquals("8", run("panel3.slider.progress"));
        // A max of 5, below the progress of 8, pulls the progress down to 5.
        run("panel3.slider.max = 5");
        assertEquals("5 5", run("panel3.slider.max + ' ' + panel3.slider.progress"));
        // The iOS style draws its fill in the progress colour up to the progress.
        assertEquals("7", run("panel3.slider2.progress"));
        View drawn = ((MOMLUIFrameLayout) control("slider2")).getChildAt(0);
        // One sample at 6/10 of the width falls in the fill and one at 9/10 lies beyond it,
        // bracketing the progress point.
        assertEquals(0xFF33AA33, pixel(drawn, drawn.getWidth() * 6 / 10, drawn.getHeight() / 2));
        assertEquals(0xFFCCCCCC, pixel(drawn, drawn.getWidth() * 9 / 10, drawn.getHeight() / 2));
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search of the view tree, the root included, for the first view of that type;
        // null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void emptyDataSourceShowsNoRowsAndWindowsScrollSidewaysAndBothWays() throws Exception {
        AppServer pages = new AppServer(new File("src/test/resources/moml"));
        // root must be refreshed after a new page loads, or run() would target the old page's
        // objects.
        StandInApp.loadPage(view, pages.start() + "lists.xml");
        root = view.getRoot();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pages.stop();
        // An empty data source leaves every adapter empty instead of failing.
        assertEquals(0, ((MOMLUIList) control("list")).adapter.getCount());
        assertEquals(0, ((MOMLUIList2) control("list2")).adapter.getItemCount());
        assertEquals("0 0", run("list.dataSourceCount() + ' ' + gallery.getCount()"));
        assertEquals(0, ((MOMLUISpinner) control("spinner")).getCtrlView().getAdapter().getCount());
        // wide scrolls only sideways, so the 30 asked for vertically stays 0; both keeps both
        // coordinates.
        run("wide.scrollTo(120, 30)");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("wide 120 0", run("out.text"));
        run("both.scrollTo(150, 100)");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("both 150 100", run("out.text"));
    }
}
