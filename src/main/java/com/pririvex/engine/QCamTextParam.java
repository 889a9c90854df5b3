/*
 * Holds one text item's duration, text, font and target region; duplicate builds a new holder from
 * these fields, leaving null any field that is null here.
 */
package com.pririvex.engine;

import xiaoying.utils.QRect;

public class QCamTextParam {

    public int mDuration;           // text duration time, in ms
    public String mStrText;         // text content
    public String mStrFont;         // font select, re-serve now.
    public QRect  mRCRegion;        // destion region rectangle

    // constructor
    public QCamTextParam() {
        // Starts with duration -1 and every reference field null; duplicate carries these defaults
        // over as they are.
        mDuration = -1;
        mStrText = null;
        mStrFont = null;
        mRCRegion = null;
    }

    public QCamTextParam duplicate()
    {
        QCamTextParam dstParam = new QCamTextParam();

        dstParam.mDuration = mDuration;

        // Each string is rebuilt from its characters, so the copy holds its own String objects.
        if(mStrText!=null)
            dstParam.mStrText = String.copyValueOf(mStrText.toCharArray());

        if(mStrFont!=null)
            dstParam.mStrFont = String.copyValueOf(mStrFont.toCharArray());

        if(mRCRegion!=null)
            dstParam.mRCRegion = new QRect(mRCRegion);

        return dstParam;
    }
}
