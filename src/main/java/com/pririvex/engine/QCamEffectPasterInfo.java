package com.pririvex.engine;

import xiaoying.utils.QRect;

/**
 * region is a new zero rect for each instance.
 */
public class QCamEffectPasterInfo {
	public int faceID = QCameraComdef.INVALID_FACE_ID;
	public int rotation = 0;
	public QRect region = new QRect(0, 0, 0, 0);
}
