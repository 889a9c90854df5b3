package com.pririvex.engine;

/**
 * type is an EFFECT_UPDATE_TYPE_ code, and decides which class data holds.
 */
public class QCamEffectUpdateItem {
	public int 		type;
	public Object 	data;
	public int 		ZOrder;

	public QCamEffectUpdateItem() {
		type = 0;
		data = null;
		ZOrder = -1;
	}
}
