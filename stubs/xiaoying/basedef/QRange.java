package xiaoying.basedef;

/**
 * Stands in for the xiaoying QRange (outside code that no registry serves): a position and a
 * length.
 */
public class QRange {
    public int position = 0;
    public int length = 0;

    public void copy(QRange src) {
        position = src.position;
        length = src.length;
    }
}
