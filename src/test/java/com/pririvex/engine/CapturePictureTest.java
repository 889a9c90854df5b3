/*
 * Checks CapturePicture, which saves a Bitmap to a path and reports the path, a result and the
 * saved bitmap through a callback. The callback puts each report on a blocking queue. save() waits
 * up to ten seconds for that report after requestCaptureBitmap accepts a 64x48 bitmap with a given
 * rotation.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CapturePictureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
    private final CapturePicture.CapturePictureCallback callback = (path, result, bitmap) -> {
        results.add(new Object[] {path, result, bitmap});
        return 0;
    };
    private final CapturePicture capture = new CapturePicture();

    @After
    public void release() {
        capture.release();
    }

    private Object[] save(String path, int degrees) throws Exception {
        capture.setCapturePictureCallback(callback);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A return of 0 only means the request was taken; the save's own result is the second
        // value the callback reports.
        assertEquals(0, capture.requestCaptureBitmap(path, bitmap, true, 64, 48, degrees, 270));
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(path, result[0]);
        return result;
    }

    @Test
    public void savesTheRotatedBitmapAsJpegWithTheModelTag() throws Exception {
        File file = new File(tmp.getRoot(), "new/shot.jpg");
        Object[] result = save(file.getPath(), 90);
        assertEquals(0, result[1]);
        // Turning 64x48 by 90 degrees gives a 48-wide bitmap and a 48x64 JPEG.
        assertEquals(48, ((Bitmap) result[2]).getWidth());
        EngineHost.assertJpeg(file, 48, 64);
        // The model tag ends in @270, the last argument passed to requestCaptureBitmap.
        assertEquals("XiaoYing@270", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_MODEL));
    }

    @Test
    public void pngNameSavesPngAndVirtualPathOnlyReachesTheCallback() throws Exception {
        File png = new File(tmp.getRoot(), "shot.Png.tmp");
        // The name has .Png in mixed case and ends in .tmp, yet a PNG is written; bytes 1 to 3 of
        // a PNG file spell PNG.
        assertEquals(0, save(png.getPath(), 0)[1]);
        byte[] bytes = Files.readAllBytes(png.toPath());
        assertEquals('P', bytes[1]);
        assertEquals('N', bytes[2]);
        assertEquals('G', bytes[3]);

        Object[] result = save(QBaseCamEngine.VIRTUAL_CAPTURE_PREX + "shot.jpg", 0);
        assertEquals(0, result[1]);
        // With the virtual prefix, the callback gets result 0 and the unrotated 64-wide bitmap,
        // and no file is made.
        assertEquals(64, ((Bitmap) result[2]).getWidth());
        assertFalse(new File("XY_Virtual_Capture:").exists());
    }

    @Test
    public void unwritablePathReportsFailure() throws Exception {
        File notADir = tmp.newFile("plain");
        // The parent is a regular file, so no directory can be made there: the callback reports -1
        // with no bitmap, and the file is left in place.
        Object[] result = save(new File(notADir, "shot.jpg").getPath(), 0);
        assertEquals(-1, result[1]);
        assertNull(result[2]);
        assertTrue(notADir.isFile());
    }
}
