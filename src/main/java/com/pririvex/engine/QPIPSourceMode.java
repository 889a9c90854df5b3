/*
 * Fieldless value handed to pauseRecording; both its constructors do nothing.
 */
package com.pririvex.engine;

public class QPIPSourceMode {
	public QPIPSourceMode() {
	}

	public QPIPSourceMode(QPIPSourceMode src) {
	}
}
