package com.pririvex.engine;

/**
 * Plain holder of recording statistics; every field is zero until assigned.
 */
public class QCamRecordStat {
    public int oriCamFPS;   //original camera output fps
    public int camFPS;      //current camera output fps

    public long vEncBPS;    //video encode BPS
    public long aEncBPS;    //audio encode BPS
    public long vSendBPS;   //video encode output send BPS
    public long aSendBPS;   //audio encode output send BPS

    public long readTexPixelTime;
    public long vSWEncTime;
}
