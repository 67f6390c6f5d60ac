// Stand-in for the device's wallpaper service, for Robolectric tests run with
// @Config(shadows = WallpaperStandIn.class). Robolectric 4.18.1's own shadow of WallpaperManager names
// android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so WallpaperManager cannot load with it.
// This one keeps the image that is set as the wallpaper.
package org.fenmevex.moml.stub;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.InputStream;

@Implements(WallpaperManager.class)
public class WallpaperStandIn {
    private static Bitmap wallpaper;

    /** What WallpaperManager.setStream(InputStream) comes to; data that is no image is refused. */
    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        Bitmap image = BitmapFactory.decodeStream(data);
        if (image == null) {
            throw new IOException("not an image");
        }
        wallpaper = image;
        return 1;
    }

    /** The wallpaper set last; null before one is. */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
