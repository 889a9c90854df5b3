package xiaoying.engine.clip;

import java.util.ArrayList;
import java.util.List;

import xiaoying.basedef.QPointFloat;
import xiaoying.engine.base.QDrawLayerPaintPen;

/**
 * Stands in for the xiaoying QEffect (outside code that no registry serves): keeps the pen strokes
 * drawn on an effect layer, with undo and redo of whole ended strokes.
 */
public class QEffect {
    private final List<List<QPointFloat>> mLines = new ArrayList<List<QPointFloat>>();
    private final List<List<QPointFloat>> mUndone = new ArrayList<List<QPointFloat>>();
    private List<QPointFloat> mCurrent = null;

    public int startLayerPaintLine(QDrawLayerPaintPen pen) {
        mCurrent = new ArrayList<QPointFloat>();
        return 0;
    }

    public int appendLayerLinePoint(QPointFloat point) {
        if (null == mCurrent) {
            return 1;
        }
        mCurrent.add(point);
        return 0;
    }

    /**
     * A new stroke drops the strokes that were undone.
     */
    public int endLayerPaintLine() {
        if (null == mCurrent) {
            return 1;
        }
        mLines.add(mCurrent);
        mUndone.clear();
        mCurrent = null;
        return 0;
    }

    public int layerPaintUndo() {
        if (mLines.isEmpty()) {
            return 1;
        }
        mUndone.add(mLines.remove(mLines.size() - 1));
        return 0;
    }

    public int layerPaintRedo() {
        if (mUndone.isEmpty()) {
            return 1;
        }
        mLines.add(mUndone.remove(mUndone.size() - 1));
        return 0;
    }

    public int LayerPaintClear() {
        mLines.clear();
        mUndone.clear();
        mCurrent = null;
        return 0;
    }

    /**
     * The points of each stroke shown, oldest stroke first.
     */
    public int[] getLayerPaintLinePointCounts() {
        int[] counts = new int[mLines.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = mLines.get(i).size();
        }
        return counts;
    }
}
