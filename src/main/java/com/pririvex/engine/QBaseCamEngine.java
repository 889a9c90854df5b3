/*
 * Drives a native camera-capture engine from Java. Public calls check and copy their parameters,
 * then queue a numbered task on a control WorkThread. The control callback either calls a subclass
 * hook or native code directly, or forwards a synchronous task to a camera WorkThread and waits
 * for it; that thread opens the android.hardware.Camera device and applies render, effect, record
 * and config changes. The native handle mAMDV comes from InitBasics, and the camera thread exists
 * only between a connect and a full disconnect. mEngineSyncObj serialises native state changes
 * with device open and release. Most control tasks end by posting EVENT_OPERATION_DONE, with the
 * task type and result, to mEventHandler when one is set.
 */
package com.pririvex.engine;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.List;

import xiaoying.basedef.QPointFloat;
import xiaoying.engine.audioprovider.AudioSourceObserver;
import xiaoying.engine.base.IQFontFinder;
import xiaoying.engine.base.IQTemplateAdapter;
import xiaoying.engine.base.QDrawLayerPaintPen;
import xiaoying.engine.base.QTemplateData;
import xiaoying.engine.clip.QEffect;
import xiaoying.utils.LogUtils;
import xiaoying.utils.QCaptureParameters;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;
import xiaoying.utils.WorkThread;
import xiaoying.utils.WorkThreadTaskItem;

/**
 * Subclasses provide the preview, picture, switch-preview, data-processing and render-engine
 * activation hooks. The package-private constructor does nothing, so all setup waits for
 * InitBasics.
 */
public abstract class QBaseCamEngine {
    public static final long RECORDER_MODE_ENABLE_AMPLITUDE = 1;

    public static final String VIRTUAL_CAPTURE_PREX = "XY_Virtual_Capture://";

    /**
     * Keys handed to PerfBenchmark. Within this class only CAM_DISCONNECT is bracketed by start
     * and end, around device release. PREVIEW_CB is released when a camera opens and when a
     * camera-thread record starts.
     */
    public static final String BENCHMARK_PREVIEW_CB = "PREVIEW_CB";
    public static final String BENCHMARK_PREVIEW_START = "PREVIEW_START";
    public static final String BENCHMARK_PREVIEW_STOP = "PREVIEW_STOP";
    public static final String BENCHMARK_CAM_CONNECT = "CAM_CONNECT";
    public static final String BENCHMARK_CAM_DISCONNECT = "CAM_DISCONNECT";
    public static final String BENCHMARK_CAM_REC_START = "CAM_REC_START";
    public static final String BENCHMARK_CAM_REC_STOP = "CAM_REC_STOP";
    public static final String BENCHMARK_CAM_PIC_CAPTURE = "CAM_PIC_CAPTURE";
    public static final String BENCHMARK_CAM_DATA_PROCESS = "CAM_DATA_PROCESS";

    public static final int DEVICE_VIDEO_FRAME_PICK_RECT = 0x1;
    public static final int VIEW_PORT_PICK_RECT = 0x2;

    protected static final int CE_TYPE_NONE = 0;
    protected static final int CE_TYPE_VGA = 1;
    protected static final int CE_TYPE_HD = 2;
    protected static final int CE_TYPE_HD_EXT = 3;

    /**
     * Compared with mCCP.iCameraID. setCameraFPS takes its front-camera rule, and
     * setBasicConfigOnConnect sets the mirror flag to true, only when the id equals FRONT_CAMERA;
     * any other id takes the back-camera path.
     */
    protected static final int BACK_CAMERA = 0;
    protected static final int FRONT_CAMERA = 1;

    /**
     * Positions of the minimum and maximum in an int[2] preview fps range; setCameraFPS indexes
     * ranges with the literals 0 and 1.
     */
    protected static final int MIN_FPS_IDX = 0;
    protected static final int MAX_FPS_IDX = 1;

    /**
     * Codes stored in WorkThreadTaskItem.nTaskType. One code names both the public request on the
     * control thread and, where it is forwarded, its follow-up on the camera thread. The code is
     * also arg1 of EVENT_OPERATION_DONE, so renumbering changes what event receivers see.
     */
    public static final class OPERATION_TASK_TYPE {
        public static final int CONNECT = 1;
        public static final int DISCONNECT = 2;
        public static final int STARTPREVIEW = 3;
        public static final int STOPPREVIEW = 4;
        public static final int STARTRECORD = 5;
        public static final int STOPRECORD = 6;
        public static final int PAUSERECORD = 7;
        public static final int RESUMERECORD = 8;
        public static final int ACTIVE_RENDER_ENGINE = 9;
        public static final int DEACTIVE_RENDER_ENGINE = 10;
        public static final int UPDATE_DISPLAY_WITHOUT_SH = 11;
        public static final int RE_ACTIVE_RENDER_ENGINE = 12;
        public static final int PROCESS_DATA = 13;
        public static final int CANCEL_RECORD = 14;
        public static final int SET_EFFECT = 15;
        public static final int UPDATE_EFFECT = 16;
        public static final int INQUIRE_EFFECT = 17;
        public static final int SET_FD_PARAM = 18;
        public static final int SET_FLIP_MODE = 19;
        public static final int DISCONNECT_FOR_SWITCH = 20;
        public static final int CONNECT_FOR_SWITCH = 21;
        public static final int STARTPREVIEW_FOR_SWITCH = 22;
        public static final int SET_BACKGROUND_MODE = 23;
        public static final int SET_OT_RECT = 24;
        public static final int UNINIT_OT_HANDLE = 25;
        public static final int SET_CAPTURE_PARAMETERS = 26;
        public static final int SET_3D_TRANSLATE = 27;
        public static final int SET_3D_ROTATE = 28;
        public static final int SET_3D_SCALE = 29;
        public static final int SET_3D_TRANSLATE_CUR = 30;
        public static final int SET_3D_ROTATE_CUR = 31;
        public static final int SET_3D_SCALE_CUR = 32;
        public static final int SET_3D_BOUNDBOX = 33;
        public static final int SET_FLIP_STATE = 34;
        public static final int SET_FD_ENABLE = 35;
        public static final int TAKE_PICTURE = 36;
        public static final int SET_BACKGROUND_COLOR = 37;
        public static final int SET_CAMERA_FREEZE = 38;
        public static final int START_PUBLISH = 39;
        public static final int STOP_PUBLISH = 40;
        public static final int SET_CAMERA_ASYNC_FD = 41;
        public static final int SET_CAMERA_PEN_START = 42;
        public static final int SET_CAMERA_PEN_APPEND = 43;
        public static final int SET_CAMERA_PEN_END = 44;
        public static final int SET_CAMERA_PEN_UNDO = 45;
        public static final int SET_CAMERA_PEN_REDO = 46;
        public static final int SET_CAMERA_PEN_CLEAR = 47;
    }

    /**
     * mCCP holds the copy made in internal_onConnect, internal_onConnectForSwitchCam or the Camera2
     * onConnect.
     * setCameraFPS and setBasicConfigOnConnect read its camera id.
     */
    protected QCameraConnectParam mCCP = null;
    /**
     * Current display parameters. updateDisplayParam returns -1 while this is null. The camera
     * thread overwrites it with each display update before calling native code, and release sets
     * it back to null.
     */
    protected QCameraDisplayParam mCDP = null;
    /**
     * Copy of the export parameters of the last started record. Its videoCodecType decides whether
     * onStopRecording stops natively on the control thread (0) or through the camera thread, the
     * same path onStartRecording used. It stays null until a record starts, and onStopRecording
     * returns -1 in that state.
     */
    protected QCameraExportParam mCEP = null;

    protected final String CONTROL_T_NAME = "ControlThread";
    protected final String CAMERA_T_NAME = "CameraThread";

    private static final String TAG = "QVCE_JAVA_Base";

    /**
     * Camera thread, running mCameraWorkCB. onConnect creates it, and onDisconnect or
     * stopCameraThread drop it. While it is null, most on* helpers return -1 instead of queuing
     * anything.
     */
    protected WorkThread mCameraWorkThread = null;
    /**
     * Control thread, running mControlThreadCB. autoStartControlThread creates it lazily, and most
     * public entry points call that before queuing.
     */
    protected WorkThread mControlThread = null;

    protected int mCaptureWidth = 0;
    protected int mCaptureHeight = 0;
    /**
     * Receives EVENT_OPERATION_DONE and EVENT_DIVA_PARSING_RESULT from the control thread, plus
     * whatever postEventFromNative forwards. Each post is skipped while this is null.
     */
    protected Handler mEventHandler = null;
    /**
     * Read by stopPreview, release and onDisconnect to decide whether a preview stop is due.
     * stopPreview clears it before queuing, so a second stopPreview returns at once without
     * queuing anything.
     */
    protected boolean mIsPreviewOn = false;
    /**
     * Opened on the camera thread by internal_onConnect or internal_onConnectForSwitchCam, and
     * released by onDisconnect or onDisconnectForSwitchCam. Both opening and releasing hold
     * mEngineSyncObj. A non-null value makes a further open return 16385.
     */
    protected Camera mCameraDevice = null;
    /**
     * Lock shared by both worker threads. It is held around native calls that change record,
     * effect, display and FD state, and around device open and release, so these never interleave.
     * release sets it to null at the very end.
     */
    protected Object mEngineSyncObj = new Object();

    protected int mNativeType = CE_TYPE_NONE;
    /**
     * Native engine handle from nativeCEBase_Create; 0 means there is no engine. getConfig,
     * setConfig and getRecordDuration check for 0. release destroys a non-zero handle once and
     * resets it to 0.
     */
    protected long mAMDV = 0;
    protected boolean mUsingSWEnc = false;
    protected Object mSurfaceTexture = null;

    /**
     * Optional observers set through the public setters. Each forwarding method checks for null:
     * it does nothing, returns -1 or returns null while its observer is unset.
     */
    protected AudioSourceObserver mAudioSourceObserver = null;
    protected QCamBgMusicInfoObserver mCamBgMusicInfoObserver = null;
    protected IQGetImageFilePath mIQGetImageFilePath = null;

    /**
     * Written only on the camera thread, by SET_BACKGROUND_MODE. When it equals
     * QCameraComdef.CE_BACKGROUND, DISCONNECT_FOR_SWITCH suspends native rendering before the
     * device is released.
     */
    protected int mBackGroundStatus = 0;

    /**
     * Set by onSetFDAsync on the control thread before the value reaches native code. It is true
     * only when the queued value is Boolean.TRUE, so null gives false.
     */
    protected boolean mAsyncFD = false;

    public static final int FACE_DETECTED_EYE_CLOSE_STATUS = 1;

    class TemplateParam {
        String file = null;
        int configIdx = 0;
    }

    class PIPUpdateItem {
        int srcIdx = 0;
        QPIPSource pipSrc = null;
    }

    class DivaItem {
        String filter = null;
        String lyrics = null;
    }

    /**
     * Carries one display update from updateDisplayParam, through the control thread, to the
     * camera thread. cdp and fp are copies owned by the request. The control thread calls
     * fp.uninit once the camera-thread task has finished.
     */
    class DisplayUpdateItem {
        QCameraDisplayParam cdp = null;
        QPIPFrameParam fp = null;
        boolean protectREOperation = true;
    }

    /**
     * Copied export parameters plus an optional source mode for one record start. A null sm is
     * passed as is to nativeCEBase_StartRecord.
     */
    class RecordStartItem {
        QCameraExportParam cep = null;
        QPIPSourceMode sm = null;
    }

    /**
     * EUC holds resumeRecording's exportUnitCount and reaches nativeCEBase_ResumeRecord as its
     * exportFlag argument. Whether sm is null decides whether the resume takes mEngineSyncObj.
     */
    class RecordResumeItem {
        int EUC = 0;
        QPIPSourceMode sm = null;
    }

    /**
     * cfgID is the face soften, brighten or detect orientation id from setConfig, applied on the
     * camera thread under mEngineSyncObj.
     */
    class FDParamItem {
        int cfgID = 0;
        Object cfgValue = null;
    }

    /**
     * takePicture sets only path and front, so quality stays 90 for every picture taken through
     * it.
     */
    class TakPicItem {
        int quality = 90;
        String path = null;
        boolean front = true;
    }

    /**
     * Hooks run on the control thread. onStartPreview and onTakePicture run from their tasks.
     * onStopPreview runs from its task, and also from onDisconnect and release when mIsPreviewOn
     * is set. Each return value becomes nRet in EVENT_OPERATION_DONE.
     */
    protected abstract int onStartPreview(QCameraDisplayParam cdp);

    protected abstract int onStopPreview();

    protected abstract int onTakePicture(TakPicItem tpItem);

    /**
     * Camera-thread hooks that receive the whole task item. The RE_ACTIVE path reads
     * nTaskResultCode from the item after waitDone, so the code internal_onActiveRE stores there
     * is what the control thread reports.
     */
    protected abstract void internal_onActiveRE(WorkThreadTaskItem Task);
    protected abstract void internal_onProcessData(WorkThreadTaskItem Task);
    /**
     * internal_onStartPreviewForSwitchCam runs on the camera thread for STARTPREVIEW_FOR_SWITCH.
     * onStopPreviewForSwitchCam runs on the control thread inside onDisconnectForSwitchCam, after
     * the render suspend step and before the device is released.
     */
    protected abstract int internal_onStartPreviewForSwitchCam(QCameraDisplayParam cdp);
    protected abstract int onStopPreviewForSwitchCam();

    QBaseCamEngine() {
    }

    /**
     * Must run before the engine is usable: it creates the native engine and then starts the
     * control thread. On a zero handle it returns false and starts no thread, so getConfig and
     * setConfig keep returning -1.
     */
    boolean InitBasics(int ceType, boolean usingSWEnc, String licensePath) {
        mAMDV = nativeCEBase_Create(ceType, usingSWEnc, licensePath);
        if (0 == mAMDV) {
            LogUtils.e(TAG, "QCamEngine() nativeCE Create failes");
            return false;
        }

        autoStartControlThread();
        return true;
    }

    /**
     * Returns the device as a plain Object. It is null before a connect has opened it and after
     * any disconnect.
     */
    public Object getCamera() {
        return mCameraDevice;
    }

    public void setEventHandler(Handler hEventHandler) {
        mEventHandler = hEventHandler;
    }

    /**
     * Reads a value straight from native code on the caller's thread, outside the control thread
     * and mEngineSyncObj. A result of -1 means no engine exists, which callers cannot tell apart
     * from a stored value of -1.
     */
    public int getConfig(int nConfigID){
        if (mAMDV == 0) {
            return -1;
        }
        return nativeCEBase_GetConfig(mAMDV, nConfigID);
    }

    // 3d function
    public static class QCam3DHitTestRes {
        /**
         * Filled in by CE3DHitTest through native code. The pair identifies the hit and travels
         * back to native code inside QCam3DTransformData or QCam3DBoundBoxData.
         */
        public long mAtom3D = 0;
        public long m3DObj = 0;
    }

    public static class QCam3DTransformData {
        /**
         * Payload for the six 3D transform config ids. mfValue is passed to native code without
         * being read in Java.
         */
        public QCam3DHitTestRes mTestRes = null;
        public float[] mfValue = null;
    }

    public static class QCam3DBoundBoxData {
        public QCam3DHitTestRes mTestRes = null;
        public boolean mbDisplay = false;
    }

    /**
     * Runs synchronously on the caller's thread and writes into res. Unlike the 3D transform and
     * bound-box setters, it does not go through either worker thread.
     */
    public int CE3DHitTest(QPoint touchPoint, QCam3DHitTestRes res) {
        return nativeCEBase_3DHitTest(mAMDV, touchPoint, res);
    }

    /**
     * Splits config ids into two groups. The ids listed in the cases below become tasks on the
     * control thread, which forwards each one synchronously to the camera thread. For these the
     * method returns 0 at once, and the real outcome arrives only in EVENT_OPERATION_DONE. Any
     * other id is set natively on the caller's thread, and its native result is returned.
     */
    public int setConfig(int cfgID, Object cfgValue) {
        if (mAMDV == 0) {
            return -1;
        }

        int res = 0;
        switch (cfgID) {
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_FACE_SOFTEN_VALUE:
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_FACE_BRIGHTEN_VALUE:
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_FACE_DT_ORIENTION: {
                // Packs the id with its value because all three face ids share one task type; the
                // camera thread applies whichever id the item carries.
                FDParamItem param = new FDParamItem();
                param.cfgID = cfgID;
                param.cfgValue = cfgValue;
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_FD_PARAM;
                item.taskParamObj = param;
                mControlThread.addTask("setFDParam", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_FLIP_MODE: {
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_FLIP_MODE;
                // cfgValue is passed on unchecked. onSetFlipFlag returns -1 for null before
                // anything reaches the camera thread.
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setFlipFlag", item);
            }
                break;
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_BACKGROUND_MODE: {
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_BACKGROUND_MODE;
                // The value must print as an integer, because the camera thread parses
                // String.valueOf(cfgValue). An Integer and a numeric String both work.
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setBackGroundStatus", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_OT_RECT: {
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_OT_RECT;
                // Only a QRect reaches native code. Any other value ends with nRet 2 in the
                // operation-done event, and the camera thread is never asked.
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setOTRect", item);
            }
            break;
            // Carries no value. The camera thread passes the task item itself as the value.
            case QCameraComdef.CE_CONFIG_CAMERA_UNINIT_OT_HANDLE: {
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.UNINIT_OT_HANDLE;
                mControlThread.addTask("uninitOTHandle", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_CAPTURE_PARAMETERS: {
                autoStartControlThread();
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS;
                // Must be a QCaptureParameters; otherwise the control thread reports 2 without
                // touching the camera thread.
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setCaptureParameters", item);
            }
            break;
            // The six 3D transform cases differ only in task type. The control thread rejects a
            // payload that is not a QCam3DTransformData with 2, and the camera thread maps each
            // task type back to its own config id.
            case QCameraComdef.CE_CONFIG_CAMERA_3D_TRANSLATE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_TRANSLATE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DTranslate", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_3D_ROTATE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_ROTATE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DRotate", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_3D_SCALE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_SCALE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DScale", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_3D_TRANSLATE_CUR: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_TRANSLATE_CUR;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DTranslateCur", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_3D_ROTATE_CUR: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_ROTATE_CUR;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DRotateCur", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_3D_SCALE_CUR: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_SCALE_CUR;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DScaleCur", item);
            }
            break;
            // Needs a QCam3DBoundBoxData; the type is checked on both threads, and a mismatch
            // gives 2.
            case QCameraComdef.CE_CONFIG_CAMERA_3D_BOUNDBOX: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_3D_BOUNDBOX;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("set3DBoundBox", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_SRC_FLIP_STATE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_FLIP_STATE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setFlipState", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_FD_ENABLE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_FD_ENABLE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setFDEnable", item);
            }
            break;
            // Passed through unchecked to native code on the camera thread.
            case QCameraComdef.CE_CONFIG_CAMERA_BACKGROUND_COLOR: {
                LogUtils.d(TAG, "OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR -- ");
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setBackGroundColor", item);
            }
            break;
            case QCameraComdef.CE_CONFIG_CAMERA_FREEZE: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_FREEZE;
                item.taskParamObj = cfgValue;
                mControlThread.addTask("setCameraFreezeFlag", item);
            }
            break;
            // The value must be a Boolean or null. onSetFDAsync casts it to Boolean on the control
            // thread to update mAsyncFD, so any other type throws a ClassCastException there.
            case QCameraComdef.CE_CONFIG_CAMERA_ASYNC_FD: {
                WorkThreadTaskItem item = new WorkThreadTaskItem(false);
                item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD;
                item.taskParamObj = cfgValue;
                LogUtils.e("CAMMM", "CAMMM= FDDFFD value " + cfgValue);
                mControlThread.addTask("setCameraAsyncFD", item);
            }
            break;
            // Ids not routed to a thread apply immediately, outside mEngineSyncObj, and the native
            // result is returned to the caller.
            default: {
                res = nativeCEBase_SetConfig(mAMDV, cfgID, cfgValue);
            }
            break;
        }

        return res;
    }

    /**
     * Checks the parameter, then copies ccp so later edits by the caller do not reach the queued
     * task, and queues an asynchronous CONNECT. It returns 0 once the task is queued; the open
     * result comes back as arg2 of EVENT_OPERATION_DONE. A null param or surface holder returns
     * 16385 at once, and a failing copy returns the copy's code. An invalid camera id is caught
     * later on the camera thread, with the same 16385.
     */
    public int connect(QCameraConnectParam ccp) {
        if (null == ccp
                || null == ccp.sh_only_for_connect ) {
            LogUtils.e(TAG, "connect error: invalid param!");
            return 16385;
        }

        QCameraConnectParam newCCP = new QCameraConnectParam();
        int res = QCameraUtils.CopyCameraConnectParam(newCCP, ccp);
        if (0 != res)
            return res;
        LogUtils.d(TAG, "before call connect()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(false);
        item.nTaskType = OPERATION_TASK_TYPE.CONNECT;
        item.taskParamObj = newCCP;
        mControlThread.addTask("connect", item);
        LogUtils.d(TAG, "end call connect()");
        return 0;
    }

    /**
     * Also checks the camera id here. The control task needs the camera thread left alive by
     * disconnectForSwitchCam; after a full disconnect, onConnectForSwitchCam reports -1. Switch
     * tasks share the control queue, so a disconnect, connect and preview start for a switch run
     * in the order they are called.
     */
    public int connectForSwitchCam(QCameraConnectParam ccp) {
        if (null == ccp
                || null == ccp.sh_only_for_connect
                || QCameraComdef.INVALID_CAMERA_ID == ccp.iCameraID) {
            LogUtils.e(TAG, "connect error: invalid param!");
            return 16385;
        }

        QCameraConnectParam newCCP = new QCameraConnectParam();
        int res = QCameraUtils.CopyCameraConnectParam(newCCP, ccp);
        if (0 != res)
            return res;
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(false);
        item.nTaskType = OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH;
        item.taskParamObj = newCCP;
        mControlThread.addTask("connect", item);
        return 0;
    }

    /**
     * Runs on the control thread and blocks it until the camera thread has run
     * internal_onStartPreviewForSwitchCam; that hook's code is the result.
     */
    protected int onStartPreviewForSwitchCam(QCameraDisplayParam cdp) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH;
        item.taskParamObj = cdp;
        mCameraWorkThread.addTask("InternalConnect", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Each of these on* helpers runs on the control thread, queues a synchronous item of the same
     * type on the camera thread, and waits. The control queue therefore does not move on until the
     * change has been applied. A result of -1 means there is no camera thread, that is, nothing is
     * connected.
     */
    protected int onSetOTRect(QRect rect) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_OT_RECT;
        item.taskParamObj = rect;
        mCameraWorkThread.addTask("SetOTRect", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSetCaptureParameters(QCaptureParameters capturePara) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS;
        item.taskParamObj = capturePara;
        mCameraWorkThread.addTask("SetCaptureParameters", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onUnInitOTHandle() {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.UNINIT_OT_HANDLE;
        mCameraWorkThread.addTask("UnInitOTHandle", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Takes the task type from its caller, so one helper serves all six transform types; the
     * camera thread maps each type to its config id.
     */
    protected int onSet3DTransform(int task, QCam3DTransformData transformdata) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = task;
        item.taskParamObj = transformdata;
        mCameraWorkThread.addTask("Set3DTransform", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSet3DBoundBox(QCam3DBoundBoxData boundboxData) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_3D_BOUNDBOX;
        item.taskParamObj = boundboxData;
        mCameraWorkThread.addTask("Set3DBoundBox", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSetFlipState(Object flipState) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_FLIP_STATE;
        item.taskParamObj = flipState;
        mCameraWorkThread.addTask("SetFlipState", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSetFDEnable(Object fdEnable) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_FD_ENABLE;
        item.taskParamObj = fdEnable;
        mCameraWorkThread.addTask("SetFDEnable", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Updates mAsyncFD before queuing, so the Java flag changes even if native code later rejects
     * the value. The cast throws for a non-Boolean value, and null gives false.
     */
    protected int onSetFDAsync(Object aEnable) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        mAsyncFD = Boolean.TRUE.equals((Boolean) aEnable);

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD;
        item.taskParamObj = aEnable;
        mCameraWorkThread.addTask("SetFDAsync", item);
        LogUtils.e("CAMMM", "CAMMM= FDDFFD onSetFDAsync : " + mAsyncFD);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSetBackGroundColor(Object backGroundColor) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR;
        item.taskParamObj = backGroundColor;
        mCameraWorkThread.addTask("SetBackGroundColor", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    protected int onSetCameraFreezeFlag(Object freezeEnable) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_FREEZE;
        item.taskParamObj = freezeEnable;
        mCameraWorkThread.addTask("SetCameraFreezeFlag", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Returns 0 without queuing when nothing is connected. Otherwise it queues a synchronous
     * DISCONNECT, so control tasks queued earlier finish first. onDisconnect then stops the
     * preview if it is on, releases the device and ends the camera thread. The method returns 0 in
     * every case.
     */
    public int disconnect() {
        if (null == mCameraWorkThread) {
            return 0;
        }
        LogUtils.d(TAG, "before call disconnect()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.DISCONNECT;
        mControlThread.addTask("disconnect", item);
        item.waitDone();
        LogUtils.d(TAG, "after call disconnect()");
        return 0;
    }

    /**
     * Asynchronous; returns 0 at once. Unlike disconnect, it keeps the camera thread, which
     * connectForSwitchCam needs next. On the control thread it does nothing when no device or
     * camera thread exists.
     */
    public int disconnectForSwitchCam() {
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(false);
        item.nTaskType = OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH;
        mControlThread.addTask("switch_cam_disconnect", item);
        return 0;
    }

    /**
     * Tears everything down on the caller's thread rather than through the control queue. In
     * order, it stops recording, stops the preview if it is on, disconnects, ends both threads,
     * destroys the native engine and clears the cached parameters. The lock object and the control
     * callback are nulled as well.
     */
    public void release() {
        onStopRecording();
        if (mIsPreviewOn)
            onStopPreview();
        onDisconnect();

        stopCameraThread();
        stopControlThread();

        // The zero check stops a second release from destroying the handle twice.
        if (mAMDV != 0) {
            LogUtils.d(TAG, "before call nativeCE_UnInit()");
            nativeCEBase_Destroy(mAMDV);
            LogUtils.d(TAG, "after call nativeCE_UnInit()");
            mAMDV = 0;
        }

        mCCP = null;
        mCDP = null;
        mCEP = null;
        mIsPreviewOn = false;


        mEngineSyncObj = null;
        mCameraWorkThread = null;
        mControlThread = null;
        mControlThreadCB = null;
        mEventHandler = null;
    }

    /**
     * Chooses between two paths by comparing surface holders with equals. A different holder
     * forces a full render-engine restart: deactivate, then activate, on the camera thread. The
     * same holder takes the lighter UPDATE_DISPLAY_WITHOUT_SH path. Returns -1 for a null cdp or
     * while mCDP is still null, and a failing copy returns its code.
     */
    public int updateDisplayParam(QCameraDisplayParam cdp, QPIPFrameParam fp) {
        if (null == cdp || null == mCDP) {
            return -1;
        }

        int res = 0;
        DisplayUpdateItem duItem = new DisplayUpdateItem();
        duItem.protectREOperation = true;
        duItem.cdp = new QCameraDisplayParam();
        res = QCameraUtils.CopyCameraDisplayParam(duItem.cdp, cdp);
        if (0 != res) {
            return res;
        }
        if (null != fp) {
            // fp is duplicated here, and the control thread calls uninit on the duplicate after
            // the camera thread is done, so the caller keeps and frees its own fp.
            duItem.fp = fp.duplicate();
        }

        boolean newSHApplied = !cdp.sh_only_for_preview.equals(mCDP.sh_only_for_preview);
        if (newSHApplied) {
            autoStartControlThread();
            WorkThreadTaskItem item = new WorkThreadTaskItem(false);
            item.nTaskType = OPERATION_TASK_TYPE.RE_ACTIVE_RENDER_ENGINE;
            item.taskParamObj = duItem;
            mControlThread.addTask("ReActive Render Engine", item);
            item.waitDone();
        } else {
            autoStartControlThread();
            WorkThreadTaskItem item = new WorkThreadTaskItem(false);
            item.nTaskType = OPERATION_TASK_TYPE.UPDATE_DISPLAY_WITHOUT_SH;
            item.taskParamObj = duItem;
            mControlThread.addTask("Update Display without SH", item);
        }
        return res;
    }

    /**
     * Synchronous, and always returns 0. The result of the subclass onTakePicture appears only in
     * EVENT_OPERATION_DONE.
     */
    public int takePicture(String path, boolean front) {
        autoStartControlThread();
        TakPicItem tpItem = new TakPicItem();
        tpItem.path = path;
        tpItem.front = front;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.TAKE_PICTURE;
        item.taskParamObj = tpItem;
        mControlThread.addTask("takePicture", item);
        item.waitDone();
        LogUtils.d(TAG, "after call takePicture()");
        return 0;
    }

    /**
     * Requires a viewport and a preview surface holder; otherwise it returns 2. The copy goes to
     * the subclass onStartPreview on the control thread. bSync is handed to the task item, and the
     * method returns 0 whatever the preview outcome.
     */
    public int startPreview(boolean bSync, QCameraDisplayParam cdp){
        if (null == cdp || null == cdp.viewPort || null == cdp.sh_only_for_preview) {
            LogUtils.e(TAG, "startPreivew error: invalid param");
            return 2;
        }

        QCameraDisplayParam newCDP = new QCameraDisplayParam();
        int res = QCameraUtils.CopyCameraDisplayParam(newCDP, cdp);
        if (0 != res)
            return res;
        LogUtils.d(TAG, "before call startPreview()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STARTPREVIEW;
        item.taskParamObj = newCDP;
        mControlThread.addTask("startPreview", item);
        item.waitDone();
        LogUtils.d(TAG, "after call startPreview()");
        return 0;
    }

    /**
     * Makes the same checks and copy as startPreview, but the control thread hands the copy on to
     * the camera thread's internal_onStartPreviewForSwitchCam. That needs the camera thread kept
     * by disconnectForSwitchCam.
     */
    public int startPreviewForSwitchCam(boolean bSync, QCameraDisplayParam cdp){
        if (null == cdp || null == cdp.viewPort|| null == cdp.sh_only_for_preview) {
            LogUtils.e(TAG, "startPreviewForSwitchCam error: invalid param");
            return 2;
        }

        QCameraDisplayParam newCDP = new QCameraDisplayParam();
        int res = QCameraUtils.CopyCameraDisplayParam(newCDP, cdp);
        if (0 != res)
            return res;
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH;
        item.taskParamObj = newCDP;
        mControlThread.addTask("startPreviewForSwitch", item);
        item.waitDone();
        return 0;
    }

    public int stopPreview(boolean bSync) {
        LogUtils.d(TAG, "before call stopPreview()");
        if (! mIsPreviewOn)
            return 0;
        // Cleared on the caller's thread before the task is queued. A release or onDisconnect call
        // made after this point skips its own onStopPreview, even if the queued stop has not run
        // yet.
        mIsPreviewOn = false;
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STOPPREVIEW;
        mControlThread.addTask("stopPreview", item);
        item.waitDone();
        LogUtils.d(TAG, "after call stopPreview()");
        return 0;
    }

    /**
     * Copies cep and sm so the queued task owns them. A null cep returns 2, and a failing copy
     * returns its code. Which thread starts the recording depends on cep.videoCodecType; see
     * onStartRecording.
     */
    public int startRecording(boolean bSync, QCameraExportParam cep, QPIPSourceMode sm){
        if (null == cep)
            return 2;

        QCameraExportParam newCEP = new QCameraExportParam();
        int res = QCameraUtils.CopyCameraExportParam(newCEP, cep);
        if (0 != res) {
            LogUtils.e(TAG, "startRecoring err: copy cep fails");
            return res;
        }

        QPIPSourceMode newSM = null;
        if (null != sm) {
            newSM = new QPIPSourceMode(sm);
        }

        RecordStartItem rsItem = new RecordStartItem();
        rsItem.cep = newCEP;
        rsItem.sm = newSM;

        LogUtils.d(TAG, "before call startRecording()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STARTRECORD;
        item.taskParamObj = rsItem;
        mControlThread.addTask("startRecord", item);
        item.waitDone();
        LogUtils.d(TAG, "after call startRecording()");
        return 0;
    }

    /**
     * sm may be null, and onPauseRecording then calls native code without mEngineSyncObj. Returns
     * 0 whatever the outcome.
     */
    public int pauseRecording(boolean bSync, QPIPSourceMode sm) {
        QPIPSourceMode newSM = null;
        if (null != sm) {
            newSM = new QPIPSourceMode(sm);
        }
        LogUtils.d(TAG, "before call pauseRecording()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.PAUSERECORD;
        item.taskParamObj = newSM;
        mControlThread.addTask("pauseRecord", item);
        item.waitDone();
        LogUtils.d(TAG, "after call pauseRecording()");
        return 0;
    }

    /**
     * exportUnitCount travels in RecordResumeItem.EUC. A null sm makes the native resume run
     * without the lock. Returns 0 whatever the outcome.
     */
    public int resumeRecording(boolean bSync, int exportUnitCount, QPIPSourceMode sm) {
        LogUtils.d(TAG, "before call resumeRecording()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.RESUMERECORD;
        RecordResumeItem rr = new RecordResumeItem();
        rr.EUC = exportUnitCount;
        if (null != sm)
            rr.sm = new QPIPSourceMode(sm);
        item.taskParamObj = rr;
        mControlThread.addTask("resumeRecord", item);
        item.waitDone();
        LogUtils.d(TAG, "after call resumeRecording()");
        return 0;
    }

    /**
     * The stop follows the thread the start used, which onStopRecording chooses from
     * mCEP.videoCodecType. Returns 0 whatever the outcome.
     */
    public int stopRecording(boolean bSync) {
        LogUtils.d(TAG, "before call stopRecording()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STOPRECORD;
        mControlThread.addTask("stopRecord", item);
        item.waitDone();
        LogUtils.d(TAG, "after call stopRecording()");
        return 0;
    }

    /**
     * Cancelling always goes through the camera thread, to internal_onCancelRecord, whatever codec
     * type started the record. A missing camera thread shows up only as -1 in the event.
     */
    public int cancelRecording(boolean bSync) {
        LogUtils.d(TAG, "before call cancelRecording()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.CANCEL_RECORD;
        mControlThread.addTask("cancelRecord", item);
        item.waitDone();
        LogUtils.d(TAG, "after call cancelRecording()");
        return 0;
    }

    /**
     * Reads native state directly. With no engine it returns 0, the same as a zero duration.
     */
    public int getRecordDuration() {
        return (mAMDV == 0) ? 0 : nativeCEBase_GetRecordDuration(mAMDV);
    }

    public int getRecordStatus(QCamRecordStat rs) {
        return nativeCEBase_GetRecordStatus(mAMDV, rs);
    }

    /**
     * Forwarded to the camera thread. The control-side result is 0 unless there is no camera
     * thread, because onStartPublish does not pass on the camera thread's code.
     */
    public int startPublish(boolean bSync) {
        LogUtils.d(TAG, "before call startPublish()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.START_PUBLISH;
        mControlThread.addTask("startPublish", item);
        item.waitDone();
        LogUtils.d(TAG, "after call startPublish()");
        return 0;
    }

    public int stopPublish(boolean bSync) {
        LogUtils.d(TAG, "before call stopPublish()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.STOP_PUBLISH;
        mControlThread.addTask("stopPublish", item);
        item.waitDone();
        LogUtils.d(TAG, "after call stopPublish()");
        return 0;
    }

    /**
     * Rejects a null or empty list with -1. The duplicated list belongs to the task: the camera
     * thread frees it with ReleaseEffectList after the native call. Once the task is done, the
     * control thread also posts EVENT_DIVA_PARSING_RESULT if native code reports template data.
     */
    public int setEffect(boolean bSync, QCamEffect[] effectList) {
        if (null == effectList || 0 == effectList.length) {
            return -1;
        }

        QCamEffect[] list = QCameraUtils.DuplicateEffectList(effectList);
        LogUtils.d(TAG, "before call setEffect()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.SET_EFFECT;
        item.taskParamObj = list;
        mControlThread.addTask("setEffect", item);
        item.waitDone();
        LogUtils.d(TAG, "after call setEffect()");

        return 0;
    }

    /**
     * Returns -1 for a null or empty list and 0 for any other. The native result appears only in
     * the event.
     */
    public int updateEffect(boolean bSync, QCamEffectUpdateItem[] itemList) {
        if (null == itemList || 0 == itemList.length) {
            return -1;
        }

        int res = 0;
        QCamEffectUpdateItem[] list = QCameraUtils.DuplicateEffectUpdateList(itemList);
        LogUtils.d(TAG, "before call updateEffect()");
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.UPDATE_EFFECT;
        item.taskParamObj = list;
        mControlThread.addTask("updateEffect", item);
        item.waitDone();
        LogUtils.d(TAG, "after call updateEffect()");

        return res;
    }

    /**
     * The result travels back through taskResultObj. The camera thread sets it on its own item,
     * onInquireEffect returns it, and the control thread stores it on this item. With bSync false
     * the method returns null without reading it, and a null or empty list also returns null.
     */
    public QCamEffectInquiryResult[] inquireEffect(boolean bSync, QCamEffectInquiryItem[] itemList) {
        if (null == itemList || 0 == itemList.length) {
            return null;
        }

        QCamEffectInquiryItem[] list = QCameraUtils.DuplicateEffectInquiryList(itemList);
        autoStartControlThread();
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = OPERATION_TASK_TYPE.INQUIRE_EFFECT;
        item.taskParamObj = list;
        mControlThread.addTask("inquireEffect", item);
        item.waitDone();

        QCamEffectInquiryResult[] retList = null;
        if (bSync) {
            retList = (QCamEffectInquiryResult[])item.taskResultObj;
        }

        return retList;
    }

    /**
     * Returns -1 for every input in this class.
     */
    public int capturePicture(String strSaveFile, int nRotationDegrees) {
        return -1;
    }

    public int setAudioSourceObserver(AudioSourceObserver observer) {
        mAudioSourceObserver = observer;
        return 0;
    }

    /**
     * Passes each buffer on with offset 0; the buffer is dropped while no observer is set.
     */
    protected void onAudioSourcePacket(byte[] buf) {
        if (mAudioSourceObserver != null)
            mAudioSourceObserver.onSourcePacket(buf, 0);
    }

    /**
     * A null interface returns without setting the detect mode. Otherwise the interface is stored
     * for GetImageFilePath and OnSaveImageStatus, and the mode goes to native code on the caller's
     * thread without a handle check.
     */
    public void StartDetect(int mode, IQGetImageFilePath interfaceFilePath) {
        if (interfaceFilePath == null) {
            return;
        }

        mIQGetImageFilePath = interfaceFilePath;
        nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_DETECT_MODE, mode);
    }

    /**
     * Returns null while StartDetect has not stored an interface.
     */
    protected String GetImageFilePath() {
        String path = null;
        if (mIQGetImageFilePath != null) {
            path = mIQGetImageFilePath.GetFilePath();
        }

        return path;
    }

    protected void OnSaveImageStatus(int res, String filePath) {
        if (mIQGetImageFilePath != null) {
            mIQGetImageFilePath.OnStatus(res, filePath);
        }
    }

    // background music
    public void setQCamBgMusicInfoObserver(QCamBgMusicInfoObserver observer) {
        mCamBgMusicInfoObserver = observer;
    }

    /**
     * Returns -1 while no observer is registered; otherwise it returns the observer's own code,
     * and the observer fills bgInfo.
     */
    protected int readBgMusicInfo(QCamBgMusicInfo bgInfo) {
        int iRet = -1;
        if (mCamBgMusicInfoObserver != null) {
            iRet = mCamBgMusicInfoObserver.readCurrentBgMusicInfo(bgInfo);
        }

        return iRet;
    }

    /**
     * Picks one preview fps range from the device's list and writes it into parameters; nothing
     * else changes. Values are frames per second times 1000, as the Camera API reports them. It
     * reads mCCP, so it must run after a connect has copied the param. Any exception, including
     * one from a null mCCP, is caught and logged.
     */
    protected void setCameraFPS(Camera.Parameters parameters) {
        if (null == parameters) {
            return;
        }

        try {
            List<int[]> listPreviewFPS = parameters.getSupportedPreviewFpsRange();
            int i = 0;
            long lMaxMultiple = 0;
            int nMaxRange = -1;
            int nFPSMin = 0;
            int nFPSMax = 0;
            // This is a constant true, so the branch depends only on whether mCCP.iCameraID equals
            // FRONT_CAMERA.
            final boolean useNewCodeRoutine = true;
            if (useNewCodeRoutine && FRONT_CAMERA == mCCP.iCameraID) {
                // front camera: prefer the highest max FPS, a non-fixed range if one exists
                int maxFPSId = -1;
                int bestFPSId = -1;
                nFPSMin = 0;
                nFPSMax = 0;
                int[] nFPSRange = null;
                if (listPreviewFPS != null) {
                    for (i = 0; i < listPreviewFPS.size(); ++i) {
                        nFPSRange = listPreviewFPS.get(i);
                        // Using >= lets a later range with an equal maximum replace an earlier
                        // one. Example with [15000,15000], [15000,30000], [30000,30000]: maxFPSId
                        // ends at 2 and bestFPSId at 1, so 15000-30000 is set. bestFPSId moves
                        // only at a new or equal maximum and is never cleared. With [10000,20000],
                        // [30000,30000] it stays 0, so 10000-20000 is chosen over the higher fixed
                        // range.
                        if (nFPSRange[1] >= nFPSMax) {
                            maxFPSId = i;
                            nFPSMax = nFPSRange[1];
                            if (nFPSRange[1] != nFPSRange[0]) {
                                bestFPSId = i;
                            }
                        }
                    }
                    // A non-fixed range found along the way wins, and the highest fixed range is
                    // the fallback. An empty list sets nothing.
                    if (-1 != bestFPSId) {
                        nFPSRange = listPreviewFPS.get(bestFPSId);
                        parameters.setPreviewFpsRange(nFPSRange[0], nFPSRange[1]);
                    } else if (-1 != maxFPSId) {
                        nFPSRange = listPreviewFPS.get(maxFPSId);
                        parameters.setPreviewFpsRange(nFPSRange[0], nFPSRange[1]);
                    }

                    listPreviewFPS = null;
                }
            } else {
                if (listPreviewFPS != null) {
                    // Looks first for ranges whose minimum is at least 30000. The first one found
                    // sets the pair, and later ones with the same minimum can only lower the
                    // maximum. Example with [15000,30000], [30000,30000], [30000,60000]: the first
                    // is skipped, the second gives 30000-30000, and the third has a higher
                    // maximum, so it is ignored.
                    nFPSMin = 30000;
                    nFPSMax = 0;

                    for (int[] nFPSRange : listPreviewFPS) {
                        if (nFPSRange[0] >= nFPSMin) {
                            if(nFPSMax == 0){
                                nFPSMin = nFPSRange[0];
                                nFPSMax = nFPSRange[1];
                            }else{
                                if(nFPSMin==nFPSRange[0] && nFPSMax > nFPSRange[1]){
                                    nFPSMax = nFPSRange[1];
                                }
                            }
                        }

                        // In the same pass, it keeps the index of the range with the largest min
                        // times max as the fallback. i is counted by hand because the loop is a
                        // for-each.
                        if (lMaxMultiple < nFPSRange[0] * nFPSRange[1]) {
                            lMaxMultiple = nFPSRange[0] * nFPSRange[1];
                            nMaxRange = i;
                        }

                        i++;
                    }

                    int nSize = listPreviewFPS.size();
                    // Fallback when no minimum reached 30000. For [7500,30000], [15000,30000] the
                    // products are 225,000,000 and 450,000,000, so 15000-30000 is set.
                    if (nFPSMax == 0 && nMaxRange != -1 && nMaxRange < nSize) {
                        int[] nFPSRange = listPreviewFPS.get(nMaxRange);
                        nFPSMin = nFPSRange[0];
                        nFPSMax = nFPSRange[1];
                    }
                    // With an empty list, nFPSMax stays 0 and nothing is set.
                    if (nFPSMax != 0) {
                        parameters.setPreviewFpsRange(nFPSMin, nFPSMax);
                    }
                    listPreviewFPS = null;
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "setCameraFPS negotiate FPS exception");
        }
    }

    /**
     * Posts the four values unchanged as one Message on mEventHandler; nothing is posted while no
     * handler is set.
     */
    protected void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Interrupts the thread and drops the reference without waiting. The next onConnect builds a
     * new thread because it checks for null.
     */
    protected void stopCameraThread(){
        if (mCameraWorkThread != null) {
            mCameraWorkThread.interrupt();
            mCameraWorkThread = null;
        }
    }

    /**
     * Same for the control thread; autoStartControlThread builds a new one at the next call that
     * uses it.
     */
    protected void stopControlThread() {
        if (mControlThread != null) {
            mControlThread.interrupt();
            mControlThread = null;
        }
    }

    /**
     * Rebuilds the control thread when it is missing or interrupted, at foreground priority and
     * idle mode 1, using mControlThreadCB. InitBasics and most public entry points call it before
     * queuing.
     */
    protected void autoStartControlThread() {
        if (mControlThread == null || mControlThread.isInterrupted()) {
            mControlThread = new WorkThread(mControlThreadCB, CONTROL_T_NAME);
            mControlThread.setOSThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            mControlThread.setIdleMode(1);
            mControlThread.start();
            LogUtils.d(TAG, "autoStartControlThread run");
        }
    }

    /**
     * Runs on the control thread. It first creates the output file's parent directories. Any
     * exception there returns -1, including the one from a path with no parent, where
     * getParentFile gives null. Codec type 0 starts recording natively right here under
     * mEngineSyncObj. Any other type sends the item to the camera thread, which copies it into
     * mCEP itself.
     */
    protected int onStartRecording(RecordStartItem rsItem) {
        if (null == rsItem || null == rsItem.cep) {
            return -1;
        }

        int res = 0;

        try {
            File dirOut = new File(rsItem.cep.exportFilePath);
            File fileParent = dirOut.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
        } catch (Exception e) {
            return -1;
        }

        if (0 == rsItem.cep.videoCodecType) {
            if (null == mCEP) {
                mCEP = new QCameraExportParam();
            }

            // mCEP keeps the started settings so that onStopRecording can later pick the matching
            // stop path.
            QCameraUtils.CopyCameraExportParam(mCEP, rsItem.cep);

            synchronized (mEngineSyncObj) {
                res = nativeCEBase_StartRecord(mAMDV, mCEP, rsItem.sm);
                if (0 != res) {
                    LogUtils.e(TAG, "onStartRecording native startRecord fails");
                }
            }


        } else {
            if (null == mCameraWorkThread) {
                return -1;
            }

            WorkThreadTaskItem item = new WorkThreadTaskItem(true);
            item.nTaskType = OPERATION_TASK_TYPE.STARTRECORD;
            item.taskParamObj = rsItem;
            mCameraWorkThread.addTask("startRecord", item);
            item.waitDone();
            res = item.nTaskResultCode;
        }


        return res;
    }

    /**
     * The lock is taken only when a source mode is given; a null sm calls native code directly.
     */
    protected int onPauseRecording(QPIPSourceMode sm) {
        int res = 0;
        if (null == sm) {
            res = nativeCEBase_PauseRecord(mAMDV, null);
        } else {
            synchronized (mEngineSyncObj) {
                res = nativeCEBase_PauseRecord(mAMDV, sm);
            }
        }

        return res;
    }

    protected int onResumeRecording(RecordResumeItem rr) {
        if (null == rr)
            return -1;

        int res = 0;
        if (null == rr.sm) {
            res = nativeCEBase_ResumeRecord(mAMDV, rr.EUC, null);
        } else {
            synchronized (mEngineSyncObj) {
                res = nativeCEBase_ResumeRecord(mAMDV, rr.EUC, rr.sm);
            }
        }

        return res;
    }

    /**
     * Follows the start's path: codec type 0 stops natively here under the lock, and any other
     * type stops on the camera thread. Returns -1 while nothing has ever started, because mCEP is
     * null. The camera-thread path returns 0 whatever that thread's result is.
     */
    protected int onStopRecording() {
        int res = 0;
        if (null == mCEP) {
            return -1;
        }

        if (0 == mCEP.videoCodecType) {
            synchronized (mEngineSyncObj) {
                res = nativeCEBase_StopRecord(mAMDV);
            }
        } else {
            if (null == mCameraWorkThread)
                return -1;

            WorkThreadTaskItem item = new WorkThreadTaskItem(true);
            item.nTaskType = OPERATION_TASK_TYPE.STOPRECORD;
            mCameraWorkThread.addTask("stopRecord", item);
            item.waitDone();
        }

        return res;
    }

    protected int onStartPublish() {
        int res = 0;
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.START_PUBLISH;
        mCameraWorkThread.addTask("startPublish", item);
        item.waitDone();

        return res;
    }

    protected int onStopPublish() {
        int res = 0;
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.STOP_PUBLISH;
        mCameraWorkThread.addTask("stopPublish", item);
        item.waitDone();

        return res;
    }

    /**
     * Returns -1 for a null flag or a missing camera thread; otherwise 0 once the camera thread
     * has applied the flag. The native result stays on the inner item.
     */
    protected int onSetFlipFlag(Object flipFlag) {
        int res = 0;
        if (null == flipFlag || null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_FLIP_MODE;
        item.taskParamObj = flipFlag;
        mCameraWorkThread.addTask("SetFlipFlag", item);
        item.waitDone();

        return res;
    }

    /**
     * Returns -1 for a null value or a missing camera thread. The camera thread only stores the
     * parsed value in mBackGroundStatus.
     */
    protected int onSetBackGroundStatus(Object backGroundStatus) {
        int res = 0;
        if (null == backGroundStatus || null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_BACKGROUND_MODE;
        item.taskParamObj = backGroundStatus;
        mCameraWorkThread.addTask("SetBackGroundStatus", item);
        item.waitDone();

        return res;
    }

    /**
     * Dispatcher for the control thread; tasks run here one at a time in queue order. Most cases
     * either call a subclass hook or forward to the camera thread and wait. A payload of the wrong
     * type gives nRet 2, which goes into the event, though most such branches leave
     * nTaskResultCode unchanged. After the switch, EVENT_OPERATION_DONE carries the task type as
     * arg1, nRet as arg2 and the item as obj.
     */
    protected WorkThread.WorkThreadCB mControlThreadCB = new WorkThread.WorkThreadCB() {
        public void onEvent(int nEventID, int wParam, int lParam, WorkThreadTaskItem obj) throws Exception {
        }

        public void onClearTask(WorkThreadTaskItem taskItem) throws Exception {
            int nRet = 0;
            LogUtils.d(TAG, "mControlThread CB:before run Task:" + taskItem.strTag);
            switch (taskItem.nTaskType) {
                // Blocks the control queue until the camera thread has tried to open the device,
                // so a startPreview queued right after connect runs only once the open has
                // finished.
                case OPERATION_TASK_TYPE.CONNECT:
                {
                    QCameraConnectParam ccp = null;
                    if (taskItem.taskParamObj instanceof QCameraConnectParam) {
                        ccp = (QCameraConnectParam) taskItem.taskParamObj;
                        nRet = onConnect(ccp);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.DISCONNECT: {
                    // nTaskResultCode is not set here; onDisconnect always returns 0 anyway.
                    nRet = onDisconnect();
                }
                break;
                case OPERATION_TASK_TYPE.STARTPREVIEW:
                {
                    QCameraDisplayParam cdp = null;
                    if (taskItem.taskParamObj instanceof QCameraDisplayParam) {
                        cdp = (QCameraDisplayParam) taskItem.taskParamObj;
                        nRet = onStartPreview(cdp);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.STOPPREVIEW:
                {
                    nRet = onStopPreview();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.STARTRECORD:
                {
                    RecordStartItem rsItem = null;
                    if (taskItem.taskParamObj instanceof RecordStartItem) {
                        rsItem = (RecordStartItem) taskItem.taskParamObj;
                        nRet = onStartRecording(rsItem);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.STOPRECORD:
                {
                    // An asynchronous stop lowers this thread to background priority for the
                    // duration of onStopRecording and then restores the earlier priority. Failures
                    // to change the priority are ignored.
                    int nThreadPriority = Process.getThreadPriority(Process.myTid());
                    boolean bIsSyncTask = taskItem.isSyncTask();
                    if (false == bIsSyncTask) {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    nRet = onStopRecording();

                    if (false == bIsSyncTask) {
                        try {
                            Process.setThreadPriority(nThreadPriority);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.PAUSERECORD:
                {
                    QPIPSourceMode sm = null;
                    // A missing or wrongly typed payload becomes a null source mode rather than an
                    // error.
                    if (null != taskItem.taskParamObj
                            && taskItem.taskParamObj instanceof QPIPSourceMode) {
                        sm = (QPIPSourceMode) taskItem.taskParamObj;
                    }
                    nRet = onPauseRecording(sm);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.RESUMERECORD:
                {
                    RecordResumeItem rr = null;
                    if (taskItem.taskParamObj instanceof RecordResumeItem) {
                        rr = (RecordResumeItem) taskItem.taskParamObj;
                        nRet = onResumeRecording(rr);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                // On the control thread these two types do nothing but post the done event with
                // nRet 0.
                case OPERATION_TASK_TYPE.DEACTIVE_RENDER_ENGINE:
                case OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE:
                    break;
                case OPERATION_TASK_TYPE.UPDATE_DISPLAY_WITHOUT_SH:
                {
                    // Returns without posting any event when no camera thread exists, so listeners
                    // hear nothing about this update.
                    if (null == mCameraWorkThread) {
                        return;
                    }

                    DisplayUpdateItem duItem = null;
                    if (taskItem.taskParamObj instanceof DisplayUpdateItem) {
                        duItem = (DisplayUpdateItem) taskItem.taskParamObj;

                        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
                        item.nTaskType = OPERATION_TASK_TYPE.UPDATE_DISPLAY_WITHOUT_SH;
                        item.taskParamObj = duItem;
                        mCameraWorkThread.addTask("Update Display without SH", item);
                        item.waitDone();
                        nRet = item.nTaskResultCode;

                        // The duplicate fp is freed only after the camera thread has finished with
                        // it.
                        if (null != duItem.fp) {
                            duItem.fp.uninit();
                        }
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.RE_ACTIVE_RENDER_ENGINE:
                {
                    if (null == mCameraWorkThread) {
                        return;
                    }

                    // Deactivation runs and is awaited first, even when the payload then fails the
                    // type check, and its result is not kept. Activation gets the whole
                    // DisplayUpdateItem, and the code its subclass hook stores becomes the result.
                    WorkThreadTaskItem item1 = new WorkThreadTaskItem(true);
                    item1.nTaskType = OPERATION_TASK_TYPE.DEACTIVE_RENDER_ENGINE;
                    mCameraWorkThread.addTask("Deactive Render Engine", item1);
                    item1.waitDone();

                    DisplayUpdateItem duItem = null;
                    if (taskItem.taskParamObj instanceof DisplayUpdateItem) {
                        duItem = (DisplayUpdateItem) taskItem.taskParamObj;

                        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
                        item.nTaskType = OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE;
                        item.taskParamObj = duItem;
                        mCameraWorkThread.addTask("Active Render Engine", item);
                        item.waitDone();

                        nRet = item.nTaskResultCode;

                        if (null != duItem.fp) {
                            duItem.fp.uninit();
                        }
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.CANCEL_RECORD:
                {
                    nRet = onCancelRecord();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_EFFECT:
                {
                    if (taskItem.taskParamObj instanceof QCamEffect[]) {
                        QCamEffect[] list = (QCamEffect[]) taskItem.taskParamObj;
                        nRet = onSetEffect(list);
                    } else {
                        nRet = 2;
                    }
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.UPDATE_EFFECT:
                {
                    if (taskItem.taskParamObj instanceof QCamEffectUpdateItem[]) {
                        QCamEffectUpdateItem[] list = (QCamEffectUpdateItem[]) taskItem.taskParamObj;
                        nRet = onUpdateEffect(list);
                    } else {
                        nRet = 2;
                    }

                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.INQUIRE_EFFECT:
                {
                    if (taskItem.taskParamObj instanceof QCamEffectInquiryItem[]) {
                        QCamEffectInquiryItem[] list = (QCamEffectInquiryItem[]) taskItem.taskParamObj;
                        // Stores the result array on the caller's item, which inquireEffect reads
                        // after waitDone. nRet stays 0 when the inquiry ran.
                        taskItem.taskResultObj = onInquireEffect(list);
                    } else {
                        nRet = 2;
                    }

                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_FD_PARAM:
                {
                    if (taskItem.taskParamObj instanceof FDParamItem) {
                        FDParamItem param = (FDParamItem) taskItem.taskParamObj;
                        nRet = onSetFDParam(param);
                    } else {
                        nRet = 2;
                    }
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_FLIP_MODE: {
                    nRet = onSetFlipFlag(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH:
                {
                    nRet = onDisconnectForSwitchCam();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH:
                {
                    QCameraConnectParam connectParam = null;
                    if (taskItem.taskParamObj instanceof QCameraConnectParam) {
                        connectParam = (QCameraConnectParam) taskItem.taskParamObj;
                        nRet = onConnectForSwitchCam(connectParam);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH:
                {
                    QCameraDisplayParam cdp = null;
                    if (taskItem.taskParamObj instanceof QCameraDisplayParam) {
                        cdp = (QCameraDisplayParam) taskItem.taskParamObj;
                        nRet = onStartPreviewForSwitchCam(cdp);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_BACKGROUND_MODE: {
                    nRet = onSetBackGroundStatus(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.TAKE_PICTURE: {
                    TakPicItem tpItem = null;
                    if (taskItem.taskParamObj instanceof TakPicItem) {
                        tpItem = (TakPicItem) taskItem.taskParamObj;
                        nRet = onTakePicture(tpItem);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_OT_RECT: {
                    if (taskItem.taskParamObj instanceof QRect) {
                        QRect rect = (QRect) taskItem.taskParamObj;
                        nRet = onSetOTRect(rect);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.UNINIT_OT_HANDLE:
                {
                    nRet = onUnInitOTHandle();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS: {
                    if (taskItem.taskParamObj instanceof QCaptureParameters) {
                        nRet = onSetCaptureParameters((QCaptureParameters)taskItem.taskParamObj);
                        taskItem.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_TRANSLATE:
                case OPERATION_TASK_TYPE.SET_3D_ROTATE:
                case OPERATION_TASK_TYPE.SET_3D_SCALE:
                case OPERATION_TASK_TYPE.SET_3D_TRANSLATE_CUR:
                case OPERATION_TASK_TYPE.SET_3D_ROTATE_CUR:
                case OPERATION_TASK_TYPE.SET_3D_SCALE_CUR: {
                    if (taskItem.taskParamObj instanceof QCam3DTransformData) {
                        nRet = onSet3DTransform(taskItem.nTaskType, (QCam3DTransformData)taskItem.taskParamObj);
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_BOUNDBOX: {
                    if (taskItem.taskParamObj instanceof QCam3DBoundBoxData) {
                        nRet = onSet3DBoundBox((QCam3DBoundBoxData)taskItem.taskParamObj);
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_FLIP_STATE: {
                    nRet = onSetFlipState(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_FD_ENABLE: {
                    nRet = onSetFDEnable(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR: {
                    nRet = onSetBackGroundColor(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_FREEZE:
                {
                    nRet = onSetCameraFreezeFlag(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.START_PUBLISH:
                {
                    nRet = onStartPublish();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.STOP_PUBLISH:
                {
                    nRet = onStopPublish();
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD:
                {
                    LogUtils.e("CAMMM", "CAMMM= FDDFFD SET_CAMERA_ASYNC_FD : " + taskItem.taskParamObj);
                    nRet = onSetFDAsync(taskItem.taskParamObj);
                    taskItem.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_START:
                {
                    // The pen cases cast the payload to QCamEffectUpdateItem and its data to the
                    // type each step needs, so a wrong type throws a ClassCastException out of
                    // onClearTask.
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null){
                        effect.startLayerPaintLine((QDrawLayerPaintPen)((QCamEffectUpdateItem)taskItem.taskParamObj).data);
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_APPEND:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null){
                        effect.appendLayerLinePoint((QPointFloat)((QCamEffectUpdateItem)taskItem.taskParamObj).data);
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_END:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null) {
                        effect.endLayerPaintLine();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_UNDO:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null) {
                        effect.layerPaintUndo();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_REDO:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null) {
                        effect.layerPaintRedo();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_CLEAR:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)taskItem.taskParamObj);
                    if (effect != null) {
                        effect.LayerPaintClear();
                    }
                }
                break;
                default:
                    break;
            }

            if (mEventHandler != null) {
                Message msg = null;

                // task state change event
                msg = mEventHandler.obtainMessage(
                        QCameraComdef.EVENT_OPERATION_DONE, taskItem.nTaskType, nRet, taskItem);
                mEventHandler.sendMessage(msg);

                // After a set-effect task, the control thread fetches template data from native
                // code and posts it as EVENT_DIVA_PARSING_RESULT only when the array is non-empty.
                if (OPERATION_TASK_TYPE.SET_EFFECT == taskItem.nTaskType) {
                    QTemplateData[] TDArray = nativeCEBase_GetDivaTemplateData(mAMDV);
                    if (null != TDArray && 0 != TDArray.length) {
                        // diva template info event
                        msg = mEventHandler.obtainMessage(
                                QCameraComdef.EVENT_DIVA_PARSING_RESULT, taskItem.nTaskType, 0, TDArray);
                        mEventHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Dispatcher for the camera thread, where the device is opened and where render-engine,
     * effect, record, publish and config changes reach native code. Every item this class queues
     * here is synchronous, and a control-thread helper waits on it. A payload of the wrong type
     * usually sets nTaskResultCode to -1 or 2 for that waiter.
     */
    protected WorkThread.WorkThreadCB mCameraWorkCB = new WorkThread.WorkThreadCB() {
        @Override
        public void onEvent(int nEventID, int wParam, int lParam, WorkThreadTaskItem obj) throws Exception {
            // For event -5 the carried item's result is set to -1, which its waiting caller then
            // reads.
            if (nEventID == -5) {
                obj.nTaskResultCode = -1;
            }
        }

        public void onClearTask(WorkThreadTaskItem Task) throws Exception {
            int nRet = 0;
            switch (Task.nTaskType) {
                case OPERATION_TASK_TYPE.CONNECT:
                {
                    QCameraConnectParam ccp = null;
                    if (Task.taskParamObj instanceof QCameraConnectParam) {
                        ccp = (QCameraConnectParam) Task.taskParamObj;
                        nRet = internal_onConnect(ccp);
                        if (nRet != 0) {
                            LogUtils.e(TAG, "internal_onConnect camera failed");
                        }
                        Task.nTaskResultCode = nRet;
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread CONNECT err!! param is not QCameraConnectParam");
                        Task.nTaskResultCode = -1;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.STARTRECORD:
                {
                    RecordStartItem rsItem = null;
                    if (Task.taskParamObj instanceof RecordStartItem) {
                        rsItem = (RecordStartItem) Task.taskParamObj;
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread STARTRECORD err!! param is not QCameraExportParam");
                    }

                    // A wrong payload still calls internal_onStartRecord, with null, which returns
                    // -1.
                    nRet = internal_onStartRecord(rsItem);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.STOPRECORD: {
                    nRet = internal_onStopRecord();
                    if (nRet != 0)
                        LogUtils.e(TAG, "onStopRecordInternal failed");
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.DEACTIVE_RENDER_ENGINE: {
                    nRet = internal_onDeActiveRE();
                    if (nRet != 0) {
                        LogUtils.e(TAG, "internal_onDeActiveRE failed");
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE: {
                    internal_onActiveRE(Task);
                }
                break;
                case OPERATION_TASK_TYPE.UPDATE_DISPLAY_WITHOUT_SH:
                {
                    DisplayUpdateItem duItem = null;
                    if (Task.taskParamObj instanceof DisplayUpdateItem) {
                        duItem = (DisplayUpdateItem) Task.taskParamObj;
                        nRet = internal_onUpdataDisplayIgnoreSH(duItem);
                        Task.nTaskResultCode = nRet;
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread UPDATE_DISPLAY_WITHOUT_SH err!! param is not QCameraDisplayParam");
                        Task.nTaskResultCode = -1;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.PROCESS_DATA: {
                    internal_onProcessData(Task);
                }
                break;
                case OPERATION_TASK_TYPE.CANCEL_RECORD: {
                    nRet = internal_onCancelRecord();
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_EFFECT: {
                    QCamEffect[] list = null;
                    // The early return simply leaves onClearTask; nothing follows the switch in
                    // this callback, so it acts like break.
                    if (!(Task.taskParamObj instanceof QCamEffect[])) {
                        LogUtils.e(TAG, "mCameraWorkThread SET_EFFECT err!!! input is not QCamEffect[]");
                        Task.nTaskResultCode = -1;
                        return;
                    }
                    list = (QCamEffect[])Task.taskParamObj;
                    nRet = internal_onSetEffect(list);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.UPDATE_EFFECT: {
                    QCamEffectUpdateItem[] list = null;
                    if (Task.taskParamObj instanceof QCamEffectUpdateItem[]) {
                        list = (QCamEffectUpdateItem[])Task.taskParamObj;
                        nRet = internal_onUpdateEffect(list);
                        Task.nTaskResultCode = nRet;
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread UPDATE_EFFECT err!!! input is not QCamEffectUpdateItem[]");
                        Task.nTaskResultCode = -1;
                        return;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.INQUIRE_EFFECT: {
                    QCamEffectInquiryItem[] list = null;
                    if (Task.taskParamObj instanceof QCamEffectInquiryItem[]) {
                        list = (QCamEffectInquiryItem[])Task.taskParamObj;
                        Task.taskResultObj = internal_onInquireEffect(list);
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread UPDATE_EFFECT err!!! input is not QCamEffectUpdateItem[]");
                        Task.nTaskResultCode = -1;
                        return;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_FD_PARAM: {
                    FDParamItem param = null;
                    if (Task.taskParamObj instanceof FDParamItem) {
                        param = (FDParamItem)Task.taskParamObj;
                        nRet = internal_onSetFDParam(param);
                        Task.nTaskResultCode = nRet;
                    } else {
                        Log.e(TAG, "mCameraWorkThread SET_FD_PARAM!!! input is not FDParamItem");
                        Task.nTaskResultCode = -1;
                        return;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_FLIP_MODE: {
                    // Applied without mEngineSyncObj, as are the other config cases below except
                    // SET_FD_PARAM, which goes through internal_onSetFDParam.
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_SRC_FLIP_MODE, Task.taskParamObj);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH:
                {
                    // Rendering is suspended only in background mode. Outside it the task succeeds
                    // with no native work.
                    if (mBackGroundStatus == QCameraComdef.CE_BACKGROUND)  {
                        nRet = nativeCEBase_RenderSuspend(mAMDV);
                        if (nRet != 0) {
                            LogUtils.e(TAG, "CQD.connectForSwitchCam.nativeCEBase_RenderSuspend failed");
                        }
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH:
                {
                    QCameraConnectParam connectParam = null;
                    if (Task.taskParamObj instanceof QCameraConnectParam) {
                        connectParam = (QCameraConnectParam) Task.taskParamObj;
                        nRet = internal_onConnectForSwitchCam(connectParam);
                        if (nRet != 0) {
                            LogUtils.e(TAG, "internal_onConnectForSwitchCam camera failed");
                        }
                        Task.nTaskResultCode = nRet;
                    } else {
                        LogUtils.e(TAG, "mCameraWorkThread CONNECT_FOR_SWITCH err!! param is not QCameraConnectParam");
                        Task.nTaskResultCode = -1;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.STARTPREVIEW_FOR_SWITCH: {
                    QCameraDisplayParam cdp = null;
                    if (Task.taskParamObj instanceof QCameraDisplayParam) {
                        cdp = (QCameraDisplayParam) Task.taskParamObj;
                        nRet = internal_onStartPreviewForSwitchCam(cdp);
                        Task.nTaskResultCode = nRet;
                    } else {
                        nRet = 2;
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_BACKGROUND_MODE: {
                    // parseInt throws NumberFormatException for a value that does not print as an
                    // integer, null included, and that exception leaves onClearTask.
                    mBackGroundStatus = Integer.parseInt(String.valueOf(Task.taskParamObj));
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_OT_RECT: {
                    if (Task.taskParamObj instanceof QRect) {
                        QRect rect = (QRect) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_OT_RECT, rect);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.UNINIT_OT_HANDLE:
                {
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_UNINIT_OT_HANDLE, Task);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAPTURE_PARAMETERS: {
                    if (Task.taskParamObj instanceof QCaptureParameters) {
                        QCaptureParameters capturePara = (QCaptureParameters) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_CAPTURE_PARAMETERS, capturePara);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_TRANSLATE: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_TRANSLATE, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_ROTATE: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_ROTATE, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_SCALE: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_SCALE, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_TRANSLATE_CUR: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_TRANSLATE_CUR, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_ROTATE_CUR: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_ROTATE_CUR, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_SCALE_CUR: {
                    if (Task.taskParamObj instanceof QCam3DTransformData) {
                        QCam3DTransformData transformData = (QCam3DTransformData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_SCALE_CUR, transformData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_3D_BOUNDBOX: {
                    if (Task.taskParamObj instanceof QCam3DBoundBoxData) {
                        QCam3DBoundBoxData boundBoxData = (QCam3DBoundBoxData) Task.taskParamObj;
                        nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_3D_BOUNDBOX, boundBoxData);
                    }
                    else {
                        nRet = 2;
                    }
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_FLIP_STATE:
                {
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_SRC_FLIP_STATE, Task.taskParamObj);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_FD_ENABLE: {
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_FD_ENABLE, Task.taskParamObj);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR: {
                    LogUtils.d(TAG, "OPERATION_TASK_TYPE.SET_BACKGROUND_COLOR ++ ");
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_BACKGROUND_COLOR, Task.taskParamObj);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_FREEZE:
                {
                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_FREEZE, Task.taskParamObj);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.START_PUBLISH:
                {
                    nRet = internal_onStartPublish();
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.STOP_PUBLISH:
                {
                    nRet = internal_onStopPublish();
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_ASYNC_FD:
                {
                    Object param = Task.taskParamObj;
                    LogUtils.e("CAMMM", "CAMMM= FDDFFD SET_CAMERA_ASYNC_FDdd  : " + param);

                    nRet = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_ASYNC_FD, param);
                    Task.nTaskResultCode = nRet;
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_START:
                {
                    // GetEffect asks native code for the effect the update item names, and null
                    // skips the step. The pen data must match the step: a QDrawLayerPaintPen to
                    // start, a QPointFloat to append.
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null) {
                        effect.startLayerPaintLine((QDrawLayerPaintPen)((QCamEffectUpdateItem)Task.taskParamObj).data);
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_APPEND:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null){
                        effect.appendLayerLinePoint((QPointFloat)((QCamEffectUpdateItem)Task.taskParamObj).data);
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_END:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null) {
                        effect.endLayerPaintLine();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_UNDO:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null) {
                        effect.layerPaintUndo();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_REDO:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null) {
                        effect.layerPaintRedo();
                    }
                }
                break;
                case OPERATION_TASK_TYPE.SET_CAMERA_PEN_CLEAR:
                {
                    QEffect effect = (QEffect)GetEffect((QCamEffectUpdateItem)Task.taskParamObj);
                    if (effect != null) {
                        effect.LayerPaintClear();
                    }
                }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * A connect creates the camera thread at the default OS priority, unless an earlier connect
     * left one, and opens the device on that thread. mCameraWorkThread stays non-null from here on
     * even if the open fails, so the on* helpers keep queuing onto it.
     */
    protected int onConnect(QCameraConnectParam ccp) {
        if (null == mCameraWorkThread) {
            mCameraWorkThread = new WorkThread(mCameraWorkCB, CAMERA_T_NAME);
            mCameraWorkThread.setOSThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            mCameraWorkThread.start();
        }

        // The control thread blocks here until the open finishes, so later queued tasks see its
        // outcome.
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.CONNECT;
        item.taskParamObj = ccp;
        mCameraWorkThread.addTask("InternalConnect", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Reuses the camera thread kept by onDisconnectForSwitchCam. After a full disconnect has ended
     * that thread, it returns -1.
     */
    protected int onConnectForSwitchCam(QCameraConnectParam ccp) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.CONNECT_FOR_SWITCH;
        item.taskParamObj = ccp;
        mCameraWorkThread.addTask("InternalConnect", item);
        item.waitDone();

        return item.nTaskResultCode;
    }

    /**
     * Runs on the control thread, or on the caller's thread from release. The device is released
     * here, not on the camera thread, while mEngineSyncObj is held; then the camera thread is
     * interrupted and dropped. Always returns 0.
     */
    protected int onDisconnect() {
        LogUtils.d(TAG, "enter onDisconnect()");
        if (mIsPreviewOn)
            onStopPreview();

        PerfBenchmark.startBenchmark(BENCHMARK_CAM_DISCONNECT);
        if (mCameraDevice != null) {
            synchronized (mEngineSyncObj) {
                mCameraDevice.release();
                mCameraDevice = null;
            }
        }

        if (mCameraWorkThread != null) {
            mCameraWorkThread.interrupt();
            mCameraWorkThread = null;
        }
        PerfBenchmark.endBenchmark(BENCHMARK_CAM_DISCONNECT);
        LogUtils.d(TAG, "exit onDisconnect()");
        return 0;
    }

    /**
     * The order matters. First the camera thread suspends rendering if background mode is set,
     * then the subclass stops the switch preview, and only then is the device released under the
     * lock. The camera thread stays alive, ready for onConnectForSwitchCam.
     */
    protected int onDisconnectForSwitchCam() {
        if (null == mCameraDevice || null == mCameraWorkThread) {
            return 0;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.DISCONNECT_FOR_SWITCH;
        mCameraWorkThread.addTask("InternalDisConnect", item);
        item.waitDone();

        onStopPreviewForSwitchCam();

        synchronized (mEngineSyncObj) {
            PerfBenchmark.startBenchmark(BENCHMARK_CAM_DISCONNECT);
            if (mCameraDevice != null) {
                mCameraDevice.release();
                mCameraDevice = null;
            }
            PerfBenchmark.endBenchmark(BENCHMARK_CAM_DISCONNECT);
        }

        return 0;
    }

    /**
     * Returns -1 only when not connected; otherwise 0 whatever internal_onCancelRecord reported.
     */
    protected int onCancelRecord() {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.CANCEL_RECORD;
        mCameraWorkThread.addTask("onCancelRecord", item);
        item.waitDone();

        return res;
    }

    protected int onSetEffect(QCamEffect[] list) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_EFFECT;
        item.taskParamObj = list;
        mCameraWorkThread.addTask("setEffect", item);
        item.waitDone();

        return res;
    }

    /**
     * Public, and unlike other public calls it queues straight onto the camera thread, blocking
     * the caller until the step has run. Returns -1 only when not connected; otherwise 0, whether
     * or not GetEffect found an effect.
     */
    public int onPenStart(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_START;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penStart", item);
        item.waitDone();

        return res;
    }

    public int onPenAppend(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_APPEND;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penAppend", item);
        item.waitDone();

        return res;
    }

    public int onPenEnd(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_END;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penEnd", item);
        item.waitDone();

        return res;
    }

    /**
     * Same pattern as the other pen steps. Undo, redo and clear reuse the tag "penEnd", which is
     * only a label on the task.
     */
    public int onPenUndo(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_UNDO;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penEnd", item);
        item.waitDone();

        return res;
    }

    public int onPenRedo(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_REDO;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penEnd", item);
        item.waitDone();

        return res;
    }

    public int onPenClear(QCamEffectUpdateItem updateItem) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_CAMERA_PEN_CLEAR;
        item.taskParamObj = updateItem;
        mCameraWorkThread.addTask("penEnd", item);
        item.waitDone();

        return res;
    }

    /**
     * Frees the list after the native call whether or not it succeeded. The list must therefore be
     * the duplicate made by setEffect, not the caller's array.
     */
    protected int internal_onSetEffect(QCamEffect[] list) {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_SetEffect(mAMDV, list);
        }
        QCameraUtils.ReleaseEffectList(list);
        return res;
    }

    protected int onUpdateEffect(QCamEffectUpdateItem[] list) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.UPDATE_EFFECT;
        item.taskParamObj = list;
        mCameraWorkThread.addTask("updateEffect", item);
        item.waitDone();

        return res;
    }

    /**
     * Returns null when not connected, or when the camera thread rejects the payload type and
     * leaves taskResultObj unset.
     */
    protected QCamEffectInquiryResult[] onInquireEffect(QCamEffectInquiryItem[] list) {
        if (null == mCameraWorkThread) {
            return null;
        }

        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.INQUIRE_EFFECT;
        item.taskParamObj = list;
        mCameraWorkThread.addTask("inquireEffect", item);
        item.waitDone();

        return (QCamEffectInquiryResult[])item.taskResultObj;
    }

    protected int onSetFDParam(FDParamItem param) {
        if (null == mCameraWorkThread) {
            return -1;
        }

        int res = 0;
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.SET_FD_PARAM;
        item.taskParamObj = param;
        mCameraWorkThread.addTask("setFDParam", item);
        item.waitDone();

        return res;
    }

    /**
     * Native lookup on the calling thread, without the lock; a null item gives null.
     */
    public Object GetEffect(QCamEffectUpdateItem item) {
        if (item == null) {
            return null;
        }
        return nativeCEBase_GetEffect(mAMDV, item);
    }

    /**
     * These internal_on* wrappers run on the camera thread and hold mEngineSyncObj across the
     * native call. Record and effect changes made under the lock on the control thread, and device
     * open and release, therefore never interleave with them.
     */
    protected int internal_onUpdateEffect(QCamEffectUpdateItem[] list) {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_UpdateEffect(mAMDV, list);
        }
        return res;
    }

    protected int internal_onSetFDParam(FDParamItem param) {
        if (null == param) {
            return -1;
        }

        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_SetConfig(mAMDV, param.cfgID, param.cfgValue);
        }
        return res;
    }

    protected QCamEffectInquiryResult[] internal_onInquireEffect(QCamEffectInquiryItem[] list) {
        QCamEffectInquiryResult[] retList = null;
        synchronized (mEngineSyncObj) {
            retList = nativeCEBase_InquireEffect(mAMDV, list);
        }
        return retList;
    }

    protected int internal_onCancelRecord() {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_CancelRecord(mAMDV);
        }
        return res;
    }

    /**
     * Opens the device on the camera thread. Invalid params, or a device that is already open,
     * return 16385 with nothing changed. ccp is copied into mCCP before Camera.open, so mCCP holds
     * the new id even if the open fails. Empty device parameters are turned into an exception.
     * That exception, or a RuntimeException from Camera.open, releases anything that was opened
     * and returns -1.
     */
    protected int internal_onConnect(QCameraConnectParam ccp) {
        if (null == ccp
                || null == ccp.sh_only_for_connect
                || QCameraComdef.INVALID_CAMERA_ID == ccp.iCameraID) {
            LogUtils.e(TAG, "internal_onConnect error: invalid param!");
            return 16385;
        }

        int res = 0;
        synchronized (mEngineSyncObj) {
            PerfBenchmark.release(BENCHMARK_PREVIEW_CB);
            if (null != mCameraDevice) {
                LogUtils.e(TAG, "internal_onConnect Err: already connect!!");
                return 16385;
            }

            try {
                LogUtils.d(TAG, "before call Camera.open(), " + ccp.iCameraID);
                if (null == mCCP) {
                    mCCP = new QCameraConnectParam();
                }
                res = QCameraUtils.CopyCameraConnectParam(mCCP, ccp);
                if (res != 0) {
                    LogUtils.e(TAG, "internal_onConnect CopyCameraConnectParam err!");
                    return -1;
                }

                mCameraDevice = Camera.open(mCCP.iCameraID);
                if (mCameraDevice == null) {
                    return -1;
                }

                Camera.Parameters params = mCameraDevice.getParameters();
                try {
                    if (params == null || TextUtils.isEmpty(params.flatten())) {
                        throw new Exception("CameraDevice Parameters is empty");
                    }
                } catch (Exception e) {
                    throw e;
                }

                // The connect result is the code from setBasicConfigOnConnect; the device stays
                // open even when that code is non-zero.
                res = setBasicConfigOnConnect(ccp);
                if (0 != res) {
                    LogUtils.e(TAG, "setBasicConfigOnConnect() err=0x" + Integer.toHexString(res));
                }
                return res;
            } catch (Exception e) {
                try {
                    if (mCameraDevice != null) {
                        mCameraDevice.release();
                        mCameraDevice = null;
                    }
                } catch (Throwable e1) {
                    //do nothing
                }
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Pushes the adapters and FD settings from ccp to the native engine. Each failure is only
     * logged. The returned code comes from the last call, the mirror flag, so an earlier failure
     * can still end in 0.
     */
    protected int setBasicConfigOnConnect(QCameraConnectParam ccp) {
        int res = 0;
        res = nativeCEBase_SetTemplateAdapter(mAMDV, ccp.templateAdapter);
        if (0 != res) {
            LogUtils.e(TAG, "nativeCE_SetTemplateAdapter err=" + res);
        }

        if (null != ccp.fontFindingAdapter) {
            res = nativeCEBase_SetFontFindingAdapter(mAMDV, ccp.fontFindingAdapter);
            if (0 != res) {
                LogUtils.e(TAG, "nativeCEBase_SetFontFindingAdapter err=" + res);
            }
        }

        if (null != ccp.appCtx) {
            res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_APP_CONTEXT, ccp.appCtx);
            if (0 != res) {
                LogUtils.e(TAG, "nativeCEBase_SetConfig cfg=16385 err=" + res);
            }
        }

        if (null != ccp.FDDataFile && 0 != ccp.FDDataFile.length()) {
            res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_FD_DATA_FILE, ccp.FDDataFile);
            if (0 != res) {
                LogUtils.e(TAG, "nativeCEBase_SetConfig cfg=16387 err=" + res);
            }
        }

        res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_FD_INTERVAL, ccp.FDInterval);
        if (0 != res) {
            LogUtils.e(TAG, "nativeCEBase_SetConfig cfg=16386 err=" + res);
        }

        res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_FD_MODE, ccp.FDMode);
        if (0 != res) {
            LogUtils.e(TAG, "nativeCEBase_SetConfig cfg=16388 err=" + res);
        }

        // Reads mCCP rather than ccp. The connect copied ccp into mCCP just before, so both
        // hold the same id.
        if (mCCP.iCameraID == FRONT_CAMERA) {
            res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_MIRROR_FLAG, true);
        } else {
            res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_MIRROR_FLAG, false);
        }
        if (0 != res) {
            LogUtils.e(TAG, "nativeCEBase_SetConfig cfg=12321 err=" + res);
        }

        return res;
    }

    /**
     * Same open and checks as internal_onConnect, but without setBasicConfigOnConnect, so the
     * adapters, FD settings and mirror flag are not sent to native code again for the new camera.
     */
    protected int internal_onConnectForSwitchCam(QCameraConnectParam ccp) {
        if (null == ccp
                || null == ccp.sh_only_for_connect
                || QCameraComdef.INVALID_CAMERA_ID == ccp.iCameraID) {
            LogUtils.e(TAG, "internal_onConnectForSwitchCam error: invalid param!");
            return 16385;
        }

        int res = 0;
        synchronized (mEngineSyncObj) {
            PerfBenchmark.release(BENCHMARK_PREVIEW_CB);
            if (null != mCameraDevice) {
                LogUtils.e(TAG, "internal_onConnect Err: already connect!!");
                return 16385;
            }

            try {
                LogUtils.d(TAG, "before call Camera.open(), " + ccp.iCameraID);
                if (null == mCCP) {
                    mCCP = new QCameraConnectParam();
                }
                res = QCameraUtils.CopyCameraConnectParam(mCCP, ccp);
                if (res != 0) {
                    LogUtils.e(TAG, "internal_onConnect CopyCameraConnectParam err!");
                    return -1;
                }

                mCameraDevice = Camera.open(mCCP.iCameraID);
                if (mCameraDevice == null) {
                    return -1;
                }

                Camera.Parameters params = mCameraDevice.getParameters();
                try {
                    if (params == null || TextUtils.isEmpty(params.flatten())) {
                        throw new Exception("CameraDevice Parameters is empty");
                    }
                    return res;
                } catch (Exception e) {
                    throw e;
                }
            } catch (Exception e) {
                try {
                    if (mCameraDevice != null) {
                        mCameraDevice.release();
                        mCameraDevice = null;
                    }
                } catch (Throwable e1) {
                    //do nothing
                }
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Camera-thread start for non-zero codec types. It copies into mCEP first, so onStopRecording
     * later sees the same codec type and stops through this thread too. A copy failure returns its
     * code before any native call.
     */
    protected int internal_onStartRecord(RecordStartItem rsItem) {
        if (null == rsItem || null == rsItem.cep) {
            return -1;
        }

        int res = 0;
        if (null == mCEP) {
            mCEP = new QCameraExportParam();
        }

        res = QCameraUtils.CopyCameraExportParam(mCEP, rsItem.cep);
        if (0 != res) {
            LogUtils.e(TAG, "onStartRecording err: copy cep fails");
            return res;
        }

        synchronized (mEngineSyncObj) {
            res = nativeCEBase_StartRecord(mAMDV, mCEP, rsItem.sm);
            if (0 != res) {
                LogUtils.e(TAG, "internal_onStartRecord native startRecord fails");
            }
        }
        PerfBenchmark.release(BENCHMARK_PREVIEW_CB);

        return res;
    }

    protected int internal_onStopRecord() {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_StopRecord(mAMDV);
        }
        return res;
    }

    protected int internal_onStartPublish() {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_StartPublish(mAMDV);
        }
        return res;
    }

    protected int internal_onStopPublish() {
        int res = 0;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_StopPublish(mAMDV);
        }
        return res;
    }

    /**
     * mCDP is overwritten with the new display params before the native update, and keeps them
     * even if native code rejects them. Returns -1 when duduItem, its cdp or mCDP is null.
     */
    protected int internal_onUpdataDisplayIgnoreSH(DisplayUpdateItem duItem) {
        int res = -1;
        if (null == duItem || null == duItem.cdp || null == mCDP) {
            return -1;
        }

        res = QCameraUtils.CopyCameraDisplayParam(mCDP, duItem.cdp);
        if (res != 0) {
            return res;
        }

        synchronized (mEngineSyncObj) {
            res = nativeCEBase_UpdateREWithoutSH(mAMDV, duItem.cdp, duItem.fp);
        }
        return res;
    }

    protected int internal_onDeActiveRE() {
        int res = -1;
        synchronized (mEngineSyncObj) {
            res = nativeCEBase_DeActiveRE(mAMDV);
        }
        return res;
    }

    /**
     * Static helper answered by native code on the caller's thread; it needs no engine handle.
     */
    public static QRect calculatePickRect(int iDVFrameW, int iDVFrameH,
                                          int iSVWidth, int iSVHeight,
                                          int iResampleMode,
                                          int iDVFRotationToSV,
                                          int iCalculateType) {
        return nativeCEBase_CalculatePickRect(iDVFrameW, iDVFrameH, iSVWidth, iSVHeight,
                iResampleMode, iDVFRotationToSV, iCalculateType);
    }

    /**
     * Native entry points. Each instance method takes a handle from nativeCEBase_Create as its
     * first argument; this class always passes mAMDV.
     */
    protected native long nativeCEBase_Create(int ceType, boolean usingSWEnc, String licensePath);

    protected native int nativeCEBase_Destroy(long handle);

    protected native int nativeCEBase_SetDeviceVideoFrameSize(long handle, int width, int height);

    protected native int nativeCEBase_UpdateREWithoutSH(long handle, QCameraDisplayParam cdp, QPIPFrameParam frameParam);

    protected native int nativeCEBase_DeActiveRE(long handle);

    protected native int nativeCEBase_SetTemplateAdapter(long handle, IQTemplateAdapter adapter);

    protected native int nativeCEBase_SetFontFindingAdapter(long handle, IQFontFinder finder);

    protected native int nativeCEBase_SetConfig(long handle, int cfgID, Object cfgValue);

    protected native int nativeCEBase_GetRecordStatus(long handle, QCamRecordStat rs);

    protected native int nativeCEBase_StartPublish(long handle);

    protected native int nativeCEBase_StopPublish(long handle);

    protected native int nativeCEBase_PauseRecord(long handle, QPIPSourceMode sm);

    protected native int nativeCEBase_ResumeRecord(long handle, int exportFlag, QPIPSourceMode sm);

    protected native int nativeCEBase_StartRecord(long handle, QCameraExportParam ep, QPIPSourceMode sm);

    protected native int nativeCEBase_StopRecord(long handle);

    protected native int nativeCEBase_GetConfig(long handle, int cfgID);

    protected native int nativeCEBase_GetRecordDuration(long handle);

    protected native int nativeCEBase_SetEffect(long handle, QCamEffect[] list);

    protected native int nativeCEBase_UpdateEffect(long handle, QCamEffectUpdateItem[] list);

    protected native QCamEffectInquiryResult[] nativeCEBase_InquireEffect(long handle, QCamEffectInquiryItem[] list);

    protected native QTemplateData[] nativeCEBase_GetDivaTemplateData(long handle);

    protected native int nativeCEBase_CancelRecord(long handle);

    private static native QRect nativeCEBase_CalculatePickRect(int iDVFrameW, int iDVFrameH,
                                                              int iSVWidth, int iSVHeight,
                                                              int iResampleMode,
                                                              int iDVFRotationToSV,
                                                              int iCalculateType);

    protected native int nativeCEBase_RenderSuspend(long handle);
    protected native int nativeCEBase_RenderResume(long adr,SurfaceHolder holder);
    protected native int nativeCEBase_3DHitTest(long adr, QPoint touchPoint, QCam3DHitTestRes Res);
    protected native Object nativeCEBase_GetEffect(long adr, QCamEffectUpdateItem item);
}
