/*
 * Public-field holder for camera connection settings; it has no methods, so callers set the fields
 * they need directly and leave the rest at their defaults.
 */
package com.pririvex.engine;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceHolder;

import xiaoying.engine.base.IQFontFinder;
import xiaoying.engine.base.IQTemplateAdapter;

public class QCameraConnectParam
{
	/**
	 * Defaults to INVALID_CAMERA_ID, which is -1, so an unset id stays distinct from a real camera
	 * id of 0.
	 */
	public int iCameraID = QCameraComdef.INVALID_CAMERA_ID;
	public SurfaceHolder sh_only_for_connect = null;		
	public IQTemplateAdapter templateAdapter = null;	
	public IQFontFinder fontFindingAdapter;		
	public Context appCtx = null;	
	public int FDInterval = 0;
	public String FDDataFile = null;
	public int FDMode = QCameraComdef.FD_MODE_ASYNC;
	public CameraManager cm = null;
	public String strCameraID = null;
}
