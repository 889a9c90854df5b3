package xiaoying.utils;

/**
 * Stands in for the xiaoying QPoint (outside code that no registry serves).
 */
public class QPoint {
    public int x = 0;
    public int y = 0;

    public QPoint() {
    }

    public QPoint(QPoint src) {
        x = src.x;
        y = src.y;
    }
}
