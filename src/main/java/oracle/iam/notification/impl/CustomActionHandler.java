/*
 * Runs orchestrations on notification entities by building persistent objects through reflection.
 * execute unwraps the ContextAware parameters into plain values and passes them, with the target's
 * type, operation and entity id, to executeToplinkOrchestration. That method loads the entity
 * class by name and branches on CREATE, ADDLOCALE, MODIFY or DELETE, setting values through setX
 * methods derived from parameter names and writing through ToplinkHelper. Failures are rethrown as
 * EventFailedException or a template-specific exception; compensate, cancel and initialize do no
 * work, and bulk execution is rejected.
 */
package oracle.iam.notification.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class CustomActionHandler implements ActionHandler {

    /**
     * Performs operation on entity on given input parameters
     *
     * @param processId The process id for the event
     * @param eventId The event id for the event
     * @param orchestration Orchestration request input parameters
     * @return Response containing ContextAware Object for the new entity Id or a string error code
     * @throws oracle.iam.platform.kernel.EventFailedException
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

        // The target type is used as a fully qualified class name, and the entity id is the string
        // form of the target's id, used by ADDLOCALE, MODIFY and DELETE.
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String operation = orchestration.getOperation();
        String entityId = target.getEntityId();
        try {
            NotificationLogs.LOGGER.entering(this.getClass().getName(), "execute", new Object[]{processId, eventId, orchestration});
            HashMap<String, Object> params = null;
            HashMap<String, ContextAware> contextParams = orchestration.getParameters();
            // With no parameters, params stays null, and each helper downstream skips its setter
            // loop on null, so the object keeps its constructor defaults.
            if (contextParams != null) {
                //Construct regular parameters from ContextAware parameters
                params = new HashMap<String, Object>();
                for (String name : contextParams.keySet()) {
                    // Each ContextAware is replaced by its raw value, so a parameter named
                    // "subject" becomes the plain object later passed to setSubject.
                    params.put(name, contextParams.get(name).getObjectValue());
                }
            }
            return executeToplinkOrchestration(entityType, operation, params, entityId);
        } catch (EventFailedException e) {
            // Already the platform's failure type, so it is passed on as is instead of being
            // wrapped a second time below.
            throw e;
        } catch (Exception e) {
            NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080013", e);
            // A cause with no message gets the bundled IAM-1080013 text, so the thrown exception
            // still carries readable text.
            if (e.getMessage() == null) {
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-1080013"), e);
            } else {
                throw new EventFailedException(e.getMessage(), e);
            }
        }
    }

    private ContextAware executeToplinkOrchestration(String entityType, String operation, HashMap<String, Object> params, String entityId) throws Exception {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "executeToplinkOrchestration", new Object[]{entityType, operation, params, entityId});
        ContextAware retObj = null;
        ToplinkHelper ormMgr = new ToplinkHelper();
        // The class is resolved with Class.forName; a name that cannot be loaded gives null rather
        // than an exception.
        Class clazz = getClass(entityType);
        if (operation.equals("CREATE")) {
            //Convert regular params to appropriate Business Object Class
            Object obj = getCompleteObject(params, clazz);
            // createObj returns the copy registered with the unit of work, and the id is read from
            // that copy, so obj is reassigned.
            try {
                //Hand over to DB and get back object with populated id
                obj = ormMgr.createObj(obj);
            }catch (EventFailedException e) {
                // Rethrown unchanged; otherwise the generic catch below would turn one with a
                // message into a TemplateAlreadyExistsException.
                throw e;   
            } catch (DatabaseException e) {
                // Database errors are logged at SEVERE and wrapped, keeping their own message.
                NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(),e);
                throw new EventFailedException(e.getMessage(), e);
            } catch (Exception e) {
                NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080023", e);
                // Any other failure with a message is reported as an existing template
                // (IAM-1080026); one without a message becomes a generic IAM-1080023 event
                // failure.
                if (e.getMessage() == null) {
                    throw new EventFailedException(LRB.DEFAULT.getString("IAM-1080023"), e);
                } else {
                    throw new TemplateAlreadyExistsException(LRB.DEFAULT.getString("IAM-1080026"),e);
                }
            }
            // The id is unboxed for the test: an id of 42 returns "42", while 0 or a negative id
            // returns the code "21".
            Long id = ((NotificationTemplate) obj).getId();
            if (id > 0) {
                //Construct retObj with new entity id
                retObj = new ContextAwareString(id.toString());
            } else {
                //Construct retObj with an error code
                retObj = new ContextAwareString("21");
            }
        } else if (operation.equals("ADDLOCALE")) {
            //Convert regular params to appropriate Business Object Class
            Object obj = getCompleteACObject(params, clazz, entityId);
            try {
                //Hand over to DB and get back object with populated id
                obj = ormMgr.createObj(obj);
            } catch (DatabaseException e) {
                NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(),e);
                throw new EventFailedException(e.getMessage(), e);
            } catch (Exception e) {
                // Non-database failures with a message are reported as a missing parent template
                // (IAM-1080004); those without one become IAM-1080013 event failures.
                NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080013", e);
                if (e.getMessage() == null) {
                    throw new EventFailedException(LRB.DEFAULT.getString("IAM-1080013"), e);
                } else {
                    throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080004"),e);
                }
            }
            // Same id rule as CREATE, but a non-positive id returns "22".
            Long id = ((LocalTemplate) obj).getId();
            if (id > 0) {
                //Construct retObj with new entity id
                retObj = new ContextAwareString(id.toString());
            } else {
                //Construct retObj with an error code
                retObj = new ContextAwareString("22");
            }
        } else if (operation.equals("MODIFY")) {
            //Construct BO entity
            Object obj = clazz.newInstance();
            // MODIFY and DELETE need only the key: the object is built empty and keyed through
            // setId(String), so the entity class must declare that setter.
            Method method = clazz.getMethod("setId", String.class);
            // modifyObj applies the parameters to its registered copy, not to obj, so getId(obj)
            // still reports the id set here, and that becomes the return value.
            method.invoke(obj, entityId);
            //Update the retrieved entity with provided parameters
            ormMgr.modifyObj(obj, params);
            //Construct return object with the id of entity
            retObj = new ContextAwareString(getId(obj));
        } else if (operation.equals("DELETE")) {
            //Construct BO entity
            Object obj = clazz.newInstance();
            Method method = clazz.getMethod("setId", String.class);
            method.invoke(obj, entityId);
            // DELETE leaves retObj null, as does any operation not matched above.
            ormMgr.deleteObj(obj);
        }
        return retObj;
    }

    /**
     * Setter names come from parameter names by upper-casing the first character, so "subject"
     * becomes setSubject. getMethod matches the value's runtime class exactly, so a setter
     * declared with a supertype or a primitive is not found and NoSuchMethodException propagates.
     */
    private Object getCompleteObject(HashMap<String, Object> params, Class clazz) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "executeToplinkOrchestration", new Object[]{params, clazz});
        Object obj = clazz.newInstance();
        if (null != params) {
            for (Iterator<String> itr = params.keySet().iterator(); itr.hasNext();) {
                String propName = itr.next();
                String methodName = "set" + propName.substring(0, 1).toUpperCase() + propName.substring(1);
                Object parameter = params.get(propName);
                Method method = clazz.getMethod(methodName, parameter.getClass());
                method.invoke(obj, parameter);
            }
        }
        return obj;
    }

    /**
     * Loads the parent NotificationTemplate named by entityId, attaches it to a new instance of
     * the locale class, and then applies the parameters.
     */
    private Object getCompleteACObject(HashMap<String, Object> params, Class clazz, String entityId) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, TemplateNotFoundException, MultipleTemplateException {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "getCompleteACObject", new Object[]{params, clazz, entityId});
        Object obj = clazz.newInstance();
        boolean parentFound = (entityId != null);
        NotificationTemplate notificationTemplate = new NotificationTemplate();
        Session session = Platform.getToplinkSession();
        UnitOfWork uow = session.acquireUnitOfWork();
        ReadAllQuery query = new ReadAllQuery(NotificationTemplate.class);
        notificationTemplate.setId(Long.parseLong(entityId));
        // Query by example: the template carries only the parsed id, so the read returns the
        // templates with that id.
        query.setExampleObject(notificationTemplate);
        Vector results = (Vector) uow.executeQuery(query);

        // More than one match is rejected before a parent is chosen.
        if (results.size() > 1) {
            throw new MultipleTemplateException(LRB.DEFAULT.getString("IAM-1080013"), null);
        }
        NotificationTemplate ntemplate = (NotificationTemplate) results.get(0);
        // The locale class must declare setNotificationTemplate with an exact NotificationTemplate
        // parameter.
        Method setNotificationTemplate = clazz.getMethod("setNotificationTemplate", NotificationTemplate.class);
        setNotificationTemplate.invoke(obj, ntemplate);

        if (null != params) {
            for (String propName : params.keySet()) {
                String methodName = "set" + propName.substring(0, 1).toUpperCase() + propName.substring(1);
                Object parameter = params.get(propName);
                // Null values are skipped, because their runtime class is needed to look up the
                // setter.
                if (null != parameter) {
                    Method method = clazz.getMethod(methodName, parameter.getClass());
                    method.invoke(obj, parameter);
                }
            }
            // parentFound is tested only after the setters have run, and only when parameters were
            // given.
            if (!parentFound) {
                throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080004"), null);
            }
        }
        return obj;
    }

    /**
     * Returns the entity's getId result as text; a null id gives "null" through String.valueOf,
     * and a reflective failure is swallowed, leaving null.
     */
    private String getId(Object obj) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "getId", new Object[]{obj});
        String id = null;
        try {
            Method method = obj.getClass().getMethod("getId", null);
            id = String.valueOf(method.invoke(obj, null));
        } catch (Exception e) {
        }
        return id;
    }

    private Class getClass(String entityType) {
        Class ret = null;
        try {
            ret = Class.forName(entityType);
        } catch (ClassNotFoundException e) {
            //unknown entity type yields null
        }
        return ret;
    }
    /*
     *  Invoked by the Platform to request rollback of the execute call.
     *  Nothing is undone by this implementation.
     */

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "compensate", new Object[]{processId, eventId, orchestration});
    }

    /*
     * Cancellation is not supported; always returns false.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "cancel", new Object[]{processId, eventId, orchestration});
        return false;
    }

    /*
     * No initialization required; the passed in parameters are not used.
     */
    public void initialize(HashMap<String, String> parameters) {
        // no initialization required
    }

    /**
     * Bulk orchestrations are not handled; every call throws an unchecked exception.
     */
    @Override
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        throw new RuntimeException("method not implemented");
    }
}
