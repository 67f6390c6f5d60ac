/*
 * Builds framework views directly in Java, places them in a running MainActivity with show(), and
 * checks them by drawing into a bitmap (pixel) or dispatching touches (tap): a toggle switch, a
 * pie chart, a calendar grid, a label created from a WindowElement, an edit-mode MOMLView, the
 * image filters, the bitmap slot cache and the GL control's function calls. start gives each test
 * a fresh activity and the root container's MOMLContext, which the calendar adapter, the created
 * label, the image slot and the GL control all take. Page script is used only where a test reads a
 * result back with StandInApp.run.
 */
package com.jalnovex.pointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.BitmapFilter;
import org.fenmevex.moml.core.framework.BitmapSlot;
import org.fenmevex.moml.core.framework.CalendarAdapter;
import org.fenmevex.moml.core.framework.CalendarEventDispatcher;
import org.fenmevex.moml.core.framework.CalendarEventListener;
import org.fenmevex.moml.core.framework.CalendarSelection;
import org.fenmevex.moml.core.framework.ContrastStretcher;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.DataPoint;
import org.fenmevex.moml.core.framework.DataSeries;
import org.fenmevex.moml.core.framework.ImageCallback;
import org.fenmevex.moml.core.framework.ImageSource;
import org.fenmevex.moml.core.framework.ImageTarget;
import org.fenmevex.moml.core.framework.ImageWorker;
import org.fenmevex.moml.core.framework.PieChartView;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The switch, pie chart, calendar and GL control: public classes without a tag, shown in the activity;
 * a label's font, a view in the layout editor, the image filters and the image cache's slots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingControlsTest {
    private MainActivity activity;
    private MOMLView view;
    /**
     * The root container's context, passed to every control built outside a page.
     */
    private MOMLContext context;

    @Before
    public void start() throws Exception {
        activity = StandInApp.start().get();
        view = activity.getMomlView();
        context = view.getRootContainer().getMomlContext();
    }

    /** Adds v to the activity at width by height, then runs the main looper for a second. */
    private void show(View v, int width, int height) {
        activity.addContentView(v, new ViewGroup.LayoutParams(width, height));
        // A second of looper time lets layout and anything posted finish before the view is drawn
        // or touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View v, float x, float y) {
        // A down at time 0 and an up at 50 ms on the same point make a tap; StandInApp.idle then
        // runs whatever the click posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        StandInApp.idle();
    }

    private static int pixel(View v, int x, int y) {
        // Needs a laid-out view: createBitmap rejects a width or height of 0, which an unshown
        // view still has.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void switchTogglesOnATapAndReportsIt() {
        // 100 px of art in a 60 px switch: green "on", a white knob, grey "off".
        Bitmap art = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.GRAY);
        Canvas canvas = new Canvas(art);
        canvas.clipRect(0, 0, 60, 40);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.GREEN);
        List<Boolean> heard = new ArrayList<>();
        // A one-element array lets the lambda, built before the switch exists, read toggle[0] when
        // it fires.
        MOMLBaseSwitch[] toggle = new MOMLBaseSwitch[1];
        // The callback records isChecked at each change, so heard lists the states in the order
        // the taps produced them.
        toggle[0] = new MOMLBaseSwitch(activity, art, () -> heard.add(toggle[0].isChecked()));
        show(toggle[0], 60, 40);
        // Starts off: x=20 shows the grey part of the art.
        assertEquals(Color.GRAY, pixel(toggle[0], 20, 20));
        // Taps go to the switch's first child, at the middle of the 60x40 switch.
        tap(toggle[0].getChildAt(0), 30, 20);
        assertEquals(Arrays.asList(true), heard);
        assertEquals(Color.GREEN, pixel(toggle[0], 20, 20));
        tap(toggle[0].getChildAt(0), 30, 20);
        assertEquals(Arrays.asList(true, false), heard);
        assertEquals(Color.GRAY, pixel(toggle[0], 20, 20));
    }

    @Test
    public void pieChartSelectsTheSliceTapped() {
        // 25 and 75: the first slice spans 12 to 3 o'clock.
        PieChartView chart = new PieChartView(activity);
        DataSeries values = new DataSeries();
        values.points.add(new DataPoint(25));
        values.points.add(new DataPoint(75));
        chart.series.add(values);
        // Called once the series holds both points and before the chart is shown.
        chart.refresh();
        show(chart, 300, 300);
        // Just past the pie's edge up and to the right, where the first slice moves out to when selected.
        assertEquals(Color.WHITE, pixel(chart, 263, 29));
        // From the centre (150,150) of the 300x300 chart, (200,80) lies 50 right and 70 up,
        // between 12 and 3 o'clock, so it falls in the 25 slice.
        tap(chart, 200, 80);
        assertNotEquals(Color.WHITE, pixel(chart, 263, 29));
        // Below the pie nothing is selected.
        tap(chart, 150, 290);
        assertEquals(Color.WHITE, pixel(chart, 263, 29));
    }

    @Test
    public void calendarShowsAMonthAndReportsThePickedDate() {
        Calendar march = new GregorianCalendar(2024, Calendar.MARCH, 10);
        CalendarSelection selection = new CalendarSelection();
        selection.calendar = march;
        selection.year = 2024;
        // month is 1-based here (3 for March), while GregorianCalendar takes the 0-based
        // Calendar.MARCH.
        selection.month = 3;
        selection.day = 10;
        ArrayList<MOMLCalendarItem> items = new ArrayList<>();
        CalendarAdapter adapter = new CalendarAdapter(context);
        adapter.setData(selection, new ArrayList<>(Arrays.asList(20)), items);
        // Filled after setData because getCount is read from the adapter then, one
        // MOMLCalendarItem per cell index.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(new MOMLCalendarItem(activity, march, i));
        }
        List<String> picked = new ArrayList<>();
        CalendarEventDispatcher dispatcher = new CalendarEventDispatcher();
        dispatcher.setListener(new CalendarEventListener() {
            public void onChangedDateForCalendar(CalendarSelection s) {
                picked.add(s.year + "-" + s.month + "-" + s.day);
            }

            public void onClickedPreDateForCalendar(CalendarSelection s) {
                picked.add("before " + s.year + "-" + s.month);
            }

            public void onClickedNextDateForCalendar(CalendarSelection s) {
                picked.add("after " + s.year + "-" + s.month);
            }
        });
        adapter.setListener(dispatcher);
        GridView grid = new GridView(activity);
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        // The adapter is both the data source and the click listener, and forwards picks to the
        // dispatcher set above.
        grid.setOnItemClickListener(adapter);
        show(grid, 350, 600);
        // March 2024 begins on a Friday, weeks on Sundays: 29 February leads, 6 April ends the six weeks.
        assertEquals(42, grid.getChildCount());
        // With Sunday as column 0, Friday 1 March is cell 5 and 29 February cell 4; 31 March is
        // cell 5+30=35, and cells 36 to 41 are 1 to 6 April.
        assertEquals("29", ((TextView) grid.getChildAt(4)).getText().toString());
        assertEquals("1", ((TextView) grid.getChildAt(5)).getText().toString());
        assertEquals("31", ((TextView) grid.getChildAt(35)).getText().toString());
        assertEquals("6", ((TextView) grid.getChildAt(41)).getText().toString());
        // Cell 19 is day 19-5+1 = 15 March, reported as "2024-3-15".
        grid.performItemClick(grid.getChildAt(19), 19, 19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The picked day on blue.
        assertEquals(0xFF3366CC, ((ColorDrawable) grid.getChildAt(19).getBackground()).getColor());
        // Cell 40 is 5 April, past the shown month, so the listener hears "after 2024-4".
        grid.performItemClick(grid.getChildAt(40), 40, 40);
        // In April, which has 30 days.
        assertEquals(30, selection.day);
        // Cell 0 is 25 February, before the shown month, reported as a previous-month click.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("2024-3-15", "after 2024-4", "before 2024-3"), picked);
    }

    @Test
    public void labelKeepsItsFirstFontAndAViewInTheLayoutEditorComesAndGoes() {
        WindowElement element = new WindowElement();
        element.setName("LABEL");
        element.addAttr("font", "sans-serif|serif");
        ControlHost label = element.createView(context, view.getRootContainer());
        // Only the first family of the |-separated list is applied, in normal style.
        assertSame(Typeface.create("sans-serif", Typeface.NORMAL), ((TextView) label.getCtrlView()).getTypeface());
        // Reports edit mode; the test only checks that such a view can be attached, laid out and
        // removed without throwing.
        MOMLView editing = new MOMLView(activity) {
            @Override
            public boolean isInEditMode() {
                return true;
            }
        };
        show(editing, 10, 10);
        ((ViewGroup) editing.getParent()).removeView(editing);
    }

    @Test
    public void imageFiltersToneInPlaceAndStretchLargePictures() {
        // Blue above orange; an unknown filter leaves the picture as it is.
        Bitmap picture = halves(4, 4, 0xFF3366CC, 0xFFFF9900);
        String[] corners = {"false", "false", "false", "false"};
        // In a 4x4 picture the first 8 pixels (rows 0 and 1) are blue and the last 8 (rows 2 and
        // 3) orange, so (2,2) samples orange.
        assertEquals(0xFFFF9900, new BitmapFilter(activity).filterBitmap(picture, "0", corners, "NOSUCH").getPixel(2, 2));
        // Strong orange keeps its colour in MONOPLUS's sepia.
        assertEquals(0xFFFF9900, new BitmapFilter(activity).filterBitmap(picture, "0", corners, "MONOPLUS").getPixel(2, 2));
        // Over 1,020,000 pixels the darkest level still becomes black.
        ContrastStretcher stretcher = new ContrastStretcher(halves(1100, 1000, 0xFF404040, 0xFFC0C0C0));
        stretcher.stretchContrast();
        assertEquals(Color.BLACK, stretcher.toBitmap().getPixel(0, 0));
    }

    /** top above bottom. */
    private static Bitmap halves(int width, int height, int top, int bottom) {
        // Fills the first half of the row-major array with top and the rest with bottom; for an
        // even height the split falls between two rows.
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0, pixels.length / 2, top);
        Arrays.fill(pixels, pixels.length / 2, pixels.length, bottom);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void imageSlotShowsWhatItSavedLastAndReadsItsSourceOnceReleased() throws Exception {
        String photo = StandInApp.baseUrl() + "appMgr/point_m/images/photo.png";
        BitmapSlot slot = new BitmapSlot(context, new ImageSource(photo, false));
        ImageTarget target = new ImageTarget(view.getRootContainer());
        // A request is named by target.getKey() and the tag "a"; the updates and the removal below
        // name it by the same pair.
        slot.addRequest(target, "a", ImageCallback.SHOW, 16, 12);
        assertTrue(slot.refreshBitmap());
        slot.updateRequest(target.getKey(), "a", ImageCallback.HIDE);
        // Shown larger, read again from the server, then hidden and shown.
        slot.addRequest(target, "a", ImageCallback.SHOW, 32, 24);
        slot.updateRequest(target.getKey(), "a", ImageCallback.HIDE);
        slot.updateRequest(target.getKey(), "a", ImageCallback.SHOW);
        // Hiding and showing again keeps the 32x24 bitmap read last instead of going back to the
        // 16x12 one.
        assertEquals(32, slot.getBitmap().getWidth());
        slot.removeRequest(target.getKey(), "a");
        // Released only after its one request is removed.
        assertTrue(slot.release());
        slot.addRequest(target, "a", ImageCallback.SHOW, 16, 12);
        // A new request after release makes the slot read its source again.
        assertTrue(slot.refreshBitmap());
        // A 4x4 icon read again from the cache.
        String dot = StandInApp.baseUrl() + "appMgr/point_m/images/dot.png";
        // The first load fills the cache that the second call is answered from.
        ImageWorker.loadBitmap(context, dot, 0, 0, null);
        assertEquals(4, ImageWorker.loadBitmap(context, dot, 0, 0, null).getWidth());
    }

    @Test
    public void glControlLoadsItsLibraryAndPassesAScriptCallThrough() {
        WindowElement element = new WindowElement();
        element.addAttr("id", "gl");
        MOMLUIGLControl gl = new MOMLUIGLControl(context, view.getRootContainer(), element);
        // One Return is reused across calls, so a call that is not handled leaves the previous
        // value in it.
        FunctionHandler.Return ret = new FunctionHandler.Return();
        // Through the native side to the page's function, and back to the control's attributes.
        assertTrue(gl.callObjectFunction("run", ret, new Object[] {"function.show('gl', 'ran', 1)"}));
        // The page function's effect on result.text is only visible after idle.
        StandInApp.idle();
        assertEquals("gl ran 1", StandInApp.run(view.getRoot(), "result.text"));
        // setAttr then getAttr round-trips through the native side, leaving the value in
        // ret.value.
        assertTrue(gl.callObjectFunction("setAttr", ret, new Object[] {"mode", "spin"}));
        assertTrue(gl.callObjectFunction("getAttr", ret, new Object[] {"mode"}));
        assertEquals("spin", ret.value);
        // A call the native side does not know is not handled and gives nothing back.
        assertFalse(gl.callObjectFunction("fly", ret, new Object[0]));
        assertEquals("spin", ret.value);
    }
}
