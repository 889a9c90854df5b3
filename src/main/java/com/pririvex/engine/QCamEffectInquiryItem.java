package com.pririvex.engine;

/**
 * type is an EFFECT_INQUIRY_TYPE_ code, and decides which class auxiliaryData holds.
 */
public class QCamEffectInquiryItem {
	public int 		type;
	public Object 	auxiliaryData;
	public int 		ZOrder;

	public QCamEffectInquiryItem() {
		type = 0;
		auxiliaryData = null;
		ZOrder = -1;
	}
}
