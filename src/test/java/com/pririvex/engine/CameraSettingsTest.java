/*
 * Checks which fps range, preview format and capture size the engine writes into
 * Camera.Parameters. connect() builds and connects a fresh engine for each test, and release()
 * frees it afterwards. fpsChosen and previewWith plant the lists a camera would offer as raw
 * parameter strings, let the engine choose, and read back what it set.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera settings the engine negotiates: fps range, preview format, capture size.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private final EngineHost host = new EngineHost();
    private QBaseCamEngine engine;

    @Before
    public void connect() throws Exception {
        // Version 3 gives a QCamEngineHD without software encoding, as CreateCamEngineTest checks.
        engine = host.create(3);
        engine.connect(host.connectParam(0));
        // connect reports through an event rather than its return value; arg2 of the CONNECT
        // task-state event is 0 on success.
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
    }

    @After
    public void release() {
        engine.release();
    }

    private int[] fpsChosen(int cameraID, String ranges) {
        Camera.Parameters params = ((Camera) engine.getCamera()).getParameters();
        // The 1,1 seed is in none of the offered lists, so a range that still reads 1,1 afterwards
        // shows that setCameraFPS chose nothing.
        params.set("preview-fps-range", "1,1");
        params.set("preview-fps-range-values", ranges);
        // iCameraID on the connect parameters picks the rule: 1 takes the front-camera branch and
        // 0 the back.
        engine.mCCP.iCameraID = cameraID;
        engine.setCameraFPS(params);
        int[] range = new int[2];
        params.getPreviewFpsRange(range);
        return range;
    }

    /**
     * For the last back-camera list no minimum reaches 30000, so the products decide: 15000x15000
     * = 225,000,000, 24000x24000 = 576,000,000 and 7000x30000 = 210,000,000, which picks
     * (24000,24000) over the wider range.
     */
    @Test
    public void fpsRangeForFrontAndBackCameras() {
        // front: the highest maximum, a non-fixed range before a fixed one
        assertArrayEquals(new int[] {15000, 30000}, fpsChosen(1, "(15000,30000),(30000,30000)"));
        // Both front ranges are fixed here, so the higher maximum, 24000, wins.
        assertArrayEquals(new int[] {24000, 24000}, fpsChosen(1, "(15000,15000),(24000,24000)"));
        // back: a minimum of 30000 or more, with the smallest maximum for that minimum
        assertArrayEquals(new int[] {30000, 30000}, fpsChosen(0, "(30000,60000),(30000,30000)"));
        // back, no such minimum: the largest min x max product
        assertArrayEquals(new int[] {24000, 24000}, fpsChosen(0, "(15000,15000),(24000,24000),(7000,30000)"));
        // without connect parameters nothing is chosen
        engine.mCCP = null;
        Camera.Parameters params = ((Camera) engine.getCamera()).getParameters();
        params.set("preview-fps-range", "1,1");
        engine.setCameraFPS(params);
        int[] range = new int[2];
        params.getPreviewFpsRange(range);
        assertArrayEquals(new int[] {1, 1}, range);
    }

    /**
     * Starts the preview on a camera offering these preview formats and picture sizes.
     */
    private Camera.Parameters previewWith(String previewFormats, String pictureFormats, String pictureSizes,
                                          int width, int height) {
        // Stopping first lets each call start a new preview that uses the values planted below.
        engine.stopPreview(true);
        Camera.Parameters params = ((Camera) engine.getCamera()).getParameters();
        params.set("preview-format-values", previewFormats);
        params.set("picture-format-values", pictureFormats);
        params.set("picture-size-values", pictureSizes);
        QCameraDisplayParam cdp = host.displayParam();
        cdp.iDeviceVFrameW = width;
        // The device frame size sets the ratio that the capture size must match.
        cdp.iDeviceVFrameH = height;
        engine.startPreview(true, cdp);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));
        return ((Camera) engine.getCamera()).getParameters();
    }

    @Test
    public void previewFormatPrefersNv21ThenYv12OverRgb565() {
        // yuv420sp is NV21 and yuv420p is YV12; when none of these and no rgb565 is offered, as in
        // the last case, NV21 is still set.
        assertEquals(ImageFormat.NV21, previewWith("yuv420p,yuv420sp", "jpeg", "640x480", 640, 480)
                .getPreviewFormat());
        assertEquals(ImageFormat.YV12, previewWith("yuv420p,rgb565", "jpeg", "640x480", 640, 480)
                .getPreviewFormat());
        assertEquals(ImageFormat.RGB_565, previewWith("yuv422i-yuyv,rgb565", "jpeg", "640x480", 640, 480)
                .getPreviewFormat());
        assertEquals(ImageFormat.NV21, previewWith("yuv422i-yuyv", "jpeg", "640x480", 640, 480)
                .getPreviewFormat());
    }

    @Test
    public void captureSizeHasThePreviewRatioAndTheLongestEdgeBelow4000() {
        Camera.Parameters params = previewWith("yuv420sp", "jpeg",
                "4032x2268,1920x1080,3264x1836,1920x1088,640x480", 1280, 720);
        // The 1280x720 preview is 16:9. 4032x2268 has that ratio but an edge of 4032, while
        // 1920x1088 and 640x480 do not match it, so 3264x1836 is chosen over 1920x1080.
        assertEquals(3264, params.getPictureSize().width);
        assertEquals(1836, params.getPictureSize().height);
        assertEquals(3264, engine.mCaptureWidth);

        // without JPEG the size from the last choice stays
        params = previewWith("yuv420sp", "yuv420sp", "640x480", 640, 480);
        // The picture formats offer no jpeg, so the 3264x1836 from the previous call stays in the
        // parameters and in mCaptureHeight, even though only 640x480 is offered.
        assertEquals(3264, params.getPictureSize().width);
        assertEquals(1836, engine.mCaptureHeight);
    }
}
