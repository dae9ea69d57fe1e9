package app.tasks;

/**
 * What a ServiceOperation returns.
 */
public interface ServiceResult {
}
