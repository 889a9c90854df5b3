/*
 * Drives a version 3 engine through connect, startPreview, startRecording, stopRecording,
 * takePicture, stopPreview and release, in that order. It prints each return code and each message
 * the engine sends to a main-looper Handler. Because those messages only run when the main looper
 * is idled, pump is called after every step. Only the final file sizes are asserted, so a step may
 * return an error code without failing the test unless a file ends up empty.
 */
package com.pririvex.engine.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pririvex.engine.QBaseCamEngine;
import com.pririvex.engine.QCameraConnectParam;
import com.pririvex.engine.QCameraDisplayParam;
import com.pririvex.engine.QCameraExportParam;
import com.pririvex.engine.QCameraUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import xiaoying.utils.QRect;

/**
 * The app's part, through the public API: a version 3 engine connects the back camera, previews,
 * records a second, takes a picture and is released. Run: mvn -B test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

    /**
     * Lets the main looper deliver the engine's events for a while.
     */
    private static void pump(long ms) throws InterruptedException {
        // Runs ceil(ms / 10) passes, each draining the main looper and then sleeping 10 ms. For
        // example, pump(200) makes 20 passes and pump(15) makes 2.
        for (long waited = 0; waited < ms; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at id 0 with Robolectric, matching iCameraID below.
        ShadowCamera.addCameraInfo(0, back);
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        // Engine events are only logged, with the what code as eight hex digits; nothing here
        // checks them.
        Handler events = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.printf("  event 0x%08x arg1=%d arg2=%d%n", msg.what, msg.arg1, msg.arg2);
            }
        };
        File dir = Files.createTempDirectory("camera-example").toFile();

        QBaseCamEngine engine = QCameraUtils.CreateCamEngine(3, null);
        engine.setEventHandler(events);
        System.out.println("created engine version 3");

        QCameraConnectParam ccp = new QCameraConnectParam();
        ccp.iCameraID = 0;
        ccp.sh_only_for_connect = holder;
        System.out.println("connect: " + engine.connect(ccp));
        pump(200);

        QCameraDisplayParam cdp = new QCameraDisplayParam();
        cdp.sh_only_for_preview = holder;
        // The viewport is 480 x 640 while the device and export frames are 640 x 480.
        cdp.viewPort = new QRect(0, 0, 480, 640);
        cdp.iDeviceVFrameW = 640;
        cdp.iDeviceVFrameH = 480;
        cdp.exportFrameW = 640;
        cdp.exportFrameH = 480;
        System.out.println("startPreview: " + engine.startPreview(true, cdp));
        pump(200);

        File video = new File(dir, "video/clip.mp4");
        QCameraExportParam cep = new QCameraExportParam();
        cep.exportFilePath = video.getPath();
        cep.videoFPS = 30000;
        cep.videoBitrates = 2000000;
        System.out.println("startRecording: " + engine.startRecording(true, cep, null));
        // Keeps the recording running for about a second of looper passes before it is stopped.
        pump(1000);
        // The duration is read after stopRecording, so it reports the finished recording.
        System.out.println("stopRecording: " + engine.stopRecording(true)
                + ", duration " + engine.getRecordDuration() + " ms");
        pump(100);

        File picture = new File(dir, "picture.jpg");
        System.out.println("takePicture: " + engine.takePicture(picture.getPath(), false));
        pump(100);

        System.out.println("stopPreview: " + engine.stopPreview(true));
        // Released after stopPreview, with a final pump so that events posted during teardown
        // still get printed.
        engine.release();
        System.out.println("released");
        pump(100);

        System.out.println("files: " + video + " (" + video.length() + " bytes), "
                + picture + " (" + picture.length() + " bytes)");
        // Both files must exist with content; a missing file has length 0 and fails here.
        assertTrue(video.length() > 0);
        assertTrue(picture.length() > 0);
    }
}
