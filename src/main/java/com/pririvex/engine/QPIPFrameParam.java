/*
 * Wraps a native picture-in-picture frame template behind a reference count. The constructor
 * starts the count at 1, duplicate raises it and hands back the same object, and uninit lowers it,
 * destroying the native object once the count reaches zero. init creates the native object, and
 * the element queries read it through direct native calls.
 */
package com.pririvex.engine;

import xiaoying.engine.base.IQTemplateAdapter;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

public class QPIPFrameParam {
    /**
     * Each non-default alignment occupies a distinct bit, so LEFT | TOP is 5 and each flag can be
     * tested with &.
     */
    public static final int ALIGNMENT_DEFAULT               = 0;
    public static final int ALIGNMENT_LEFT                  = 1;
    public static final int ALIGNMENT_RIGHT                 = 2;
    public static final int ALIGNMENT_TOP                   = 4;
    public static final int ALIGNMENT_BOTTOM                = 8;
    public static final int ALIGNMENT_MIDDLE                = 16;
    public static final int ALIGNMENT_HOR_CENTER            = 32;
    public static final int ALIGNMENT_VER_CENTER            = 64;
    
    protected long handle = 0;
    protected long templateAdapterRef = 0;
    
    /**
     * Width, height and rotation last passed to init or setTemplate, kept on the Java side.
     */
    protected int openW = 0;
    protected int openH = 0;
    protected int rotation = 0;
    
    /**
     * Number of holders sharing this one object.
     */
    protected int refCount = 0;
    
    public QPIPFrameParam(){
        refCount = 1;
    }
    
    /**
     * Returns this, not a copy; each call needs a matching uninit.
     */
    public QPIPFrameParam duplicate(){
        ++refCount;
        return this;
    }
    
    /**
     * Records size and rotation before creating the native object, then returns the native result
     * code.
     */
    public int init(IQTemplateAdapter adapter, long llTemplateID, int width, int height, int rotation){
        openW = width;
        openH = height;
        this.rotation = rotation;
        return native_Create(adapter, llTemplateID, width, height, rotation);
    }
    
    /**
     * Destruction happens only when the count drops to exactly zero; earlier calls just release
     * one holder.
     */
    public void uninit(){
        --refCount;
        if (0 == refCount){
            native_Destroy();
        }
    }
    
    public int getElementCount() {
        return native_GetElementCount();
    }
    
    public QRect getElementDisplayRegion(int index) {
        return native_GetElementRegion(index);
    }
    
    public long getTemplate() {
        return native_GetTemplate();
    }

    /**
     * Updates the stored size but not the rotation.
     */
    public int setTemplate(long llTemplateID, int width, int height) {
        openW = width;
        openH = height;
        return native_SetTemplate(llTemplateID, width, height);
    }

    public QPIPSource getElementSource(int index) {
        return native_GetElementSource(index);
    }

    public int setElementSource(int index, QPIPSource source) {
        return native_SetElementSource(index, source);
    }

    public int getElementIndexByPoint(int x, int y) {
        return native_GetElementIndexByPoint(x, y);
    }

    public QPoint getElementTipsLocation(int index) {
        return native_GetElementTipsLocation(index);
    }
    
    public int getElementSourceAlignment(int index) {
        return native_GetElementSourceAlignment(index);
    }
    
    private native int native_Create(IQTemplateAdapter adapter, long llTemplateID, int width, int height, int rotation);
    private native void native_Destroy();
    private native int native_GetElementCount();
    private native QRect native_GetElementRegion(int index);
    private native long native_GetTemplate();
    private native int native_SetTemplate(long llTemplateID, int width, int height);
    private native QPIPSource native_GetElementSource(int index);
    private native int native_SetElementSource(int index, QPIPSource source);
    private native int native_GetElementIndexByPoint(int x, int y);
    private native QPoint native_GetElementTipsLocation(int index);
    private native int native_GetElementSourceAlignment(int index);
    
}
