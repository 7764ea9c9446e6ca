/*
 * Finds, creates, modifies and deletes persistent objects through the platform's EclipseLink
 * session. Writes use the session's active unit of work: each call registers or deletes the object
 * and flushes with writeChanges, and only deleteObj also commits. Modification uses the same setX
 * naming rule as the callers that build the objects.
 */
package oracle.iam.notification.impl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import oracle.iam.platform.Platform;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class ToplinkHelper {
 

    /**
     * Builds an instance holding only the key through setId(String), then reads the stored object
     * that matches it through the session.
     */
    public Object findEntity(String type, String entityId) throws Exception {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "findEntity", new Object[]{type, entityId});
        Class clazz = Class.forName(type);
        Object obj = clazz.newInstance();
        Method method = clazz.getMethod("setId", String.class);
        method.invoke(obj, entityId);
        return findEntity(obj);
    }

    public Object createObj(Object obj) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "createObj", new Object[]{obj});
        UnitOfWork transaction = acquireTransaction();
        // registerObject returns the working copy, and that copy is returned instead of the
        // argument, so callers read the assigned id from it.
        obj = transaction.registerObject(obj);
        transaction.writeChanges();
        return obj;
    }

    public void modifyObj(Object obj, HashMap<String, Object> params) throws Exception {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "modifyObj", new Object[]{obj, params});
        UnitOfWork tran = acquireTransaction();
        // Setters are applied to the clone from registerExistingObject so the unit of work detects
        // and writes the changes; null values are skipped because their runtime class picks the
        // setter.
        Object objClone = tran.registerExistingObject(obj);
        if (null != params) {
            for (Iterator<String> itr = params.keySet().iterator(); itr.hasNext();) {
                String propName = itr.next();
                String methodName = "set" + propName.substring(0, 1).toUpperCase() + propName.substring(1);
                Object parameter = params.get(propName);
                if (null != parameter) {  
                    Method method = objClone.getClass().getMethod(methodName, parameter.getClass());
                    method.invoke(objClone, parameter);
                }
            }
        }
        tran.writeChanges();
    }

    public void deleteObj(Object obj) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "deleteObj", new Object[]{obj});
        UnitOfWork transaction = acquireTransaction();
        obj = transaction.deleteObject(obj);
        transaction.writeChanges();
        // The delete is flushed and then committed within this call.
        transaction.commit();
    }

    private Object findEntity(Object obj) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "findEntity", new Object[]{obj});
        return getSession().readObject(obj);
    }

    private UnitOfWork acquireTransaction() {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "acquireTransaction");
        return getSession().getActiveUnitOfWork();
    }

    private Session getSession() {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "getSession");
        return Platform.getToplinkSession();
    }
}
