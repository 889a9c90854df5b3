/*
 * Checks the engine class and software-encoding flag that QCameraUtils.CreateCamEngine gives for
 * each version from 2 to 5, and that versions 1 and 6 throw.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateCamEngineTest {
    @Test
    public void versionsTwoToFiveBuildTheirEngines() throws Exception {
        // Both arrays are indexed by version minus 2. Versions 2 and 3 give QCamEngineHD, with
        // software encoding only for 2. Version 4 gives QCamEngineHDExt, and version 5 gives
        // QCamEngineHD_Camera2 with software encoding.
        Class<?>[] expected = {QCamEngineHD.class, QCamEngineHD.class, QCamEngineHDExt.class,
                QCamEngineHD_Camera2.class};
        boolean[] softwareEncoding = {true, false, false, true};
        for (int version = 2; version <= 5; version++) {
            QBaseCamEngine engine = QCameraUtils.CreateCamEngine(version, null);
            assertEquals(expected[version - 2], engine.getClass());
            assertEquals(softwareEncoding[version - 2], engine.mUsingSWEnc);
            assertNotEquals(0, engine.mAMDV);
            engine.release();
        }
    }

    @Test
    public void unsupportedVersionThrows() {
        assertThrows(Exception.class, () -> QCameraUtils.CreateCamEngine(1, null));
        assertThrows(Exception.class, () -> QCameraUtils.CreateCamEngine(6, null));
    }
}
