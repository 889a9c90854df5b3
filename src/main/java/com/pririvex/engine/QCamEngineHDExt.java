/*
 * Records video with android MediaRecorder on the engine's camera, while preview and processing
 * stay in QCamEngineHD. Start and stop queue STARTRECORD or STOPRECORD tasks and wait for them; on
 * the work thread the recorder is built from mCDP and mCEP and started before
 * nativeCEHDExt_FakeStartRecord, and stopping releases it and locks the camera back. While
 * recording, each processing cycle posts event 2 with elapsed milliseconds, and cancel, pause and
 * resume are refused with -1.
 */
package com.pririvex.engine;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import xiaoying.utils.LogUtils;
import xiaoying.utils.WorkThreadTaskItem;

class QCamEngineHDExt extends QCamEngineHD {

	/**
	 * Non-null only from initRecorder until a stop or a failed start releases it.
	 */
	private MediaRecorder mr = null;
	private boolean mIsRecording = false;
	/**
	 * Wall-clock start time used to derive the duration posted while recording.
	 */
	private long mRecStartTS = 0;
	static private final String TAG = "QVCE_JAVA_HDExt";
	
	QCamEngineHDExt(){
		super();
	}
	
	QCamEngineHDExt(boolean usingSWEnc, String licensePath){
		super();
		mNativeType = CE_TYPE_HD_EXT;
		mUsingSWEnc = usingSWEnc;
		InitBasics(mNativeType, mUsingSWEnc, licensePath);
	}
	
	/**
	 * Not supported here: cancel, pause and resume all return -1 without touching recording state.
	 */
	@Override
	public int cancelRecording(boolean bSync) {
		return -1;
	}

	@Override
	public int pauseRecording(boolean bSync, QPIPSourceMode sm) {
		return -1;
	}

	@Override
	public int resumeRecording(boolean bSync, int exportUnitCount, QPIPSourceMode sm) {
		return -1;
	}
	
	@Override
	protected int onStartRecording(RecordStartItem rsItem) {
		if (null == rsItem || null == rsItem.cep)
			return -1;
		
		// Any failure here, including a path with no parent directory, returns -1 before a task is
		// queued.
		try {
			File dirOut = new File(rsItem.cep.exportFilePath);
			File fileParent = dirOut.getParentFile();
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
		} catch (Exception e) {
			return -1;
		}
			
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.STARTRECORD;
		item.taskParamObj = rsItem;
		
		mCameraWorkThread.addTask("startRecord", item);
		item.waitDone();
		
		return item.nTaskResultCode;
	}
	
	@Override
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
		
		// Only built when mr is null. Stopping or a failed start sets mr to null, so each recording
		// builds a new recorder from the current parameters.
		if (null == mr)
		{
			res = initRecorder();
			if (0 != res) {
				return res;
			}
		}
		
		try {
			mr.prepare();
			mr.start();
			mIsRecording = true;
			mRecStartTS = System.currentTimeMillis();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			res = -1;
		} catch (IOException e) {
			e.printStackTrace();
			res = -1;
		}
		if (0 != res) {
			// A recorder that failed is dropped, and the camera taken back, as a stop does.
			mr.release();
			mr = null;
			mCameraDevice.lock();
			return res;
		}
		
		synchronized(mEngineSyncObj) {
			res = nativeCEHDExt_FakeStartRecord(mAMDV);
		}

		PerfBenchmark.release(BENCHMARK_PREVIEW_CB);
		
		return res;
	}
	
	@Override
	protected void internal_onProcessData(WorkThreadTaskItem taskItem) {
		super.internal_onProcessData(taskItem);
		
		if (mIsRecording) {
			// Example: 2500 ms after start, event 2 is posted with 2500; the int cast holds about
			// 24 days of milliseconds.
			long recDuration = (System.currentTimeMillis() - mRecStartTS);
			postEventFromNative(2, (int)recDuration, 0, null);
		}
	}
	
	@Override
	protected int onStopRecording() {
		int res = 0;
		
		if (null == mCEP) {
			return -1;
		}
		
		if (null == mCameraWorkThread) {
			return -1;
		}
		
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.STOPRECORD;
		
		mCameraWorkThread.addTask("stopRecord", item);
		item.waitDone();
		
		// Always 0: the result of internal_onStopRecord is not read back.
		return res;
	}
	
	@Override
	protected int internal_onStopRecord() {
		int res = 0;
		
		synchronized(mEngineSyncObj) {

			res = nativeCEHDExt_FakeStopRecord(mAMDV);
		}
		
		if (mr != null) {
			try {
				mr.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded; the recorder is released all the same
				e.printStackTrace();
			}
			mr.release();
			mr = null;
			// Takes back the camera that initRecorder unlocked for MediaRecorder.
			mCameraDevice.lock();
			
			postEventFromNative(1, 0, 0, null);
			
			mIsRecording = false;
		}
		
		return res;
	}
	
	private int initRecorder() {
		if (null == mCameraDevice)
			return -1;
		
		int res = 0;
		boolean hasAudio = true;
		mr = new MediaRecorder();
		
		// The camera must be unlocked before MediaRecorder.setCamera; the stop and failed-start
		// paths call lock to take it back.
		mCameraDevice.unlock();
		
		mr.setCamera(mCameraDevice);
		// Sources are set before setOutputFormat, and encoders, size and rates after it, the order
		// MediaRecorder requires.
		mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		
		if (hasAudio)
		    mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		
		mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mr.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// mCDP is filled by internal_onActiveRE, so preview must have started once before
		// recording.
		mr.setVideoSize(mCDP.exportFrameW, mCDP.exportFrameH);
		// videoFPS is divided by 1000: a value of 30000 gives 30 fps.
		mr.setVideoFrameRate(mCEP.videoFPS / 1000);
		mr.setVideoEncodingBitRate(mCEP.videoBitrates);
		int degree = 0;
		// Hint is 90 for the front camera and 270 otherwise, stored in the MP4 for players to
		// rotate.
		if (FRONT_CAMERA == mCCP.iCameraID) {
			degree = 90;
		} else {
			degree = 270;
		}
		mr.setOrientationHint(degree);
		if (hasAudio) {
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mr.setAudioChannels(1);
			mr.setAudioEncodingBitRate(96000);
			mr.setAudioSamplingRate(44100);
		}
		mr.setOutputFile(mCEP.exportFilePath);
		
		return res;
	}

	@Override
	public int getConfig(int nConfigID) {
		// Only the first-frame timestamp config is answered, always with 0; any other ID gives -1.
		if (QCameraComdef.CONFIG_SECTION_FIRST_FRAME_TIMESTAMP != nConfigID) {
			return -1;
		}
		return 0;
	}
	
	private native int nativeCEHDExt_FakeStartRecord(long handle);
	private native int nativeCEHDExt_FakeStopRecord(long handle);
	
} // End of class QCamEngineHDExt
