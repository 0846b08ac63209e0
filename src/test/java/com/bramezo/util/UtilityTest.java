/*
 * Tests Utility's image, view and text helpers and BaseActivity.scaleViews on Robolectric's native
 * graphics, so bitmaps are really encoded and decoded. image() writes test pictures, bounds()
 * reads a file's size and type without decoding pixels, and Got records a Glide result as text.
 * Image loads are asynchronous and awaited with TestDevice.until, and the resized image URL is
 * checked through LocalServer.hits.
 */
package com.bramezo.util;

import static android.graphics.Bitmap.CompressFormat.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;

import com.bramezo.sdk.net.LocalServer;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {
    private final Context c = RuntimeEnvironment.getApplication();

    static class Got extends SimpleTarget<GlideDrawable> {
        Bitmap b;

        public void onResourceReady(GlideDrawable r, GlideAnimation<? super GlideDrawable> a) {
            // The cast expects Glide to deliver a bitmap drawable, as it does for these PNG files.
            b = ((GlideBitmapDrawable) r).getBitmap();
        }

        /** Size, alpha at (1, 1) and colour at the middle. */
        public String toString() {
            int w = b.getWidth(), h = b.getHeight();
            // A red 40x20 image with square corners prints "40x20 255 ffff0000"; alpha 0 at (1, 1)
            // shows a cut corner.
            return w + "x" + h + " " + Color.alpha(b.getPixel(1, 1)) + " " + Integer.toHexString(b.getPixel(w / 2, h / 2));
        }
    }

    /** A file of w x h red pixels, or random ones. */
    private String image(int w, int h, boolean noise, Bitmap.CompressFormat f) throws IOException {
        int[] px = new int[w * h];
        Random r = new Random(1);
        // The seed makes the noise the same each run, and ORing 0xFF000000 keeps every pixel
        // opaque; noise resists JPEG compression, so 1200x1000 passes 1 MB.
        for (int i = 0; i < px.length; i++) px[i] = noise ? r.nextInt() | 0xFF000000 : Color.RED;
        String path = MDMUtils.getFolderDir("in") + "/" + UUID.randomUUID();
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(f, 100, out);
        }
        return path;
    }

    private static String bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth + "x" + o.outHeight + " " + o.outMimeType;
    }

    /** loadImage: placeholder, then the image; override size, rounded corners, circle crop; Qiniu sizing. */
    @Test
    public void loadsImages() throws Exception {
        String png = image(40, 20, false, PNG);
        ImageView iv = new ImageView(c);
        // bg_item is shown until the image arrives.
        Utility.loadImage(c, iv, R.drawable.bg_item, png, 20, 10, 0, null);
        Drawable placeholder = iv.getDrawable();
        Got small = new Got(), round = new Got(), circle = new Got();
        Utility.loadImage(c, small, 0, png, 20, 10, 0);
        // Width 40, height 0 and radius 8 keep 40x20 but make the corner transparent.
        Utility.loadImage(c, round, 0, png, 40, 0, 8);
        // Circle crop makes a 20x20 square with a transparent corner, and the middle stays red.
        Utility.loadImage(c, circle, png, 0, -1);
        TestDevice.until(() -> iv.getDrawable() != placeholder && circle.b != null && round.b != null && small.b != null, 5000);
        assertEquals("true 20x10 255 ffff0000 40x20 0 ffff0000 20x20 0 ffff0000",
                (placeholder != null) + " " + small + " " + round + " " + circle);
        Utility.loadImage(c, new Got(), LocalServer.url("/q.png"), 30);
        // Size 30 must be asked for as "?imageView2/4/w/30/h/30".
        TestDevice.until(() -> LocalServer.hits.contains("/q.png?imageView2/4/w/30/h/30"), 5000);
    }

    /** Over 1 MB down-sampled and turned by EXIF; WebP re-encoded; small PNG kept; temp and draft files. */
    @Test
    public void preparesImagesForUpload() throws Exception {
        String big = image(1200, 1000, true, JPEG), webp = image(10, 10, false, WEBP), png = image(10, 10, false, PNG);
        ExifInterface exif = new ExifInterface(big);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        assertTrue(new File(big).length() > 1024 * 1024);
        // 1200x1000 turned 90 degrees is 1000x1200, and halved it is 500x600 JPEG. The WebP
        // becomes a 10x10 JPEG, and the small PNG's path comes back unchanged.
        assertEquals("500x600 image/jpeg 10x10 image/jpeg " + png, bounds(Utility.dealUpdateImage(big)) + " "
                + bounds(Utility.dealUpdateImage(webp)) + " " + Utility.dealUpdateImage(png));
        File tmp = new File(Utility.getOneImageTmpFile()), draft = new File(Utility.getCaoGaoFile(3, "a.txt"));
        // Expects a .png name and exactly two entries in the temp folder at this point.
        assertTrue(tmp.getName().endsWith(".png") && tmp.getParentFile().list().length == 2);
        assertTrue(draft.createNewFile() && draft.getName().endsWith("_a.txt"));
        Utility.deleteImageTmpFile();
        Utility.deleteCaoGaoFile(3);
        assertFalse(tmp.getParentFile().exists() || draft.getParentFile().exists());
    }

    /** List and grid heights, text cut, time text, double click, status bar height. */
    @Test
    public void viewHelpers() {
        // Seven rows, each at least 50 px.
        ArrayAdapter<String> rows = new ArrayAdapter<String>(c, 0, new String[7]) {
            public View getView(int i, View v, ViewGroup p) {
                View row = new View(c);
                row.setMinimumHeight(50);
                return row;
            }
        };
        ListView list = new ListView(c);
        GridView grid = new GridView(c);
        for (AbsListView v : new AbsListView[]{list, grid}) {
            v.setLayoutParams(new ViewGroup.LayoutParams(100, 10));
            v.setAdapter(rows);
        }
        list.setDividerHeight(2);
        list.setPadding(0, 3, 0, 3);
        // 7 × 50 + 6 dividers × 2 + padding 3 + 3 = 368.
        Utility.setListViewHeightBasedOnChildren(list);
        // The grid's 162 equals three rows (7 items, 3 per row) of 50 plus 4. getText cuts to 5
        // characters plus "...", and 0 keeps the whole text. Time 9 ms is formatted in local time.
        assertEquals("368 162 Hello... HelloWorld " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(9)),
                list.getLayoutParams().height + " " + Utility.setGridViewHeightBasedOnChildren(grid, 3, 4) + " "
                        + Utility.getText("HelloWorld", 5) + " " + Utility.getText("HelloWorld", 0) + " "
                        + Utility.getTimeText(null, 9L));
        View v = new View(c);
        // A second click at once counts as double.
        assertTrue(!Utility.isDoubleClick(v) && Utility.isDoubleClick(v) && Utility.getStatusHeight(c) > 0);
        TestDevice.pass(600);
        // After 600 ms it does not, nor does the first click on another view.
        assertFalse(Utility.isDoubleClick(v) || Utility.isDoubleClick(new View(c)));
    }

    public static class Screen extends BaseActivity {
    }

    /** BaseActivity.scaleViews fits the 960x540 dp design to a 480x270 screen, once (ViewReset). */
    @Test
    @Config(qualifiers = "w480dp-h270dp-land-mdpi")
    public void scalesViewsToTheScreen() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        TextView t = new TextView(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        s.setContentView(t, new ViewGroup.LayoutParams(100, 40));
        s.scaleViews();
        s.scaleViews();
        // Scaled twice but halved once: 100x40 becomes 50x20 and text 40 px becomes 20.
        assertEquals("50 20 20.0", t.getLayoutParams().width + " " + t.getLayoutParams().height + " " + t.getTextSize());
    }
}
