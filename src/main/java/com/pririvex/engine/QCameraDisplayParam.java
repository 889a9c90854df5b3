/*
 * Public-field holder for preview display settings (rectangles, rotation, frame sizes, flip state
 * and anti-aliasing), each starting at zero, null or a 0,0,0,0 rectangle.
 */
package com.pririvex.engine;

import android.view.SurfaceHolder;

import xiaoying.utils.QRect;

public class QCameraDisplayParam
{
	public QRect rtWork = new QRect(0, 0, 0, 0);		
	public QRect rtDspSrcPick = new QRect(0, 0, 0, 0);
	public QRect rtDspDstRender = new QRect(0, 0, 0, 0);	
	public QRect viewPort = new QRect(0, 0, 0, 0);
	public int iDVFRotationToView = 0;
	public SurfaceHolder sh_only_for_preview = null;
	public int iDeviceOrientation;
	public int iDeviceVFrameW = 0;
	public int iDeviceVFrameH = 0;
	public int exportFrameW = 0;
	public int exportFrameH = 0;
	public int flipState = 0;
	/**
	 * Defaults to MSAATYPE_NO (0); MSAATYPE_X4 is the other value QCameraComdef defines.
	 */
	public int msaaType = QCameraComdef.MSAATYPE_NO;
}
