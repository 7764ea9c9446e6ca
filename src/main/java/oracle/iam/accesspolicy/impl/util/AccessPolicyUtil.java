package oracle.iam.accesspolicy.impl.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.platform.kernel.EventFailedException;

/**
 * Helpers of the access policy service and its handlers: the database layer, and the
 * exceptions and log texts of failures.
 */
public class AccessPolicyUtil {

    /** The legacy database layer of the operational database. */
    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }

    /** The stack trace of the exception, as text for a log. */
    public static String getPrintableStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The exception that ends a handler's event: the message of the error code with its
     * arguments, the additional message, and the handler that failed.
     */
    public static EventFailedException createEventFailedException(String errorCode, String additionalMessage,
            String eventName, Throwable cause, Object[] params) {
        String message = params == null ? LRB.DEFAULT.getString(errorCode) : LRB.DEFAULT.getString(errorCode, params);
        return new EventFailedException(errorCode, message, additionalMessage, eventName, cause);
    }
}
