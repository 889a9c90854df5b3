package xiaoying.basedef;

/**
 * Stands in for the xiaoying QPointFloat (outside code that no registry serves).
 */
public class QPointFloat {
    public float x = 0;
    public float y = 0;
}
