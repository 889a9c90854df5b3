/*
 * Static helpers that build a camera engine for a requested version and copy camera, export,
 * lyrics and effect parameter objects field by field. Copy methods write into a destination the
 * caller supplies and return 0 on success, or a nonzero code before or partway through the copy.
 * Duplicate methods allocate new objects and return null for null input. Strings are copied into
 * new String instances, while adapters, contexts, byte data and some payloads stay shared by
 * reference. PIP frames inside effects are reference counted, so each list made by
 * DuplicateEffectList needs a matching ReleaseEffectList to bring each frame's count back down.
 */
package com.pririvex.engine;

import java.io.FileWriter;
import java.io.IOException;

import xiaoying.engine.clip.QUserData;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

public class QCameraUtils {
    
    /**
     * Maps a version constant to an engine class; VGA and HD both build QCamEngineHD and differ
     * only in the first constructor argument. Every listed case assigns engine, so the method
     * either returns a new engine or throws for an unknown version.
     */
    public static QBaseCamEngine CreateCamEngine(int version, String licensePath) throws Exception{
        QBaseCamEngine engine = null;
        switch(version){
        case QCameraComdef.ENGINE_VERSION_VGA:
            engine = new QCamEngineHD(true, licensePath);
            break;
        case QCameraComdef.ENGINE_VERSION_HD:
            engine = new QCamEngineHD(false, licensePath);
            break;
        case QCameraComdef.ENGINE_VERSION_HD_EXT:
        	engine = new QCamEngineHDExt(false, licensePath);
        	break;
        case QCameraComdef.ENGINE_VERSION_HD_CAMERA2:
        	engine = new QCamEngineHD_Camera2(true, licensePath);
        	break;
        default:
            throw new Exception("required CamEngine's version is not support!");
        }
        return engine;
    }
    
    /**
     * Returns -1 if either object is null, otherwise the first nonzero result from copying the
     * rectangles. Rectangles are copied into dst's existing QRect objects in order, and a failure
     * stops the copy midway: if dst.viewPort is null, then rtWork, rtDspSrcPick and rtDspDstRender
     * are already overwritten, -1 comes back, and none of the scalar fields below are copied.
     */
    public static int CopyCameraDisplayParam(QCameraDisplayParam dst, QCameraDisplayParam src){
        if (null == dst || null == src){
            return -1;
        }
        
        int res = 0;
        res = CopyQRect(dst.rtWork, src.rtWork);
        if (0 != res)
            return res;
        
        res = CopyQRect(dst.rtDspSrcPick, src.rtDspSrcPick);
        if (0 != res)
            return res;
        
        res = CopyQRect(dst.rtDspDstRender, src.rtDspDstRender);
        if (0 != res)
            return res;
        
        res = CopyQRect(dst.viewPort, src.viewPort);
        if (0 != res)
            return res;
        
        dst.iDVFRotationToView = src.iDVFRotationToView;
        dst.sh_only_for_preview = src.sh_only_for_preview;
        
        dst.iDeviceOrientation = src.iDeviceOrientation;
        dst.iDeviceVFrameW = src.iDeviceVFrameW;
        dst.iDeviceVFrameH = src.iDeviceVFrameH;
        
        dst.exportFrameH = src.exportFrameH;
        dst.exportFrameW = src.exportFrameW;
        
        dst.flipState = src.flipState;
        dst.msaaType = src.msaaType;
        return 0;
    }
    
    /**
     * Writes into the existing dst rectangle instead of allocating one, so callers keep their
     * reference; returns -1 with nothing changed when either is null.
     */
    public static int CopyQRect(QRect dst, QRect src){
        if (null == dst || null == src)
            return -1;
        dst.left = src.left;
        dst.top = src.top;
        dst.right = src.right;
        dst.bottom = src.bottom;
        return 0;
    }
    
    /**
     * The adapters, the application context and cm are shared by reference, not duplicated.
     */
    public static int CopyCameraConnectParam(QCameraConnectParam dst, QCameraConnectParam src){
        if (null == dst || null == src)
            return -1;
        
        dst.iCameraID = src.iCameraID;
        dst.sh_only_for_connect = src.sh_only_for_connect;
        dst.templateAdapter = src.templateAdapter;
        dst.fontFindingAdapter = src.fontFindingAdapter;
        dst.appCtx = src.appCtx;
        dst.FDInterval = src.FDInterval;
        dst.FDMode = src.FDMode;
        dst.cm = src.cm;
        // Strings are copied only when non-empty; a null or empty source leaves dst's previous
        // FDDataFile and strCameraID in place instead of clearing them.
        if (null != src.FDDataFile && 0 != src.FDDataFile.length()){
            dst.FDDataFile = String.copyValueOf(src.FDDataFile.toCharArray());
        }
        if (null != src.strCameraID && 0 != src.strCameraID.length()) {
        	dst.strCameraID = String.copyValueOf(src.strCameraID.toCharArray());
        }
        
        return 0;
    }
    
    public static int CopyCameraExportParam(QCameraExportParam dst, QCameraExportParam src){
        // Every precondition check runs before dst is touched, so a -1 result leaves dst
        // unchanged; exportFilePath and srcPickRect are the only mandatory source fields.
        if (null == dst || null == src || null == src.exportFilePath || null == src.srcPickRect)
            return -1;
        
        dst.audioBPS = src.audioBPS;
        dst.audioChannel = src.audioChannel;
        dst.audioCodecType = src.audioCodecType;
        dst.audioSamplingRate = src.audioSamplingRate;
        dst.fileType = src.fileType;
        dst.isUseHWEnc = src.isUseHWEnc;
        dst.isWithEffect = src.isWithEffect;
        dst.maxDuration = src.maxDuration;
        dst.maxFileSize = src.maxFileSize;
        dst.videoBitrates = src.videoBitrates;
        dst.videoCodecType = src.videoCodecType;
        dst.videoFPS = src.videoFPS;
        dst.exportUnitCount = src.exportUnitCount;
        
        dst.exportFilePath = String.copyValueOf(src.exportFilePath.toCharArray());
        
        // Optional string: a null or empty source value keeps whatever dst already held.
        if (null != src.wmCode && src.wmCode.length() > 0){
            dst.wmCode = String.copyValueOf(src.wmCode.toCharArray());
        }
        
        // The second output is copied as a whole: its path and frame size are copied only when a
        // second path exists, and an empty path still counts as present.
        if (src.exportFilePathSecond != null) {
        	dst.exportFilePathSecond = String.copyValueOf(src.exportFilePathSecond.toCharArray());
        	dst.exportFrameWidthSecond = src.exportFrameWidthSecond;
        	dst.exportFrameHeightSecond = src.exportFrameHeightSecond;
        }
        
        if (null != src.inputAudioFile && 0 != src.inputAudioFile.length()){
            dst.inputAudioFile = String.copyValueOf(src.inputAudioFile.toCharArray());
        }
        
        // dst gets its own rectangle and only the values are copied, so later edits to
        // src.srcPickRect don't reach dst.
        if (null == dst.srcPickRect){
            dst.srcPickRect = new QRect();
        }
        
        dst.srcPickRect.left = src.srcPickRect.left;
        dst.srcPickRect.right = src.srcPickRect.right;
        dst.srcPickRect.top = src.srcPickRect.top;
        dst.srcPickRect.bottom = src.srcPickRect.bottom;
        
        dst.dubbingStartPos = src.dubbingStartPos;
        dst.dubbingLength = src.dubbingLength;
        
        return 0;
    }
    
    /**
     * Returns 2 when a required field is missing and 0 otherwise. The decryptor is shared by
     * reference.
     */
    public static int CopyLyricsParam(QTRCLyricsFrame dst, QTRCLyricsFrame src){
        // Every check happens before any write, so a failed call leaves dst as it was.
        if (null == dst || null == src || 
                null == src.fontFile || 
                null == src.TRCFile || 
                null == src.tempDir || 
                null == src.decryptor)
            return 2;
        
        if (null == src.maxDisplayRegion)
            return 2;
        
        dst.fontFile = String.copyValueOf(src.fontFile.toCharArray());
        dst.TRCFile = String.copyValueOf(src.TRCFile.toCharArray());
        dst.tempDir = String.copyValueOf(src.tempDir.toCharArray());
        dst.bgColor = src.bgColor;
        dst.foreColor = src.foreColor;
        dst.startPos = src.startPos;
        dst.length = src.length;
        dst.decryptor = src.decryptor;
        
        // Allocated only when missing, then filled value by value, so dst never shares src's
        // region object.
        if (null == dst.maxDisplayRegion){
            dst.maxDisplayRegion = new QRect();
        }
        dst.maxDisplayRegion.left = src.maxDisplayRegion.left;
        dst.maxDisplayRegion.top = src.maxDisplayRegion.top;
        dst.maxDisplayRegion.right = src.maxDisplayRegion.right;
        dst.maxDisplayRegion.bottom = src.maxDisplayRegion.bottom;
        
        dst.mode = src.mode;
        // A null prepareChars leaves dst's earlier value untouched.
        if (null != src.prepareChars){
            dst.prepareChars = String.copyValueOf(src.prepareChars.toCharArray());
        }
        
        return 0;
    }
    
    /**
     * Builds a new effect from the scalar fields plus a separate copy of each reference field;
     * returns null for null input.
     */
    public static QCamEffect DuplicateEffect(QCamEffect effect){
        if (null == effect)
            return null;
        QCamEffect newEffect = new QCamEffect();
        newEffect.cfgIdx = effect.cfgIdx;
        newEffect.type = effect.type;
        newEffect.startPos = effect.startPos;
        newEffect.isCyclicMode = effect.isCyclicMode;
        newEffect.isExported2Video = effect.isExported2Video;
        newEffect.ZOrder = effect.ZOrder;
        newEffect.isNeedFD = effect.isNeedFD;
        newEffect.timeScale = effect.timeScale;
        newEffect.isControlledByApp = effect.isControlledByApp;
        
        newEffect.additionalStartLen =effect.additionalStartLen;
        newEffect.additionalEndLen =effect.additionalEndLen;
        newEffect.lyricMusicRangePos =effect.lyricMusicRangePos;
        newEffect.lyricMusicRangeLen =effect.lyricMusicRangeLen;
        
        // Only the first two entries are carried into a fresh two-element array, so a non-null
        // source array must hold at least two.
        if (effect.lSubTemplateID != null) {
        	newEffect.lSubTemplateID = new long[2];
        	newEffect.lSubTemplateID[0] = effect.lSubTemplateID[0];
        	newEffect.lSubTemplateID[1] = effect.lSubTemplateID[1];
        }
        
        // type 3 carries a shared, reference-counted PIP frame
        if ( QCameraComdef.EFFECT_TYPE_PIP == effect.type 
                && null != effect.src 
                && effect.src instanceof QPIPFrameParam){
            // duplicate() raises the frame's reference count and returns the same object, so both
            // effects point at one native frame and each must later be released.
            newEffect.src = ((QPIPFrameParam)effect.src).duplicate();
        }else if (null != effect.src){
            newEffect.src = String.copyValueOf(((String)(effect.src)).toCharArray());
        }
        
        // The QUserData wrapper is new but its data array is shared with the source; it is copied
        // only when both the length and the array are present.
        if (null != effect.TPData && 0 != effect.TPData.dataLen && null != effect.TPData.data){
            newEffect.TPData = new QUserData();
            newEffect.TPData.dataLen = effect.TPData.dataLen;
            newEffect.TPData.data = effect.TPData.data;
        }
        if (null != effect.AVSrcAudio && 0 != effect.AVSrcAudio.length()){
            newEffect.AVSrcAudio = String.copyValueOf(effect.AVSrcAudio.toCharArray());
        }
        if (null != effect.AVResPath && 0 != effect.AVResPath.length()){
            newEffect.AVResPath = String.copyValueOf(effect.AVResPath.toCharArray());
        }
        
        if (null != effect.lyricFile) {
        	newEffect.lyricFile = String.copyValueOf(effect.lyricFile.toCharArray());
        }
        
        // Text parameters are copied through their own duplicate method.
        if (effect.mTextParam != null) {
        	newEffect.mTextParam = effect.mTextParam.duplicate();
        }
        
        // Copies into the range object newEffect already holds rather than taking the source's
        // reference.
        newEffect.AVSrcRange.copy(effect.AVSrcRange);
        newEffect.isAVSrcRepeat = effect.isAVSrcRepeat;
        
        newEffect.isAVResForceRebuild = effect.isAVResForceRebuild;
        return newEffect;
    }
    
    /**
     * Null or empty input returns null rather than an empty array, and null elements stay null in
     * the copy. Each PIP effect copied raises its frame's count, so the result should later go
     * through ReleaseEffectList.
     */
    public static QCamEffect[] DuplicateEffectList(QCamEffect[] effectList){
        if (null == effectList || 0 == effectList.length)
            return null;
        
        int listCnt = effectList.length;
        QCamEffect[] newList = new QCamEffect[listCnt];
        for (int i = 0; i < listCnt; i++){
            newList[i] = DuplicateEffect(effectList[i]);
        }
        return newList;
    }
    
    /**
     * Calls uninit on each PIP frame, lowering its count; the native frame is destroyed only when
     * the count reaches zero. Example: a frame created with count 1 and duplicated once has count
     * 2; releasing the copy gives 1, and releasing the original gives 0 and destroys it. Other
     * effects and the array itself are left as they are.
     */
    public static void ReleaseEffectList(QCamEffect[] list){
        if (null == list || 0 == list.length)
            return;
        for (int i=0; i<list.length; i++){
            QCamEffect effect = list[i];
            if (null != effect &&
                    QCameraComdef.EFFECT_TYPE_PIP == effect.type &&
                    null != effect.src &&
                    effect.src instanceof QPIPFrameParam){
                ((QPIPFrameParam)effect.src).uninit();
            }
        }
    }
    
    /**
     * Copies data according to item.type; when data is null, its class doesn't match the type, or
     * the type has no case, the new item keeps data null.
     */
    public static QCamEffectUpdateItem DuplicateEffectUpdateItem(QCamEffectUpdateItem item){
    	if (null == item)  
    		return null;
    	QCamEffectUpdateItem newItem = new QCamEffectUpdateItem();
    	newItem.type = item.type;
    	newItem.ZOrder = item.ZOrder;
    	if (null != item.data){
    		switch(item.type){
    		case QCameraComdef.EFFECT_UPDATE_TYPE_FILTER_PARAM:
    			if (!(item.data instanceof QFilterParam)){
    				break;
    			}
    			newItem.data = new QFilterParam((QFilterParam)item.data);
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_PIP_SRC:
    			if (!(item.data instanceof QPIPSource)){
    				break;
    			}
    			newItem.data = new QPIPSource((QPIPSource)item.data);
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_PIP_SRC_MODE:
    			if (!(item.data instanceof QPIPSourceMode)){
    				break;    				
    			}
    			newItem.data = new QPIPSourceMode((QPIPSourceMode)item.data);
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_TIMESTAMP:
    			if (!(item.data instanceof QTimeInfo)){
    				break;
    			}
    			QTimeInfo src = (QTimeInfo)item.data;
    			QTimeInfo newTimeInfo = new QTimeInfo();
    			newTimeInfo.uniformTimePos = src.uniformTimePos;
    			newTimeInfo.timeScale = src.timeScale;
    			newItem.data = newTimeInfo;
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_FOCUS_PASTER:
    		case QCameraComdef.EFFECT_UPDATE_TYPE_UNFOCUS_PASTER:
    		case QCameraComdef.EFFECT_UPDATE_TYPE_USER_EXP_TYPE:
    			if (!(item.data instanceof Integer)){
    				break;
    			}
    			// Unboxed and then reboxed on assignment, giving an Integer of the same value.
    			newItem.data = ((Integer)item.data).intValue();
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_PASTER_INFO:
    			if (item.data instanceof QCamEffectPasterInfo){
    				// Writes into dstInfo.region, which must already exist once the object is
    				// constructed.
    				QCamEffectPasterInfo dstInfo = new QCamEffectPasterInfo();
    				QCamEffectPasterInfo srcInfo = (QCamEffectPasterInfo)item.data;
    				dstInfo.faceID = srcInfo.faceID;
    				dstInfo.rotation = srcInfo.rotation;
    				dstInfo.region.left =  srcInfo.region.left;
    				dstInfo.region.top = srcInfo.region.top;
    				dstInfo.region.right = srcInfo.region.right;
    				dstInfo.region.bottom = srcInfo.region.bottom;
    				
    				newItem.data = dstInfo;
    				break;
    			}
    			// other data falls through: the original data reference is kept
    		case QCameraComdef.EFFECT_UPDATE_TYPE_BLEND_ALPHA:
    			newItem.data = item.data;
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_VIEW_ANGLES:
    			// This case and the trajectory cases cast without an instanceof check, so data
    			// must already be of that class.
    			newItem.data = new QViewAngles((QViewAngles) item.data);
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_INSERT_NEW_TRAJECTORY:
    		case QCameraComdef.EFFECT_UPDATE_TYPE_UPDATE_TRAJECOTRY:
    		case QCameraComdef.EFFECT_UPDATE_TYPE_REMOVE_TRAJECTORY:
    		case QCameraComdef.EFFECT_UPDATE_TYPE_REMOVE_ALL_TRAJECTORY:
    			newItem.data = new QCamTrajectory((QCamTrajectory) item.data);
    			break;
    		case QCameraComdef.EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE:
    			if (!(item.data instanceof QCamAppInputExpValue)){
    				break;
    			}
    			newItem.data = new QCamAppInputExpValue((QCamAppInputExpValue)item.data);
    			break;
    		}
    	}
    	return newItem;
    }
    
    public static QCamEffectUpdateItem[] DuplicateEffectUpdateList(QCamEffectUpdateItem[] list){
    	if (null == list || 0 == list.length)
    		return null;
    	
    	int listCnt = list.length;
    	QCamEffectUpdateItem[] newList = new QCamEffectUpdateItem[listCnt];
    	for (int i = 0; i < listCnt; i++){
    		newList[i] = DuplicateEffectUpdateItem(list[i]);
    	}
    	return newList;
    }
    
    /**
     * Unlike the update copy, a data mismatch or an unknown type returns null for the whole item
     * instead of an item without data.
     */
    public static QCamEffectInquiryItem DuplicateEffectInquiryItem(QCamEffectInquiryItem item){
    	if (null == item)
    		return null;
    	
    	QCamEffectInquiryItem newItem = new QCamEffectInquiryItem();
    	newItem.type = item.type;
    	newItem.ZOrder = item.ZOrder;
    	
    	switch (item.type){
    	case QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION:
    		if (!(item.auxiliaryData instanceof QPoint)){
    			return null;
    		}
    		newItem.auxiliaryData = new QPoint((QPoint)item.auxiliaryData);
    		break;
    	case QCameraComdef.EFFECT_INQUIRY_TYPE_PASTER_INFO:
    		if (!(item.auxiliaryData instanceof Integer)){
    			return null;
    		}
    		newItem.auxiliaryData = ((Integer)item.auxiliaryData).intValue();
    		break;
    	default:
    		return null;
    	}
    	
    	return newItem;
    }
    
    /**
     * A null from DuplicateEffectInquiryItem is stored as is, so the returned array can hold null
     * entries where input items were invalid.
     */
    public static QCamEffectInquiryItem[] DuplicateEffectInquiryList(QCamEffectInquiryItem[] list){
    	if (null == list || 0 == list.length)
    		return null;
    	
    	int listCnt = list.length;
    	QCamEffectInquiryItem[] newList = new QCamEffectInquiryItem[listCnt];
    	for (int i = 0; i < listCnt; i++){
    		newList[i] = DuplicateEffectInquiryItem(list[i]);
    	}
    	return newList;
    }
    
    /**
     * Appends the text to a fixed log file, opening and closing the file on each call and adding
     * no newline; null or empty text does nothing. IO errors are printed and swallowed, and if
     * opening fails the method returns without writing.
     */
    public static void printLog(String log){
        if (null == log || 0 == log.length())
            return;
        
        String logFile = "/sdcard/dumpdata/log.txt";
        
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (null == writer)
            return;
        
        try {
            writer.write(log);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
