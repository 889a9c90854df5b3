/*
 * Callback whose readCurrentBgMusicInfo fills a QCamBgMusicInfo and returns an int.
 */
package com.pririvex.engine;

public interface QCamBgMusicInfoObserver {
	int readCurrentBgMusicInfo(QCamBgMusicInfo bgInfo);
}
