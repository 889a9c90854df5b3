/*
 * Holds an expression type and one of the four touch states; the copy constructor copies both
 * fields, and the default is type 0 with state none.
 */
package com.pririvex.engine;

public class QCamAppInputExpValue {

	public static final int APP_INPUT_EXPRESSION_STATE_NONE 			= 0;
	public static final int APP_INPUT_EXPRESSION_STATE_TOUCH_ON			= 1;
	public static final int APP_INPUT_EXPRESSION_STATE_TOUCH_OFF		= 2;
	public static final int APP_INPUT_EXPRESSION_STATE_TOUCH_ON_ONCE	= 3;
	public int mExpType;
	public int mState;
	
	/**
	 * The source must be non-null, since both fields are read from it directly.
	 */
	public QCamAppInputExpValue(QCamAppInputExpValue st) {
		this.mExpType = st.mExpType;
		this.mState = st.mState;
	}
	public QCamAppInputExpValue() {
		this.mExpType = 0;
		this.mState = APP_INPUT_EXPRESSION_STATE_NONE;
	}
}
