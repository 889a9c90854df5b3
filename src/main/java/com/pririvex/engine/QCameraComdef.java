package com.pririvex.engine;

/**
 * Integer codes grouped by prefix. Each group is numbered on its own, so values repeat across
 * groups: FILEFORMAT_MP4, VIDEOFORMAT_UNKNOWN and AUDIOFORMAT_UNKNOWN are all 1. A code only means
 * something within the group it was read for.
 */
public class QCameraComdef
{
	
	/**
	 * Negative so it can never equal a real camera index. QCameraConnectParam.iCameraID starts at
	 * this value.
	 */
	public final static int INVALID_CAMERA_ID										= -1;

	//file format	
	//input file
	public final static int FILEFORMAT_UNKNOW                                       = 0;
	public final static int FILEFORMAT_MP4                                            = 1;
	public final static int FILEFORMAT_3GP                                            = 2;
	public final static int FILEFORMAT_3G2                                            = 3;
	public final static int FILEFORMAT_AMR                                            = 4;                // Single AMR format
	public final static int FILEFORMAT_AAC                                            = 5;                // Single AAC format
	public final static int FILEFORMAT_M4A                                            = 6;                // Single AAC format
	public final static int FILEFORMAT_QCP                                            = 7;                // Single QCP format
	public final static int FILEFORMAT_WAVE                                            = 8;
	public final static int FILEFORMAT_RAW		= 9;
	
	//video format
	public final static int VIDEOFORMAT_NONE                                                = 0;
	/**
	 * NONE is 0 and the default UNKNOWN is 1, so a zero-initialised int field reads as NONE, not
	 * as the default. The same holds for the audio group.
	 */
	public final static int VIDEOFORMAT_UNKNOWN                                                = 1;        // Default
	public final static int VIDEOFORMAT_MPEG4                                                = 2;
	public final static int VIDEOFORMAT_H263                                                = 3;
	public final static int VIDEOFORMAT_H264                                                = 4;
	public final static int VIDEOFORMAT_RGB24                                                = 5;
	public final static int VIDEOFORMAT_I420                                                = 6;
	
	//audio format
	public final static int AUDIOFORMAT_NONE                                                = 0;
	public final static int AUDIOFORMAT_UNKNOWN                                                = 1;    // Default
	public final static int AUDIOFORMAT_AMRNB                                                = 2;
	public final static int AUDIOFORMAT_QCELP                                                = 3;
	public final static int AUDIOFORMAT_AACLC                                                = 4;
	public final static int AUDIOFORMAT_IMAADPCM                                            = 5;
	public final static int AUDIOFORMAT_PCM                                                    = 6;
	
	
	/**
	 * Plain config ids run 0 to 13 with no gaps. The OEM range and the CE_CONFIG blocks sit far
	 * above them.
	 */
	public final static int CONFIG_BRIGHTNESS                                            = 0;
	public final static int CONFIG_CONTRAST                                                = 1;    // Valid value: {0~5, default: 0}
	public final static int CONFIG_EXPOSURE                                                = 2;    // Valid value: {0~5, default: 0}
	public final static int CONFIG_WHITEBALANCE                                            = 3;    // Valid value: {0~5, default: 0}
	public final static int CONFIG_ZOOM                                                    = 4;    // Valid value: {0~100}
	public final static int CONFIG_ROTATE                                                = 5;
	public final static int CONFIG_CAMERA_PARAM                                            = 6;
	public final static int CONFIG_VIDEO_STABILIZE                                        = 7;    // Valid value: {0: disable, 1: enable, }
	public final static int CONFIG_VIDEO_DENOISE                                        = 8;    // Valid value: {0: disable, 1: enable, }
	public final static int CONFIG_AUDIO_EQ_ENABLE                                        = 9;    // Enable|Disable audio equalizer. Valid value: {0: disable, 1: enable}
	public final static int CONFIG_AUDIO_EQSPECTRUM                                        = 10;    // Audio equalizer configuration
	public final static int CONFIG_BEST_COLORSPACE                                        = 11;    // Get best video color space format
	public final static int CONFIG_VIDEO_PROC_FLAG                                        = 12;	
	public final static int CONFIG_SECTION_FIRST_FRAME_TIMESTAMP                        = 13;	
	/**
	 * OEM ids start at 0x10000000 (268435456).
	 */
	public final static int CONFIG_OEM_PARAM                                            = 0x10000000;
	/**
	 * 0x7FFFFFFF is Integer.MAX_VALUE (2147483647), so no larger id fits in a positive int.
	 */
	public final static int CONFIG_OEM_PARAM_END                                        = 0x7FFFFFFF;
	
	/**
	 * CE ids are this base plus a small offset. For example, base + 1 = 0x3001 (12289) and base +
	 * 36 = 0x3024. The block stays well below the internal block at 0x4000.
	 */
	public final static int CE_CONFIG_BASE                                                        = 0x3000;
	public final static int CE_CONFIG_CAMERA_SRC_FACE_SOFTEN_VALUE                            = (CE_CONFIG_BASE + 1);  //美颜处理
	public final static int CE_CONFIG_CAMERA_SRC_FACE_BRIGHTEN_VALUE                        = (CE_CONFIG_BASE + 2);   //美白处理
	public final static int CE_CONFIG_CAMERA_SRC_FACE_DT_ORIENTION                            = (CE_CONFIG_BASE + 3);  //输入数据方向
	public final static int CE_CONFIG_CAMERA_SRC_FLIP_MODE                                    = (CE_CONFIG_BASE + 4);  //镜像方式
	public final static int CE_CONFIG_CAMERA_SRC_DISPLAY_ROTATION                            = (CE_CONFIG_BASE + 5);  //旋转
	public final static int CE_CONFIG_CAMERA_SRC_UPDATE_ST                                    = (CE_CONFIG_BASE + 6);  //输入数据更新
	public final static int CE_CONFIG_CAMERA_SRC_ENCODE_ROTATION                            = (CE_CONFIG_BASE + 7);
	public final static int CE_CONFIG_CAMERA_SRC_BACKGROUND_MODE                            = (CE_CONFIG_BASE + 8);
	public final static int CE_CONFIG_CAMERA_OT_RECT                                        = (CE_CONFIG_BASE + 9);
	public final static int CE_CONFIG_CAMERA_UNINIT_OT_HANDLE                                = (CE_CONFIG_BASE + 10);
	public final static int CE_CONFIG_CAMERA_SRC_MIRROR_FLAG                                = (CE_CONFIG_BASE + 11);
	public final static int CE_CONFIG_CAMERA_MAX_AUDIO_SEND_CACHE                            = (CE_CONFIG_BASE + 12);
	public final static int CE_CONFIG_CAMERA_ENABLE_RTMP_BITRATE_ADAPTION                    = (CE_CONFIG_BASE + 13);
	public final static int CE_CONFIG_CAMERA_CAPTURE_PARAMETERS                                = (CE_CONFIG_BASE + 14);
	// CONFIG FOR 3D EFFECT
	public final static int		CE_CONFIG_CAMERA_3D_TRANSLATE			= (CE_CONFIG_BASE + 17); // set default 3D translate
	/**
	 * The "current" 3D ids are their default counterparts plus 3: TRANSLATE is 0x3011 and
	 * TRANSLATE_CUR is 0x3014. Keep that spacing when adding to either set.
	 */
	public final static int		CE_CONFIG_CAMERA_3D_ROTATE				= (CE_CONFIG_BASE + 18); // set default 3D rotate
	public final static int		CE_CONFIG_CAMERA_3D_SCALE				= (CE_CONFIG_BASE + 19); // set default 3D scale
	
	public final static int		CE_CONFIG_CAMERA_3D_TRANSLATE_CUR		= (CE_CONFIG_BASE + 20); // set current 3D translate
	public final static int		CE_CONFIG_CAMERA_3D_ROTATE_CUR			= (CE_CONFIG_BASE + 21); // set current 3D rotate
	public final static int		CE_CONFIG_CAMERA_3D_SCALE_CUR			= (CE_CONFIG_BASE + 22); // set current 3D scale

	public final static int		CE_CONFIG_CAMERA_3D_BOUNDBOX			= (CE_CONFIG_BASE + 23);
	
	public final static int		CE_CONFIG_CAMERA_SRC_FLIP_STATE			= (CE_CONFIG_BASE + 24); // set flip state
	
	public final static int		CE_CONFIG_CAMERA_WM_HIDER_DATA					= (CE_CONFIG_BASE + 25);		// set watermark hider data
	public final static int		CE_CONFIG_CAMERA_FD_ENABLE			= (CE_CONFIG_BASE + 26);
	
	public final static int		CE_CONFIG_CAMERA_RENDER_API			= (CE_CONFIG_BASE + 27);
	public final static int		CE_CONFIG_CAMERA_BACKGROUND_COLOR			= (CE_CONFIG_BASE + 28);
	public final static int		CE_CONFIG_CAMERA_3D_FACE_DATA			= (CE_CONFIG_BASE + 29);
	
	public final static int		CE_CONFIG_CAMERA_FREEZE					= (CE_CONFIG_BASE + 30); // set freeze FD
	public final static int		CE_CONFIG_FRAME_FEEDBACK_LISTENER		= (CE_CONFIG_BASE + 31); // set frame feeback
	public final static int		CE_CONFIG_CAMERA_ASYNC_FD				= (CE_CONFIG_BASE + 32);   //作为是否是在录制页面的标识。 如果是録制页面的话，FD线程将会与主线程fork开来。如果不是录制页面，FD线程将会与主线程在一起。
	public final static int		CE_CONFIG_CAMERA_MIRROR_FLAG				= (CE_CONFIG_BASE + 33);   // 镜像
	public final static int		CE_CONFIG_CAMERA_RT_FPS				= (CE_CONFIG_BASE + 34); //视频录制帧率
	public final static int		CE_CONFIG_CAMERA_SET_ENGINE_CONTEXT				= (CE_CONFIG_BASE + 35);
	public final static int		CE_CONFIG_CAMERA_DETECT_MODE				= (CE_CONFIG_BASE + 36);
	//internal config
	final static int		CE_CONFIG_INTERNAL_BASE					= 0x4000;
	
	/**
	 * These internal ids are package-private, so only code in com.pririvex.engine can name
	 * them. They run from 0x4001 to 0x4005.
	 */
	final static int  CE_CONFIG_APP_CONTEXT                                        = (CE_CONFIG_INTERNAL_BASE + 1);  
	final static int  CE_CONFIG_FD_INTERVAL                                        = (CE_CONFIG_INTERNAL_BASE + 2);
	final static int  CE_CONFIG_FD_DATA_FILE                                    = (CE_CONFIG_INTERNAL_BASE + 3);
	final static int  CE_CONFIG_FD_MODE                                            = (CE_CONFIG_INTERNAL_BASE + 4);
	final static int    CE_CONFIG_ANTI_SURFACE_TEXTURE_AUTO_ROTATION       = (CE_CONFIG_INTERNAL_BASE + 5);

	/**
	 * ASYNC is 0, which is the value QCameraConnectParam.FDMode starts with.
	 */
	public final static int FD_MODE_ASYNC                                        = 0;
	public final static int FD_MODE_SYNC                                        = 1;
	
	/**
	 * The session states 0 to 3 match the low digits of EVENT_RECORDER_NONE through
	 * EVENT_RECORDER_PAUSED (0x21000000 to 0x21000003). Changing one set breaks that
	 * correspondence.
	 */
	public final static int SESSION_STATUS_NONE                                     = 0;
	public final static int SESSION_STATUS_READY                                     = 1;
	public final static int SESSION_STATUS_RUNNING                                 = 2;
	public final static int SESSION_STATUS_PAUSED                                 = 3;
	
	// Face Detect status
	public final static int FACE_DETECT_STATUS_SUCCESS                             = 0;
	public final static int FACE_DETECT_STATUS_NONE_FACE                         = 1;
	public final static int FACE_DETECT_STATUS_EYE_OPEN_TOO_SMALL                 = 2;
	public final static int FACE_DETECT_STATUS_EYE_NO_CLOSE                     = 3;
	public final static int FACE_DETECT_STATUS_IMAGE_SAVE_FAIL                  = 4;
	public final static int FACE_DETECT_STATUS_OTHER_ERROR                         = 5;
		
	/**
	 * Events beginning 0x2000 are general and preview events. Events beginning 0x2100 are recorder
	 * events: 0x21000000 to 0x21000003 are states, 0x21001xxx are limit and RTMP notices, and
	 * 0x21002000 is the error.
	 */
	public final static int EVENT_CAPTURE_DONE                                     = (0x20000001);
	public final static int EVENT_OPERATION_DONE                                 = (0x20000002);
	public final static int EVENT_DIVA_PARSING_RESULT                             = (0x20000003);
	public final static int EVENT_RECORDER_NONE                                     = (0x21000000);
	public final static int EVENT_RECORDER_READY                                 = (0x21000001);
	public final static int EVENT_RECORDER_RUNNING                               = (0x21000002);
	public final static int EVENT_RECORDER_PAUSED                                 = (0x21000003);
	public final static int EVENT_RECORDER_SIZE_EXCEEDED                         = (0x21001000);
	public final static int EVENT_RECORDER_DURATION_EXCEEDED                     = (0x21001001);
	public final static int EVENT_RECORDER_RTMP_CONNECT_FAIL                     = (0x21001002);
	public final static int EVENT_RECORDER_RTMP_SEND_FAIL                         = (0x21001003);
	/**
	 * START and END bound one period of poor network, so they are expected as a pair.
	 */
	public final static int EVENT_RECORDER_RTMP_NET_WORSE_START                 = (0x21001004);
	public final static int EVENT_RECORDER_RTMP_NET_WORSE_END                     = (0x21001005);
	public final static int EVENT_RECORDER_ERROR                                 = (0x21002000);
	
	/**
	 * The low 12 bits of this base are zero, so OR with a small index equals addition. For
	 * example, EVENT_PREVIEW_BASE | 12 = 0x2000300C. An index of 0x1000 or more would change the
	 * base bits.
	 */
	public final static int EVENT_PREVIEW_BASE                                     = (0x20003000);
	public final static int EVENT_PREVIEW_FRAME_STARTED                     = (EVENT_PREVIEW_BASE | 1);
	public final static int EVENT_PREVIEW_FRAME_STOPPED                     = (EVENT_PREVIEW_BASE | 2);
	
	public final static int EVENT_ANIMATED_FRAME_STOPPED                     = (EVENT_PREVIEW_BASE | 3); // The 3rd frame is played at the end of animated frame
	public final static int EVENT_PIP_SRCOBJ_END                             = (EVENT_PREVIEW_BASE | 5);
	public final static int EVENT_PASTER_STOPPED                                 = (EVENT_PREVIEW_BASE | 6);
	public final static int EVENT_DIVA_STOPPED                                     = (EVENT_PREVIEW_BASE | 7);
	public final static int EVENT_FILTER_STOPPED                                 = (EVENT_PREVIEW_BASE | 8);
	public final static int EVENT_NO_FACE_DETECTED                                 = (EVENT_PREVIEW_BASE | 9);
	public final static int EVENT_FACE_DETECED                                     = (EVENT_PREVIEW_BASE | 10);
	public final static int EVENT_EXPRESSION_PASTER_DISPLAY_STATUS_CHANGE            = (EVENT_PREVIEW_BASE | 11);
	public final static int EVENT_TAKE_PICTURE_COMPLETE                                 = (EVENT_PREVIEW_BASE | 12);
	
	public final static int ORIENTATION_NONE                                     = 0;
	public final static int ORIENTATION_PORTRAIT                                 = 1;        // natural portrait
	public final static int ORIENTATION_PORTRAIT_UPSIDE_DOWN                     = 2;        // Reverse Portrait
	public final static int ORIENTATION_LANDSCAPE_LEFT                             = 3;        // Home key not at left
	public final static int ORIENTATION_LANDSCAPE_RIGHT                         = 4;        // Home key at left
	
	/**
	 * These four modes apply to each layer or PIP source, and 0 means no scaling step.
	 */
	public final static int RESAMPLE_MODE_NONE                         =  0;        // Directly resample to destination for each layer/pip source
	public final static int RESAMPLE_MODE_FITIN                     =  1;        // Scale physical size of each layer/pip source to fit in destination (scale size is same as source)
	public final static int RESAMPLE_MODE_FITOUT                     =  2;         // Scale physical size of each layer/pip source to fit out destination (scale size is same as source)
	public final static int RESAMPLE_MODE_FILL                         =  3;         // Scale physical size of each layer/pip source to fill destination
	
	// Below resample mode for all layers with default scale mode in 3D effect
	public final static int RESAMPLE_MODE_UPSCALE_FITIN     = 0x00010001; // Scale up to destination to fit in
	/**
	 * The low 16 bits of the UPSCALE modes equal the plain modes: 0x00010001 & 0xFFFF = 1 (FITIN)
	 * and 0x00010002 & 0xFFFF = 2 (FITOUT). Bit 0x10000 is the only difference.
	 */
	public final static int RESAMPLE_MODE_UPSCALE_FITOUT    = 0x00010002; // Scale up to destination to fit out
	
	// Animated frame mode
	public final static int LYRICS_FRAME_MODE_NONE                         = 0;            // Display subtitle into video frame
	public final static int LYRICS_FRAME_MODE_MV                                             = 1;        // Display subtitle in group to MV mode
	public final static int LYRICS_FRAME_MODE_KTV                                            = 2;        // Display subtitle one by one during singing mode
	
	// Engine version
	public final static int ENGINE_VERSION_NONE                             = 0;
	/**
	 * Versions ascend from 0 to 5, and HD_CAMERA2 is the highest shown.
	 */
	public final static int ENGINE_VERSION_V1                             = 1;
	public final static int ENGINE_VERSION_VGA                             = 2;
	public final static int ENGINE_VERSION_HD                             = 3;
	public final static int ENGINE_VERSION_HD_EXT                     = 4;    // Support imported effect
	public final static int ENGINE_VERSION_HD_CAMERA2                 = 5;    // Support Camera2
	
	//----------      Engine effect id	----------	//
	// For every type, the source type and mode type are irrelevant to engine_id, and the engine_id is unique.
	public final static int EFFECT_TYPE_NONE     					=  0;
	/**
	 * Effect types run 0 to 7. Per the note above, an engine_id does not depend on these.
	 */
	public final static int EFFECT_TYPE_FILTER 						=  1;
	public final static int EFFECT_TYPE_FX     						=  2;       // The value is enum PIP_FX_CHROMA_TYPE
	public final static int EFFECT_TYPE_PIP     					=  3;        // For PH export feature, only support 1 PIP effect
	public final static int EFFECT_TYPE_PASTER 						=  4;   // The value is enum EFFECT_MODE_TYPE
	public final static int EFFECT_TYPE_DIVA     					=  5;       // DIVA mode may only be used in SetEffectUpdateTypePipSrcMode API, otherwise internal DIVA error may occurr
	public final static int EFFECT_TYPE_LYRIC     					=  6;       // The value is enum EFFECT_MODE_TYPE
	public final static int	EFFECT_TYPE_COMBO_FILTER 				=  7;	// combo filter
	
	public final static int EFFECT_UPDATE_TYPE_NONE                                  = 0;     // No update type set. If other update type is set. there will be error
	public final static int EFFECT_UPDATE_TYPE_FILTER_PARAM                             = 1;     // Param type = EngineAdjParam. If param type set to EffectParam, there will be error
    public final static int EFFECT_UPDATE_TYPE_PIP_SRC                             = 2;     // Add PIP stream source. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_PIP_SRC_MODE                     = 3;     // Set PIP effect mode
    public final static int EFFECT_UPDATE_TYPE_TIMESTAMP                         = 4;     // Set time offset. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_FOCUS_PASTER                         = 5;     // Set focus effect id. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_UNFOCUS_PASTER                     = 6;     // Set unfocus effect id. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_PASTER_INFO                         = 7;     // The paste present info. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_BLEND_ALPHA                         = 8;     // The alpha factor to apply effect. param type = EffectParam
    public final static int EFFECT_UPDATE_TYPE_VIEW_ANGLES                         = 9;     // Set view angles.
    /**
     * A trajectory follows touch order: one INSERT (10) when the touch begins, any number of
     * UPDATE (11) calls, then REMOVE (12). REMOVE_ALL (13) drops every trajectory at once.
     */
    public final static int EFFECT_UPDATE_TYPE_INSERT_NEW_TRAJECTORY             = 10;    // Used when touch begins.
    public final static int EFFECT_UPDATE_TYPE_UPDATE_TRAJECOTRY                 = 11;    // Used when touch moves.
    public final static int EFFECT_UPDATE_TYPE_REMOVE_TRAJECTORY                 = 12;    // Used when touch ends.
    public final static int EFFECT_UPDATE_TYPE_REMOVE_ALL_TRAJECTORY             = 13;    // Used when user clear all trajectories.
    public final static int EFFECT_UPDATE_TYPE_USER_EXP_TYPE                     = 14;    // Used to stop current playing animation, and set it as the user given param
    public final static int EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE                 = 15;    // Used to feed the app detected value for expression, not for app face authentication
    /**
     * A stroke is START, then repeated APPEND, then END. UNDO, REDO and CLEAR act on strokes
     * already ended.
     */
    public final static int EFFECT_UPDATE_TYPE_PEN_START                            = 16;   //Start drawing
    public final static int EFFECT_UPDATE_TYPE_PEN_APPEND                        = 17;   //Insert a draw operation
    public final static int EFFECT_UPDATE_TYPE_PEN_END                             = 18;   //End drawing
    public final static int EFFECT_UPDATE_TYPE_PEN_UNDO                            = 19;   //Undo last draw operation
    public final static int EFFECT_UPDATE_TYPE_PEN_REDO                            = 20;   //Redo last undo operation
    public final static int EFFECT_UPDATE_TYPE_PEN_CLEAR                         = 21;   //Clear all drawing
    
    /**
     * Inquiry types reuse the numbers 0 to 2 from the update types but form a separate group, so
     * never pass one as the other.
     */
    public final static int EFFECT_INQUIRY_TYPE_NONE 								= 0;       // No inquiry type set. If other inquiry type is set. there will be error
    public final static int EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION                 = 1;       // When a finger touch/release the screen, need to check where the touch taking place
    public final static int EFFECT_INQUIRY_TYPE_PASTER_INFO                         = 2;     // Get paster attached point position and rect
    
	/**
	 * Like INVALID_CAMERA_ID, this is -1 so it can never equal a valid non-negative id.
	 */
	public final static int INVALID_FACE_ID                                       = -1;
	
	/** set the customed face detect direction, the default value is 0*/
	public final static int CE_DT_ORIENTION_ANY                                    = 0;
	/** set the face detect direction facing to top, the face cascades are usually*/
	public final static int CE_DT_ORIENTION_0                                       = 1;
	/** usually changed to this*/
	public final static int CE_DT_ORIENTION_90                                      = 2;
	/** This corresponds 0, just rotate the image 180 degree at first, then face detect.*/
	public final static int CE_DT_ORIENTION_180                                     = 3;
	/** This corresponds 90, just rotate the image 180 degree at first, then face detect.*/
	public final static int CE_DT_ORIENTION_270                                     = 4;
	
	/*
	 * the picture display direction, camera thread will re-render the image out to a new encode frame buffer, then encode it. 
	 * after that, app renders the frame buffer again. to avoid the second transformation, just set the encode direction 
	 * the same as display direction. 
	 * to make the second rendering un-necessary, encode rotation must be the same as display rotation
	 */
	public final static int CE_FORWARD_MIRRORED                                        = 0;     // input forward picture, mirror the picture, for front camera. Camera second rendering works, 
	public final static int CE_FORWARD_NOT_MIRRORED                                   = 1;     // input forward picture, for back camera. Camera second rendering dose not work.
	public final static int CE_BACKWARD_NOT_MIRRORED                                 = 2;     // input backward picture, may be not supported
	
	public final static int CE_BACKGROUND_NULL                                       = 0;
	public final static int CE_BACKGROUND                                           = 1;
	public final static int CE_FOREGROUND                                           = 2;
	
	/**
	 * The masks are distinct bits, so horizontal and vertical together give 3.
	 * QCameraDisplayParam.flipState starts at 0, which is NO_FLIP_MASK.
	 */
	public final static int NO_FLIP_MASK                                            = 0;
	public final static int HOR_FLIP_MASK                                           = 1;
	public final static int VER_FLIP_MASK                                           = 2;
	
	/**
	 * X4 is the code 1, not the sample count 4.
	 */
	public final static int MSAATYPE_NO								= 0;
	public final static int MSAATYPE_X4								= 1;
	
	// paster animation status for IsPastePlaying
	public final static int CE_EXPRESSION_STATUS_NONE                  = -1;
	/**
	 * The statuses begin at -1 (NONE), so STOPPED (0) is a real state distinct from "no status".
	 */
	public final static int CE_EXPRESSION_STATUS_STOPPED              = 0;
	public final static int CE_EXPRESSION_STATUS_STARTED              = 1;
	public final static int CE_EXPRESSION_STATUS_DOING                 = 2;
	public final static int CE_EXPRESSION_STATUS_SWITCH                 = 3;
}
