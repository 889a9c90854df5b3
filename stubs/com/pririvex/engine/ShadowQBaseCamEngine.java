/*
 * Answers QBaseCamEngine's native calls from Java state held per shadow, without native work: a
 * handle from a shared counter, a config map, render and recording flags, and effects keyed by
 * ZOrder. Events go back to the engine through its postEventFromNative, and recorded frames
 * advance only when renderFrame runs while the session is running.
 */
package com.pririvex.engine;

import android.view.SurfaceHolder;

import com.pririvex.engine.basicdef.QExpressionPasterStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import xiaoying.engine.base.IQFontFinder;
import xiaoying.engine.base.IQTemplateAdapter;
import xiaoying.engine.base.QTemplateData;
import xiaoying.engine.clip.QEffect;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

/**
 * Stands in for the native camera engine, which is not part of this code: a Robolectric shadow
 * that answers the native methods of QBaseCamEngine. State is kept per engine and results are
 * computed from the inputs; nothing is rendered, encoded or detected. A destroyed handle, or a call
 * out of order, gets 1 (or null); a missing argument gets 2.
 */
@Implements(QBaseCamEngine.class)
public class ShadowQBaseCamEngine {
    static final int FPS = 30;

    static final int ERR_STATE = 1;
    static final int ERR_PARAM = 2;
    private static final AtomicLong sNextHandle = new AtomicLong();

    private static class EffectState {
        final QCamEffect effect;
        final QEffect layer = new QEffect();
        final Map<Integer, Object> updates = new HashMap<Integer, Object>();
        final Map<Integer, QCamTrajectory> trajectories = new HashMap<Integer, QCamTrajectory>();

        EffectState(QCamEffect effect) {
            this.effect = effect;
        }
    }

    @RealObject
    protected QBaseCamEngine realEngine;

    private long mHandle = 0;
    private final Map<Integer, Object> mConfigs = new HashMap<Integer, Object>();

    private boolean mRenderActive = false;
    private boolean mRenderSuspended = false;
    private QCameraDisplayParam mDisplayParam = null;
    private int mFramesSinceActivation = 0;

    private int mSessionStatus = QCameraComdef.SESSION_STATUS_NONE;
    private QCameraExportParam mExportParam = null;
    private int mRecordedFrames = 0;
    private boolean mPublishing = false;

    private final Map<Integer, EffectState> mEffects = new HashMap<Integer, EffectState>();

    protected synchronized boolean valid(long handle) {
        return 0 != handle && mHandle == handle;
    }

    protected void post(int what, int arg1, int arg2, Object obj) {
        realEngine.postEventFromNative(what, arg1, arg2, obj);
    }

    protected int configInt(int cfgID) {
        Object value;
        synchronized (this) {
            value = mConfigs.get(cfgID);
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return 0;
    }

    @Implementation
    protected synchronized long nativeCEBase_Create(int ceType, boolean usingSWEnc, String licensePath) {
        mHandle = sNextHandle.incrementAndGet();
        return mHandle;
    }

    @Implementation
    protected synchronized int nativeCEBase_Destroy(long handle) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        mHandle = 0;
        mConfigs.clear();
        mEffects.clear();
        mRenderActive = false;
        mDisplayParam = null;
        mSessionStatus = QCameraComdef.SESSION_STATUS_NONE;
        mPublishing = false;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_SetConfig(long handle, int cfgID, Object cfgValue) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        mConfigs.put(cfgID, cfgValue);
        return 0;
    }

    @Implementation
    protected int nativeCEBase_GetConfig(long handle, int cfgID) {
        return valid(handle) ? configInt(cfgID) : -1;
    }

    @Implementation
    protected synchronized int nativeCEBase_SetTemplateAdapter(long handle, IQTemplateAdapter adapter) {
        return valid(handle) ? 0 : ERR_STATE;
    }

    @Implementation
    protected synchronized int nativeCEBase_SetFontFindingAdapter(long handle, IQFontFinder finder) {
        return valid(handle) ? 0 : ERR_STATE;
    }

    @Implementation
    protected synchronized int nativeCEBase_SetDeviceVideoFrameSize(long handle, int width, int height) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        return 0 == width * height ? ERR_PARAM : 0;
    }

    // ---- render engine ----

    /**
     * Activation by the subclass' ActiveRE: the next processed frame reports that the preview
     * started.
     */
    protected synchronized boolean activate(long handle, QCameraDisplayParam cdp) {
        if (!valid(handle) || null == cdp) {
            return false;
        }
        mDisplayParam = new QCameraDisplayParam();
        QCameraUtils.CopyCameraDisplayParam(mDisplayParam, cdp);
        mRenderActive = true;
        mRenderSuspended = false;
        mFramesSinceActivation = 0;
        return true;
    }

    @Implementation
    protected synchronized int nativeCEBase_UpdateREWithoutSH(long handle, QCameraDisplayParam cdp,
                                                              QPIPFrameParam frameParam) {
        if (!valid(handle) || !mRenderActive) {
            return ERR_STATE;
        }
        if (null == cdp) {
            return ERR_PARAM;
        }
        QCameraUtils.CopyCameraDisplayParam(mDisplayParam, cdp);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_DeActiveRE(long handle) {
        if (!valid(handle) || !mRenderActive) {
            return ERR_STATE;
        }
        mRenderActive = false;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_RenderSuspend(long handle) {
        if (!valid(handle) || !mRenderActive) {
            return ERR_STATE;
        }
        mRenderSuspended = true;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_RenderResume(long handle, SurfaceHolder holder) {
        if (!valid(handle) || !mRenderSuspended) {
            return ERR_STATE;
        }
        if (null == holder) {
            return ERR_PARAM;
        }
        mDisplayParam.sh_only_for_preview = holder;
        mRenderSuspended = false;
        return 0;
    }

    /**
     * One rendered frame, for the subclass' ProcessData; recorded while a session runs.
     */
    protected synchronized int renderFrame(long handle) {
        if (!valid(handle) || !mRenderActive || mRenderSuspended) {
            return ERR_STATE;
        }
        // No picture is made here. A frame is only counted: the first frame after activation posts
        // the preview-started event, and while the session runs the frame is also added to the
        // recording.
        if (0 == mFramesSinceActivation++) {
            post(QCameraComdef.EVENT_PREVIEW_FRAME_STARTED, 0, 0, null);
        }
        if (QCameraComdef.SESSION_STATUS_RUNNING == mSessionStatus) {
            recordFrame();
        }
        return 0;
    }

    // ---- recorder ----

    private void setSessionStatus(int status, int event) {
        mSessionStatus = status;
        post(event, 0, 0, null);
    }

    private int durationMs() {
        // The duration comes from the frame count at the fixed 30 fps, not from a clock: for
        // example, 45 recorded frames give 45 * 1000 / 30 = 1500 ms.
        return mRecordedFrames * 1000 / FPS;
    }

    private void recordFrame() {
        mRecordedFrames++;
        // The export file gets no encoded video, only one text line per frame with the frame count
        // and the duration so far; frame 30, for example, appends "30 1000".
        try (FileWriter out = new FileWriter(mExportParam.exportFilePath, true)) {
            out.write(mRecordedFrames + " " + durationMs() + "\n");
        } catch (IOException e) {
            post(QCameraComdef.EVENT_RECORDER_ERROR, 0, 0, null);
        }
        QCameraExportParam ep = mExportParam;
        // Each audio packet is zero bytes for one frame time: at 44100 Hz, 2 channels and 16 bits
        // it is 44100 / 30 * 2 * 16 / 8 = 5880 bytes.
        realEngine.onAudioSourcePacket(
                new byte[ep.audioSamplingRate / FPS * ep.audioChannel * ep.audioBPS / 8]);
        realEngine.readBgMusicInfo(new QCamBgMusicInfo());
        post(2, durationMs(), 0, null);
    }

    private boolean isRecording() {
        return QCameraComdef.SESSION_STATUS_RUNNING == mSessionStatus
                || QCameraComdef.SESSION_STATUS_PAUSED == mSessionStatus;
    }

    @Implementation
    protected synchronized int nativeCEBase_StartRecord(long handle, QCameraExportParam ep,
                                                        QPIPSourceMode sm) {
        if (!valid(handle) || QCameraComdef.SESSION_STATUS_NONE != mSessionStatus) {
            return ERR_STATE;
        }
        QCameraExportParam param = new QCameraExportParam();
        if (0 != QCameraUtils.CopyCameraExportParam(param, ep)) {
            return ERR_PARAM;
        }
        try {
            new FileOutputStream(param.exportFilePath).close();
        } catch (IOException e) {
            return ERR_PARAM;
        }
        mExportParam = param;
        mRecordedFrames = 0;
        setSessionStatus(QCameraComdef.SESSION_STATUS_READY, QCameraComdef.EVENT_RECORDER_READY);
        setSessionStatus(QCameraComdef.SESSION_STATUS_RUNNING, QCameraComdef.EVENT_RECORDER_RUNNING);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_PauseRecord(long handle, QPIPSourceMode sm) {
        if (!valid(handle) || QCameraComdef.SESSION_STATUS_RUNNING != mSessionStatus) {
            return ERR_STATE;
        }
        setSessionStatus(QCameraComdef.SESSION_STATUS_PAUSED, QCameraComdef.EVENT_RECORDER_PAUSED);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_ResumeRecord(long handle, int exportFlag, QPIPSourceMode sm) {
        if (!valid(handle) || QCameraComdef.SESSION_STATUS_PAUSED != mSessionStatus) {
            return ERR_STATE;
        }
        setSessionStatus(QCameraComdef.SESSION_STATUS_RUNNING, QCameraComdef.EVENT_RECORDER_RUNNING);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_StopRecord(long handle) {
        if (!valid(handle) || !isRecording()) {
            return ERR_STATE;
        }
        mPublishing = false;
        setSessionStatus(QCameraComdef.SESSION_STATUS_NONE, QCameraComdef.EVENT_RECORDER_NONE);
        post(1, 0, 0, null);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_CancelRecord(long handle) {
        if (!valid(handle) || !isRecording()) {
            return ERR_STATE;
        }
        mPublishing = false;
        new File(mExportParam.exportFilePath).delete();
        setSessionStatus(QCameraComdef.SESSION_STATUS_NONE, QCameraComdef.EVENT_RECORDER_NONE);
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_GetRecordDuration(long handle) {
        return valid(handle) ? durationMs() : 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_GetRecordStatus(long handle, QCamRecordStat rs) {
        if (!valid(handle) || null == mExportParam) {
            return ERR_STATE;
        }
        if (null == rs) {
            return ERR_PARAM;
        }
        rs.oriCamFPS = FPS;
        rs.camFPS = FPS;
        rs.vEncBPS = mExportParam.videoBitrates;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_StartPublish(long handle) {
        if (!valid(handle) || QCameraComdef.SESSION_STATUS_RUNNING != mSessionStatus || mPublishing) {
            return ERR_STATE;
        }
        mPublishing = true;
        return 0;
    }

    @Implementation
    protected synchronized int nativeCEBase_StopPublish(long handle) {
        if (!valid(handle) || !mPublishing) {
            return ERR_STATE;
        }
        mPublishing = false;
        return 0;
    }

    // ---- effects ----

    @Implementation
    protected synchronized int nativeCEBase_SetEffect(long handle, QCamEffect[] list) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        if (null == list) {
            return ERR_PARAM;
        }
        mEffects.clear();
        for (QCamEffect effect : list) {
            if (null != effect) {
                mEffects.put(effect.ZOrder, new EffectState(effect));
            }
        }
        return 0;
    }

    @Implementation
    protected synchronized QTemplateData[] nativeCEBase_GetDivaTemplateData(long handle) {
        if (!valid(handle)) {
            return null;
        }
        int count = 0;
        for (EffectState state : mEffects.values()) {
            if (QCameraComdef.EFFECT_TYPE_DIVA == state.effect.type) {
                count++;
            }
        }
        if (0 == count) {
            return null;
        }
        QTemplateData[] data = new QTemplateData[count];
        for (int i = 0; i < count; i++) {
            data[i] = new QTemplateData();
        }
        return data;
    }

    @Implementation
    protected synchronized int nativeCEBase_UpdateEffect(long handle, QCamEffectUpdateItem[] list) {
        if (!valid(handle)) {
            return ERR_STATE;
        }
        if (null == list) {
            return ERR_PARAM;
        }
        int res = 0;
        for (QCamEffectUpdateItem item : list) {
            int itemRes = null == item ? ERR_PARAM : updateEffect(item);
            if (0 != itemRes) {
                res = itemRes;
            }
        }
        return res;
    }

    private int updateEffect(QCamEffectUpdateItem item) {
        EffectState state = mEffects.get(item.ZOrder);
        if (null == state) {
            return ERR_STATE;
        }
        switch (item.type) {
            case QCameraComdef.EFFECT_UPDATE_TYPE_INSERT_NEW_TRAJECTORY:
            case QCameraComdef.EFFECT_UPDATE_TYPE_UPDATE_TRAJECOTRY:
            case QCameraComdef.EFFECT_UPDATE_TYPE_REMOVE_TRAJECTORY: {
                if (!(item.data instanceof QCamTrajectory)) {
                    return ERR_PARAM;
                }
                QCamTrajectory traj = (QCamTrajectory) item.data;
                boolean known = state.trajectories.containsKey(traj.mIndex);
                if (QCameraComdef.EFFECT_UPDATE_TYPE_INSERT_NEW_TRAJECTORY != item.type && !known) {
                    return ERR_STATE;
                }
                if (QCameraComdef.EFFECT_UPDATE_TYPE_REMOVE_TRAJECTORY == item.type) {
                    state.trajectories.remove(traj.mIndex);
                } else {
                    state.trajectories.put(traj.mIndex, traj);
                }
                return 0;
            }
            case QCameraComdef.EFFECT_UPDATE_TYPE_REMOVE_ALL_TRAJECTORY:
                state.trajectories.clear();
                return 0;
            case QCameraComdef.EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE: {
                if (!(item.data instanceof QCamAppInputExpValue)) {
                    return ERR_PARAM;
                }
                int expState = ((QCamAppInputExpValue) item.data).mState;
                QExpressionPasterStatus status = new QExpressionPasterStatus();
                status.templateFile = state.effect.src instanceof String ? (String) state.effect.src : null;
                if (QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_ON == expState
                        || QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_ON_ONCE == expState) {
                    status.status = QExpressionPasterStatus.DISPLAY_STARTED;
                } else if (QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_OFF == expState) {
                    status.status = QExpressionPasterStatus.DISPLAY_STOPPED;
                } else {
                    status = null;
                }
                if (null != status) {
                    post(QCameraComdef.EVENT_EXPRESSION_PASTER_DISPLAY_STATUS_CHANGE, 0, 0, status);
                }
                break;
            }
            default:
                break;
        }
        state.updates.put(item.type, item.data);
        return 0;
    }

    /**
     * The paster info last kept for the effect at that ZOrder, or null.
     */
    private QCamEffectPasterInfo pasterInfo(int zOrder) {
        EffectState state = mEffects.get(zOrder);
        Object info = null == state ? null : state.updates.get(QCameraComdef.EFFECT_UPDATE_TYPE_PASTER_INFO);
        return info instanceof QCamEffectPasterInfo ? (QCamEffectPasterInfo) info : null;
    }

    static boolean contains(QRect rect, int x, int y) {
        return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
    }

    @Implementation
    protected synchronized QCamEffectInquiryResult[] nativeCEBase_InquireEffect(long handle,
                                                                                 QCamEffectInquiryItem[] list) {
        if (!valid(handle) || null == list) {
            return null;
        }
        QCamEffectInquiryResult[] results = new QCamEffectInquiryResult[list.length];
        for (int i = 0; i < list.length; i++) {
            QCamEffectInquiryItem item = list[i];
            if (null == item) {
                continue;
            }
            QCamEffectInquiryResult result = new QCamEffectInquiryResult();
            result.type = item.type;
            result.ZOrder = item.ZOrder;
            QCamEffectPasterInfo info = pasterInfo(item.ZOrder);
            if (QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION == item.type
                    && item.auxiliaryData instanceof QPoint) {
                QPoint point = (QPoint) item.auxiliaryData;
                result.data = null != info && contains(info.region, point.x, point.y);
            } else if (QCameraComdef.EFFECT_INQUIRY_TYPE_PASTER_INFO == item.type) {
                result.data = info;
            }
            results[i] = result;
        }
        return results;
    }

    @Implementation
    protected synchronized Object nativeCEBase_GetEffect(long handle, QCamEffectUpdateItem item) {
        EffectState state = valid(handle) && null != item ? mEffects.get(item.ZOrder) : null;
        return null == state ? null : state.layer;
    }

    // ---- 3D and geometry ----

    /**
     * The plain scene holds one object over the whole viewport: a point inside it hits.
     */
    @Implementation
    protected synchronized int nativeCEBase_3DHitTest(long handle, QPoint touchPoint,
                                                      QBaseCamEngine.QCam3DHitTestRes res) {
        if (!valid(handle) || null == mDisplayParam) {
            return ERR_STATE;
        }
        if (null == touchPoint || null == res) {
            return ERR_PARAM;
        }
        if (!contains(mDisplayParam.viewPort, touchPoint.x, touchPoint.y)) {
            return ERR_STATE;
        }
        // The hit result is fixed for any point inside the viewport: the atom is the engine handle
        // itself and the object is 1.
        res.mAtom3D = handle;
        res.m3DObj = 1;
        return 0;
    }

    @Implementation
    protected static QRect nativeCEBase_CalculatePickRect(int iDVFrameW, int iDVFrameH,
                                                          int iSVWidth, int iSVHeight,
                                                          int iResampleMode,
                                                          int iDVFRotationToSV,
                                                          int iCalculateType) {
        int frameW = iDVFrameW;
        int frameH = iDVFrameH;
        if (90 == iDVFRotationToSV || 270 == iDVFRotationToSV) {
            frameW = iDVFrameH;
            frameH = iDVFrameW;
        }
        if (frameW <= 0 || frameH <= 0 || iSVWidth <= 0 || iSVHeight <= 0) {
            return null;
        }
        if (QBaseCamEngine.DEVICE_VIDEO_FRAME_PICK_RECT == iCalculateType) {
            return QCameraComdef.RESAMPLE_MODE_FITOUT == iResampleMode
                    ? centred(frameW, frameH, iSVWidth, iSVHeight) : new QRect(0, 0, frameW, frameH);
        }
        if (QBaseCamEngine.VIEW_PORT_PICK_RECT == iCalculateType) {
            return QCameraComdef.RESAMPLE_MODE_FITIN == iResampleMode
                    ? centred(iSVWidth, iSVHeight, frameW, frameH) : new QRect(0, 0, iSVWidth, iSVHeight);
        }
        return null;
    }

    /**
     * The largest rect centred in width x height with the aspect ratio ratioW:ratioH.
     */
    private static QRect centred(int width, int height, int ratioW, int ratioH) {
        long w = width;
        long h = height;
        if ((long) width * ratioH > (long) height * ratioW) {
            w = (long) height * ratioW / ratioH;
        } else {
            h = (long) width * ratioH / ratioW;
        }
        int left = (int) ((width - w) / 2);
        int top = (int) ((height - h) / 2);
        return new QRect(left, top, left + (int) w, top + (int) h);
    }
}
