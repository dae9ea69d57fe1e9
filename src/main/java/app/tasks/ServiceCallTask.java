/*
 * Runs a ServiceOperation on a background thread and passes the outcome to a ResultListener on the
 * main thread. doInBackground stores either the result or the caught ServiceException.
 * onPostExecute then calls onResult for a non-null result or onError for the stored exception. It
 * calls onError with a generic exception when the operation returned null without throwing.
 */
package app.tasks;

import android.os.AsyncTask;

public class ServiceCallTask extends AsyncTask<Void, Void, Void> {
    public final ServiceOperation source;
    public final ResultListener listener;
    public ServiceResult result;
    public ServiceException error;
    public ServiceCallTask(ServiceOperation operation) {
        // A null operation is rejected at construction, so doInBackground can call it without a
        // check.
        if(operation == null) {
            throw new AssertionError();
        }
        this.listener = new ResultListener();
        this.source = operation;
    }
    public Void doInBackground(final Void... params) {
        try {
            this.result = this.source.execute();
        }
        catch (ServiceException error) {
            this.error = error;
        }
        return null;
    }
    public void onPostExecute(final Void ignored) {
        super.onPostExecute(ignored);
        if (this.result != null) {
            this.listener.onResult(this.result);
        }
        else if (this.error != null) {
            this.listener.onError(this.error);
        }
        else {
            this.listener.onError(new ServiceException("An error occured on the client during the operation."));
        }
    }
}
