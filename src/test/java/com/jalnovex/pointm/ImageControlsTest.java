/*
 * Checks the image controls on tab 2 of the page MainActivity loads, by waiting until a control's
 * image view shows a bitmap background and sampling its pixels. control() finds a control by id
 * and casts its frame layout to ControlHost, image() reads that host's image view background, and
 * bitmap() polls until it is a BitmapDrawable, failing with the id otherwise. Some tests load
 * other pages, one served by a local AppServer from src/test/resources/moml, and the source-view
 * test finds its listing by walking the window's view tree for EditTexts.
 */
package com.jalnovex.pointm;

import static com.jalnovex.pointm.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.stub.AppServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The image controls on the stand-in page's panel 2, and the source view of an embedded page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageControlsTest {
    private MainActivity activity;
    private MOMLView view;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        activity = StandInApp.start().get();
        view = activity.getMomlView();
        root = view.getRoot();
        StandInApp.run(root, "function.root.goTab(2)");
    }

    private ControlHost control(String id) {
        return (ControlHost) view.findUIObject(id).getFrameLayout();
    }

    private Drawable image(String id) {
        return control(id).getImgView().getBackground();
    }

    /** The bitmap once the control shows one. */
    private Bitmap bitmap(String id) throws Exception {
        // The id is the failure message, so a timeout names the control that never got a bitmap.
        assertTrue(id, StandInApp.waitFor(() -> image(id) instanceof BitmapDrawable));
        return ((BitmapDrawable) image(id)).getBitmap();
    }

    private static int pixel(Drawable drawable, int x, int y) {
        // Casts without checking, so the drawable must already be a bitmap.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
    }

    @Test
    public void imageShowsPicturesFromTheServerAndTheApp() throws Exception {
        // The served 64x48 picture, blue then orange, cut to its middle 32x48 and rounded.
        Bitmap photo = bitmap("photo");
        assertEquals(32, photo.getWidth());
        assertEquals(48, photo.getHeight());
        // The middle 32 of 64 columns are 16 to 47; blue covers 0 to 31, so cut columns below 16
        // are blue and the rest orange. The transparent (0,0) comes from the rounding.
        assertEquals(0xFF3366CC, photo.getPixel(4, 24));
        assertEquals(0xFFFF9900, photo.getPixel(28, 24));
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        // The embedded camera icon, a grey disc.
        Bitmap icon = bitmap("icon");
        assertEquals(32, icon.getWidth());
        assertEquals(0xFF555555, icon.getPixel(16, 16));
    }

    @Test
    public void pageWithShownPicturesGoesAndTheSamePictureShowsAgain() throws Exception {
        // Waits until the picture is shown before the page is replaced.
        bitmap("photo");
        StandInApp.loadPage(view, StandInApp.baseUrl() + "appMgr/point_m/main.xml");
        // Goes back to tab 2 on the freshly loaded page, where the photo is looked for again.
        StandInApp.run(view.getRoot(), "function.root.goTab(2)");
        Bitmap photo = bitmap("photo");
        assertEquals(0xFF3366CC, photo.getPixel(4, 24));
        assertEquals(0xFFFF9900, photo.getPixel(28, 24));
    }

    @Test
    public void missingImageLeavesTheControlEmpty() throws Exception {
        // Waits for the failed read to be logged, then for the photo, so the tab has finished
        // loading before the empty control is checked.
        assertTrue(StandInApp.waitFor(() -> logged("images/none.png")));
        bitmap("photo");
        assertEquals(0xFFDDDDDD, ((ColorDrawable) image("missing")).getColor());
        // goTab still answers afterwards, so the missing image left the page's script working.
        assertEquals("tab 0", StandInApp.run(root, "function.root.goTab(0)"));
    }

    @Test
    public void shapeImageShapesColoursAndFiltersPictures() throws Exception {
        // A colour drawn as a disc: the corners stay clear.
        Bitmap disc = bitmap("disc");
        assertEquals(0, Color.alpha(disc.getPixel(0, 0)));
        int middle = disc.getPixel(30, 30);
        assertTrue(Color.alpha(middle) == 255 && Color.red(middle) > 2 * Color.green(middle));
        assertEquals(0, Color.alpha(bitmap("tag").getPixel(0, 0)));
        // The picture turned grey, then sepia when the script filters it again.
        int grey = bitmap("tinted").getPixel(8, 24);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(0, Color.alpha(bitmap("tinted").getPixel(0, 0)));
        StandInApp.run(root, "panel2.tinted.imageFilter('SEPIA')");
        int sepia = pixel(image("tinted"), 8, 24);
        assertTrue(Color.red(sepia) > Color.blue(sepia));
        // A colour is not filtered.
        Drawable before = image("disc");
        StandInApp.run(root, "panel2.disc.imageFilter('SEPIA')");
        assertSame(before, image("disc"));
    }

    @Test
    public void shapeButtonIsDarkerWhenPressed() throws Exception {
        assertTrue(StandInApp.waitFor(() -> image("press") instanceof StateListDrawable));
        StateListDrawable states = (StateListDrawable) image("press");
        // getCurrent returns the drawable for the current state, so setState switches which bitmap
        // is sampled at (20,25).
        int normal = pixel(states.getCurrent(), 20, 25);
        states.setState(new int[] {android.R.attr.state_pressed});
        int pressed = pixel(states.getCurrent(), 20, 25);
        assertEquals(0xFF3366CC, normal);
        assertNotEquals(normal, pressed);
        assertTrue(Color.blue(pressed) < Color.blue(normal));
    }

    @Test
    public void shapedControlsWithAnEmptyDefaultImageShow() throws Exception {
        AppServer pages = new AppServer(new File("src/test/resources/moml"));
        StandInApp.loadPage(view, pages.start() + "gallery.xml");
        // The server is stopped right after the load, so the script runs on what loading the page
        // fetched.
        pages.stop();
        StandInApp.run(view.getRoot(), "shape.imageFilter('SEPIA')");
        assertEquals("Tag", StandInApp.run(view.getRoot(), "tag.text"));
    }

    @Test
    public void base64ImageDecodesItsStream() {
        // Before any script, the control shows its 8 pixel wide picture.
        assertEquals(0xFF22AA44, shownBitmap().getPixel(0, 0));
        assertEquals(8, shownBitmap().getWidth());
        StandInApp.run(root, "panel2.pasted.base64Stream = 'iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mNYpbQKjhiI4wAAYBIXYQmacyYAAAAASUVORK5CYII='");
        // After the assignment the control shows the newly decoded 4 pixel wide picture.
        assertEquals(4, shownBitmap().getWidth());
        assertEquals(0xFFAA22AA, shownBitmap().getPixel(3, 3));
        // The control's own properties come from ControlHost's API.
        assertEquals("40", StandInApp.run(root, "panel2.pasted.width"));
    }

    private Bitmap shownBitmap() {
        // Scans the direct children for the first ImageView and returns its drawable's bitmap,
        // failing if there is none.
        ViewGroup pasted = control("pasted");
        for (int i = 0; i < pasted.getChildCount(); i++) {
            if (pasted.getChildAt(i) instanceof ImageView) {
                return ((BitmapDrawable) ((ImageView) pasted.getChildAt(i)).getDrawable()).getBitmap();
            }
        }
        throw new AssertionError("no image view");
    }

    @Test
    public void sourceViewListsTheEmbeddedPage() throws Exception {
        // Read from the app's assets.
        StandInApp.loadPage(view, "embed:/point_m/source.xml");
        control("source").getCtrlView().performClick();
        assertTrue(lastListing().contains("<SRCVIEWBUTTON id=\"source\""));
        // Copied to the application's data path first, with a backup, then read from there.
        File copies = new File("target/srccopy");
        // Cleared first so the copy and the .bak checked below must come from this run.
        deleteAll(copies);
        String base = new AppServer(new File("src/test/resources/moml")).start();
        // Remembered so waitFor can tell when loadApplication has replaced the root container.
        Object shown = view.getRootContainer();
        view.loadApplication(base + "source_app.xml");
        assertTrue(StandInApp.waitFor(() -> view.getRootContainer() != shown));
        control("source").getCtrlView().performClick();
        File copy = new File(copies, "point_m/source.xml");
        assertTrue(copy.isFile() && new File(copies, "point_m/source.xml.bak").isFile());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("<SRCVIEWBUTTON id=\"source\""));
        assertTrue(lastListing().contains("<SRCVIEWBUTTON id=\"source\""));
    }

    /** The text of the newest source listing on screen. */
    private String lastListing() {
        ArrayList<EditText> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        assertTrue(!found.isEmpty());
        // The newest listing is taken to be the last EditText found in the depth-first walk.
        return found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, ArrayList<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static void deleteAll(File file) {
        // Children go first, since File.delete cannot remove a non-empty directory; listFiles
        // gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
