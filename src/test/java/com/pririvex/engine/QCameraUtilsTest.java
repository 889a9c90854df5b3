/*
 * Checks the copy and release helpers of QCameraUtils and its printLog, without building an
 * engine. The parameter copies for display, connect, export and lyrics return 0 on success. On
 * missing input they return -1, or 2 for lyrics. The tests pin which members come out as new
 * objects, which stay shared, and which keep dst's old value. The effect, update and inquiry list
 * copies turn empty, unknown or wrongly typed input into null, except for the view angles update,
 * which throws.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import xiaoying.engine.clip.QUserData;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

@RunWith(RobolectricTestRunner.class)
public class QCameraUtilsTest {

    @Test
    public void copyDisplayParamCopiesRectsAndFields() {
        QCameraDisplayParam src = new QCameraDisplayParam();
        src.viewPort = new QRect(1, 2, 3, 4);
        src.iDeviceVFrameW = 640;
        src.flipState = QCameraComdef.HOR_FLIP_MASK;
        QCameraDisplayParam dst = new QCameraDisplayParam();
        // The copy returns 0 and gives dst its own viewPort with the same edges.
        assertEquals(0, QCameraUtils.CopyCameraDisplayParam(dst, src));
        assertNotSame(src.viewPort, dst.viewPort);
        assertEquals(4, dst.viewPort.bottom);
        assertEquals(640, dst.iDeviceVFrameW);
        assertEquals(QCameraComdef.HOR_FLIP_MASK, dst.flipState);

        // a missing rect stops the copy before the fields
        src.iDeviceVFrameW = 320;
        src.rtDspDstRender = null;
        assertEquals(-1, QCameraUtils.CopyCameraDisplayParam(dst, src));
        // Had the fields been copied before the rects, this would read 320.
        assertEquals(640, dst.iDeviceVFrameW);
        // A null dst is refused with -1.
        assertEquals(-1, QCameraUtils.CopyCameraDisplayParam(null, src));
    }

    @Test
    public void copyConnectParamKeepsDstStringsForEmptySource() {
        QCameraConnectParam dst = new QCameraConnectParam();
        dst.FDDataFile = "fd.dat";
        dst.strCameraID = "1";
        QCameraConnectParam src = new QCameraConnectParam();
        src.iCameraID = 1;
        src.FDDataFile = "";
        // iCameraID is copied, but an empty FDDataFile and the unset strCameraID in src leave
        // dst's strings in place.
        assertEquals(0, QCameraUtils.CopyCameraConnectParam(dst, src));
        assertEquals(1, dst.iCameraID);
        assertEquals("fd.dat", dst.FDDataFile);
        assertEquals("1", dst.strCameraID);
        // A null src gives -1.
        assertEquals(-1, QCameraUtils.CopyCameraConnectParam(dst, null));
    }

    @Test
    public void copyExportParamNeedsPathAndPickRect() {
        QCameraExportParam src = new QCameraExportParam();
        QCameraExportParam dst = new QCameraExportParam();
        dst.videoFPS = 7;
        // src has no exportFilePath yet, so the copy returns -1.
        assertEquals(-1, QCameraUtils.CopyCameraExportParam(dst, src));
        src.exportFilePath = "a.mp4";
        src.videoFPS = 30000;
        src.srcPickRect = new QRect(0, 0, 8, 6);
        src.exportFrameWidthSecond = 320;
        // dst has no pick rect; the copy below fills one with src's edges.
        dst.srcPickRect = null;
        dst.exportFrameWidthSecond = 640;
        assertEquals(0, QCameraUtils.CopyCameraExportParam(dst, src));
        assertEquals(30000, dst.videoFPS);
        assertEquals(8, dst.srcPickRect.right);
        // the second output's size goes only with its path
        assertEquals(640, dst.exportFrameWidthSecond);
        // Once src has a second path, the next copy carries its width of 320.
        src.exportFilePathSecond = "b.mp4";
        QCameraUtils.CopyCameraExportParam(dst, src);
        assertEquals(320, dst.exportFrameWidthSecond);
    }

    @Test
    public void copyLyricsParamNeedsEveryFile() {
        QTRCLyricsFrame src = new QTRCLyricsFrame();
        src.fontFile = "font.ttf";
        src.TRCFile = "song.trc";
        src.tempDir = "tmp";
        src.decryptor = new Object();
        QTRCLyricsFrame dst = new QTRCLyricsFrame();
        // The copy returns 2 while parts are missing; here maxDisplayRegion, prepareChars and mode
        // are still unset.
        assertEquals(2, QCameraUtils.CopyLyricsParam(dst, src));
        src.maxDisplayRegion = new QRect(0, 0, 100, 50);
        src.prepareChars = "";
        src.mode = QCameraComdef.LYRICS_FRAME_MODE_KTV;
        assertEquals(0, QCameraUtils.CopyLyricsParam(dst, src));
        assertEquals("song.trc", dst.TRCFile);
        // decryptor is shared by reference, while maxDisplayRegion is a new QRect with the same
        // edges.
        assertSame(src.decryptor, dst.decryptor);
        assertNotSame(src.maxDisplayRegion, dst.maxDisplayRegion);
        assertEquals(50, dst.maxDisplayRegion.bottom);
        // An empty prepareChars is accepted and copied as it is.
        assertEquals("", dst.prepareChars);
        assertEquals(QCameraComdef.LYRICS_FRAME_MODE_KTV, dst.mode);
        src.tempDir = null;
        // A null tempDir makes the copy return 2 again.
        assertEquals(2, QCameraUtils.CopyLyricsParam(dst, src));
    }

    @Test
    public void duplicateEffectSharesPipFramesAndCopiesStrings() {
        QCamEffect pip = new QCamEffect();
        pip.type = 3;
        QPIPFrameParam frame = new QPIPFrameParam();
        // For this type-3 effect, src holds a QPIPFrameParam, which the copy shares and counts
        // rather than copies.
        pip.src = frame;
        pip.lSubTemplateID = new long[] {5, 6, 7};
        QCamEffect paster = new QCamEffect();
        paster.src = "paster";
        paster.TPData = new QUserData();
        paster.TPData.data = new byte[] {1};
        paster.AVSrcRange.position = 100;
        paster.mTextParam = new QCamTextParam();
        paster.mTextParam.mRCRegion = new QRect();

        // An empty list duplicates to null, not to an empty array.
        assertNull(QCameraUtils.DuplicateEffectList(new QCamEffect[0]));
        QCamEffect[] copies = QCameraUtils.DuplicateEffectList(new QCamEffect[] {pip, null, paster});
        assertSame(frame, copies[0].src);
        // The shared frame's refCount now reads 2; releasing the copies below brings it back to 1.
        assertEquals(2, frame.refCount);
        // Of the three sub-template IDs 5, 6 and 7, the copy holds only 5 and 6.
        assertArrayEquals(new long[] {5, 6}, copies[0].lSubTemplateID);
        // A null entry stays null in the same slot.
        assertNull(copies[1]);
        assertEquals("paster", copies[2].src);
        // The paster's src is an equal but separate String.
        assertNotSame(paster.src, copies[2].src);
        // a zero length leaves the user data out
        assertNull(copies[2].TPData);
        assertEquals(100, copies[2].AVSrcRange.position);
        // The text region is copied into a new QRect.
        assertNotSame(paster.mTextParam.mRCRegion, copies[2].mTextParam.mRCRegion);

        QCameraUtils.ReleaseEffectList(copies);
        assertEquals(1, frame.refCount);
    }

    /**
     * Duplicates a one-item update list at z-order 3 and returns the copied data; the z-order must
     * come through unchanged.
     */
    private static Object updateCopy(int type, Object data) {
        QCamEffectUpdateItem copy = QCameraUtils.DuplicateEffectUpdateList(
                new QCamEffectUpdateItem[] {EngineHost.update(type, 3, data)})[0];
        assertEquals(3, copy.ZOrder);
        return copy.data;
    }

    @Test
    public void effectUpdateCopiesFollowTheType() {
        QFilterParam filter = new QFilterParam();
        Object copy = updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_FILTER_PARAM, filter);
        assertTrue(copy instanceof QFilterParam);
        assertNotSame(filter, copy);
        // Data of the wrong class for the filter type becomes null instead of throwing.
        assertNull(updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_FILTER_PARAM, "wrong class"));

        QPIPSource source = new QPIPSource();
        source.idx = 2;
        source.src = "clip.mp4";
        QPIPSource sourceCopy = (QPIPSource) updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_PIP_SRC, source);
        // idx is not copied and reads 0, while src is copied and cropRegion comes out as a new
        // object.
        assertEquals(0, sourceCopy.idx);
        assertEquals("clip.mp4", sourceCopy.src);
        assertNotSame(source.cropRegion, sourceCopy.cropRegion);

        assertTrue(updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_PIP_SRC_MODE, new QPIPSourceMode())
                instanceof QPIPSourceMode);

        QTimeInfo time = new QTimeInfo();
        time.uniformTimePos = 40;
        time.timeScale = 2f;
        QTimeInfo timeCopy = (QTimeInfo) updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_TIMESTAMP, time);
        assertEquals(40, timeCopy.uniformTimePos);
        // Both timing fields are copied: 40 and 2.0.
        assertEquals(2f, timeCopy.timeScale, 0f);

        // An Integer for the user expression type is kept; a Long for the focus paster type
        // becomes null.
        assertEquals(9, updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_USER_EXP_TYPE, 9));
        assertNull(updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_FOCUS_PASTER, 9L));

        QCamEffectPasterInfo info = new QCamEffectPasterInfo();
        info.region.right = 30;
        QCamEffectPasterInfo infoCopy = (QCamEffectPasterInfo)
                updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_PASTER_INFO, info);
        assertNotSame(info, infoCopy);
        // The paster info is a new object that carries the region's right edge of 30.
        assertEquals(30, infoCopy.region.right);
        // other data of the paster info type, and blend alpha, keep the reference
        Object alpha = new Object();
        assertSame(alpha, updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_PASTER_INFO, alpha));
        assertSame(alpha, updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_BLEND_ALPHA, alpha));

        assertTrue(updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_VIEW_ANGLES, new QViewAngles())
                instanceof QViewAngles);
        // Unlike the filter type, wrong data for view angles throws ClassCastException out of the
        // copy.
        assertThrows(ClassCastException.class,
                () -> updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_VIEW_ANGLES, "wrong class"));

        QCamTrajectory traj = new QCamTrajectory();
        traj.mIndex = 4;
        traj.mData = new QCamTrajectory.QCamTrajectoryData();
        traj.mData.mTimeList = new int[] {0, 10};
        traj.mData.mRectRegionList = new QRect[] {new QRect()};
        QCamTrajectory trajCopy = (QCamTrajectory)
                updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_UPDATE_TRAJECOTRY, traj);
        // The trajectory gets a new time list, but its rect list holds the same QRect objects.
        assertEquals(4, trajCopy.mIndex);
        assertNotSame(traj.mData.mTimeList, trajCopy.mData.mTimeList);
        assertSame(traj.mData.mRectRegionList[0], trajCopy.mData.mRectRegionList[0]);

        QCamAppInputExpValue exp = new QCamAppInputExpValue();
        exp.mState = QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_ON;
        QCamAppInputExpValue expCopy = (QCamAppInputExpValue)
                updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE, exp);
        assertNotSame(exp, expCopy);
        // The expression value is a new object with the same state.
        assertEquals(exp.mState, expCopy.mState);

        // A plain Object for pen start becomes null.
        assertNull(updateCopy(QCameraComdef.EFFECT_UPDATE_TYPE_PEN_START, new Object()));
    }

    @Test
    public void inquiryCopyDropsUnknownTypesAndWrongData() {
        QPoint point = new QPoint();
        point.x = 7;
        // The same auxiliary 7 goes under three types: the region inquiry wants a QPoint and drops
        // it, the paster info inquiry keeps it, and the NONE type drops the whole item.
        QCamEffectInquiryItem[] copies = QCameraUtils.DuplicateEffectInquiryList(new QCamEffectInquiryItem[] {
                EngineHost.inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION, 0, point),
                EngineHost.inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION, 0, 7),
                EngineHost.inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_PASTER_INFO, 0, 7),
                EngineHost.inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_NONE, 0, 7)});
        // The QPoint is copied into a new point with the same x.
        assertNotSame(point, copies[0].auxiliaryData);
        assertEquals(7, ((QPoint) copies[0].auxiliaryData).x);
        assertNull(copies[1]);
        assertEquals(7, copies[2].auxiliaryData);
        assertNull(copies[3]);
        // A null list gives null.
        assertNull(QCameraUtils.DuplicateEffectInquiryList(null));
    }

    @Test
    public void printLogAppendsToTheDumpFile() throws Exception {
        File dir = new File("/sdcard/dumpdata");
        File log = new File(dir, "log.txt");
        // made records whether the test created the directory, so cleanup removes only what the
        // test added.
        boolean made = !dir.exists();
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try {
            // Earlier contents of the log are kept; only the bytes this test adds are compared.
            byte[] before = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
            QCameraUtils.printLog("");
            QCameraUtils.printLog("one;");
            QCameraUtils.printLog("two;");
            String added = new String(Files.readAllBytes(log.toPath())).substring(before.length);
            // The empty message adds nothing, and messages are appended without separators.
            assertEquals("one;two;", added);
        } finally {
            if (made) {
                log.delete();
                dir.delete();
                // File.delete leaves a non-empty directory in place, so a parent that holds other
                // files survives.
                dir.getParentFile().delete();
            }
        }
    }
}
