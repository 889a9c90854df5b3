/*
 * Drives the effect calls of a connected version-3 engine: setting effects, updating and inquiring
 * a paster, the expression paster's display status, and pen strokes on a paster layer. setEffect,
 * updateEffect and inquireEffect report their outcome as a task-state event read with
 * EngineHost.taskResult. Templates and display status arrive as separate events, awaited by their
 * what code. Each test makes its engine through connected() or host.create and releases it at the
 * end.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static com.pririvex.engine.EngineHost.inquiry;
import static com.pririvex.engine.EngineHost.update;

import android.os.Message;

import com.pririvex.engine.QBaseCamEngine.OPERATION_TASK_TYPE;
import com.pririvex.engine.basicdef.QExpressionPasterStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xiaoying.basedef.QPointFloat;
import xiaoying.engine.base.QDrawLayerPaintPen;
import xiaoying.engine.base.QTemplateData;
import xiaoying.engine.clip.QEffect;
import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private static final int DIVA_TEMPLATES = QCameraComdef.EVENT_DIVA_PARSING_RESULT;

    private final EngineHost host = new EngineHost();

    /**
     * src is "templates/" plus the z-order, so the display status event can be matched to its
     * effect.
     */
    private static QCamEffect effect(int type, int zOrder) {
        QCamEffect effect = new QCamEffect();
        effect.type = type;
        effect.ZOrder = zOrder;
        effect.src = "templates/" + zOrder;
        return effect;
    }

    private static QPoint point(int x, int y) {
        QPoint point = new QPoint();
        point.x = x;
        point.y = y;
        return point;
    }

    private QBaseCamEngine connected() throws Exception {
        QBaseCamEngine engine = host.create(3);
        engine.connect(host.connectParam(0));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.CONNECT));
        return engine;
    }

    @Test
    public void setEffectReportsOneTemplatePerDivaEffect() throws Exception {
        QBaseCamEngine engine = connected();
        // A null or empty list is refused with -1 straight away.
        assertEquals(-1, engine.setEffect(true, null));
        assertEquals(-1, engine.setEffect(true, new QCamEffect[0]));

        engine.setEffect(true, new QCamEffect[] {effect(QCameraComdef.EFFECT_TYPE_DIVA, 0),
                effect(QCameraComdef.EFFECT_TYPE_FILTER, 1), effect(QCameraComdef.EFFECT_TYPE_DIVA, 2)});
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.SET_EFFECT));
        // The template event carries the SET_EFFECT task type in arg1.
        Message templates = host.await(DIVA_TEMPLATES, OPERATION_TASK_TYPE.SET_EFFECT);
        // Two of the three effects are DIVA, so two templates come back; the filter adds none.
        assertEquals(2, ((QTemplateData[]) templates.obj).length);

        engine.setEffect(true, new QCamEffect[] {effect(QCameraComdef.EFFECT_TYPE_FILTER, 1)});
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.SET_EFFECT));
        // A list without DIVA effects posts no template event.
        host.assertNoEvent(msg -> DIVA_TEMPLATES == msg.what);
        engine.release();
    }

    @Test
    public void pasterInfoUpdateIsCopiedAndInquired() throws Exception {
        QBaseCamEngine engine = connected();
        // An empty update list returns -1, and a null inquiry list returns null.
        assertEquals(-1, engine.updateEffect(true, new QCamEffectUpdateItem[0]));
        assertNull(engine.inquireEffect(true, null));
        engine.setEffect(true, new QCamEffect[] {effect(QCameraComdef.EFFECT_TYPE_PASTER, 1)});
        // Waiting here makes sure the paster exists before it is updated.
        host.taskResult(OPERATION_TASK_TYPE.SET_EFFECT);

        QCamEffectPasterInfo info = new QCamEffectPasterInfo();
        info.faceID = 3;
        info.region = new QRect(10, 10, 50, 50);
        engine.updateEffect(true, new QCamEffectUpdateItem[] {
                update(QCameraComdef.EFFECT_UPDATE_TYPE_PASTER_INFO, 1, info)});
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.UPDATE_EFFECT));
        // the engine got a copy: a later change of the app's own object does not reach it
        info.region.right = 20;

        // The region spans 10 to 50. (30,30) lies inside it, and (60,30) lies to the right of 50.
        // Had the engine shared the app's object, the right edge of 20 would put (30,30) outside
        // as well.
        QCamEffectInquiryItem[] items = {
                inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION, 1, point(30, 30)),
                inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_IS_IN_PASTER_REGION, 1, point(60, 30)),
                inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_PASTER_INFO, 1, 0),
                inquiry(QCameraComdef.EFFECT_INQUIRY_TYPE_PASTER_INFO, 1, "not an Integer")};
        QCamEffectInquiryResult[] results = engine.inquireEffect(true, items);
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.INQUIRE_EFFECT));
        assertEquals(Boolean.TRUE, results[0].data);
        assertEquals(Boolean.FALSE, results[1].data);
        QCamEffectPasterInfo kept = (QCamEffectPasterInfo) results[2].data;
        assertNotSame(info, kept);
        assertEquals(3, kept.faceID);
        assertEquals(50, kept.region.right);
        // A String where the paster info inquiry expects an Integer leaves that slot null.
        assertNull(results[3]);

        // With false the call returns null, yet a task-state event with result 0 still follows.
        assertNull(engine.inquireEffect(false, items));
        assertEquals(0, host.taskResult(OPERATION_TASK_TYPE.INQUIRE_EFFECT));
        engine.release();
    }

    @Test
    public void appInputExpressionValueReportsThePasterDisplayStatus() throws Exception {
        QBaseCamEngine engine = connected();
        engine.setEffect(true, new QCamEffect[] {effect(QCameraComdef.EFFECT_TYPE_PASTER, 4)});
        host.taskResult(OPERATION_TASK_TYPE.SET_EFFECT);
        QCamAppInputExpValue value = new QCamAppInputExpValue();
        value.mState = QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_ON;
        engine.updateEffect(true, new QCamEffectUpdateItem[] {
                update(QCameraComdef.EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE, 4, value)});
        // -1 as arg1 accepts the event whatever its arg1 is.
        QExpressionPasterStatus status = (QExpressionPasterStatus) host.await(
                QCameraComdef.EVENT_EXPRESSION_PASTER_DISPLAY_STATUS_CHANGE, -1).obj;
        assertEquals(QExpressionPasterStatus.DISPLAY_STARTED, status.status);
        // The status names the src of the paster at z-order 4.
        assertEquals("templates/4", status.templateFile);

        value.mState = QCamAppInputExpValue.APP_INPUT_EXPRESSION_STATE_TOUCH_OFF;
        engine.updateEffect(true, new QCamEffectUpdateItem[] {
                update(QCameraComdef.EFFECT_UPDATE_TYPE_APP_INPUT_EXP_VALUE, 4, value)});
        status = (QExpressionPasterStatus) host.await(
                QCameraComdef.EVENT_EXPRESSION_PASTER_DISPLAY_STATUS_CHANGE, -1).obj;
        // Touch off moves the same paster's status to stopped.
        assertEquals(QExpressionPasterStatus.DISPLAY_STOPPED, status.status);
        engine.release();
    }

    @Test
    public void penDrawsUndoesRedoesAndClears() throws Exception {
        QBaseCamEngine engine = host.create(3);
        QCamEffectUpdateItem item = update(QCameraComdef.EFFECT_UPDATE_TYPE_PEN_START, 2,
                new QDrawLayerPaintPen());
        // Pen calls return their result directly; before connect, onPenStart gives -1.
        assertEquals(-1, engine.onPenStart(item));
        engine.release();

        engine = connected();
        // The engine is connected, but there is no effect at z-order 2 yet, so GetEffect finds
        // nothing.
        assertNull(engine.GetEffect(item));
        engine.setEffect(true, new QCamEffect[] {effect(QCameraComdef.EFFECT_TYPE_PASTER, 2)});
        host.taskResult(OPERATION_TASK_TYPE.SET_EFFECT);
        // The pen works on this paster's QEffect, whose line point counts show each stroke.
        QEffect layer = (QEffect) engine.GetEffect(item);

        assertEquals(0, engine.onPenStart(item));
        // Start takes a QDrawLayerPaintPen, while append takes a point.
        item.data = new QPointFloat();
        assertEquals(0, engine.onPenAppend(item));
        assertEquals(0, engine.onPenAppend(item));
        assertEquals(0, engine.onPenEnd(item));
        // One line of two points, one for each onPenAppend; start and end add none.
        assertArrayEquals(new int[] {2}, layer.getLayerPaintLinePointCounts());
        engine.onPenUndo(item);
        assertArrayEquals(new int[0], layer.getLayerPaintLinePointCounts());
        engine.onPenRedo(item);
        // Redo brings back the undone line with its two points.
        assertArrayEquals(new int[] {2}, layer.getLayerPaintLinePointCounts());
        engine.onPenClear(item);
        assertArrayEquals(new int[0], layer.getLayerPaintLinePointCounts());
        engine.release();
    }
}
