package com.pririvex.engine;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateCamEngineTest {
    @Test
    public void unsupportedVersionThrows() {
        assertThrows(Exception.class, () -> QCameraUtils.CreateCamEngine(1, null));
        assertThrows(Exception.class, () -> QCameraUtils.CreateCamEngine(6, null));
    }
}
