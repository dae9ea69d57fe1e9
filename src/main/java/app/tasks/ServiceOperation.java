package app.tasks;

/**
 * One call to a remote service, run by ServiceCallTask off the main thread.
 */
public interface ServiceOperation {
    ServiceResult execute() throws ServiceException;
}
