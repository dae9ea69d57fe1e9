package app.tasks;

/**
 * A failed ServiceOperation.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
