package com.pririvex.engine;

/**
 * Filled by the app's QCamBgMusicInfoObserver while recording.
 */
public class QCamBgMusicInfo {
}
