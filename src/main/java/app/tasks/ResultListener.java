package app.tasks;

/**
 * Receives the outcome of a ServiceCallTask on the main thread and keeps it: either the result
 * or the error.
 */
public class ResultListener {
    public ServiceResult result;
    public ServiceException error;

    public void onResult(ServiceResult result) {
        this.result = result;
        this.error = null;
    }

    public void onError(ServiceException error) {
        this.error = error;
        this.result = null;
    }
}
