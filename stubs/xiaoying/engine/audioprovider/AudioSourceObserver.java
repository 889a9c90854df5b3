package xiaoying.engine.audioprovider;

/**
 * Stands in for the xiaoying AudioSourceObserver (outside code that no registry serves).
 */
public interface AudioSourceObserver {
    void onSourcePacket(byte[] buf, int flag);
}
