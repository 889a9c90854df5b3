/*
 * Plain holder for a mask or face-swap paster's template folder path and its display status, which
 * takes one of the int constants declared here.
 */
package com.pririvex.engine.basicdef;

/**
 * 面具、换脸贴纸状态信息
 */
public class QExpressionPasterStatus {
    //  没有状态
    public static final int PASTER_STATUS_NONE = -1;
    //  停止状态
    public static final int DISPLAY_STOPPED = 0;
    //  开始状态
    public static final int DISPLAY_STARTED = 1;
    //    处理状态
    public static final int DISPLAY_DOING = 2;
    public static final int PASTER_STATUS_SWITCH = 3;
    /**
     * 模板文件夹所在的SDcard目录的路径
     */
    public String templateFile = null;
    public int status = DISPLAY_STOPPED;

    /**
     * Sets both fields to the same values as their initializers, so a new instance is stopped with
     * a null template.
     */
    public QExpressionPasterStatus(){
        status = DISPLAY_STOPPED;
        templateFile = null;
    }
}
