package com.pririvex.engine;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.Collections;
import java.util.concurrent.Semaphore;

import xiaoying.utils.LogUtils;
import xiaoying.utils.WorkThread;
import xiaoying.utils.WorkThreadTaskItem;

/**
 * Camera2 backend of QCamEngineHD. Camera callbacks are delivered on mWorkHandler, so they run on
 * the camera work thread. Callers block on mConnectSem or mPreviewSem until one of those callbacks
 * releases a permit.
 */
class QCamEngineHD_Camera2 extends QCamEngineHD
{
    private static final String TAG = "QVCE_JAVA_HD_CAMERA2";
    protected CameraDevice mCamera2 = null;
    protected CameraCaptureSession mSession = null;
    protected CaptureRequest mRequest = null;
    protected Semaphore mConnectSem = null;
    protected Semaphore mPreviewSem = null;
    protected boolean             mIsConnecting  = false;


    //handler bound to the camera work thread's looper
    private Handler mWorkHandler = null;
    private CaptureRequest.Builder mPreviewBuilder = null;
    // the Surface over the render engine's SurfaceTexture, released when the preview stops
    private Surface mPreviewSurface = null;
    boolean mOpened = false;

    QCamEngineHD_Camera2(boolean usingSWEnc,String licensePath)
    {
        mNativeType = CE_TYPE_HD;
        mUsingSWEnc = usingSWEnc;
        InitBasics(mNativeType,usingSWEnc,licensePath);
        // Both semaphores start with zero permits, so each acquire blocks until a callback
        // releases one. mConnectSem is shared by connect and disconnect, and mPreviewSem by
        // session start and session close; each capture session gets a new mPreviewSem.
        mConnectSem = new Semaphore(0);
        mPreviewSem = new Semaphore(0);
    }

    @Override
    protected int onConnect(QCameraConnectParam ccp)
    {

        //-----------------------Start connectDev
        int res = 0;

        //step01: create working thread
        mCameraWorkThread = new WorkThread(mCameraWorkCB, CAMERA_T_NAME);
        mCameraWorkThread.setOSThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        mCameraWorkThread.start();
        // Passing this handler to openCamera and createCaptureSession makes every state callback
        // run on the camera work thread rather than the caller's thread.
        mWorkHandler = new Handler(mCameraWorkThread.getLooper());

        // mCCP keeps the copy that setBasicConfigOnConnect and dbgPrintCameraParameter read.
        if (null == mCCP) {
            mCCP = new QCameraConnectParam();
        }
        QCameraUtils.CopyCameraConnectParam(mCCP, ccp);

        //step02: In work thread start to connect hardware camera
        res = connectCameraInWorkThread(ccp);
        if(0!=res)
        {
            Log.d(TAG,"connectCameraInWorkThread() res=0x" + Integer.toHexString(res));
            return res;
        }

        //step03: default config work with current SDK
        res = setBasicConfigOnConnect(ccp);
        if(0!=res)
        {
        	 Log.d(TAG,"setBasicConfigOnConnect() res=0x" + Integer.toHexString(res));
        	 return res;
        }
        return res;
    }

    private int connectCameraInWorkThread(QCameraConnectParam ccp){
        int res = 0;
        if(null==ccp || null==ccp.cm)
        {
            LogUtils.e(TAG,"internal_onConnect error: invalid param!");
            // 16385 is also what onStartPreview returns when no camera is open.
            return 16385;
        }
        else
        {
            //start to connect hardware camera
            try {
                // Each of the four device callbacks releases one permit, so the wait below returns
                // on success and failure alike; a null mCamera2 then means the open failed. Permits
                // left by callbacks that nobody waited for are dropped first.
                mConnectSem.drainPermits();
                ccp.cm.openCamera(ccp.strCameraID, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        mCamera2 = camera;
                        mConnectSem.release();
                        Log.d(TAG,"DeviceStateCB: onOpened()");
                    }

                    @Override
                    public void onClosed(CameraDevice camera){
                        super.onClosed(camera);
                        mConnectSem.release();
                        Log.d(TAG, "DeviceStateCB: onClosed()");
                    }

                    @Override
                    public void onError(CameraDevice camera, int error){
                        Log.e(TAG,"CameraDevice.StateCallback onErr="+error);
                        camera.close();
                        mConnectSem.release();
                        Log.d(TAG,"DeviceStateCB: onError()");
                    }
                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        LogUtils.i(TAG, "CameraDevice.StateCallback onDisconnected");
                        camera.close();
                        mConnectSem.release();
                        Log.d(TAG,"DeviceStateCB: onDisconnected()");
                    }
                }, mWorkHandler);

            } catch (CameraAccessException e) {
                e.printStackTrace();
                return -1;
            }


            // wait for until Camera meets error or successes to open.
            try {
                // This blocks the calling thread until a device callback fires. It must not run on
                // the camera work thread, or the callback could never be delivered.
                mConnectSem.acquire();
            } catch (InterruptedException e) {
                Log.e(TAG,"in onConnect() mConnectSem.acquire() exception");
                e.printStackTrace();
            }
            if (null == mCamera2) {
                res = -1;
            }
        }

        return res;
    }

    @Override
    protected int onStartPreview(QCameraDisplayParam cdp)
    {
        if(null==mCamera2)
        {
            LogUtils.e(TAG,"onStartPreview Error: no enough param for startPreview");
            return 16385;
        }

        //if input invalid,return
        if(null==cdp || null==cdp.sh_only_for_preview || null==cdp.viewPort || (0==(cdp.iDeviceVFrameH*cdp.iDeviceVFrameW)))
        {
            LogUtils.e(TAG,"onStartPreview Error: input display param invalid");
            return 2;
        }

        int res = 0;

        //preview already running
        if(mIsPreviewOn)
            return 0;

        synchronized (mEngineSyncObj)
        {
            //setting the input video resolution before activate render engine
            res = nativeCEBase_SetDeviceVideoFrameSize(mAMDV, cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);
            if(res!=0)
            {
                LogUtils.e(TAG, "onStartPreview nativeCE_SetDeviceVideoFrameSize err!");
                return res;
            }

            res = nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_ANTI_SURFACE_TEXTURE_AUTO_ROTATION, true);

            //activate render engine in the work thread, it creates the SurfaceTexture for the preview
            DisplayUpdateItem duItem = new DisplayUpdateItem();
            duItem.cdp = cdp;
            duItem.protectREOperation = false;
            WorkThreadTaskItem item = new WorkThreadTaskItem(true);
            item.nTaskType = OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE;
            item.taskParamObj = duItem;
            mCameraWorkThread.addTask("activeRenderEngine", item);
            item.waitDone();

            if(null ==item.taskResultObj)
            {
                LogUtils.e(TAG, "In onStartPreview() active RE error! no surface texture created!");
                return -1;
            }

            //Since the SurfaceTexture has been created,it's safe to start Camera2 preview
            res = startPreviewInWorkThread((SurfaceTexture)item.taskResultObj);
            if(0 != res)
            {
                return res;//error in camera.startPreview() start
            }
        }

        //start prevew!
        Log.d(TAG,"Execute Camera.startPreview in thread("+Thread.currentThread().getId()+"id)");
        // This is reached only after startPreviewInWorkThread returned 0. onStopPreview clears the
        // flag again before tearing anything down.
        mIsPreviewOn = true;

        //now have surface texture created,start ProcessData() thread
        WorkThreadTaskItem itemProcessData = new WorkThreadTaskItem(false);
        itemProcessData.nTaskType = OPERATION_TASK_TYPE.PROCESS_DATA;
        mCameraWorkThread.addTask("processData",itemProcessData);
        itemProcessData.waitDone();

        return 0;
    }

    private  int startPreviewInWorkThread(SurfaceTexture st){
        if(null == mCamera2){
            Log.e(TAG,"In startPreviewInWorkThread null == mCamera2");
            return -1;
        }
        if(null == st){
            Log.e(TAG,"In startPreviewInWorkThread null == st");
            return -1;
        }

        // This one Surface is both the request target and the session's only output. Camera2
        // rejects requests that target a surface outside the session's outputs.
        Surface s = new Surface(st);
        mPreviewSurface = s;
        try {
            mPreviewBuilder = mCamera2.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return -1;
        }
        mPreviewBuilder.addTarget(s);

        // Here, we create a CameraCaptureSession for camera preview. Its callbacks release only
        // its own semaphore, so an old session that calls onClosed again when it is finalized
        // wakes no wait of this one.
        final Semaphore previewSem = new Semaphore(0);
        mPreviewSem = previewSem;
        try {
            mCamera2.createCaptureSession(Collections.singletonList(s), new CameraCaptureSession.StateCallback(){
                @Override
                public void onReady(CameraCaptureSession session){
                    super.onReady(session);
                }
                @Override
                public void onActive(CameraCaptureSession session){
                    super.onActive(session);
                }
                @Override
                public void onClosed(CameraCaptureSession session){
                    Log.d(TAG,"CaptureSession.StateCallback OnClose()");
                    super.onClosed(session);
                    // The close wait in onStopPreview consumes this permit.
                    previewSem.release();
                }
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // When the session is ready, we start displaying the preview.
                    mSession = cameraCaptureSession;
                    // Let the device control 3A automatically.
                    mPreviewBuilder.set(CaptureRequest.CONTROL_MODE,
                            CameraMetadata.CONTROL_MODE_AUTO);

                    // Finally, we start displaying the camera preview.
                    try {
                        // With a null capture callback, per-frame results are not observed; frames
                        // only flow into the Surface.
                        mSession.setRepeatingRequest(mPreviewBuilder.build(),
                                null, mWorkHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        // The session's onClosed then wakes the waiting caller, with mSession null.
                        mSession = null;
                        cameraCaptureSession.close();
                        return;
                    }

                    previewSem.release();
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Log.d(TAG,"onConfigureFailed");
                    // mSession stays null here, so onStopPreview later skips the session close and
                    // its wait.
                    previewSem.release();
                }
            }, mWorkHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return -1;
        }


        try {
            mPreviewSem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A session that failed to configure or to start its repeating request left mSession null.
        return (null == mSession) ? -1 : 0;
    }

    @Override
    protected int onDisconnect(){
        if (mIsPreviewOn)
            onStopPreview();

        //close the CameraDevice and wait for its state callback to release the semaphore
        if(null!=mCamera2)
        {
            synchronized (mEngineSyncObj)
            {
                mCamera2.close();
            }
            // close() leads to onClosed, which releases mConnectSem; the acquire below
            // consumes that permit. mCamera2 is cleared only after the callback has fired.
            // The wait holds no engine lock: onClosed comes on the camera thread, which may
            // first need that lock for a frame task queued before the stop.
            try {
                mConnectSem.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCamera2 = null;
        }

        stopCameraThread();
        return 0;
    }


    @Override
    protected int onStopPreview()
    {
        if(null==mCameraWorkThread)
            return 0;

        // The flag is cleared first, so onStartPreview's already-running early return no longer
        // applies while teardown is in progress.
        mIsPreviewOn = false;

        //[1] inform the RE to deActive which means it will no longer be used,
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = OPERATION_TASK_TYPE.DEACTIVE_RENDER_ENGINE;
        mCameraWorkThread.addTask("deactive render engine",item);
        item.waitDone();

        //[2] close the capture session and wait until it is closed
        if(null != mSession){
            // close() triggers the session's onClosed, which releases mPreviewSem. Without this
            // wait, mSession could be cleared while the close is still in progress.
            mSession.close();
            try {
                mPreviewSem.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // This is cleared even when no session existed, for example after a failed configuration.
        mSession = null;
        if (null != mPreviewSurface) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }

        // post close preview event here
        if (mEventHandler != null) {
            // The event is posted only after the render engine is deactivated and the session is
            // closed.
            Message msg = mEventHandler.obtainMessage(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, 0, 0);
            mEventHandler.sendMessage(msg);
        }

        LogUtils.d(TAG, "exit onStopPreview()");
        return 0;
    }




    @Override
    public Object getCamera() {
        return mCamera2;
    }


    //------------------------debug for camera parameter-----------------------
    protected void dbgPrintCameraParameter()
    {
        if(null==mCCP || null==mCCP.cm
        )
        {
            Log.e(TAG,"dbgPrintCameraParameter() error:mCCP=null or mCCP.cm=null");
            return;
        }
        CameraCharacteristics characteristics = null;
        try {
            characteristics = mCCP.cm.getCameraCharacteristics(mCCP.strCameraID);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        // Debug only: it logs every output size the camera supports for a SurfaceTexture target.
        StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizeList = streamMap.getOutputSizes(SurfaceTexture.class);
        Log.d(TAG,"---------------------------------------Camera2 OutputSize for SurfaceTexture---------------------------------------");
        for(int i = 0;i < sizeList.length;i++){
            Log.d(TAG,"#"+i+": w="+sizeList[i].getWidth()+" h="+sizeList[i].getHeight());
        }
        Log.d(TAG,"------------------------------------------------------------------End------------------------------------------------------------------");
        Log.d(TAG," ");
    }

}
