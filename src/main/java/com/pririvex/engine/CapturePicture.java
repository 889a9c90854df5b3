/*
 * Queues bitmaps onto one background WorkThread that optionally rotates each one, writes it as
 * JPEG or PNG, stamps the EXIF model tag with the original input rotation and reports the outcome
 * to a weakly held listener. requestCaptureBitmap starts the thread when needed and adds a
 * CaptureParameter task along with its save path. The thread hands each task to processItem
 * through mSaveCB. Empty names and names starting with the virtual capture prefix skip the disk
 * write but still reach the listener. stop and release interrupt and drop the thread, and the next
 * request starts a fresh one.
 */
package com.pririvex.engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import xiaoying.utils.LogUtils;
import xiaoying.utils.WorkThread;
import xiaoying.utils.WorkThreadTaskItem;

public class CapturePicture {
	private final String CPWT_NAME = "CapturePicture";
	private static final int SAVE_QUALITY = 90;
    
    private WorkThread mProcessThread = null;
    
    public static interface CapturePictureCallback {
    	public int onCapturePictureCallback(String strSavePath, int nResult, Bitmap bitmap);
    }
    
    /**
     * One queued capture: the bitmap to save, its target path, the rotation to apply before saving
     * and the original input rotation written into EXIF.
     */
    private static class CaptureParameter extends WorkThreadTaskItem {
    	private final Bitmap m_Bitmap;
    	private final int m_nSaveWidth;
    	private final int m_nSaveHeight;
    	
    	private final String m_strSaveName;
    	private final int m_nDegrees;
    	
    	private final int m_nOriDegrees;
    	
    	public CaptureParameter(String strSavePathName, Bitmap bitmap, boolean bNeedRecycle,
    						int nSaveWidth, int nSaveHeight, int nDegrees, int nOriDegree) {
    		super();
    		
    		m_nSaveWidth = nSaveWidth;
        	m_nSaveHeight = nSaveHeight;
        	m_strSaveName = strSavePathName;
        	m_Bitmap = bitmap;
        	m_nDegrees = nDegrees;
        	m_nOriDegrees = nOriDegree;
    	}
    }
    
    /**
     * Held weakly so this class never keeps the listener alive; before a listener is set and once
     * it is collected, results are dropped.
     */
    private WeakReference<CapturePictureCallback> mCaptureCBRef =
    		new WeakReference<CapturePictureCallback>(null);
    
    public void setCapturePictureCallback(CapturePictureCallback cb) {
    	mCaptureCBRef = new WeakReference<CapturePictureCallback>(cb);
    }

    /**
     * Runs on the work thread; each task it receives is cast to CaptureParameter, so only that
     * type may be added to the queue.
     */
    private WorkThread.WorkThreadCB mSaveCB = new WorkThread.WorkThreadCB() {
    	public void onClearTask(WorkThreadTaskItem objTask)
    			throws Exception {
    		processItem((CaptureParameter) objTask);
    	}

		@Override
		public void onEvent(int nEventID, int wParam, int lParam,
				WorkThreadTaskItem obj) throws Exception {
			
		}
    	
    };
    
    public void stop() {
    	if (mProcessThread != null) {
			mProcessThread.interrupt();
			mProcessThread = null;
		}
    }
    
    /**
     * A new thread is built when none exists or the current one reports interrupted, so calling
     * this before every request is cheap once the thread runs.
     */
    public void autoStartThread() {
		if (mProcessThread == null || mProcessThread.isInterrupted()) {
			mProcessThread = new WorkThread(mSaveCB, CPWT_NAME);
			mProcessThread.setIdleMode(1);
			mProcessThread.start();
		}
	}
    
    /**
     * Returns 0 as soon as the task is queued; the real result arrives later through the listener,
     * called on the work thread.
     */
    public int requestCaptureBitmap(String strSave, Bitmap bitmap, boolean bNeedRecycle, int nSaveWidth, 
    				int nSaveHeight, int nDegrees, int nOriInputDegree) {
    	autoStartThread();
    	
    	CaptureParameter param = new CaptureParameter(strSave, 
    							bitmap, bNeedRecycle, nSaveWidth, nSaveHeight, nDegrees, nOriInputDegree);
    	mProcessThread.addTask(strSave, param);
    	return 0;
    }
    
    /**
     * Returns false without notifying the listener when the task or its bitmap is missing or
     * already recycled. Otherwise it creates the parent folder, rotates, writes, tags EXIF and
     * then calls the listener with 0 or -1.
     */
    public boolean processItem(CaptureParameter param) {
    	boolean bErr = false;
    	
    	if (param == null) {
    		return false;
    	}
    	
    	Bitmap bitmap = param.m_Bitmap;
    	if (bitmap == null || bitmap.isRecycled()) {
    		return false;
    	}
    	
    	String strSaveFile = param.m_strSaveName;
    	// virtual capture targets are only handed to the callback, not written to disk
    	boolean bSaveToFile = !TextUtils.isEmpty(strSaveFile) &&
    		!strSaveFile.startsWith(QBaseCamEngine.VIRTUAL_CAPTURE_PREX);
    	
    	if (bSaveToFile) {
    		// For "/sdcard/cap/a.jpg" the folder "/sdcard/cap" is created with its parents; a name
    		// without a slash skips this step.
    		int nPathIndex = strSaveFile.lastIndexOf("/");
        	if (nPathIndex != -1) {
        		String strPath = strSaveFile.substring(0, nPathIndex);
        		try {
    				File dir = new File(strPath);
    				if (!dir.exists()) {
    					dir.mkdirs();
    				}
    			} catch (Exception e) {
    				
    			}
        	}
    	}
    	
		int nWidth = bitmap.getWidth();
		int nHeight = bitmap.getHeight();
		// createBitmap can hand back the same object, so the input is recycled only when a new
		// bitmap was made; a 90 degree turn of a 640x480 image yields 480x640.
		if (param.m_nDegrees != 0) {
			Bitmap bmpSave = null;
			Matrix matrix = new Matrix();
			matrix.postRotate(param.m_nDegrees);
			bmpSave = Bitmap.createBitmap(bitmap, 0, 0, nWidth, nHeight, matrix, true);
			if (bmpSave != bitmap) {
				bitmap.recycle();
				bitmap = bmpSave;
			}
		}
		
    	if (bitmap != null && bSaveToFile) {
        	File myCaptureFile = new File(strSaveFile);
        	BufferedOutputStream bos  = null;
        	try {
				bos = new BufferedOutputStream(new FileOutputStream(
						myCaptureFile));
		
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bErr = true;
			}
        	finally {
				// When the file cannot be opened, the bitmap is recycled and the listener gets -1
				// with a null bitmap before the method returns false.
				if (bErr) {
					bitmap.recycle();
					try {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
					} catch (Exception e) {
		
					}
					CapturePictureCallback cbCallback = mCaptureCBRef.get();
					if (cbCallback != null) {
						cbCallback.onCapturePictureCallback(strSaveFile, -1, null);
					}
					LogUtils.e(CPWT_NAME, "Capture file failed:");
					return false;
					
				}
			}
        	
        	Bitmap.CompressFormat nCompressFormat = Bitmap.CompressFormat.JPEG;
			// ".PNG" anywhere in the upper-cased name selects PNG, so "shot.png" is saved as PNG
			// and everything else as JPEG at quality 90.
			if (strSaveFile.toUpperCase().lastIndexOf(".PNG") != -1) {
				nCompressFormat = Bitmap.CompressFormat.PNG;
			}

        	bitmap.compress(nCompressFormat, SAVE_QUALITY, bos);
        	try {
    			bos.flush();
    			bos.close();
    			// EXIF is edited only after the stream is closed, so it works on the finished
    			// file; an original rotation of 270 puts 270 after the fixed prefix in the model
    			// tag.
    			ExifInterface exifInterface = new ExifInterface(strSaveFile);
    			exifInterface.setAttribute(ExifInterface.TAG_MODEL, "XiaoYing@" + param.m_nOriDegrees);
    			exifInterface.saveAttributes();
    		} catch (IOException e) {
    			e.printStackTrace();
    			bErr = true;
    			try {
    				bos.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    		}
    	}
    	
    	try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    	} catch (Exception e) {

    	}
    	// The listener receives the bitmap that was saved, which is the rotated copy when a
    	// rotation was applied.
    	CapturePictureCallback cbCallback = mCaptureCBRef.get();
    	if (cbCallback != null) {
    		cbCallback.onCapturePictureCallback(strSaveFile, 
    				bErr ? -1 : 0, bitmap);
        }
    	
    	if (bErr) LogUtils.e(CPWT_NAME,  "Capture file failed:" + strSaveFile);
    	return bErr;
    }

    /**
     * Interrupts the thread as stop does and then calls Object.finalize directly.
     */
    public void release() {
    	if (mProcessThread != null) {
    		mProcessThread.interrupt();
    		mProcessThread = null;
    	}
    	
    	try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
}
