package com.pririvex.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side for the tests: a surface holder, and a Handler on the main looper that keeps
 * every event the engine posts.
 */
class EngineHost {
    static final int TASK_STATE = 536870914;

    final List<Message> events = new ArrayList<Message>();
    final SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(Message.obtain(msg));
        }
    };

    QBaseCamEngine create(int version) throws Exception {
        QBaseCamEngine engine = QCameraUtils.CreateCamEngine(version, null);
        engine.setEventHandler(handler);
        return engine;
    }

    QCameraConnectParam connectParam(int cameraID) {
        QCameraConnectParam ccp = new QCameraConnectParam();
        ccp.iCameraID = cameraID;
        ccp.sh_only_for_connect = holder;
        return ccp;
    }

    QCameraDisplayParam displayParam() {
        QCameraDisplayParam cdp = new QCameraDisplayParam();
        cdp.sh_only_for_preview = holder;
        cdp.viewPort = new xiaoying.utils.QRect(0, 0, 480, 640);
        cdp.iDeviceVFrameW = 640;
        cdp.iDeviceVFrameH = 480;
        cdp.exportFrameW = 640;
        cdp.exportFrameH = 480;
        return cdp;
    }

    /**
     * Idles the main looper until an event with that what (and arg1, unless -1) has come.
     */
    Message await(int what, int arg1) {
        // Counted, not timed: the clock of instrumented code only moves when a test moves it.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : events) {
                if (msg.what == what && (-1 == arg1 || msg.arg1 == arg1)) {
                    return msg;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("no event " + what + " / " + arg1);
        return null;
    }

    /**
     * The task state event of that task type; its arg2 is the task's result.
     */
    int taskResult(int taskType) {
        return await(TASK_STATE, taskType).arg2;
    }
}
