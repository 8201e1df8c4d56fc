package proj.unions.resource;

/**
 * Implemented by the update steps that ResManager runs.
 */
public interface RMConstDefine {
}
