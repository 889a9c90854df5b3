/*
 * Plays the app's side around an engine in tests. create sets up a fresh engine that posts its
 * events to handler, whose copies collect in events. await idles the main looper, scans events and
 * removes the first match, so one event is never taken twice. taskResult and previewing build on
 * await; previewing connects and starts a preview with connectParam and displayParam, which share
 * holder. Static helpers build export parameters and effect update and inquiry items, check a JPEG
 * file's marker and size, and poll the record duration.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import xiaoying.utils.QRect;

/**
 * The app's side for the tests: a surface holder, and a Handler on the main looper that keeps
 * every event the engine posts.
 */
class EngineHost {
    /**
     * Task-state events carry the task type in arg1 and the task's result in arg2.
     */
    static final int TASK_STATE = QCameraComdef.EVENT_OPERATION_DONE;

    final List<Message> events = new ArrayList<Message>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, since the looper recycles the original once handleMessage
            // returns.
            events.add(Message.obtain(msg));
        }
    };

    static SurfaceHolder newHolder() {
        return new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
    }

    final SurfaceHolder holder = newHolder();

    QBaseCamEngine create(int version) throws Exception {
        // Clearing drops events from an earlier engine, so they cannot satisfy a later await.
        events.clear();
        QBaseCamEngine engine = QCameraUtils.CreateCamEngine(version, null);
        // The handler is set before any operation, so every event the engine posts lands in
        // events.
        engine.setEventHandler(handler);
        return engine;
    }

    /**
     * A connected engine whose preview has rendered its first frame.
     */
    QBaseCamEngine previewing(int version) throws Exception {
        QBaseCamEngine engine = create(version);
        engine.connect(connectParam(0));
        assertEquals(0, taskResult(OPERATION_TASK_TYPE.CONNECT));
        engine.startPreview(true, displayParam());
        assertEquals(0, taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));
        // -1 takes the first-frame event whatever its arg1 is.
        await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);
        return engine;
    }

    QCameraConnectParam connectParam(int cameraID) {
        QCameraConnectParam ccp = new QCameraConnectParam();
        ccp.iCameraID = cameraID;
        // The same holder serves both connect and preview.
        ccp.sh_only_for_connect = holder;
        return ccp;
    }

    QCameraDisplayParam displayParam() {
        QCameraDisplayParam cdp = new QCameraDisplayParam();
        cdp.sh_only_for_preview = holder;
        cdp.viewPort = new QRect(0, 0, 480, 640);
        cdp.iDeviceVFrameW = 640;
        cdp.iDeviceVFrameH = 480;
        cdp.exportFrameW = 640;
        cdp.exportFrameH = 480;
        return cdp;
    }

    static QCameraExportParam exportParam(File file, int videoCodecType) {
        QCameraExportParam cep = new QCameraExportParam();
        cep.exportFilePath = file.getPath();
        cep.videoCodecType = videoCodecType;
        cep.videoFPS = 30000;
        cep.videoBitrates = 2000000;
        cep.audioSamplingRate = 44100;
        cep.audioChannel = 1;
        cep.audioBPS = 16;
        return cep;
    }

    /**
     * Idles the main looper until an event that matches has come, and takes it from the list.
     */
    Message await(Predicate<Message> match) {
        // Counted, not timed: the clock of instrumented code only moves when a test moves it.
        for (int i = 0; i < 1000; i++) {
            // Runs the messages queued on the main looper, which is where handler adds to events.
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : events) {
                if (match.test(msg)) {
                    // Removing during the loop is fine, because the method returns at once, before
                    // the iterator moves on.
                    events.remove(msg);
                    return msg;
                }
            }
            try {
                // Each round pauses 10 ms so that events posted from elsewhere can arrive; over
                // 1000 rounds the sleeps add up to about 10 seconds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and falls through to fail.
                break;
            }
        }
        // fail throws, so the null below is never returned.
        fail("no matching event among " + events);
        return null;
    }

    Message await(int what, int arg1) {
        // -1 for arg1 matches any arg1; otherwise both what and arg1 must be equal.
        return await(msg -> msg.what == what && (-1 == arg1 || msg.arg1 == arg1));
    }

    /**
     * Idles the main looper once and checks that no event posted so far matches.
     */
    void assertNoEvent(Predicate<Message> match) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only events posted up to this idle are checked; a later one would not be caught, and
        // nothing is removed.
        assertFalse("matching event among " + events, events.stream().anyMatch(match));
    }

    static void assertJpeg(File file, int width, int height) throws Exception {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode reads bounds only: it fills outWidth and outHeight without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    static QCamEffectUpdateItem update(int type, int zOrder, Object data) {
        QCamEffectUpdateItem item = new QCamEffectUpdateItem();
        item.type = type;
        item.ZOrder = zOrder;
        item.data = data;
        return item;
    }

    static QCamEffectInquiryItem inquiry(int type, int zOrder, Object data) {
        QCamEffectInquiryItem item = new QCamEffectInquiryItem();
        item.type = type;
        item.ZOrder = zOrder;
        item.auxiliaryData = data;
        return item;
    }

    /**
     * Waits until the engine has recorded more than ms.
     */
    static void awaitDurationAbove(QBaseCamEngine engine, int ms) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart; the assert below fails if the duration never passes
        // ms.
        for (int i = 0; i < 1000 && engine.getRecordDuration() <= ms; i++) {
            Thread.sleep(10);
        }
        assertTrue(engine.getRecordDuration() > ms);
    }

    /**
     * The task state event of that task type; its arg2 is the task's result.
     */
    int taskResult(int taskType) {
        return await(TASK_STATE, taskType).arg2;
    }
}
