/*
 * Holds no fields, so both constructors, the copying one included, do nothing.
 */
package com.pririvex.engine;

public class QFilterParam {
	public QFilterParam() {
	}

	public QFilterParam(QFilterParam src) {
	}
}
