package com.pririvex.engine;

import xiaoying.utils.QRect;

/**
 * mode is a LYRICS_FRAME_MODE_ code. decryptor is only handed on.
 */
public class QTRCLyricsFrame {
	public String fontFile = null;
	public String TRCFile = null;
	public String tempDir = null;
	public int bgColor = 0;
	public int foreColor = 0;
	public int startPos = 0;
	public int length = 0;
	public Object decryptor = null;
	public QRect maxDisplayRegion = null;
	public int mode = QCameraComdef.LYRICS_FRAME_MODE_NONE;
	public String prepareChars = null;
}
