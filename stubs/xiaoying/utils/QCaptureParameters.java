package xiaoying.utils;

/**
 * Stands in for the xiaoying QCaptureParameters (outside code that no registry serves): the engine
 * only hands it on.
 */
public class QCaptureParameters {
}
