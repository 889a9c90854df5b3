/*
 * Lays out the PIP frame itself, with no template behind it; the template ID is only stored and
 * returned. Element i of n covers x from i * width / n to (i + 1) * width / n over the full
 * height, so two sources in a 1280-wide frame split at 640.
 */
package com.pririvex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import xiaoying.engine.base.IQTemplateAdapter;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

/**
 * Stands in for the native PIP frame, which is not part of this code: a Robolectric shadow that
 * answers the native methods of QPIPFrameParam. The layout is plain: one element per source set,
 * each an equal vertical strip of the frame.
 */
@Implements(QPIPFrameParam.class)
public class ShadowQPIPFrameParam {
    private boolean mCreated = false;
    private long mTemplateID = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private final List<QPIPSource> mSources = new ArrayList<QPIPSource>();

    private boolean inRange(int index) {
        return index >= 0 && index < mSources.size();
    }

    private QRect region(int index) {
        int count = mSources.size();
        return new QRect(index * mWidth / count, 0, (index + 1) * mWidth / count, mHeight);
    }

    @Implementation
    protected synchronized int native_Create(IQTemplateAdapter adapter, long llTemplateID, int width,
                                             int height, int rotation) {
        if (width <= 0 || height <= 0) {
            return ShadowQBaseCamEngine.ERR_PARAM;
        }
        mCreated = true;
        mTemplateID = llTemplateID;
        mWidth = width;
        mHeight = height;
        mSources.clear();
        return 0;
    }

    @Implementation
    protected synchronized void native_Destroy() {
        mCreated = false;
        mTemplateID = 0;
        mSources.clear();
    }

    @Implementation
    protected synchronized int native_GetElementCount() {
        return mSources.size();
    }

    @Implementation
    protected synchronized QRect native_GetElementRegion(int index) {
        return inRange(index) ? region(index) : null;
    }

    @Implementation
    protected synchronized long native_GetTemplate() {
        return mTemplateID;
    }

    @Implementation
    protected synchronized int native_SetTemplate(long llTemplateID, int width, int height) {
        if (!mCreated) {
            return ShadowQBaseCamEngine.ERR_STATE;
        }
        if (width <= 0 || height <= 0) {
            return ShadowQBaseCamEngine.ERR_PARAM;
        }
        mTemplateID = llTemplateID;
        mWidth = width;
        mHeight = height;
        return 0;
    }

    @Implementation
    protected synchronized QPIPSource native_GetElementSource(int index) {
        return inRange(index) ? mSources.get(index) : null;
    }

    /**
     * Sets the source of an element, or adds the next element.
     */
    @Implementation
    protected synchronized int native_SetElementSource(int index, QPIPSource source) {
        if (!mCreated) {
            return ShadowQBaseCamEngine.ERR_STATE;
        }
        if (null == source || index < 0 || index > mSources.size()) {
            return ShadowQBaseCamEngine.ERR_PARAM;
        }
        if (index == mSources.size()) {
            mSources.add(source);
        } else {
            mSources.set(index, source);
        }
        return 0;
    }

    @Implementation
    protected synchronized int native_GetElementIndexByPoint(int x, int y) {
        for (int i = 0; i < mSources.size(); i++) {
            if (ShadowQBaseCamEngine.contains(region(i), x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected synchronized QPoint native_GetElementTipsLocation(int index) {
        if (!inRange(index)) {
            return null;
        }
        QRect r = region(index);
        QPoint centre = new QPoint();
        centre.x = (r.left + r.right) / 2;
        centre.y = (r.top + r.bottom) / 2;
        return centre;
    }

    @Implementation
    protected synchronized int native_GetElementSourceAlignment(int index) {
        return inRange(index) ? QPIPFrameParam.ALIGNMENT_HOR_CENTER | QPIPFrameParam.ALIGNMENT_VER_CENTER
                : QPIPFrameParam.ALIGNMENT_DEFAULT;
    }
}
