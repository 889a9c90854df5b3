/*
 * Describes one source for a picture-in-picture element: its kind, trim window, rotation, shade
 * opacity, crop region and a src object whose class depends on the kind. The copy constructor
 * turns file-path sources into new strings and shares any other src by reference. Getters and
 * setters store and return fields directly, including the crop region object.
 */
package com.pririvex.engine;

import xiaoying.utils.QRect;

public class QPIPSource {
    public static final int TYPE_IMAGE_FILE = 0;
    public static final int TYPE_VIDEO_FILE = 1;
    public static final int TYPE_CAMERA_DATA = 2;
    public static final int TYPE_STORYBOARD = 3;
    
    public int idx                      = 0;
    public int type                     = TYPE_VIDEO_FILE;
    public int trimPos                  = 0;
    public int trimLen                  = -1;
    public int rotation                 = 0;
    
    public int shadeOpacity             = 0;
    public QRect cropRegion              = null;
    public Object                        src = null;
    
    /**
     * Defaults are a video-file type, a trim starting at 0 with length -1, and a crop region
     * spanning 0 to 10000 on both axes, held in a new QRect for each instance.
     */
    public QPIPSource(){
        type = TYPE_VIDEO_FILE;
        trimPos = 0;
        trimLen = -1;
        rotation = 0;
        shadeOpacity = 0;
        cropRegion = new QRect();
        cropRegion.left = 0;
        cropRegion.top = 0;
        cropRegion.right = 10000;
        cropRegion.bottom = 10000;
        src = null;
    }
    
    /**
     * idx isn't copied, so the copy starts with idx 0; the crop region is a new QRect built from
     * the source's.
     */
    public QPIPSource(QPIPSource src){
        this.type = src.type;
        this.trimPos = src.trimPos;
        this.trimLen = src.trimLen;
        this.rotation = src.rotation;
        this.cropRegion = new QRect(src.cropRegion);
        this.shadeOpacity = src.shadeOpacity;
        
        // image and video file sources hold a file path
        if (TYPE_IMAGE_FILE == src.type || TYPE_VIDEO_FILE == src.type){
            // File-type sources must hold a String; a null or empty path leaves this.src null.
            String file = (String)(src.src);
            if (null != file && file.length() > 0){
                this.src = String.copyValueOf(file.toCharArray());
            }
        }else{
            // Camera data, storyboard and any other type share the same src object with the
            // original.
            this.src = src.src;
        }
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setTirmPos(int pos) {
        this.trimPos = pos;
    }
    
    public int getTrimPos() {
        return this.trimPos;
    }
    
    public void setTrimLength(int length) {
        this.trimLen = length;
    }
    
    public int getTrimLength() {
        return this.trimLen;
    }
    
    /**
     * Stores the caller's rectangle itself, so later changes to it show through here.
     */
    public void setCropRegion(QRect region) {
        this.cropRegion = region;
    }
    
    public QRect getCropRegion() {
        return this.cropRegion;
    }
    
    public void setSrc(Object src) {
        this.src = src;
    }
    
    public Object getSrc() {
        return this.src;
    }
    
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    
    public int getRotation() {
        return this.rotation;
    }
    
    public void setShaderOpacity(int opacity) {
        this.shadeOpacity = opacity;
    }
    
    public int getSahderOpacity() {
        return this.shadeOpacity;
    }
}
