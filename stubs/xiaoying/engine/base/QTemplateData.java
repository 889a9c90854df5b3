package xiaoying.engine.base;

/**
 * Stands in for the xiaoying QTemplateData (outside code that no registry serves): the engine only
 * hands it on.
 */
public class QTemplateData {
}
