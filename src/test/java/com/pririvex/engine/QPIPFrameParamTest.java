/*
 * Checks QPIPFrameParam through its public methods alone. One test inits a frame, fills element
 * sources, queries geometry and changes the template. The other shows that duplicate and uninit
 * act as a count on one shared object.
 */
package com.pririvex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xiaoying.utils.QPoint;
import xiaoying.utils.QRect;

@RunWith(RobolectricTestRunner.class)
public class QPIPFrameParamTest {

    @Test
    public void elementsSourcesAndTemplate() {
        QPIPFrameParam frame = new QPIPFrameParam();
        // Before init, setting a source is expected to fail with a nonzero code.
        assertNotEquals(0, frame.setElementSource(0, new QPIPSource()));
        assertEquals(0, frame.init(null, 77, 200, 100, 90));
        assertEquals(77, frame.getTemplate());
        QPIPSource first = new QPIPSource();
        assertEquals(0, frame.setElementSource(0, first));
        assertEquals(0, frame.setElementSource(1, new QPIPSource()));
        // Index 3 is expected to be rejected while 0 and 1 are accepted, leaving a count of 2.
        assertNotEquals(0, frame.setElementSource(3, new QPIPSource()));
        assertEquals(2, frame.getElementCount());
        assertSame(first, frame.getElementSource(0));

        // In the 200 x 100 frame, element 1 is expected to span x 100 to 200 at full height. So
        // the point (150, 50) hits it, and (250, 50), past the right edge, gives -1.
        QRect right = frame.getElementDisplayRegion(1);
        assertEquals(100, right.left);
        assertEquals(200, right.right);
        assertEquals(100, right.bottom);
        assertEquals(1, frame.getElementIndexByPoint(150, 50));
        assertEquals(-1, frame.getElementIndexByPoint(250, 50));
        // The centre of element 0, which spans 0 to 100 on both axes.
        QPoint tips = frame.getElementTipsLocation(0);
        assertEquals(50, tips.x);
        assertEquals(50, tips.y);
        assertEquals(QPIPFrameParam.ALIGNMENT_HOR_CENTER | QPIPFrameParam.ALIGNMENT_VER_CENTER,
                frame.getElementSourceAlignment(1));

        // The new width of 400 is expected to move element 1's left edge to 200, while the
        // rotation of 90 from init is kept.
        assertEquals(0, frame.setTemplate(78, 400, 100));
        assertEquals(78, frame.getTemplate());
        assertEquals(400, frame.openW);
        assertEquals(90, frame.rotation);
        assertEquals(200, frame.getElementDisplayRegion(1).left);
        frame.uninit();
    }

    @Test
    public void duplicateAndUninitCountReferences() {
        QPIPFrameParam frame = new QPIPFrameParam();
        frame.init(null, 5, 100, 100, 0);
        frame.setElementSource(0, new QPIPSource());
        // duplicate hands back the same object, so one extra uninit is needed before anything is
        // freed.
        assertSame(frame, frame.duplicate());
        frame.uninit();
        assertEquals(1, frame.getElementCount());
        frame.uninit();
        assertEquals(0, frame.getElementCount());
        assertEquals(0, frame.getTemplate());
        assertNull(frame.getElementSource(0));
        // further uninits destroy nothing more
        frame.uninit();
        // Three uninits after one duplicate leave refCount at -1, so it keeps falling below zero.
        assertEquals(-1, frame.refCount);
    }
}
