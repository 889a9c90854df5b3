/*
 * Holds an inquiry answer's type and data, with ZOrder starting at -1.
 */
package com.pririvex.engine;

public class QCamEffectInquiryResult {
	public int 		type;
	public Object 	data;
	public int 		ZOrder;

	public QCamEffectInquiryResult() {
		type = 0;
		data = null;
		ZOrder = -1;
	}
}
