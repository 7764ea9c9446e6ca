package oracle.iam.callbacks.common;

import java.util.logging.Level;

import oracle.iam.callbacks.dao.CallbackResultDAO;
import oracle.iam.callbacks.dao.CallbacksDAO;

/**
 * Gives the call-back code its stores and the level it logs its tracing at.
 */
public class CallbackHelper {

    /** The level of the tracing of call-backs. */
    public static final Level CALLBACK_DEBUG_LEVEL = Level.FINE;

    /**
     * Both stores are single shared instances created when the class loads, so every caller gets
     * the same object.
     */
    private static final CallbacksDAO CALLBACKS_DAO = new CallbacksDAO();

    private static final CallbackResultDAO CALLBACK_RESULT_DAO = new CallbackResultDAO();

    public static CallbacksDAO getCallbacksDAO() {
        return CALLBACKS_DAO;
    }

    public static CallbackResultDAO getCallbackResultDAO() {
        return CALLBACK_RESULT_DAO;
    }
}
