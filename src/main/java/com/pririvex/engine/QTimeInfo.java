/*
 * Pairs an int time position starting at 0 with a float scale starting at 1.
 */
package com.pririvex.engine;

public class QTimeInfo {
	public int uniformTimePos = 0;
	public float timeScale = 1f;
}
