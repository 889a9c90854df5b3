/*
 * Public-field holder for recording and export settings, grouped into video, audio, dubbing and
 * export fields, with a second output path and frame size kept alongside the first.
 */
package com.pririvex.engine;

import xiaoying.utils.QRect;

public class QCameraExportParam
{
	//video
	public int videoCodecType = 0;
	public int audioCodecType = 0;
	public int videoFPS = 0;
	public int videoBitrates = 0;
	public int fileType = 0;
	public int maxDuration = 0;
	public int maxFileSize = 0;

	//audio
	public int audioChannel = 0;
	public int audioBPS = 0;//bitrate per sample,bit
	public int audioSamplingRate = 0;
	
	//dubbing
	public String inputAudioFile = null;
	public int dubbingStartPos = 0;
	public int dubbingLength = 0;

	//export
	public int exportUnitCount = 1;
	public String exportFilePath = null;		//the first file path
	public boolean isWithEffect = false;
	/**
	 * Starts as a 0,0,0,0 rectangle rather than null, so readers can use it before any caller
	 * assigns one.
	 */
	public QRect srcPickRect = new QRect(0, 0, 0, 0);
	public boolean isUseHWEnc = false;	
	public String wmCode = null;
	
	public String exportFilePathSecond= null;    //the second file path
	public int exportFrameWidthSecond = 0;
	public int exportFrameHeightSecond= 0;
}
