/*
 * Runs an HD camera engine on the legacy android.hardware.Camera API. Starting preview sets the
 * preview format, frame rate and JPEG capture size, then activates a native render engine on the
 * camera work thread to get the SurfaceTexture the camera draws into. It then queues a
 * PROCESS_DATA task that requeues itself while mIsPreviewOn is true. When mAsyncFD is set, preview
 * frames pass through a one-slot buffer to a face-detect thread that calls native code outside the
 * camera callback. Stills use a JPEG callback whose semaphore blocks the caller until native code
 * has handled the picture, and mEngineSyncObj guards camera and native calls that share the mAMDV
 * handle.
 */
package com.pririvex.engine;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import xiaoying.utils.LogUtils;
import xiaoying.utils.WorkThreadTaskItem;

class QCamEngineHD extends QBaseCamEngine {

	static private final String TAG = "QVCE_JAVA_HD";
	
	QCamEngineHD(){
		super();
	}
	
	QCamEngineHD(boolean usingSWEnc, String licensePath){
		super();
		// mNativeType must be set before InitBasics, which receives it with the encoder choice;
		// the no-argument constructor sets neither and skips InitBasics.
		mNativeType = CE_TYPE_HD;
		mUsingSWEnc = usingSWEnc;
		InitBasics(mNativeType, mUsingSWEnc, licensePath);	
	}
	
	/**
	 * Hands preview frames to native face detection on its own thread through a one-slot buffer:
	 * commit overwrites any frame not yet taken, so detection gets the newest frame and slow
	 * detection drops frames instead of queueing them.
	 */
	private class FaceDetectThread extends Thread {
		
		private boolean mBye = false;
		private long mAMDV = 0;
		/**
		 * The pending frame, or null when none is waiting; guarded by lock, as is mBye.
		 */
		private byte[] image;
		private int width;
		private int height;
		private final Lock lock = new ReentrantLock();
        private final Condition notEmpty = lock.newCondition();
		
		FaceDetectThread(long amdv, int w, int h) {
			super();
			setName("FaceDetectYUV");
			mAMDV = amdv;
			width = w;
			height = h;
			LogUtils.d(TAG, "thread init " + amdv +  ", width: " + w + ", height: " + h);
		}

		/**
		 * Sets the exit flag and wakes run; a waiting frame is discarded because run checks mBye
		 * before taking image, but a detect call already under way finishes first.
		 */
		void bye() {
			try {
				lock.lock();
				mBye = true;
				notEmpty.signal();
			} catch (Exception e) {
				return;
			} finally {
				lock.unlock();
			}
		}
		
		/**
		 * Frames committed after bye are ignored, so no new work is handed to a thread that is
		 * ending.
		 */
		void commit(byte[] data) {
			try {
				lock.lock();
				if (!mBye) {
					image = data;
				    notEmpty.signal();
				}
			} catch (Exception e) {
				return;
			} finally {
				lock.unlock();
			}
		}
		
		public void run() {
			LogUtils.e(TAG, "FD thread enter run()");
			while (true) {
	            byte[] rdImg = null;
	            
	            try {
	                lock.lock();
	                while (!mBye && image == null) {
	                    notEmpty.await();
	                }
	                if (mBye) {
	                	LogUtils.d(TAG, "FD thread aborted ");
	                    return;
	                }

                    // Taking the frame and clearing the slot under the lock lets the next commit
                    // fill it while this frame is analysed, since the native call below runs after
                    // unlock.
                    rdImg = image;
                    image = null;
	                
	            } catch (Exception e) {
	            	// an interrupted wait still goes on to the detect call below
	            } finally {
	            	lock.unlock();
	            }
	            
	            nativeCEHD_FaceDetect(mAMDV, rdImg, width, height);
	        }
		}
	} // End of FaceDetectThread
	/**
	 * Set only when preview starts with mAsyncFD; both stop methods end the thread and reset this
	 * to null.
	 */
	private FaceDetectThread mFDThread = null;
	
    private class MyCameraPreviewCB implements Camera.PreviewCallback {
    	private FaceDetectThread fdThread;
    	MyCameraPreviewCB(FaceDetectThread thread) {
    		fdThread = thread;
    	}

    	@Override
		public void onPreviewFrame(final byte[] data, final Camera camera) {
			// Runs on the camera callback thread; commit only swaps a reference under a short
			// lock, so the callback never waits on detection.
			fdThread.commit(data);
		}
    }
    
    /**
     * Receives the JPEG from takePicture; semOne starts with zero permits, so waitComplete blocks
     * until exactly one onPictureTaken has run.
     */
    private class MyCameraCaptureCB implements Camera.PictureCallback {
    	private long handle;
    	private String path;
    	private int width;
    	private int height;
    	public int result;
    	private boolean front;
    	private Semaphore semOne;
    	public void waitComplete() {
    		try {
    			semOne.acquire();
    		} catch (Exception e) {
    			
    		}
    	}
    	MyCameraCaptureCB(long handle, String path, int width, int height, boolean front){
    		this.handle = handle;
    		this.path = path;
    		this.width = width;
    		this.height = height;
    		this.front = front;
    		semOne = new Semaphore(0);
    	}
    	@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// result is written before release, so the thread leaving acquire in waitComplete sees
			// it.
			result = nativeCEHD_TakePicture(handle, path, data, width, height, front);
			semOne.release();
		}
    }
    
	@Override
	protected int onTakePicture(TakPicItem tpItem) {
		LogUtils.d(TAG, "enter onTakePicture() : " +  Thread.currentThread().getName());
		
		// takePicture needs a running preview, so capture is refused with -1 while preview is off.
		if (!mIsPreviewOn)
			return -1;
		MyCameraCaptureCB callback = new  MyCameraCaptureCB(mAMDV, tpItem.path,
				                                   mCaptureWidth, mCaptureHeight, tpItem.front);
		synchronized(mEngineSyncObj) {
			LogUtils.d(TAG, "enter onTakePicture()... " + mCaptureWidth + " x " + mCaptureHeight +
					                                           " path: " + tpItem.path);
			// Only the third callback slot, the JPEG one, is given, so onPictureTaken gets
			// compressed data; mCaptureWidth and mCaptureHeight come from setupForCapture.
			mCameraDevice.takePicture(null, null, callback);
		}
		// Waits outside the engine lock until onPictureTaken has set the result.
		callback.waitComplete();
		LogUtils.d(TAG, "after mCameraDevice.takePicture() : " + callback.result);
		return callback.result;
	}

	/**
	 * Returns false, leaving format and size unchanged, when JPEG is not offered. Otherwise it
	 * picks the size with the largest longer edge below 4000 whose ratio matches the preview.
	 * Example: for a 1280x720 preview, 4032x2268 is skipped (edge too long), and 3264x1836 beats
	 * 1920x1080. With no size of that ratio, the camera's current picture size is kept.
	 */
	private boolean setupForCapture(Camera.Parameters parameters, float ratio) {
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

		final int preferSize = 4000;

		//capture format
		boolean bJpegFmt = false;
		List<Integer> fmts = parameters.getSupportedPictureFormats();
		for (Integer f : fmts) {
			if(f == ImageFormat.JPEG) {
				bJpegFmt = true;
				break;
			}
		}
		if (!bJpegFmt) {
			return false;
		}
		parameters.setPictureFormat(ImageFormat.JPEG);
		
		// capture size
		int pwidth = 0;
		int pheight = 0;
		int pmaxedge = 0;
		float cratio;
		int maxedge;
		
		LogUtils.e(TAG, "preview ratio : " + ratio);
		
		for (Camera.Size s : sizes) {
			cratio = (float)s.width / s.height;
			// The 0.01 tolerance absorbs rounding: 1280/720 and 1920/1080 both give 1.7778 and
			// match, while 1440x1080 at 1.3333 is skipped.
			if (Math.abs(cratio - ratio) > 0.01) { //ratio must be matched
				continue;
			}

			maxedge = s.width > s.height? s.width : s.height;
			
			if (maxedge >= preferSize)
				continue;
			// Only a strictly longer edge replaces the pick, so among equal edges the first listed
			// size wins.
			if (pmaxedge !=0 && maxedge <= pmaxedge)
				continue;
			
			pwidth = s.width;
			pheight = s.height;
			pmaxedge = maxedge;
			LogUtils.e(TAG, "update size .." + s.width + " : " + s.height);
		}
		if (0 == pmaxedge) {
			// No size matches the ratio: the camera's current picture size stays the capture size.
			Camera.Size current = parameters.getPictureSize();
			pwidth = current.width;
			pheight = current.height;
		}
		LogUtils.e(TAG, "set size => " + pwidth + " : " + pheight + " .. " + (float)pwidth / pheight +
				" [ " + pwidth + "x" + pheight + "]");
		parameters.setPictureSize(pwidth, pheight);
		
		mCaptureWidth = pwidth;
		mCaptureHeight = pheight;
		
		return true;
	}
	
	@Override
	protected int onStartPreview(QCameraDisplayParam cdp) {
		
		// Returns 16385 when the camera is not opened or connected, 2 when display parameters are
		// missing or a frame dimension is zero, and 0 at once if preview already runs.
		if (null == mCCP || null == mCCP.sh_only_for_connect || null == mCameraDevice) {
			LogUtils.e(TAG, "onStartPreview Error: no enough param for startPreview");
			return 16385;
		}
		
		if (null == cdp || null == cdp.sh_only_for_preview || null == cdp.viewPort || 
				0 == cdp.iDeviceVFrameW * cdp.iDeviceVFrameH) {
			LogUtils.e(TAG, "onStartPreview Error: input display param invalid");
			return 2;
		}
		
		if (mIsPreviewOn) {
			return 0;
		}
		
		int res = 0;
		
		synchronized(mEngineSyncObj) {
			Camera.Parameters parameters = mCameraDevice.getParameters();
			parameters.setPreviewSize(cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);
			
			LogUtils.d(TAG, "preview size : " + cdp.iDeviceVFrameW + " x " + cdp.iDeviceVFrameH);
			
			// Format priority is NV21 if offered, else YV12, else RGB_565 (an RGB_565 listed
			// before YV12 is overwritten by it), and NV21 when none of these is listed.
			int nColorSpace = 0;
			List<Integer> listPreviewFormat = parameters.getSupportedPreviewFormats();
			for(Integer imgFormat : listPreviewFormat) {
				if (imgFormat.intValue() == ImageFormat.NV21) {
					nColorSpace = imgFormat.intValue();
					break;
				}
			}
			if (nColorSpace == 0) {
				for(Integer imgFormat : listPreviewFormat) {
					if (imgFormat.intValue() == ImageFormat.YV12) {
						nColorSpace = imgFormat.intValue();
					} else if (imgFormat.intValue() == ImageFormat.NV21) {
						nColorSpace = imgFormat.intValue();
						break;
					} else if (imgFormat.intValue() == ImageFormat.RGB_565 && 
							nColorSpace != ImageFormat.YV12) {
						nColorSpace = imgFormat.intValue();
					}
				}
			}
			listPreviewFormat = null;
			
			if (nColorSpace == 0) {
				nColorSpace = ImageFormat.NV21;
			}
			
			parameters.setPreviewFormat(nColorSpace);			
			setCameraFPS(parameters);
            
			// The result is ignored: without JPEG support, picture format, capture size and
			// mCaptureWidth/Height stay as they were.
			setupForCapture(parameters, (float)cdp.iDeviceVFrameW / cdp.iDeviceVFrameH);
			
			try {
		        // A rejected parameter set is only logged; preview still starts with whatever
		        // settings the camera holds.
		        mCameraDevice.setParameters(parameters);
		    } catch (Exception e) {
		        LogUtils.e(TAG, "call CameraDevice.setParameters() failed:" + e.getMessage());
		    }
			parameters = null;
			
			res = nativeCEBase_SetDeviceVideoFrameSize(mAMDV, cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);
			if (0 != res) {
				LogUtils.e(TAG, "onStartPreview nativeCE_SetDeviceVideoFrameSize err!");
				return res;
			}
			
			DisplayUpdateItem duItem = new DisplayUpdateItem();
			duItem.cdp = cdp;
			duItem.protectREOperation = false;
			
			// The ACTIVE_RENDER_ENGINE task runs internal_onActiveRE on the work thread; this thread
			// blocks in waitDone for the texture. protectREOperation is false because this thread holds
			// mEngineSyncObj while waiting, so taking it on another thread would never return.
			WorkThreadTaskItem item = new WorkThreadTaskItem(true);
			item.nTaskType = OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE;
			item.taskParamObj = duItem;
			
			mCameraWorkThread.addTask("activeRenderEngine", item);
			item.waitDone();
			
			if (null == item.taskResultObj) {
				LogUtils.e(TAG, "In onStartPreview() active RE error! no surface texture created!");
				return -1;
			}
			
			// The face-detect thread is started before the texture is attached; an IOException
			// from setPreviewTexture is only printed and startPreview is still called.
			try {
				MyCameraPreviewCB previewCB = null;
				if (mAsyncFD) {
					mFDThread = new FaceDetectThread(mAMDV, cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);
					mFDThread.start();
					previewCB = new MyCameraPreviewCB(mFDThread);
				}
				
				mCameraDevice.setPreviewTexture((SurfaceTexture)item.taskResultObj);
				if (mAsyncFD) {
					mCameraDevice.setPreviewCallback(previewCB);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mCameraDevice.startPreview();
			PerfBenchmark.release(BENCHMARK_PREVIEW_CB);
		}
		
		// Set before the first PROCESS_DATA task is queued, because internal_onProcessData runs
		// the native step only while this flag is true.
		mIsPreviewOn = true;
		
		// add the data process task item first time!
		WorkThreadTaskItem itemProcessData = new WorkThreadTaskItem(false);
		itemProcessData.nTaskType = OPERATION_TASK_TYPE.PROCESS_DATA;
		
		mCameraWorkThread.addTask("processData", itemProcessData);
		itemProcessData.waitDone();
		
		return 0;
	}

	/**
	 * Restarts preview after a camera switch by reattaching mSurfaceTexture from the last
	 * render-engine activation, so no ACTIVE_RENDER_ENGINE task or frame-size call is made.
	 */
	@Override
	protected int internal_onStartPreviewForSwitchCam(QCameraDisplayParam cdp) {

		if (null == mCCP || null == mCCP.sh_only_for_connect || null == mCameraDevice) {
			LogUtils.e(TAG, "internal_onStartPreviewForSwitchCam Error: no enough param for startPreview, mCCP "
					+ mCCP + "mCameraDevice " + mCameraDevice);
			return 16385;
		}

		if (null == cdp || null == cdp.sh_only_for_preview || null == cdp.viewPort
				|| 0 == cdp.iDeviceVFrameW * cdp.iDeviceVFrameH) {
			LogUtils.e(TAG, "internal_onStartPreviewForSwitchCam Error: input display param invalid");
			return 2;
		}

		// Resume runs before the mIsPreviewOn check, so a paused render is resumed even when
		// preview is already on; mBackGroundStatus is then reset to 0.
		if (mBackGroundStatus == QCameraComdef.CE_FOREGROUND) {
			nativeCEBase_RenderResume(mAMDV, cdp.sh_only_for_preview);
			mBackGroundStatus = 0;
		}

		if (mIsPreviewOn) {
			return 0;
		}

		int res = 0;

		synchronized (mEngineSyncObj) {
			Camera.Parameters parameters = mCameraDevice.getParameters();
			parameters.setPreviewSize(cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);

			int nColorSpace = 0;
			List<Integer> listPreviewFormat = parameters.getSupportedPreviewFormats();
			for (Integer imgFormat : listPreviewFormat) {
				if (imgFormat.intValue() == ImageFormat.NV21) {
					nColorSpace = imgFormat.intValue();
					break;
				}
			}
			if (nColorSpace == 0) {
				for (Integer imgFormat : listPreviewFormat) {
					if (imgFormat.intValue() == ImageFormat.YV12) {
						nColorSpace = imgFormat.intValue();
					} else if (imgFormat.intValue() == ImageFormat.NV21) {
						nColorSpace = imgFormat.intValue();
						break;
					} else if (imgFormat.intValue() == ImageFormat.RGB_565 && nColorSpace != ImageFormat.YV12) {
						nColorSpace = imgFormat.intValue();
					}
				}
			}
			listPreviewFormat = null;

			if (nColorSpace == 0) {
				nColorSpace = ImageFormat.NV21;
			}

			parameters.setPreviewFormat(nColorSpace);
			setCameraFPS(parameters);

			setupForCapture(parameters, (float) cdp.iDeviceVFrameW / cdp.iDeviceVFrameH);
			try {
				mCameraDevice.setParameters(parameters);
			} catch (Exception e) {
				LogUtils.e(TAG, "call CameraDevice.setParameters() failed:" + e.getMessage());
			}
			parameters = null;
			
			try {
				MyCameraPreviewCB previewCB = null;
				if (mAsyncFD) {
					mFDThread = new FaceDetectThread(mAMDV, cdp.iDeviceVFrameW, cdp.iDeviceVFrameH);
					mFDThread.start();
					previewCB = new MyCameraPreviewCB(mFDThread);
				}

				mCameraDevice.setPreviewTexture((SurfaceTexture) mSurfaceTexture);
				if (mAsyncFD) {
					mCameraDevice.setPreviewCallback(previewCB);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mCameraDevice.startPreview();
			// After startPreview, native code gets the new camera's rotation to the view, then
			// CE_CONFIG_CAMERA_SRC_UPDATE_ST with value 0.
			nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_SRC_DISPLAY_ROTATION, cdp.iDVFRotationToView);
			final int angle_refresh = 0;
			nativeCEBase_SetConfig(mAMDV, QCameraComdef.CE_CONFIG_CAMERA_SRC_UPDATE_ST,angle_refresh);
			
			PerfBenchmark.release(BENCHMARK_PREVIEW_CB);
		}

		mIsPreviewOn = true;

		// add the data process task item first time!
		WorkThreadTaskItem itemProcessData = new WorkThreadTaskItem(false);
		itemProcessData.nTaskType = OPERATION_TASK_TYPE.PROCESS_DATA;

		mCameraWorkThread.addTask("processData", itemProcessData);
		itemProcessData.waitDone();

		return 0;
	}

	@Override
	protected int onStopPreview() {
		if (null == mCameraDevice || null == mCameraWorkThread) {
			return 0;
		}
		
		// Cleared first, so the next PROCESS_DATA task finds it false under mEngineSyncObj and
		// ends the chain.
		mIsPreviewOn = false;
		
		synchronized(mEngineSyncObj) {
			mCameraDevice.stopPreview();
			LogUtils.d(TAG, "after call CameraDevice.stopPreview()");
			LogUtils.d(TAG, "before call CameraDevice.stopPreview()");
		}

		if (mFDThread != null) {
			mFDThread.bye();
		
			try {
				// Waits at most 50 ms; a thread still inside a detect call is dropped anyway and
				// returns after that call, since mBye is already set.
				mFDThread.join(50);
			} catch (Exception e) {
				
			}
			
			mFDThread = null;
			mCameraDevice.setPreviewCallback(null);
		}
	
		// Synchronous: the render engine is torn down on the work thread before the stop event is
		// sent.
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.DEACTIVE_RENDER_ENGINE;
		
		mCameraWorkThread.addTask("deactive render engine", item);
		item.waitDone();
		
		if (mEventHandler != null) {
			Message msg = mEventHandler.obtainMessage(QCameraComdef.EVENT_PREVIEW_FRAME_STOPPED, 0, 0);
			mEventHandler.sendMessage(msg);
		}
		
		LogUtils.d(TAG, "exit onStopPreview()");
		return 0;
	}
	
	@Override
	protected int onStopPreviewForSwitchCam() {
		if (null == mCameraDevice || null == mCameraWorkThread) {
			return 0;
		}
		
		synchronized(mEngineSyncObj) {
			mCameraDevice.stopPreview();
			mIsPreviewOn = false;
		}
		
		if (mFDThread != null) {
			mFDThread.bye();
		
			try {
				mFDThread.join(50);
			} catch (Exception e) {
			
			}
			
			mFDThread = null;
			mCameraDevice.setPreviewCallback(null);
		}
		
		return 0;
	}
	
	/**
	 * Runs on the camera work thread for ACTIVE_RENDER_ENGINE; taskResultObj carries the
	 * SurfaceTexture, and nTaskResultCode is 0 on success and -1 on any failure.
	 */
	@Override 
	protected void internal_onActiveRE(WorkThreadTaskItem taskItem) {
		if (null == taskItem) {
			return;
		}
		
		int res = -1;
		
		DisplayUpdateItem duItem = null;
		
		if (taskItem.taskParamObj instanceof DisplayUpdateItem) {
			duItem = (DisplayUpdateItem) taskItem.taskParamObj;
			if (null == duItem.cdp) {
				taskItem.nTaskResultCode = -1;
				return;
			}
		}else {
			LogUtils.e(TAG, "mCameraWorkThread ACTIVE_RENDER_ENGINE err!! param is not QCameraDisplayParam");
			taskItem.nTaskResultCode = -1;
			return;
		}
		
		SurfaceTexture st = null;
		
		// copy cdp params...
		if (null == mCDP) {
			mCDP = new QCameraDisplayParam();
		}
		// mCDP is kept after this task; initRecorder reads its export frame size.
		res = QCameraUtils.CopyCameraDisplayParam(mCDP, duItem.cdp);
		if (res != 0) {
			taskItem.nTaskResultCode = -1;
			return;
		}
		
		// Callers that set protectREOperation get the native activation run under mEngineSyncObj.
		if (duItem.protectREOperation)
		{
			synchronized(mEngineSyncObj) {
				st = nativeCEHD_ActiveRE(mAMDV, duItem.cdp, duItem.fp);
			}
		}else {
			st = nativeCEHD_ActiveRE(mAMDV, duItem.cdp, duItem.fp);
		}
		if (null == st) {
			LogUtils.e(TAG, "internal_onActiveRE return null SurfaceTexture");
		}
		// Stored even when null, so a later switch restart attaches whatever this activation
		// produced.
		mSurfaceTexture = st;
		taskItem.taskResultObj = st;
		if (null == taskItem.taskResultObj) {
			taskItem.nTaskResultCode = -1;
		}else {
			taskItem.nTaskResultCode = 0;
		}
	}
	
	/**
	 * Work-thread body of the processing chain: under mEngineSyncObj it runs one native step and
	 * queues the next PROCESS_DATA task; with mIsPreviewOn false it does neither.
	 */
	@Override
	protected void internal_onProcessData(WorkThreadTaskItem taskItem) {
		int res = -1;
		
		synchronized(mEngineSyncObj) {
			
			if (mIsPreviewOn) {
				res = nativeCEHD_ProcessData(mAMDV);
				taskItem.nTaskResultCode = res;
				WorkThreadTaskItem item = new WorkThreadTaskItem(false);
				item.nTaskType = OPERATION_TASK_TYPE.PROCESS_DATA;
				
				mCameraWorkThread.addTask("processData", item);
				item.waitDone();
			}
		}
	}

	/**
	 * Each native call takes the engine handle mAMDV as its first argument.
	 */
	private native int nativeCEHD_FaceDetect(long handle, byte[] data, int width, int height);
	private native int nativeCEHD_ProcessData(long handle);
	private native SurfaceTexture nativeCEHD_ActiveRE(long handle, QCameraDisplayParam params, QPIPFrameParam fp);
	private native int nativeCEHD_TakePicture(long handle, String path, byte[] data, int width, int height, boolean front);
	
} // End of class QCamEngineHD
