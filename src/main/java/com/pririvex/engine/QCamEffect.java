/*
 * Plain mutable bag of effect settings covering placement, audio and video source, lyric timing,
 * text and sub-templates. The constructor zeroes or nulls most fields but sets timeScale to 1 and
 * gives AVSrcRange a new QRange, so that range is never null on a fresh object. Callers fill the
 * public fields directly.
 */
package com.pririvex.engine;

import xiaoying.basedef.QRange;
import xiaoying.engine.clip.QUserData;

public class QCamEffect {
	public int			type;
	public int			startPos;
	public Object		src;
	public boolean		isExported2Video;
	public boolean		isCyclicMode;
	public int			cfgIdx;
	public int			ZOrder;
	public boolean		isNeedFD;
	public float		timeScale;
	public QUserData	TPData;
	
    public String 		AVSrcAudio;
    public QRange 		AVSrcRange;
    public boolean 		isAVSrcRepeat;
    public String 		AVResPath;
    public boolean 		isAVResForceRebuild;
    
    public String lyricFile;
    public int additionalStartLen;
    public int additionalEndLen;
    public int lyricMusicRangePos;
    public int lyricMusicRangeLen;
      
    public QCamTextParam mTextParam; 
    public long[]		lSubTemplateID;
    
    public boolean      isControlledByApp;
    
    public QCamEffect() {
    	type = 0;
		startPos = 0;
		src = null;
		isExported2Video = false;
		isCyclicMode = false;
		cfgIdx = 0;
		ZOrder = 0;
		isNeedFD = false;
		timeScale = 1f;
		TPData = null;
		
		AVSrcAudio = null;
        AVSrcRange = new QRange();
        isAVSrcRepeat = false;
        AVResPath = null;
        isAVResForceRebuild = false;
        isControlledByApp = false;
        
        mTextParam = null;
        lSubTemplateID = null;
	}
}
