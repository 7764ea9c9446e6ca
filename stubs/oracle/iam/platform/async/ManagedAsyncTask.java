// Stand-in for the host platform's managed asynchronous task (oracle.iam.platform.async.ManagedAsyncTask).
package oracle.iam.platform.async;

/**
 * An asynchronous task that names its category and instance, so that a failure of it is kept
 * as a failed task that can be retried.
 */
public abstract class ManagedAsyncTask extends AsyncTask {
    private static final long serialVersionUID = 1L;

    public String getCategory() {
        return getClass().getName();
    }

    public String getInstanceID() {
        return null;
    }
}
