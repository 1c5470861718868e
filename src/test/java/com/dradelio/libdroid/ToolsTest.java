/*
 * Exercises the libdroid tools in one Robolectric test, calling each as an app would and checking
 * what comes back: bitmap scaling, rounding and PNG round trips, JSON and URL-form encoding, a
 * stopwatch, phone and screen queries, freeing an image view, and ending SQLite transactions. The
 * sections share only the application context taken at the start. They run in order inside one
 * method, so a failed check skips every later section.
 */
package com.dradelio.libdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dradelio.libdroid.tools.BitmapUtils;
import com.dradelio.libdroid.tools.DbUtils;
import com.dradelio.libdroid.tools.ImageHelper;
import com.dradelio.libdroid.tools.JsonDataEncoder;
import com.dradelio.libdroid.tools.MemTools;
import com.dradelio.libdroid.tools.PhoneMgr;
import com.dradelio.libdroid.tools.Stopwatch;
import com.dradelio.libdroid.tools.UrlDataDecoder;
import com.dradelio.libdroid.tools.UrlDataEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The tools as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void toolsWork() throws Exception {
        // The application context is used for the telephony service, the display metrics and the
        // image view below.
        Context app = RuntimeEnvironment.getApplication();

        // Images: scaled to fit, rounded and shadowed; the source is recycled unless asked not to.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Fitting 200×100 into a 100×100 box scales by min(100/200, 100/100) = 0.5, giving 100×50;
        // NO_RECYCLING keeps photo usable for the next call.
        Bitmap kept = ImageHelper.scaleImage(photo, 100, 100, ImageHelper.NO_RECYCLING);
        assertEquals(100, kept.getWidth());
        assertEquals(50, kept.getHeight());
        assertFalse(photo.isRecycled());
        // A 300×50 box scales by min(300/200, 50/100) = 0.5, so the height limits it and the
        // result is again 100×50; with no flag the source is recycled.
        Bitmap tall = ImageHelper.scaleImage(photo, 300, 50);
        assertEquals(100, tall.getWidth());
        assertEquals(50, tall.getHeight());
        assertTrue(photo.isRecycled());
        // Rounding keeps the 100×50 size and, with no flags, recycles kept.
        Bitmap rounded = ImageHelper.getRoundedImage(kept, 8);
        assertEquals(100, rounded.getWidth());
        assertEquals(50, rounded.getHeight());
        assertTrue(kept.isRecycled());
        // Flags combine with a bitwise OR; the shadow effect may enlarge the bitmap, so only a
        // lower bound on its size is checked.
        Bitmap shadowed = ImageHelper.getRoundedImage(tall, 8, ImageHelper.EFFECT_SHADOW | ImageHelper.NO_RECYCLING);
        assertTrue(shadowed.getWidth() >= 100 && shadowed.getHeight() >= 50);
        assertFalse(tall.isRecycled());

        // PNG: a bitmap comes back with its size and pixels.
        Bitmap dot = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // One red pixel among transparent ones shows that pixel data, not only the size, survives
        // the PNG round trip.
        dot.setPixel(1, 1, Color.RED);
        Bitmap decoded = BitmapUtils.decode(BitmapUtils.toPng(dot));
        assertEquals(3, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(1, 1));
        // Null in gives null out for both calls, not an exception.
        assertNull(BitmapUtils.toPng(null));
        assertNull(BitmapUtils.decode(null));

        // Encoders: JSON writes the literals as given; URL data decodes what the encoder wrote.
        Map<String, String> json = new LinkedHashMap<>();
        // Values are written raw as JSON literals, so a quoted value becomes a string and a bare
        // 80 a number; the LinkedHashMap fixes key order, which the expected string depends on.
        json.put("name", "\"Glyph\"");
        json.put("battery", "80");
        assertEquals("{\"name\":\"Glyph\",\"battery\":80}", JsonDataEncoder.encodeData(json));
        assertEquals("", JsonDataEncoder.encodeData(null));
        // A HashMap is enough here because map equality ignores order; the values hold a space, an
        // ampersand and a percent sign, and all must survive the round trip.
        Map<String, String> form = new HashMap<>();
        form.put("name", "Mocked Glyph & co");
        form.put("battery", "80%");
        assertEquals(form, UrlDataDecoder.decodeData(UrlDataEncoder.encodeData(form)));
        // Of the three parts, only one becomes an entry.
        assertEquals(1, UrlDataDecoder.decodeData("flag&a=1=2&b=%41").size());
        // An empty value is kept as an empty string, not dropped.
        assertEquals("", UrlDataDecoder.decodeData("a=1&note=&b=2").get("note"));

        // Stopwatch: counts while running, holds while paused, resumes after a pause, restarts after a stop.
        Stopwatch watch = new Stopwatch();
        // Each 30 ms sleep gives only a lower bound, since a sleep can run longer.
        watch.start();
        Thread.sleep(30);
        watch.pause();
        long paused = watch.elapsed();
        assertTrue(paused >= 30);
        Thread.sleep(30);
        // While paused the reading does not change.
        assertEquals(paused, watch.elapsed());
        watch.start();
        Thread.sleep(30);
        watch.stop();
        // Starting after a pause resumes from the paused total, and stopping holds the sum.
        assertTrue(watch.elapsed() >= paused + 30);
        // The timestamp is taken before start, so if starting after a stop resets the count,
        // elapsed cannot exceed the time since this point.
        long restarted = new Date().getTime();
        watch.start();
        assertTrue(watch.isRunning());
        assertTrue(watch.elapsed() <= new Date().getTime() - restarted);

        // Phone: carrier, screen and Bluetooth as the system reports them.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        // The carrier name set on the shadow telephony service is what PhoneMgr reports, though no
        // context is passed to it.
        assertEquals("Carrier", PhoneMgr.getCarrierName());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, PhoneMgr.getScreenWidth());
        assertEquals(metrics.heightPixels, PhoneMgr.getScreenHeight());
        assertEquals(metrics.density, PhoneMgr.getScreenDensity(), 0);
        // Each toggle of the default adapter is seen by the next check.
        BluetoothAdapter.getDefaultAdapter().disable();
        assertFalse(PhoneMgr.isBluetoothEnabled());
        BluetoothAdapter.getDefaultAdapter().enable();
        assertTrue(PhoneMgr.isBluetoothEnabled());

        // Memory: freeing a view drops its image and recycles the bitmap.
        ImageView view = new ImageView(app);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(image);
        // Freeing clears the view's drawable and recycles the bitmap it held.
        MemTools.free(view);
        assertNull(view.getDrawable());
        assertTrue(image.isRecycled());

        // Database: a successful transaction is kept, an unfinished one is rolled back.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // A null path gives an in-memory database, so nothing outlives the test.
        db.execSQL("CREATE TABLE glyph (name TEXT)");
        db.beginTransaction();
        db.execSQL("INSERT INTO glyph VALUES ('kept')");
        db.setTransactionSuccessful();
        // endTransaction returns true whether or not the transaction was marked successful.
        assertTrue(DbUtils.endTransaction(db));
        db.beginTransaction();
        db.execSQL("INSERT INTO glyph VALUES ('dropped')");
        assertTrue(DbUtils.endTransaction(db));
        // Only the committed row remains, and no transaction is left open.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "glyph"));
        assertFalse(db.inTransaction());
        db.close();
    }
}
