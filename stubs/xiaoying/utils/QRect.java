package xiaoying.utils;

/**
 * Stands in for the xiaoying QRect (outside code that no registry serves).
 */
public class QRect {
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public QRect() {
    }

    public QRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public QRect(QRect src) {
        this(src.left, src.top, src.right, src.bottom);
    }
}
