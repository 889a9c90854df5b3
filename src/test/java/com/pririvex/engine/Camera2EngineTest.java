/*
 * Robolectric tests of the camera2 engine, which EngineHost.create(5) returns as
 * QCamEngineHD_Camera2, run against a shadow CameraManager with one camera "0". Each test calls
 * engine methods and then reads the task result codes and events that EngineHost collected, so
 * every step is checked once the camera thread has reported it. The tests cover a connect,
 * preview, stop and disconnect cycle, restarting preview after earlier capture sessions are
 * garbage-collected, and reconnecting after the device reports a disconnection. The last two also
 * read the engine's mPreviewSem and mConnectSem permit counts to show that no stray permit is left
 * for a later start or connect.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class Camera2EngineTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own EngineHost and the
     * results and events of one test never reach another.
     */
    private final EngineHost host = new EngineHost();

    private final CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CAMERA_SERVICE);

    /**
     * Registers camera "0" with default characteristics on the shadow manager, then points
     * EngineHost's param, built with INVALID_CAMERA_ID, at it through cm and strCameraID.
     */
    private QCameraConnectParam connectParam() {
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        QCameraConnectParam ccp = host.connectParam(QCameraComdef.INVALID_CAMERA_ID);
        ccp.cm = cm;
        ccp.strCameraID = "0";
        return ccp;
    }

    @Test
    public void connectPreviewStopDisconnect() throws Exception {
        QBaseCamEngine engine = host.create(5);
        QCameraConnectParam ccp = connectParam();

        engine.connect(ccp);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        assertNotNull(engine.getCamera());

        engine.startPreview(true, host.displayParam());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));
        // A non-null mSession right after the STARTPREVIEW result shows that the capture session
        // existed before the task reported.
        assertNotNull(((QCamEngineHD_Camera2) engine).mSession);
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);

        engine.stopPreview(true);
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, -1);
        engine.disconnect();
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.DISCONNECT));
        assertEquals(null, engine.getCamera());

        // disconnect ends the camera thread: a queued config fails and a second disconnect queues nothing
        engine.setConfig(12292, 4);
        assertEquals(-1, host.taskResult(OPERATION_TASK_TYPE.SET_FLIP_MODE));
        assertEquals(0, engine.disconnect());
        host.assertNoEvent(msg -> msg.what == EngineHost.TASK_STATE
                && msg.arg1 == OPERATION_TASK_TYPE.DISCONNECT);
        engine.release();
    }

    @Test
    public void previewRestartsAfterOldSessionsAreCollected() throws Exception {
        QCamEngineHD_Camera2 engine = (QCamEngineHD_Camera2) host.create(5);
        engine.connect(connectParam());
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        // Two rounds, so the second start runs after the first round's closed session could be
        // finalized; a permit left by that session would show up in mPreviewSem.
        for (int round = 0; round < 2; round++) {
            // a closed capture session that is finalized closes again and calls its onClosed once more
            System.gc();
            System.runFinalization();
            engine.startPreview(true, host.displayParam());
            assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTPREVIEW));
            host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);
            // onConfigured's permit went to the start, and no old session left one
            assertEquals(0, engine.mPreviewSem.availablePermits());
            engine.stopPreview(true);
            host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, -1);
        }
        engine.disconnect();
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.DISCONNECT));
        engine.release();
    }

    @Test
    public void reconnectAfterTheDeviceWasDisconnected() throws Exception {
        QCamEngineHD_Camera2 engine = (QCamEngineHD_Camera2) host.create(5);
        QCameraConnectParam ccp = connectParam();
        engine.connect(ccp);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));

        // the device's onDisconnected, and the onClosed of its close, each leave a permit
        shadowOf(cm).triggerDisconnect();
        // Polls up to 1000 times every 10 ms, about 10 seconds, until both permits are there; the
        // loop ends either way and asserts nothing itself.
        for (int i = 0; i < 1000 && engine.mConnectSem.availablePermits() < 2; i++) {
            Thread.sleep(10);
        }
        // The disconnect still reports 0 while those two permits are present.
        engine.disconnect();
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.DISCONNECT));

        // the next connect waits for its own device
        engine.connect(ccp);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        assertNotNull(engine.getCamera());
        // No permit is left over, so the two from the earlier disconnect did not survive into this
        // connect.
        assertEquals(0, engine.mConnectSem.availablePermits());
        engine.release();
    }
}
