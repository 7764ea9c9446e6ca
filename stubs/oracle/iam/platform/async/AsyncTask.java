// Stand-in for the host platform's asynchronous task (oracle.iam.platform.async.AsyncTask).
package oracle.iam.platform.async;

import java.io.Serializable;

/**
 * Work that the AsyncService runs apart from its caller.
 */
public abstract class AsyncTask implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void execute() throws TaskExecutionException;
}
