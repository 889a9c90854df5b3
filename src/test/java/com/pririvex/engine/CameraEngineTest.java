/*
 * Robolectric tests of the camera1 engines from EngineHost: type 3 with its own recorder and type
 * 4, which records through MediaRecorder, both run against ShadowCamera and ShadowMediaRecorder.
 * Each test issues engine calls and then reads, in order, the task result codes and events
 * EngineHost collected, which keeps a call's direct return value apart from the code the camera
 * thread reports later. Covered are connect and preview, pause, resume, stop and cancel of
 * recordings, failing recorders, pictures, configs, camera switching, 3D hit tests, async face
 * detection, audio and background-music observers, and the static calculatePickRect. Two shadow
 * classes stand for a device recorder that fails and a camera whose JPEG comes late.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xiaoying.utils.QCaptureParameters;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {
    /**
     * A fresh folder for each test holds the clips, pictures and frame files; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final EngineHost host = new EngineHost();

    /**
     * Counts the text lines of a recorded file, which the tests take as one line per recorded
     * frame, as the 1000 / 30 ms duration check below relies on.
     */
    private static int lines(File file) throws Exception {
        return Files.readAllLines(file.toPath()).size();
    }

    @Test
    public void connectPreviewRecordAndRelease() throws Exception {
        // previewing(3) gives a type-3 engine that is already connected and previewing.
        QBaseCamEngine engine = host.previewing(3);
        Camera camera = (Camera) engine.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        File out = new File(tmp.getRoot(), "clip.mp4");
        // The 0 passed to exportParam is the codec type, which the codec test below shows can
        // record without a camera thread.
        engine.startRecording(true, EngineHost.exportParam(out, 0), null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        host.await(QCameraComdef.EVENT_RECORDER_RUNNING, -1);
        // Waits until the duration is above 0, so some frames were written before release.
        EngineHost.awaitDurationAbove(engine, 0);

        // release stops the recording, the preview and the camera, then destroys the handle
        engine.release();
        host.await(QCameraComdef.EVENT_RECORDER_NONE, -1);
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, -1);
        int frames = lines(out);
        assertTrue("frames recorded: " + frames, frames > 0);
        // The line count staying the same 100 ms later shows nothing is still appending to the
        // file after release.
        Thread.sleep(100);
        assertEquals(frames, lines(out));
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        // After release mAMDV is 0 and getRecordDuration reports 0 instead of the recorded length.
        assertEquals(0, engine.mAMDV);
        assertEquals(0, engine.getRecordDuration());
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // A null param, a default param, and a switch connect with id -1 are each refused with
        // 16385, returned directly to the caller.
        assertEquals(16385, engine.connect(null));
        assertEquals(16385, engine.connect(new QCameraConnectParam()));
        assertEquals(16385, engine.connectForSwitchCam(host.connectParam(-1)));

        // the camera id is checked on the camera thread
        engine.connect(host.connectParam(-1));
        assertEquals(16385, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        assertNull(engine.getCamera());

        engine.connect(host.connectParam(1));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        Camera camera = (Camera) engine.getCamera();
        assertEquals(1, engine.getConfig(12321));
        // A second connect while camera 1 is open is refused by the task with 16385.
        engine.connect(host.connectParam(0));
        assertEquals(16385, host.taskResult(OPERATION_TASK_TYPE.CONNECT));

        // disconnect returns 0 at once and its task also reports 0, after which the shadow camera
        // is released.
        assertEquals(0, engine.disconnect());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.DISCONNECT));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(engine.getCamera());
        engine.release();
    }

    @Test
    public void previewStartsOnceAndStops() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // A null display param, or one without a preview SurfaceHolder, returns 2 directly; the
        // no-camera call below passes these checks and fails on the camera thread instead.
        assertEquals(2, engine.startPreview(true, null));
        QCameraDisplayParam noHolder = host.displayParam();
        noHolder.sh_only_for_preview = null;
        assertEquals(2, engine.startPreview(true, noHolder));
        // no camera yet
        engine.startPreview(true, host.displayParam());
        assertEquals(16385, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));

        engine.connect(host.connectParam(0));
        host.taskResult(OPERATION_TASK_TYPE.CONNECT);
        QCameraDisplayParam noFrame = host.displayParam();
        // A device frame height of 0 passes the direct checks, but the camera thread reports 2.
        noFrame.iDeviceVFrameH = 0;
        engine.startPreview(true, noFrame);
        assertEquals(2, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));

        QCameraDisplayParam cdp = host.displayParam();
        engine.startPreview(true, cdp);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);
        assertNotNull(engine.mSurfaceTexture);
        // From the default display param the camera is given a preview size 640 wide.
        assertEquals(640, ((Camera) engine.getCamera()).getParameters().getPreviewSize().width);

        engine.stopPreview(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPPREVIEW));
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, -1);
        assertFalse(shadowOf((Camera) engine.getCamera()).isPreviewing());
        engine.release();
    }

    @Test
    public void displayUpdateKeepsOrReactivatesTheRenderEngine() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // Without a connected, previewing camera the update returns -1 at once.
        assertEquals(-1, engine.updateDisplayParam(host.displayParam(), null));
        engine.release();

        engine = host.previewing(3);
        QCameraDisplayParam cdp = host.displayParam();
        cdp.viewPort = new QRect(0, 0, 240, 320);
        // Changing only the viewport, with the same holder, queues UPDATE_DISPLAY_WITHOUT_SH, and
        // mCDP takes the new right edge of 240.
        assertEquals(0, engine.updateDisplayParam(cdp, null));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.UPDATE_DISPLAY_WITHOUT_SH));
        assertEquals(240, engine.mCDP.viewPort.right);

        Object texture = engine.mSurfaceTexture;
        SurfaceHolder newHolder = EngineHost.newHolder();
        cdp.sh_only_for_preview = newHolder;
        QPIPFrameParam fp = new QPIPFrameParam();
        // A new holder instead queues RE_ACTIVE_RENDER_ENGINE, which makes a new surface texture
        // and starts preview frames again.
        assertEquals(0, engine.updateDisplayParam(cdp, fp));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.RE_ACTIVE_RENDER_ENGINE));
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);
        assertSame(newHolder, engine.mCDP.sh_only_for_preview);
        assertNotSame(texture, engine.mSurfaceTexture);
        // the duplicate handed to the task was released again
        assertEquals(1, fp.refCount);
        engine.release();
    }

    @Test
    public void nativeRecorderPausesResumesStopsAndCancels() throws Exception {
        QBaseCamEngine engine = host.previewing(3);
        // The folders on this path do not exist yet; once STARTRECORD reports, the engine must
        // have created them.
        File out = new File(tmp.getRoot(), "made/by/engine/clip.mp4");
        QCameraExportParam cep = EngineHost.exportParam(out, 0);
        engine.startRecording(true, cep, null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        assertTrue(out.getParentFile().isDirectory());
        host.await(QCameraComdef.EVENT_RECORDER_RUNNING, -1);
        EngineHost.awaitDurationAbove(engine, 0);

        // The native recorder pauses with a fresh QPIPSourceMode.
        engine.pauseRecording(true, new QPIPSourceMode());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.PAUSERECORD));
        host.await(QCameraComdef.EVENT_RECORDER_PAUSED, -1);
        int paused = engine.getRecordDuration();
        assertTrue(paused > 0);
        // The duration holding still across 150 ms shows that recorded time does not advance while
        // paused.
        Thread.sleep(150);
        assertEquals(paused, engine.getRecordDuration());

        // Resume with 1 and no extra object; the duration must then rise past the paused value.
        engine.resumeRecording(true, 1, null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.RESUMERECORD));
        host.await(QCameraComdef.EVENT_RECORDER_RUNNING, -1);
        EngineHost.awaitDurationAbove(engine, paused);
        QCamRecordStat rs = new QCamRecordStat();
        assertEquals(0, engine.getRecordStatus(rs));
        // The record status reports 30 camera fps and the encoder bitrate taken from the export
        // param.
        assertEquals(30, rs.camFPS);
        assertEquals(cep.videoBitrates, rs.vEncBPS);

        engine.stopRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPRECORD));
        host.await(QCameraComdef.EVENT_RECORDER_NONE, -1);
        int duration = engine.getRecordDuration();
        assertTrue(duration > paused);
        // Each line is one frame at 30 fps, so for example 45 lines give 45 * 1000 / 30 = 1500 ms,
        // which must equal the reported duration.
        assertEquals(duration, lines(out) * 1000 / 30);

        engine.startRecording(true, cep, null);
        host.taskResult(OPERATION_TASK_TYPE.STARTRECORD);
        // A cancel right after a start reports 0 and deletes the output file.
        engine.cancelRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CANCEL_RECORD));
        assertFalse(out.exists());
        engine.release();
    }

    @Test
    public void codecTypeZeroRecordsOnTheControlThreadOthersNeedTheCameraThread() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // A null export param returns 2 and a default one returns -1, both directly, before any
        // task.
        assertEquals(2, engine.startRecording(true, null, null));
        assertEquals(-1, engine.startRecording(true, new QCameraExportParam(), null));

        // no camera thread before connect
        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "b.mp4"), 1), null);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        File out = new File(tmp.getRoot(), "a.mp4");
        // Codec type 0 succeeds with no camera connected and creates the file when it starts.
        engine.startRecording(true, EngineHost.exportParam(out, 0), null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        assertTrue(out.exists());
        engine.stopRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPRECORD));
        engine.release();

        engine = host.previewing(3);
        engine.startRecording(true, EngineHost.exportParam(out, 1), null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        host.await(QCameraComdef.EVENT_RECORDER_RUNNING, -1);
        // the camera thread's result is reported: the engine is already recording
        engine.startRecording(true, EngineHost.exportParam(out, 1), null);
        assertNotEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        engine.stopRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPRECORD));
        host.await(QCameraComdef.EVENT_RECORDER_NONE, -1);
        engine.release();
    }

    @Test
    public void extEngineRecordsThroughMediaRecorder() throws Exception {
        QBaseCamEngine engine = host.previewing(4);
        Camera camera = (Camera) engine.getCamera();
        // On the type-4 engine pause, resume and cancel are each refused directly with -1.
        assertEquals(-1, engine.pauseRecording(true, null));
        assertEquals(-1, engine.resumeRecording(true, 1, null));
        assertEquals(-1, engine.cancelRecording(true));
        assertEquals(0, engine.getConfig(13));
        assertEquals(-1, engine.getConfig(12));

        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "ext.mp4"), 0), null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        // Event 2 arrives once recording starts, and by then the camera is unlocked, as
        // MediaRecorder needs it to be.
        host.await(2, -1);
        assertFalse(shadowOf(camera).isLocked());
        // Moving the shadow clock on by 1500 ms must bring an event 2 whose arg1 is at least 1500,
        // so arg1 follows the SystemClock time since the start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        host.await(msg -> 2 == msg.what && msg.arg1 >= 1500);

        engine.stopRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPRECORD));
        // posted once the MediaRecorder is stopped and released
        host.await(1, -1);
        engine.release();
    }

    /**
     * A recorder that, as a device's, cannot prepare a folder as its output, and whose stop
     * finds nothing recorded.
     */
    @Implements(MediaRecorder.class)
    public static class FailingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Throws only when the output path is a folder, as the test arranges by passing the
            // temporary root; any other path prepares normally.
            if (new File(getOutputPath()).isDirectory()) {
                throw new IllegalStateException("output is a folder");
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // The shadow's stop runs first, so the recorder's state moves on before the exception
            // is thrown.
            super.stop();
            throw new RuntimeException("stop failed: nothing recorded");
        }
    }

    @Test
    @Config(shadows = FailingMediaRecorder.class)
    public void extEngineReportsAndCleansUpARecorderThatFails() throws Exception {
        QBaseCamEngine engine = host.previewing(4);
        // With the temporary root as output prepare throws, and the STARTRECORD task reports -1.
        engine.startRecording(true, EngineHost.exportParam(tmp.getRoot(), 0), null);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));

        // a new recorder, not the failed one, takes the next start
        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "ext.mp4"), 0), null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        // a stop that throws still releases the recorder and ends the recording
        engine.stopRecording(true);
        host.await(1, -1);
        engine.release();
    }

    @Test
    public void publishNeedsTheCameraThread() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // Before connect there is no camera thread, so START_PUBLISH reports -1.
        engine.startPublish(true);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.START_PUBLISH));
        engine.release();

        engine = host.previewing(3);
        // Publishing follows a codec-type 1 recording, which runs on the camera thread.
        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "live.mp4"), 1), null);
        host.taskResult(OPERATION_TASK_TYPE.STARTRECORD);
        engine.startPublish(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.START_PUBLISH));
        engine.stopPublish(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOP_PUBLISH));
        engine.release();
    }

    @Test
    public void takePictureWritesTheCaptureSizedJpeg() throws Exception {
        QBaseCamEngine engine = host.previewing(3);
        File picture = new File(tmp.getRoot(), "shot.jpg");
        // takePicture returns 0 directly and its task also reports 0; the JPEG is 800x600, not the
        // 640-wide preview size.
        assertEquals(0, engine.takePicture(picture.getPath(), false));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.TAKE_PICTURE));
        EngineHost.assertJpeg(picture, 800, 600);

        engine.stopPreview(true);
        File none = new File(tmp.getRoot(), "none.jpg");
        // With the preview stopped the task reports -1 and no file is written.
        engine.takePicture(none.getPath(), false);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.TAKE_PICTURE));
        assertFalse(none.exists());

        // no 16:9 picture size: the one the 4:3 preview chose is kept
        QCameraDisplayParam wide = host.displayParam();
        wide.iDeviceVFrameH = 360;
        engine.startPreview(true, wide);
        host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW);
        engine.takePicture(picture.getPath(), false);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.TAKE_PICTURE));
        EngineHost.assertJpeg(picture, 800, 600);
        engine.release();
    }

    /**
     * A camera whose JPEG comes later than a second, from another thread, as a device's may.
     */
    @Implements(Camera.class)
    public static class LateJpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Delivers the JPEG 1500 ms later on a new thread, so a caller that waited a second or
            // less would miss it.
            new Thread(() -> {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without calling back.
                    return;
                }
                // The bytes are empty, yet the test still expects an 800x600 JPEG file.
                jpeg.onPictureTaken(new byte[0], null);
            }).start();
        }
    }

    @Test
    @Config(shadows = LateJpegCamera.class)
    public void takePictureWaitsForALateJpeg() throws Exception {
        QBaseCamEngine engine = host.previewing(3);
        File picture = new File(tmp.getRoot(), "late.jpg");
        engine.takePicture(picture.getPath(), false);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.TAKE_PICTURE));
        EngineHost.assertJpeg(picture, 800, 600);
        engine.release();
    }

    @Test
    public void configsRoundTripAndQueuedIdsReachTheCameraThread() throws Exception {
        QBaseCamEngine engine = host.create(3);
        // Ids 5000 and 5001 round-trip without a camera, and a boolean true reads back as 1.
        assertEquals(0, engine.setConfig(5000, 7));
        assertEquals(7, engine.getConfig(5000));
        engine.setConfig(5001, true);
        assertEquals(1, engine.getConfig(5001));

        // queued before there is a camera thread
        engine.setConfig(12292, 1);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.SET_FLIP_MODE));

        engine.connect(host.connectParam(0));
        host.taskResult(OPERATION_TASK_TYPE.CONNECT);
        // Each row holds a config id, its value and the task type that its setConfig queues; after
        // each, the task must report 0 and getConfig must return the value.
        Object[][] numeric = {
                {12289, 3, OPERATION_TASK_TYPE.SET_FD_PARAM}, {12290, 4, OPERATION_TASK_TYPE.SET_FD_PARAM},
                {12291, 5, OPERATION_TASK_TYPE.SET_FD_PARAM}, {12292, 1, OPERATION_TASK_TYPE.SET_FLIP_MODE},
                {12312, 2, OPERATION_TASK_TYPE.SET_FLIP_STATE}, {12314, true, OPERATION_TASK_TYPE.SET_FD_ENABLE},
                {12316, 255, OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR},
                {12318, true, OPERATION_TASK_TYPE.SET_CAMERA_FREEZE},
                {12320, true, OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD}};
        for (Object[] cfg : numeric) {
            assertEquals(0, engine.setConfig((Integer) cfg[0], cfg[1]));
            assertEquals("config " + cfg[0], 0, host.taskResult((Integer) cfg[2]));
            // Booleans are compared as 1, since getConfig returns an int.
            int expected = cfg[1] instanceof Boolean ? 1 : (Integer) cfg[1];
            assertEquals("config " + cfg[0], expected, engine.getConfig((Integer) cfg[0]));
        }
        // Setting 12320 to true also sets the engine's mAsyncFD field.
        assertTrue(engine.mAsyncFD);

        QBaseCamEngine.QCam3DTransformData transform = new QBaseCamEngine.QCam3DTransformData();
        // Rows with object payloads are checked by task result only; the same transform object
        // serves all six 3D rows.
        Object[][] objects = {
                {12296, 1, OPERATION_TASK_TYPE.SET_BACKGROUND_MODE},
                {12297, new QRect(), OPERATION_TASK_TYPE.SET_OT_RECT},
                {12298, null, OPERATION_TASK_TYPE.UNINIT_OT_HANDLE},
                {12302, new QCaptureParameters(), OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS},
                {12305, transform, OPERATION_TASK_TYPE.SET_3D_TRANSLATE},
                {12306, transform, OPERATION_TASK_TYPE.SET_3D_ROTATE},
                {12307, transform, OPERATION_TASK_TYPE.SET_3D_SCALE},
                {12308, transform, OPERATION_TASK_TYPE.SET_3D_TRANSLATE_CUR},
                {12309, transform, OPERATION_TASK_TYPE.SET_3D_ROTATE_CUR},
                {12310, transform, OPERATION_TASK_TYPE.SET_3D_SCALE_CUR},
                {12311, new QBaseCamEngine.QCam3DBoundBoxData(), OPERATION_TASK_TYPE.SET_3D_BOUNDBOX}};
        for (Object[] cfg : objects) {
            assertEquals(0, engine.setConfig((Integer) cfg[0], cfg[1]));
            assertEquals("config " + cfg[0], 0, host.taskResult((Integer) cfg[2]));
        }
        // Background mode 1 from the first row is stored in mBackGroundStatus.
        assertEquals(1, engine.mBackGroundStatus);

        // a wrong payload gives 2
        engine.setConfig(12297, "rect");
        assertEquals(2, host.taskResult(OPERATION_TASK_TYPE.SET_OT_RECT));
        engine.setConfig(12305, "transform");
        assertEquals(2, host.taskResult(OPERATION_TASK_TYPE.SET_3D_TRANSLATE));
        // An int where QCaptureParameters is expected also gives 2.
        engine.setConfig(12302, 1);
        assertEquals(2, host.taskResult(OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS));

        engine.release();
        // After release both setConfig and getConfig return -1, even for ids that worked before.
        assertEquals(-1, engine.setConfig(5000, 1));
        assertEquals(-1, engine.getConfig(5000));
    }

    @Test
    public void switchingCamerasSuspendsAndResumesRendering() throws Exception {
        QBaseCamEngine engine = host.previewing(3);
        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "sw.mp4"), 0), null);
        host.taskResult(OPERATION_TASK_TYPE.STARTRECORD);
        // Background mode 1 is set while a codec-0 recording runs, before the switch begins.
        engine.setConfig(12296, 1);
        host.taskResult(OPERATION_TASK_TYPE.SET_BACKGROUND_MODE);

        // background mode 1: the switch suspends rendering, and nothing resumes it
        engine.disconnectForSwitchCam();
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH));
        assertNull(engine.getCamera());
        // The duration at suspension must still be the same 150 ms after the new camera starts
        // previewing.
        int suspended = engine.getRecordDuration();
        engine.connectForSwitchCam(host.connectParam(1));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH));
        assertNotNull(engine.getCamera());
        engine.startPreviewForSwitchCam(true, host.displayParam());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH));
        assertTrue(shadowOf((Camera) engine.getCamera()).isPreviewing());
        Thread.sleep(150);
        assertEquals(suspended, engine.getRecordDuration());

        // background mode 2 resumes it when the preview starts again
        engine.disconnectForSwitchCam();
        host.taskResult(OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH);
        engine.connectForSwitchCam(host.connectParam(0));
        host.taskResult(OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH);
        // Mode 2 is set after the reconnect but before the preview starts, so the start resumes
        // rendering and the duration rises past the suspended value.
        engine.setConfig(12296, 2);
        host.taskResult(OPERATION_TASK_TYPE.SET_BACKGROUND_MODE);
        engine.startPreviewForSwitchCam(true, host.displayParam());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH));
        EngineHost.awaitDurationAbove(engine, suspended);
        engine.release();
    }

    @Test
    public void hitTestHitsInsideTheViewport() throws Exception {
        QBaseCamEngine engine = host.create(3);
        QBaseCamEngine.QCam3DHitTestRes res = new QBaseCamEngine.QCam3DHitTestRes();
        QPoint point = new QPoint();
        // With no preview the hit test at (100, 100) fails.
        point.x = 100;
        point.y = 100;
        assertNotEquals(0, engine.CE3DHitTest(point, res));
        engine.release();

        engine = host.previewing(3);
        assertEquals(0, engine.CE3DHitTest(point, res));
        // A hit fills both mAtom3D and m3DObj with non-zero values.
        assertNotEquals(0, res.mAtom3D);
        assertNotEquals(0, res.m3DObj);
        // At x = 480 the point lies outside the viewport, so the hit test fails.
        point.x = 480;
        assertNotEquals(0, engine.CE3DHitTest(point, new QBaseCamEngine.QCam3DHitTestRes()));
        engine.release();
    }

    @Test
    public void asyncFaceDetectionSavesPreviewFrames() throws Exception {
        QBaseCamEngine engine = host.create(3);
        File frameFile = new File(tmp.getRoot(), "face.yuv");
        BlockingQueue<Object[]> statuses = new LinkedBlockingQueue<Object[]>();
        IQGetImageFilePath paths = new IQGetImageFilePath() {
            @Override
            public String GetFilePath() {
                return frameFile.getPath();
            }

            @Override
            public void OnStatus(int status, String filePath) {
                statuses.add(new Object[] {status, filePath});
            }
        };
        // A null callback leaves config 12324 at 0, while a real one makes it read 1.
        engine.StartDetect(1, null);
        assertEquals(0, engine.getConfig(12324));
        engine.StartDetect(1, paths);
        assertEquals(1, engine.getConfig(12324));

        engine.connect(host.connectParam(0));
        host.taskResult(OPERATION_TASK_TYPE.CONNECT);
        // Async face detection is turned on before preview starts, so the preview frames reach the
        // save path.
        engine.setConfig(12320, true);
        host.taskResult(OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD);
        engine.startPreview(true, host.displayParam());
        host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW);

        byte[] frame = {1, 2, 3, 4};
        // The 4-byte frame must be saved whole to the path from GetFilePath and reported with
        // FACE_DETECT_STATUS_SUCCESS and that path within 5 seconds.
        shadowOf((Camera) engine.getCamera()).invokePreviewCallback(frame);
        Object[] status = statuses.poll(5, TimeUnit.SECONDS);
        assertNotNull(status);
        assertEquals(QCameraComdef.FACE_DETECT_STATUS_SUCCESS, status[0]);
        assertEquals(frameFile.getPath(), status[1]);
        assertEquals(4, Files.readAllBytes(frameFile.toPath()).length);
        engine.release();
    }

    @Test
    public void observersGetAudioPacketsAndBgMusicReadsWhileRecording() throws Exception {
        QBaseCamEngine engine = host.previewing(3);
        List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();
        List<QCamBgMusicInfo> reads = new CopyOnWriteArrayList<QCamBgMusicInfo>();
        // Observers are set while previewing, and no audio packet arrives in the 100 ms before
        // recording starts.
        engine.setAudioSourceObserver((buf, flag) -> packets.add(buf));
        engine.setQCamBgMusicInfoObserver(info -> {
            reads.add(info);
            return 0;
        });
        Thread.sleep(100);
        assertTrue(packets.isEmpty());

        engine.startRecording(true, EngineHost.exportParam(new File(tmp.getRoot(), "au.mp4"), 0), null);
        host.taskResult(OPERATION_TASK_TYPE.STARTRECORD);
        EngineHost.awaitDurationAbove(engine, 0);
        // Release comes before the assertions, so the lists stop growing; CopyOnWriteArrayList
        // lets the observer threads add while the test reads.
        engine.release();
        assertFalse(packets.isEmpty());
        // 44100 Hz, mono, 16 bits, one frame of 30 fps
        assertEquals(44100 / 30 * 2, packets.get(0).length);
        // Each audio packet is matched by one background-music read.
        assertEquals(packets.size(), reads.size());
    }

    @Test
    public void pickRectFollowsRotationAndResampleMode() {
        // a 640x480 frame turned by 90 is 480x640; the square view shows its centred square
        QRect framePart = QBaseCamEngine.calculatePickRect(640, 480, 480, 480,
                QCameraComdef.RESAMPLE_MODE_FITOUT, 90, QBaseCamEngine.DEVICE_VIDEO_FRAME_PICK_RECT);
        // The 480x640 turned frame fills the 480-wide view at scale 1, so the square is 480 tall
        // and starts (640 - 480) / 2 = 80 down.
        assertEquals(0, framePart.left);
        assertEquals(80, framePart.top);
        assertEquals(480, framePart.right);
        assertEquals(560, framePart.bottom);

        // fitted in, the frame covers a centred 360x480 part of the view
        QRect viewPart = QBaseCamEngine.calculatePickRect(640, 480, 480, 480,
                QCameraComdef.RESAMPLE_MODE_FITIN, 270, QBaseCamEngine.VIEW_PORT_PICK_RECT);
        // At 270 the 480x640 frame scales by 480 / 640 = 0.75 to 360x480, leaving (480 - 360) / 2
        // = 60 on each side.
        assertEquals(60, viewPart.left);
        assertEquals(0, viewPart.top);
        assertEquals(420, viewPart.right);
        assertEquals(480, viewPart.bottom);

        // With FILL and no rotation the frame pick rect is the whole 640x480 frame.
        QRect whole = QBaseCamEngine.calculatePickRect(640, 480, 480, 480,
                QCameraComdef.RESAMPLE_MODE_FILL, 0, QBaseCamEngine.DEVICE_VIDEO_FRAME_PICK_RECT);
        assertEquals(640, whole.right);
        assertEquals(480, whole.bottom);
    }
}
