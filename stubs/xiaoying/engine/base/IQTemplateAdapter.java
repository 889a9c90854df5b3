package xiaoying.engine.base;

/**
 * Stands in for the xiaoying IQTemplateAdapter (outside code that no registry serves): the engine
 * only hands it on.
 */
public interface IQTemplateAdapter {
}
