/*
 * Holds no fields, so both constructors, the copying one included, do nothing.
 */
package com.pririvex.engine;

public class QViewAngles {
	public QViewAngles() {
	}

	public QViewAngles(QViewAngles src) {
	}
}
