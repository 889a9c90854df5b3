package xiaoying.engine.base;

/**
 * Stands in for the xiaoying QDrawLayerPaintPen (outside code that no registry serves): the pen a
 * stroke is drawn with.
 */
public class QDrawLayerPaintPen {
}
