package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final EngineHost host = new EngineHost();

    @Test
    public void connectPreviewRecordStopRelease() throws Exception {
        QBaseCamEngine engine = host.create(3);
        assertEquals(0, engine.connect(host.connectParam(0)));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));

        assertEquals(0, engine.startPreview(true, host.displayParam()));
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, -1);

        QCameraExportParam cep = new QCameraExportParam();
        File out = new File(tmp.getRoot(), "rec/clip.mp4");
        cep.exportFilePath = out.getPath();
        engine.startRecording(true, cep, null);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STARTRECORD));
        host.await(QCameraComdef.EVENT_RECORDER_RUNNING, -1);
        Thread.sleep(300);
        engine.stopRecording(true);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.STOPRECORD));

        int frames = Files.readAllLines(out.toPath()).size();
        assertTrue("frames recorded: " + frames, frames > 0);
        assertEquals(frames * 1000 / 30, engine.getRecordDuration());

        engine.stopPreview(true);
        host.await(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, -1);
        engine.release();
        assertEquals(-1, engine.getConfig(12289));
    }
}
