package com.pririvex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native camera engine, which is not part of this code: a Robolectric shadow
 * that answers the native methods of QCamEngineHDExt, whose recording MediaRecorder does.
 */
@Implements(QCamEngineHDExt.class)
public class ShadowQCamEngineHDExt extends ShadowQCamEngineHD {
    private boolean mFakeRecording = false;

    @Implementation
    protected synchronized int nativeCEHDExt_FakeStartRecord(long handle) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        mFakeRecording = true;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEHDExt_FakeStopRecord(long handle) {
        if (!valid(handle) || !mFakeRecording) {
            return ERR_STATE;
        }
        mFakeRecording = false;
        return 0;
    }
}
