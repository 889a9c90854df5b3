package com.pririvex.engine;

import java.util.Arrays;

import xiaoying.utils.QRect;

//Trajectory Data class definition
public class QCamTrajectory {
    //[1]: Trajectory Data
    public static class QCamTrajectoryData{
        //mUpdateMode: the propagation mode between the frames 1/2,2/3,3/4,...
        public int mUpdateMode = 0;
        //mIsUseTimePos: if we use absolute time or the ratio time
        public boolean mIsUseTimePos = false;
        //mTimeList: the time list, always start from the 0
        public   int []mTimeList = null;
        //mRotationList: the rotation list accompany with the time list
        public float []mRotationList = null;
        //mRectRegionList: the region list at the specified list, note that size of this list may be different with mTimeList
        public  QRect []mRectRegionList = null;

        /**
         * The three fields below take values from the constants at the end of this class. The
         * constructor's 0 is the NONE value in each group.
         */
        public int mTrajType;
        public int mRippleEventType;
        public int mRipplePointType;

        // constructor
        public QCamTrajectoryData() {
            mTrajType = CAM_TRAJ_TYPE_NONE;
            mRippleEventType = CAM_TRAJ_RIPPLE_EVENT_NONE;
            mRipplePointType = CAM_TRAJ_RIPPLE_POINT_NONE;
            mUpdateMode = 0;
            mIsUseTimePos = false;
            mTimeList = null;
            mRotationList = null;
            mRectRegionList = null;
        }

        // constructor
        public QCamTrajectoryData(QCamTrajectoryData trajData) {
            // Copy constructor. A null trajData throws NullPointerException. The time and rotation
            // arrays are copied; mRectRegionList gets a new array, but its QRect elements are
            // shared with the source.
            mUpdateMode = trajData.mUpdateMode;
            mIsUseTimePos = trajData.mIsUseTimePos;

            mTrajType = trajData.mTrajType;
            mRippleEventType = trajData.mRippleEventType;
            mRipplePointType = trajData.mRipplePointType;

            // A zero-length source array is not copied, so the copy holds null where the original
            // held an empty array.
            if(trajData.mTimeList!=null && trajData.mTimeList.length>0)    //deep-copy mTimeList
                mTimeList = Arrays.copyOf(trajData.mTimeList, trajData.mTimeList.length);

            if(trajData.mRotationList!=null && trajData.mRotationList.length>0)    //deep-copy mRotationList
                mRotationList = Arrays.copyOf(trajData.mRotationList, trajData.mRotationList.length);

            if(trajData.mRectRegionList!=null&& trajData.mRectRegionList.length>0)     //copy mRectRegionList, the QRect objects are shared
            {
                mRectRegionList = new QRect[trajData.mRectRegionList.length];
                for(int i=0;i<trajData.mRectRegionList.length;i++)
                    mRectRegionList[i] = trajData.mRectRegionList[i];
            }
        }

        /**
         * All three groups use 0 for NONE, matching the zeros set by the default constructor.
         */
        public static final int CAM_TRAJ_TYPE_NONE   = 0; //not initialized
        public static final int CAM_TRAJ_TYPE_LINE   = 1; //line
        public static final int CAM_TRAJ_TYPE_RIPPLE = 2; //ripple

        public static final int CAM_TRAJ_RIPPLE_EVENT_NONE = 0;
        public static final int CAM_TRAJ_RIPPLE_EVENT_CLICK = 1;
        public static final int CAM_TRAJ_RIPPLE_EVENT_SLIDE = 2;

        public static final int CAM_TRAJ_RIPPLE_POINT_NONE = 0;
        public static final int CAM_TRAJ_RIPPLE_POINT_HEAD = 1;
        public static final int CAM_TRAJ_RIPPLE_POINT_TAIL = 2;
    }


    //---------------------------------------------------------------------------------------------
    //[2]: Trajectory container for the data structures, if mData is null then the mark is not set
    public QCamTrajectoryData mData = null;
    public int mIndex = 0;

    // constructor
    public QCamTrajectory() {
        mData = null;
        mIndex = 0;
    }

    // constructor
    public QCamTrajectory(QCamTrajectory traj) {
        // mData is copied through the QCamTrajectoryData copy constructor, so it has the same
        // sharing of QRect elements. A null mData stays null, which keeps the mark unset. A null
        // traj throws NullPointerException.
        if(traj.mData!=null)
            mData = new QCamTrajectoryData(traj.mData);
        mIndex = traj.mIndex;
    }
}
