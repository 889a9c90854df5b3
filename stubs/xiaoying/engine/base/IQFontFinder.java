package xiaoying.engine.base;

/**
 * Stands in for the xiaoying IQFontFinder (outside code that no registry serves): the engine only
 * hands it on.
 */
public interface IQFontFinder {
}
