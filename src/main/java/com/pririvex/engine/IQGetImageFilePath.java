package com.pririvex.engine;

/**
 * Given to StartDetect: asked for the path a detected frame is saved to, and told how the save
 * went (a FACE_DETECT_STATUS_ code).
 */
public interface IQGetImageFilePath {
	String GetFilePath();

	void OnStatus(int status, String filePath);
}
