/*
 * Plain data holder for one detected face; each field starts null and is not filled by any code
 * here.
 */
package com.pririvex.engine.facedetection;

import xiaoying.basedef.QPointFloat;
import xiaoying.utils.QRect;

/**
 * 人脸信息
 */
public class QFDFaceInfo {
    public static final int PITCH	=0;
    public static final int YAW		=1;
    public static final int ROLL	= 2;

    public QPointFloat[] featurePoints = null;
    public QRect faceRect = null;
    public float[] eulerAngles = null;
    public QFDOrganInfo organInfo = null;
}
