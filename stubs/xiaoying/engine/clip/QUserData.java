package xiaoying.engine.clip;

/**
 * Stands in for the xiaoying QUserData (outside code that no registry serves).
 */
public class QUserData {
    public int dataLen = 0;
    public byte[] data = null;
}
