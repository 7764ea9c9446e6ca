package oracle.iam.scheduler.impl.util;

import com.thortech.util.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.scheduler.api.CustomTaskLoader;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.TaskSupport;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.sessions.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no instance state; every member is static, and the only shared mutable state it touches is
 * the platform Cache used by lookupScheduledTask.
 */
public class SchedulerUtil {
    private static Logger logger = Logger.getLogger("Xellerate.Scheduler");

    /**
     * Root-element namespace that a definition document must carry to pass
     * validateXMLInputOfScheduledTask; getTaskDocsFromPlugins checks plugin documents against the
     * same URI written as a literal.
     */
    private static final String SCHEDULE_TASKS_NAMESPACE =
        "http://xmlns.oracle.com/oim/scheduler";

    /**
     * Rejects only null and the empty string, so a name made of spaces passes here;
     * checkForSplChar is the stricter check and needs a non-null name, so this one should run
     * first.
     */
    public static void validateJobName(String jobName) throws SchedulerException
    {
        if(null==jobName || jobName.equals(""))
        {
            // The same localized message is logged and then used in the exception text, prefixed
            // with an error code that callers can match on.
            TriggerLogs.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-1020081",new Object[]{jobName}));
            throw new SchedulerException("INVALID_JOB_NAME: "+LRB.DEFAULT.getString("IAM-1020081",new Object[]{jobName}));
        }
    }

    /**
     * Rejects a name that contains any of the listed punctuation characters anywhere. For example,
     * "nightly.sync" and "job_1" are both rejected because of '.' and '_', while "my job" passes,
     * because a space is the delimiter and so is never one of the tokens.
     */
    public static void checkForSplChar(String jobName) throws SchedulerException
    {
        // Each character to forbid is separated by a single space; to add or remove a forbidden
        // character, add or remove one space-separated token here.
        String filterPattern ="^ - _ ! \" \\ # $ % & ' ~ ( ) * + | , . / : ` < = > ? @ { } [ ]";

        // Splitting on spaces turns the pattern into one-character tokens such as "^", "-" and
        // "\"" (the Java escape gives a plain double quote and a single backslash).
        StringTokenizer data=new  StringTokenizer( filterPattern," ");

        while(data.hasMoreTokens())
        {
            String  token=data.nextToken();
        // A plain substring test, not a regex, so characters like '*' and '?' are matched
        // literally; the first forbidden character found throws.
        if(jobName.contains(token))
        {

    TriggerLogs.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-1020082",new Object[]{jobName}));
    throw new SchedulerException("INVALID_JOB_NAME: "+LRB.DEFAULT.getString("IAM-1020082",new Object[]{jobName}));
        }
        }

    }

    /**
     * Changes the trigger passed in as well as checking it: a missing last-modify date is set to
     * the current time before the date-range check runs.
     */
    public static void validateTrigger(Trigger trigger) throws IncorrectScheduleTaskDefinationException
    {
        if(null==trigger.getLastModifyDate())
        {
            trigger.setLastModifyDate(new Date());
        }
        // Only an end time strictly before the start time is rejected; a null end time
        // (open-ended) and an end equal to the start both pass.
        if(null!=trigger.getEndTime() && trigger.getEndTime().before(trigger.getStartTime()))
        {
            TriggerLogs.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-1020080",new Object[]{trigger.getEndTime(),trigger.getStartTime()}));
            throw new IncorrectScheduleTaskDefinationException("PAST_END_DATE: "+LRB.DEFAULT.getString("IAM-1020080",new Object[]{trigger.getEndTime(),trigger.getStartTime()}));
        }
    }

    /**
     * Checks whether logged in user has permission to perform the operation
     * @param action operation
     * @throws SchedulerAccessDeniedException if user doesn't have permission
     */
    public static void checkOESPermission(PolicyConstants.Actions action)
            throws SchedulerAccessDeniedException {
        // The user's string form is used only in the denial message; the access decision itself is
        // made on the USERDETAILS user preference below.
        String loggedUser = null;
        if (ContextManager.getOIMUser() != null) {
            loggedUser = ContextManager.getOIMUser().toString();
        }

        // With no OIM user in the context, the denial message names the fixed default user instead
        // of printing null.
        if (loggedUser == null) {
            loggedUser = "admin";// Default user is admin
        }

        // The USERDETAILS entry from the user preferences is passed to SchedulerAccessUtils as a
        // string together with the SCHEDULER resource and the requested action; a false answer
        // becomes SchedulerAccessDeniedException.
        if (!SchedulerAccessUtils.checkOperationAccess(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(),
                PolicyConstants.Resources.SCHEDULER, action))
        throw new SchedulerAccessDeniedException(LRB.DEFAULT.getString("IAM-1020048", new Object[] {loggedUser, action}));
    }


    /**
     * Validates the scheduled task definition document.
     * @return the name of the last task in the document
     */
    public static String validateXMLInputOfScheduledTask(Document xmlDoc,
                                                         String operationType)
        throws CreateScheduleTaskDefinitionException,
               UpdateScheduleTaskDefinitionException,IncorrectScheduleTaskDefinationException 
               {
        TriggerLogs.LOGGER.entering(SchedulerUtil.class.getName(),
                        "validateXMLInputOfScheduledTask",
                        new Object[] { xmlDoc, operationType });
        // A missing document is reported with the exception type that matches the operation, so
        // createScheduledTask and updateScheduledTask each see their own kind of failure.
        if (null == xmlDoc) {
            if (operationType.equalsIgnoreCase("Create")) {
                TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020072", "IAM-1020074");
                throw new CreateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020074"));
            } else if (operationType.equalsIgnoreCase("Update")) {
                TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020084", "IAM-1020074");
                throw new UpdateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020074"));
            }
        }
        // The namespace is read from the root element only; child elements in other namespaces are
        // not checked.
        String nameSpace = xmlDoc.getDocumentElement().getNamespaceURI();
        // The namespace is compared by value; any other URI is rejected for Create and Update.
        if (!SchedulerUtil.SCHEDULE_TASKS_NAMESPACE.equals(nameSpace)) {
            if (operationType.equalsIgnoreCase("Create")) {
                TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020072",
                           LRB.DEFAULT.getString("IAM-1020076",
                                                      new Object[] { SchedulerUtil.SCHEDULE_TASKS_NAMESPACE }));
                throw new CreateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020076",
                                                                                           new Object[] { SchedulerUtil.SCHEDULE_TASKS_NAMESPACE }));
            } else if (operationType.equalsIgnoreCase("Update")) {
                TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020084",
                           LRB.DEFAULT.getString("IAM-1020076",
                                                      new Object[] { SchedulerUtil.SCHEDULE_TASKS_NAMESPACE }));
                throw new UpdateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020076",
                                                                                           new Object[] { SchedulerUtil.SCHEDULE_TASKS_NAMESPACE }));
            }
        }
        // Normalizing merges adjacent text nodes, so getChildNodes().item(0) below returns the
        // whole text of an element such as <name> rather than the first fragment of it.
        xmlDoc.getDocumentElement().normalize();

        // The lookup is by local tag name over the whole document, so a <task> element at any
        // depth counts, and each task's <name> and <class> are likewise the first such descendant.
        NodeList nl =
            xmlDoc.getElementsByTagName("task");
        String name = null;
        String className = null;
        // A document with no <task> element at all is rejected in the else branch below.
        if (nl.getLength() != 0) {
            for (int k = 0; k < nl.getLength(); k++) {
                // A task without a <name> element is an error for every operation, and validation
                // stops at the first such task.
                if (null ==
                    ((Element)nl.item(k)).getElementsByTagName("name").item(0)) {
                    TriggerLogs.LOGGER.log(Level.SEVERE,
                               "IAM-1020045",
                               "tag = name");
                    throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045") +
                                                                       "tag = name");
                }
                // An empty <name/> only logs a warning; name then keeps the value from the
                // previous task, or null if this is the first task.
                if (null ==
                    ((Element)((Element)nl.item(k)).getElementsByTagName("name").item(0)).getChildNodes().item(0)) {
                    TriggerLogs.LOGGER.log(Level.WARNING,
                               "IAM-1020045",
                               "tag = name is blank");
                } else {
                    name =
                            ((Element)((Element)nl.item(k)).getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
                }
                // The class name is read without null checks, so each task needs a <class> element
                // with text.
                className =
                        ((Element)((Element)nl.item(k)).getElementsByTagName("class").item(0)).getChildNodes().item(0).getNodeValue();
                ScheduledTask scTask = null;
                try {
                    // This goes through the cache and then through all MDS and plugin documents; a
                    // malformed stored definition surfaces here as
                    // IncorrectScheduleTaskDefinationException and is rethrown after logging.
                    scTask = lookupScheduledTask(name);
                } catch (IncorrectScheduleTaskDefinationException e) {
                    TriggerLogs.LOGGER.log(Level.SEVERE, e.getMessage(),
                               "IAM-1020045");
                    throw e;
                }
                // Only Create treats an existing task of the same name as an error; Update expects
                // the name to exist and continues to the class check.
                if (null != scTask &&
                    operationType.equalsIgnoreCase("Create")) // if the operationType is create then the document already exist case is error
                {
                    TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020072",
                               LRB.DEFAULT.getString("IAM-1020073",
                                                          new Object[] { name }));
                    throw new CreateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020073",
                                                                                               new Object[] { name }));
                } else {
                    // try to load the task class; failures are only logged
                    CustomTaskLoader taskLoader = null;
                    try {
                        // The task class is resolved through the CustomTaskLoader plugin named
                        // here; every failure from the registry, the loader or class loading is
                        // logged at INFO and does not stop validation.
                        taskLoader =
                                (CustomTaskLoader)PluginFramework.getPluginRegistry().getPluginInstance(CustomTaskLoader.class.getName(),
                                                                                                        "oracle.iam.transUI.impl.CustomTaskLoaderImpl");
                        // The loaded instance is discarded; this call only checks whether the
                        // class named in <class> can be loaded.
                        taskLoader.getClassInstance(className);
                    } catch (PluginStoreException e) {
                        TriggerLogs.LOGGER.log(Level.INFO, e.getMessage());
                    } catch (PluginException e) {
                        TriggerLogs.LOGGER.log(Level.INFO, e.getMessage());
                    } catch (Exception e) {
                        TriggerLogs.LOGGER.log(Level.INFO, e.getMessage());
                        // A ClassNotFoundException adds a second INFO entry that names the class,
                        // to make an unloadable task class easy to find in the logs.
                        if (e instanceof ClassNotFoundException) {
                            TriggerLogs.LOGGER.log(Level.INFO,
                                       LRB.DEFAULT.getString("IAM-1020078",
                                                                  new Object[] {
                                                                  className }));
                        }
                    }


                }
            }
        } else {
            TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020045",
                       "tag = task");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045") +
                                                               "tag = task");
        }
        // With several tasks in one document this is the name of the last task that had a
        // non-blank name, and the create and update paths store the whole document under that one
        // name.
        return name;
    }

    /**
     * Validates the document for creation and then inserts it into MDS under the task name
     * returned by validation. Every failure is reported as CreateScheduleTaskDefinitionException
     * except a malformed definition found while validating and SchedulerException.
     */
    public static void createScheduledTask(Document xmlDoc) throws CreateScheduleTaskDefinitionException,
                                                                   IncorrectScheduleTaskDefinationException,
                                                                   SchedulerException {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "createScheduledTask",
                        new Object[] { xmlDoc });
        String taskName = null;
        // Validation is run in Create mode, so it can only throw the update type through a shared
        // helper; that case is converted so that callers see a single create-side exception type.
        try {
            taskName =
                    validateXMLInputOfScheduledTask(xmlDoc, "Create");
        } catch (UpdateScheduleTaskDefinitionException e) {
            throw new CreateScheduleTaskDefinitionException(e.getMessage());
        }
        // A null name means every task in the document had a blank <name/>, and such a document
        // cannot be stored, since MDS storage is keyed by task name.
        if (null != taskName) {
            try {
                SchedulerMDSOperationUtil.insertDocumentInMDS(taskName, xmlDoc,
                                                              "Create");
            } catch (CreateScheduleTaskDefinitionException e) {
                TriggerLogs.LOGGER.log(Level.SEVERE,
                           "IAM-1020068",
                           e.getMessage());
                throw e;
            } catch (UpdateScheduleTaskDefinitionException e) {
                TriggerLogs.LOGGER.log(Level.SEVERE,
                           "IAM-1020068",
                           e.getMessage());
                // An update-type failure from the MDS helper is converted and rethrown as a create
                // failure, carrying its message.
                throw new CreateScheduleTaskDefinitionException(e.getMessage());
            }
        } else {
            TriggerLogs.LOGGER.log(Level.SEVERE,
                       "IAM-1020068",
                       "IAM-1020086");
            throw new CreateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020086"));
        }
    }
    /**
     * Mirrors createScheduledTask in Update mode: the document must validate, and validation
     * allows task names that already exist, before it replaces the stored definition in MDS.
     */
    public static void updateScheduledTask(Document xmlDoc) throws CreateScheduleTaskDefinitionException,
                                                                   UpdateScheduleTaskDefinitionException,
                                                                   IncorrectScheduleTaskDefinationException, SchedulerException {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "updateScheduledTask",
                        new Object[] { xmlDoc });
        String taskName = null;
        taskName =
                validateXMLInputOfScheduledTask(xmlDoc, "Update");
        if (null != taskName) {
            try {
                // A delete failure raised while the MDS helper replaces the document is converted
                // into an update failure below.
                SchedulerMDSOperationUtil.updateSchedulerTaskinMDS(taskName,
                                                                   xmlDoc,
                                                                   "Update");
            } catch (UpdateScheduleTaskDefinitionException e) {
                TriggerLogs.LOGGER.log(Level.SEVERE,
                           "IAM-1020084",
                           e.getMessage());
                throw e;
            } catch (DeleteScheduleTaskDefinitionException e) {
                TriggerLogs.LOGGER.log(Level.SEVERE,
                           "IAM-1020084",
                           e.getMessage());
                throw new UpdateScheduleTaskDefinitionException(e.getMessage());
            }
        } else {
            TriggerLogs.LOGGER.log(Level.SEVERE,
                       "IAM-1020084",
                       "IAM-1020086");
            throw new UpdateScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020086"));
        }

    }

    /**
     * Removes a task definition from MDS by name after rejecting a null or whitespace-only name;
     * errors from the MDS helper pass through unchanged.
     */
    public static void deleteScheduledTask(String taskName) throws DeleteScheduleTaskDefinitionException {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "deleteScheduledTask",
                    new Object[] {taskName });
        // Trimming makes a name such as "   " fail here, which validateJobName would let through.
        if (null == taskName || "".equals(taskName.trim())) {
            TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020085",
                       "IAM-1020086");
            throw new DeleteScheduleTaskDefinitionException(LRB.DEFAULT.getString("IAM-1020086"));
        }
        SchedulerMDSOperationUtil.deleteSchedulerTaskinMDS(taskName, true);
        TriggerLogs.LOGGER.exiting("SchedulerUtil", "deleteScheduledTask",
                    new Object[] {taskName });

    }

    /**
     * Builds a map from each task name to the MDS file name, or the "/plugin/<plugin name>" label,
     * of the document that defines it. When the same task name appears in several documents, the
     * document read last wins, and plugin documents are read after MDS ones.
     */
    public static HashMap<String, String> listScheduledTask() throws IncorrectScheduleTaskDefinationException{
        TriggerLogs.LOGGER.entering("SchedulerUtil", "listScheduledTask");
        ArrayList<Document> docList =
            SchedulerMDSOperationUtil.getScheduledTaskDocInMDS();
        ArrayList<String> fileNameList =
            SchedulerMDSOperationUtil.getScheduledTaskFileNameInMDS();
        // Index 0 holds the plugin labels and index 1 the plugin documents; both are appended
        // after the MDS lists, so document j and file name j stay paired only if the two MDS lists
        // are the same length and in the same order.
        ArrayList[] namesAndDocs = SchedulerUtil.getTaskDocsFromPlugins();
        fileNameList.addAll(namesAndDocs[0]);
        docList.addAll(namesAndDocs[1]);
        HashMap<String, String> hmap = new HashMap<String, String>();
        // If either combined list is empty, the result is an empty map rather than null.
        if (false == docList.isEmpty() && false == fileNameList.isEmpty()) {
            for (int j = 0; j < docList.size(); j++) {
                Document doc = docList.get(j);
                String fileName = fileNameList.get(j);
                NodeList nl =
                    doc.getElementsByTagName("task");
                String name = null;
                for (int i = 0; i < nl.getLength(); i++) {
                    if (null ==
                        ((Element)nl.item(i)).getElementsByTagName("name").item(0)) {
                        TriggerLogs.LOGGER.log(Level.WARNING,
                                   "IAM-1020045",
                                   "tag = name");
                        // A task with no <name> element stops the whole listing, while a blank
                        // name is only logged and skipped.
                        throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
                    }
                    if (null ==
                        ((Element)((Element)nl.item(i)).getElementsByTagName("name").item(0)).getChildNodes().item(0)) {
                        TriggerLogs.LOGGER.log(Level.WARNING,
                                   "IAM-1020045",
                                   "tag = name is blank");
                    } else {
                        name =
                                ((Element)((Element)nl.item(i)).getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
                    }
                    // Tasks whose name is still null are left out of the map.
                    if (name != null) {

                        hmap.put(name, fileName);

                    }
                }
            }
        }
        TriggerLogs.LOGGER.exiting("SchedulerUtil", "listScheduledTask");
        return hmap;
    }
    /**
     * Returns the tasks whose <class> text exactly equals className (case-sensitive), taken only
     * from the first document, in MDS-then-plugin order, that has any match. Returns null when
     * nothing matches or no documents exist.
     */
    public static ScheduledTask[] lookupScheduledTaskbyClass(String className) throws IncorrectScheduleTaskDefinationException {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "lookupScheduledTaskbyClass",
                        new Object[] { className });
        ArrayList<Document> docList = SchedulerMDSOperationUtil.getScheduledTaskDocInMDS();
        ArrayList<String> fileNameList = SchedulerMDSOperationUtil.getScheduledTaskFileNameInMDS();
        ArrayList[] namesAndDocs = SchedulerUtil.getTaskDocsFromPlugins();
        fileNameList.addAll(namesAndDocs[0]);
        docList.addAll(namesAndDocs[1]);
        if (false == docList.isEmpty() && false == fileNameList.isEmpty()) {
            for (int i = 0; i < docList.size(); i++) {
                Document doc = docList.get(i);
                String fileName = fileNameList.get(i);
                String mdsPath = "";
                String[] fileParts = fileName.split("/");
                // Any other shape keeps the whole string as the file name and an empty mdsPath.
                if (fileParts != null && fileParts.length == 3) {
                    mdsPath = fileParts[1];
                    fileName = fileParts[2];
                }
                NodeList nl =
                    doc.getElementsByTagName("task");
                List<ScheduledTask> scheduledTasks =
                    new ArrayList<ScheduledTask>();
                String name = null;
                for (int k = 0; k < nl.getLength(); k++) {
                    if (null ==
                        ((Element)nl.item(k)).getElementsByTagName("class").item(0)) {
                        TriggerLogs.LOGGER.log(Level.WARNING,
                                   "IAM-1020045",
                                   "tag = class");
                        // Unlike the name-based lookups, a missing or blank <class> in any task
                        // scanned before a match aborts the search with an exception.
                        throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
                    }
                    if (null ==
                        ((Element)((Element)nl.item(k)).getElementsByTagName("class").item(0)).getChildNodes().item(0)) {
                        TriggerLogs.LOGGER.log(Level.WARNING,
                                   "IAM-1020045",
                                   "tag = class is blank");
                        throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
                    }
                    name =
                            ((Element)((Element)nl.item(k)).getElementsByTagName("class").item(0)).getChildNodes().item(0).getNodeValue();
                    if (name.equals(className)) {
                        // Each match is fully parsed, so a match with a missing description or
                        // retry element throws instead of being skipped.
                        scheduledTasks.add(getScheduleTaskFromElement((Element)nl.item(k),
                                                                      mdsPath,
                                                                      fileName));
                    }
                }
                // Matches are collected per document and returned as soon as one document yields
                // any, so tasks with the same class in later documents are never returned.
                if (scheduledTasks.size() != 0) {
                    return scheduledTasks.toArray(new ScheduledTask[0]);
                }
            }
        }
        return null;
    }

    /**
     * Returns the definition for a task name, taking it from the shared Cache when present, or
     * else scanning MDS and then plugin documents and parsing the first task whose <name> equals
     * taskName exactly. Returns null when no task matches.
     */
    public static ScheduledTask lookupScheduledTask(String taskName) throws IncorrectScheduleTaskDefinationException{
        TriggerLogs.LOGGER.entering("SchedulerUtil", "lookupScheduledTask",
                        new Object[] { taskName });
        ScheduledTask scheduledTask=null;
        Cache cache = Cache.getInstance();
        // A null or blank name skips the cache; the scan below then cannot match it, because a
        // task's name is compared with equals and blank task names are left null.
        if (null!=taskName && !"".equals(taskName.trim())) {
            scheduledTask =
                    (ScheduledTask)cache.getFromCache(taskName);
        }
        if(null!=scheduledTask)
        {
            return scheduledTask;
        }
        if (null == scheduledTask) {
            // On a cache miss every document is loaded again, so the cost of a miss grows with the
            // number of stored and plugin definitions.
            ArrayList<Document> docList = SchedulerMDSOperationUtil.getScheduledTaskDocInMDS();
            ArrayList<String> fileNameList = SchedulerMDSOperationUtil.getScheduledTaskFileNameInMDS();
            ArrayList[] namesAndDocs = SchedulerUtil.getTaskDocsFromPlugins();
            fileNameList.addAll(namesAndDocs[0]);
            docList.addAll(namesAndDocs[1]);
            if (false == docList.isEmpty() && false == fileNameList.isEmpty()) {
                for (int i = 0; i < docList.size(); i++) {
                    Document doc = docList.get(i);
                    String fileName = fileNameList.get(i);
                    String mdsPath = "";
                    // Same path split as lookupScheduledTaskbyClass: "/plugin/MyPlugin" yields
                    // mdsPath "plugin" and fileName "MyPlugin"; any other shape keeps the full
                    // name and an empty path.
                    String[] fileParts = fileName.split("/");
                    if (fileParts != null && fileParts.length == 3) {
                        mdsPath = fileParts[1];
                        fileName = fileParts[2];
                    }
                    NodeList nl =
                        doc.getElementsByTagName("task");
                    for (int k = 0; k < nl.getLength(); k++) {
                        String name = null;
                        if (null ==
                            ((Element)nl.item(k)).getElementsByTagName("name").item(0)) {
                            TriggerLogs.LOGGER.log(Level.WARNING,
                                       "IAM-1020045",
                                       "tag = name");
                            // A task without a <name> element anywhere before the match stops the
                            // lookup with an exception, even though it is not the task being
                            // looked for.
                            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
                        }
                        if (null ==
                            ((Element)((Element)nl.item(k)).getElementsByTagName("name").item(0)).getChildNodes().item(0)) {
                            TriggerLogs.LOGGER.log(Level.WARNING,
                                       "IAM-1020045",
                                       "tag = name is blank");
                        } else {
                            name =
                                    ((Element)((Element)nl.item(k)).getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
                        }
                        // The comparison is case-sensitive and the first match wins, so a
                        // duplicate name in a later document is never returned by this method.
                        if (name != null && name.equals(taskName)) {
                            scheduledTask =
                                    getScheduleTaskFromElement((Element)nl.item(k),
                                                               mdsPath, fileName);
                            // The parsed task is cached under the requested name with the
                            // SchedulerTaskDefinition label, so later lookups of this name return
                            // the same object until the cache drops it.
                            cache.putInCache(taskName, scheduledTask,
                                             "SchedulerTaskDefinition");
                            return scheduledTask;
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Parses one <task> element into a ScheduledTask. It requires <name>, a non-blank <class>, and
     * <description> and <retry> elements; a blank description stays null, a blank retry gives 0,
     * and an absent or blank <listener> is only logged. Parameters come from the string-param,
     * number-param, boolean-param and it-res-param descendants.
     */
    private static ScheduledTask getScheduleTaskFromElement(Element e1,
                                                            String mdsPath,
                                                            String fileName) throws IncorrectScheduleTaskDefinationException {
        ScheduledTask tsk = new ScheduledTask();
        // getElementsByTagName searches all descendants, so a <name> nested deeper inside the task
        // also satisfies this check; the first one in document order is used.
        if (null ==
            e1.getElementsByTagName("name").item(0)) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = name");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
        }
        // The name must have text here; the callers have already checked for a blank name only in
        // the name-based lookup paths.
        String name =
            ((Element)e1.getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue();
        String className = null;
        if (null ==
            ((Element)e1.getElementsByTagName("class").item(0))) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = class");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
        } else if (null ==
                   ((Element)e1.getElementsByTagName("class").item(0)).getChildNodes().item(0)) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = class is blank");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
        } else {
            className = ((Element)e1.getElementsByTagName("class").item(0)).getChildNodes().item(0).getNodeValue();
        }
        // A <description> element must exist even if it is empty; only its text is optional.
        String description = null;
        if (null ==
            ((Element)e1.getElementsByTagName("description").item(0))) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = description");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
        }
        if (null ==
            ((Element)e1.getElementsByTagName("description").item(0)).getChildNodes().item(0)) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = description is blank");
        } else {
            description =
                    ((Element)e1.getElementsByTagName("description").item(0)).getChildNodes().item(0).getNodeValue();
        }
        // A blank <retry/> leaves the count at 0.
        int retryCount = 0;
        if (null ==
            ((Element)e1.getElementsByTagName("retry").item(0))) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = retry");
            throw new IncorrectScheduleTaskDefinationException(LRB.DEFAULT.getString("IAM-1020045"));
        }
        if (null ==
            ((Element)e1.getElementsByTagName("retry").item(0)).getChildNodes().item(0)) {
            TriggerLogs.LOGGER.log(Level.WARNING,
                       "IAM-1020045",
                       "tag = retry is blank");
        } else {
            // The text is parsed as a decimal int, so a non-numeric value such as "3x" throws
            // NumberFormatException, which is not caught here.
            retryCount =
                    new Integer(((Element)e1.getElementsByTagName("retry").item(0)).getChildNodes().item(0).getNodeValue());
        }
        // The listener is optional and its absence is logged only at INFO; when missing,
        // setTaskListener is never called.
        if (null ==
            ((Element)e1.getElementsByTagName("listener").item(0))) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                       "tag = listener");
        } else if (null ==
                   ((Element)e1.getElementsByTagName("listener").item(0)).getChildNodes().item(0)) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                       "tag = listener is blank");
        } else {
            String listener =
                ((Element)e1.getElementsByTagName("listener").item(0)).getChildNodes().item(0).getNodeValue();
            tsk.setTaskListener(listener);
        }
        // Parameters are keyed by their name text, so a later element with the same name replaces
        // an earlier one; because the four kinds are read in turn, an it-res-param overrides a
        // string-param of the same name.
        HashMap<String, JobParameter> parameters =
            new HashMap<String, JobParameter>();

        // The parameter name is the first child text of each element, and its settings come from
        // the element's attributes (see getJobParameterFromNode).
        NodeList nstrlist = e1.getElementsByTagName("string-param");
        for (int i = 0; i < nstrlist.getLength(); i++) {
            String paramName = null;
            JobParameter param = null;
            // An empty parameter element is logged and skipped rather than treated as an error.
            if (null != nstrlist.item(i).getChildNodes().item(0)) {
                paramName = nstrlist.item(i).getChildNodes().item(0).getNodeValue().toString();
                param =
                        getJobParameterFromNode(paramName, "String", nstrlist.item(i));
            } else {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                           "tag = string-param is blank");
            }
            if (param != null) {
                parameters.put(paramName, param);
            }
        }

        NodeList nnumlist = e1.getElementsByTagName("number-param");
        for (int i = 0; i < nnumlist.getLength(); i++) {
            String paramName = null;
            JobParameter param = null;
            if (null != nnumlist.item(i).getChildNodes().item(0)) {
                paramName = nnumlist.item(i).getChildNodes().item(0).getNodeValue().toString();
                param =
                        getJobParameterFromNode(paramName, "Number", nnumlist.item(i));
            } else {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                           "tag = number-param is blank");
            }
            if (param != null) {
                parameters.put(paramName, param);
            }
        }

        NodeList nboollist = e1.getElementsByTagName("boolean-param");
        for (int i = 0; i < nboollist.getLength(); i++) {
            String paramName = null;
            JobParameter param = null;
            if (null != nboollist.item(i).getChildNodes().item(0)) {
                paramName = nboollist.item(i).getChildNodes().item(0).getNodeValue().toString();
                param =
                        getJobParameterFromNode(paramName, "Boolean", nboollist.item(i));
            } else {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                           "tag = boolean-param is blank");
            }
            if (param != null) {
                parameters.put(paramName, param);
            }
        }

        // Values from it-res-param elements get the data type "ITResource".
        NodeList nitreslist = e1.getElementsByTagName("it-res-param");
        for (int i = 0; i < nitreslist.getLength(); i++) {
            String paramName = null;
            JobParameter param = null;
            if (null != nitreslist.item(i).getChildNodes().item(0)) {
                paramName = nitreslist.item(i).getChildNodes().item(0).getNodeValue().toString();
                param =
                        getJobParameterFromNode(paramName, "ITResource",
                                                nitreslist.item(i));
            } else {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020045",
                           "tag = it-res-param is blank");
            }
            if (param != null) {
                parameters.put(paramName, param);
            }
        }

        // All fields are set only after every check has passed, so a malformed task never yields a
        // partly filled object.
        tsk.setName(name);
        tsk.setDescription(description);
        tsk.setClassName(className);
        tsk.setRetryCount(retryCount);
        tsk.setParameters(parameters);
        tsk.setMdsPath(mdsPath);
        tsk.setFileName(fileName);
        return tsk;

    }


    /**
     * Builds a JobParameter from a parameter element's attributes. When an attribute is absent,
     * required defaults to true, encrypted to false and helpText to null.
     */
    private static JobParameter getJobParameterFromNode(String paramName,
                                                        String dataType,
                                                        Node node) {
        NamedNodeMap map = node.getAttributes();
        // The flags are kept as strings until the end so that one Boolean conversion covers both
        // the default and the attribute value.
        String required = "true";
        String encrypted = "false";
        String helpText = null;

        if (map.getNamedItem("required") !=
            null && map.getNamedItem("required").getNodeValue() !=
            null) {
            required =
                    map.getNamedItem("required").getNodeValue();
        }
        if (map.getNamedItem("encrypted") !=
            null && map.getNamedItem("encrypted").getNodeValue() !=
            null) {
            encrypted =
                    map.getNamedItem("encrypted").getNodeValue();
        }
        if (map.getNamedItem("helpText") !=
            null && map.getNamedItem("helpText").getNodeValue() !=
            null) {
            helpText =
                    map.getNamedItem("helpText").getNodeValue();

        }
        JobParameter param = new JobParameter();
        param.setName(paramName);
        param.setDataType(dataType);
        // new Boolean(String) is true only for "true" in any letter case. For example,
        // required="yes" or required="1" gives false, and encrypted="TRUE" gives true.
        param.setEncrypted(new Boolean(encrypted));
        param.setRequired(new Boolean(required));
        param.setHelpText(helpText);
        return param;
    }


    /**
     * Filters names against a pattern in which '*' is a wildcard, ignoring case, and returns the
     * matches in input order, or null when nothing matches. The pattern is handled in one of four
     * ways: exact match, substring match, prefix match, and/or suffix match.
     */
    public static String[] filterEntity(String[] completeSet,String searchCriteria)
    {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "filterEntity",
                        new Object[] { completeSet,searchCriteria });
        try
        {
            String[] result = null; java.util.List<String> searchResult =
                new java.util.ArrayList<String>();
            Boolean startCk = false;
            Boolean endCk = false;
            Boolean exactCk = false;

            // Case selection: no '*' means an exact match; a pattern that starts and ends with '*'
            // leaves both flags false, for a substring search; otherwise startCk marks a literal
            // prefix and endCk a literal suffix. For example, "ab*cd" sets both, "ab*" only
            // startCk, and "*cd" only endCk.
            if (searchCriteria == null) {
                return null;
            } else if (searchCriteria.contains("*") ==
                       false) {
                exactCk = true;
            } else if (searchCriteria.startsWith("*") &&
                       searchCriteria.endsWith("*") == true) {

            } else if (searchCriteria.contains("*") == true) {
                if (searchCriteria.startsWith("*") == false) {
                    startCk = true;
                }
                if (searchCriteria.endsWith("*") == false) {
                    endCk = true;
                }
            }

            //Start - logic for "exactCk"
            if (exactCk) {
                String name;

                for (String taskName : completeSet) {
                    name = taskName;
                    // Exact mode ignores case, so "Backup" matches a criteria of "backup".
                    if (name.equalsIgnoreCase(searchCriteria)) {
                        searchResult.add(name);
                    }

                }
            }
            //End - logic for "exactCk"

            //Start - logic for "Regular Expression"
            else {
                //if it is a regular expression
                searchCriteria = convertRegExp(searchCriteria);

                // A pattern made only of stars, such as "*" or "***", becomes "" after conversion;
                // an empty regex finds a match in every string, so every name is returned.
                if (searchCriteria.equals(""))
                {
                    startCk = false;
                    endCk = false;
                }
                // Substring mode: the stripped pattern is compiled as a regex, so inner stars stay
                // regex quantifiers. For example, "*rec*" becomes "rec" and matches "Reconcile",
                // while "*a*b*" becomes the regex "a*b", which matches any name containing 'b'.
                if ((startCk == false) && (endCk == false))
                {
                    for (String name : completeSet) {
                        if (checkRegExp(name, searchCriteria)) {
                            searchResult.add(name);
                        }

                    }

                }
                else
                {
                    java.util.StringTokenizer st = null;

                    // The converted pattern is tokenized on '*': the first token is the prefix and
                    // the last token is the suffix, and any middle tokens are ignored. For
                    // example, "ab*x*cd" gives prefix "ab" and suffix "cd".
                    st =
                            new java.util.StringTokenizer(searchCriteria, "*");

                    //if the search criteria does not start with "*"
                    if (startCk) {
                        if (st != null) {
                            // The prefix step reads the first token from the shared tokenizer, so
                            // the suffix step below sees only the tokens that remain.
                            if (st.hasMoreTokens())
                            {
                                String key = st.nextElement().toString();
                                for (String name : completeSet)
                                {
                                    // The prefix test ignores case by lowering both the name and
                                    // the key.
                                    if (name.toLowerCase().startsWith(key.toLowerCase()))
                                    {
                                        searchResult.add(name);
                                    }

                                }

                            }

                        }

                    }



                    //if the search criteria does not end with "*"

                    if (endCk) {
                        if (st != null)
                        {

                            String key="";
                            // Takes the last remaining token as the suffix; with a pattern such as
                            // "ab*cd" the prefix step has already used "ab", leaving "cd".
                            while (st.hasMoreElements())
                            {
                                key = (String)st.nextElement();
                            }
                            // When no token is left for a suffix, the prefix result stands as it
                            // is.
                            if (!key.equals("")) {
                                List<String> searchResultRefined = new java.util.ArrayList<String>();

                                // With no prefix step the suffix check starts from every name;
                                // otherwise it refines the prefix result, even when empty.
                                if (startCk)
                                {
                                    // A copy is iterated so that names can be removed from
                                    // searchResult during the loop without a
                                    // ConcurrentModificationException.
                                    searchResultRefined.addAll(searchResult);

                                } else {
                                    for (String name : completeSet)
                                    {
                                        searchResultRefined.add(name);
                                        searchResult.add(name);
                                    }
                                }

                                // For example, with names "abcd", "abxx" and "zzcd" and the
                                // pattern "ab*cd", the prefix step keeps "abcd" and "abxx", and
                                // this step then removes "abxx".
                                for (String name : searchResultRefined)
                                {
                                    if (!name.toLowerCase().endsWith(key.toLowerCase()))
                                    {
                                        // List.remove(Object) drops only the first equal entry, so
                                        // one name is removed for each non-matching copy that is
                                        // iterated.
                                        searchResult.remove(name);
                                    }
                                }
                                searchResultRefined=null;
                            }

                        }

                    }
                }
            }
            //if result find then convert it to string array
            if (searchResult.size() != 0) {
                // An empty match list is returned as null, not as an empty array, so callers must
                // null-check.
                result =
                        searchResult.toArray(new String[0]);

            }
            return result;

        }
        catch (Exception exp)
        {
            // Any runtime failure, for example a null entry in completeSet or an invalid regex
            // from the substring path, is logged at FINE and turned into a null result.
            TriggerLogs.LOGGER.log(Level.FINE, exp.getMessage(), exp);
            return null;

        }
    }



    /**
     * Compiles regExp ignoring case and reports whether it occurs anywhere in input (find, not a
     * whole-string match). For example, "rec" is found in "Reconcile". An invalid pattern throws
     * PatternSyntaxException to the caller.
     */
    public static boolean checkRegExp(String input, String regExp)
    {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "checkOperationAccess",
                        new Object[] { input,regExp });
        java.util.regex.Pattern p =
            java.util.regex.Pattern.compile(regExp, java.util.regex.Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(input);
        // find() makes an empty pattern match every input.
        return m.find();

    }



    /**
     * Collapses runs of '*' into one and then strips one leading and one trailing '*'; inner stars
     * are kept. For example, "**abc*" becomes "*abc*" and then "abc", and "a**b" becomes "a*b".
     */
    public static String convertRegExp(String expression)
    {
        TriggerLogs.LOGGER.entering("SchedulerUtil", "checkOperationAccess",
                        new Object[] { expression });
        // Collapsing first ensures that stripping a single star at each end leaves no star at
        // either end.
        while (expression.contains("**")){
            expression = expression.replace("**", "*");

        }

        // For strings without surrogate pairs, codePointCount equals length, so this is
        // substring(1, length); the single string "*" becomes "".
        if (expression.startsWith("*")) {
            expression =
                    expression.substring(1, expression.codePointCount(0, expression.codePointCount(0, expression.length())));
        }
        // The end check runs on the already shortened string, so "*" stripped to "" is left alone,
        // since "" does not end with '*'.
        if (expression.endsWith("*")) {
            expression =
                    expression.substring(0, expression.codePointCount(0, expression.length()) -
                                         1);
        }
        return expression;
    }

    /**
     * This overload for a SearchCriteria always returns null and does not read its arguments.
     */
    public static List<SearchResult> filterEntity(String[] allTaskNames, SearchCriteria searchCriteria)
    {
        return null;
    }

    /**
     * Flattens a SearchCriteria tree into a map from each leaf's first argument, as a string, to
     * that leaf criteria. For example, criteria A AND B, where A's first argument is "name" and
     * B's is "status", gives {"name": A, "status": B}. A null criteria gives an empty map.
     */
    public static Map<String, Object> getMap(SearchCriteria criteria)
    {
        Map<String, Object> attrs = new HashMap();
        // The map is created before the null check, so callers always receive a mutable map, never
        // null.
        if(criteria == null){return attrs;}
        Object arg1 = criteria.getFirstArgument();
        Object arg2 = criteria.getSecondArgument();
        String key = null;
        // Nested criteria are flattened recursively; when the same key appears twice, the entry
        // merged later (the second argument's) overwrites the earlier one.
        if(arg1 instanceof SearchCriteria)
        {
            attrs.putAll(getMap((SearchCriteria)arg1));
        }
        else if(arg1!=null)
        {
            key = arg1.toString();
        }
        // A node counts as a leaf when its second argument is not itself a criteria; it is then
        // stored whole, under the key taken from its first argument.
        if(arg2 instanceof SearchCriteria)
        {
            attrs.putAll(getMap((SearchCriteria)arg2));
        }
        else
        {
            // If the first argument was a nested criteria or null, key is still null here, so the
            // node is stored under the null key, which HashMap allows.
            attrs.put(key, criteria);
        }
        return attrs;
    }


    /**
     * Applies the same wildcard rules as the String[] overload to a map of search results,
     * matching on each value's task name and returning the surviving entries under their original
     * keys. Returns null for a null pattern or on any exception, and an empty map when nothing
     * matches.
     */
    public static HashMap<String, SearchResult> filterEntity(HashMap<String,SearchResult> searchResultFilteredByStatus, String jobSearchCriteria)
    {
String[] allTaskNames = new String[searchResultFilteredByStatus.size()];
        HashMap<String,SearchResult> returnValues = new HashMap<String, SearchResult>();
        TriggerLogs.LOGGER.entering("SchedulerUtil", "filterEntity",
                        new Object[] { searchResultFilteredByStatus,jobSearchCriteria });
        try
        {
            String[] result = null; java.util.List<String> searchResult =
                new java.util.ArrayList<String>();
            Boolean startCk = false;
            Boolean endCk = false;
            Boolean exactCk = false;

            // Case selection matches the String[] overload: no '*' means exact, stars at both ends
            // mean substring, and a missing leading or trailing star sets startCk or endCk.
            if (jobSearchCriteria == null) {
                return null;
            } else if (jobSearchCriteria.contains("*") ==
                       false) {
                exactCk = true;
            } else if (jobSearchCriteria.startsWith("*") &&
                       jobSearchCriteria.endsWith("*") == true) {

            } else if (jobSearchCriteria.contains("*") == true) {
                if (jobSearchCriteria.startsWith("*") == false) {
                    startCk = true;
                }
                if (jobSearchCriteria.endsWith("*") == false) {
                    endCk = true;
                }
            }

            //Start - logic for "exactCk"
            if (exactCk) {
                Iterator iter;
                for(iter = searchResultFilteredByStatus.entrySet().iterator(); iter.hasNext();)
                {
                Map.Entry entry = (Map.Entry)iter.next();
                SearchResult searchResultObject = (SearchResult)entry.getValue();
                JobDetails td = searchResultObject.getTaskDetail();

                // Exact mode compares the task name ignoring case and keeps the entry under its
                // original map key.
                if (td.getTaskName().equalsIgnoreCase(jobSearchCriteria)) {
                    returnValues.put(entry.getKey().toString(), (SearchResult)entry.getValue());
                }
                }
            }
            //End - logic for "exactCk"

            //Start - logic for "Regular Expression"
            else {
                //if it is a regular expression
                jobSearchCriteria = convertRegExp(jobSearchCriteria);

                if (jobSearchCriteria.equals(""))
                {
                    startCk = false;
                    endCk = false;
                }
                if ((startCk == false) && (endCk == false))
                {
                    Iterator iter;
                    for(iter = searchResultFilteredByStatus.entrySet().iterator();iter.hasNext();)
                    {
                    Map.Entry entry = (Map.Entry)iter.next();
                    SearchResult searchResultObject = (SearchResult)entry.getValue();
                    JobDetails td = searchResultObject.getTaskDetail();
                    // Substring mode compiles the stripped pattern with checkRegExp, ignoring
                    // case, so "*" on its own keeps every entry.
                    if (SchedulerUtil.checkRegExp(td.getTaskName(), jobSearchCriteria)) {
                        returnValues.put(entry.getKey().toString(), (SearchResult)entry.getValue());
                    }
                    }

                }
                else
                {
                    java.util.StringTokenizer st = null;

                    st =
                            new java.util.StringTokenizer(jobSearchCriteria, "*");

                    //if the search criteria does not start with "*"
                    if (startCk) {
                        if (st != null) {
                            if (st.hasMoreTokens())
                            {
                                // The prefix is the first '*'-separated token and is compared
                                // ignoring case; the suffix step below reads the tokens that are
                                // left.
                                String key = st.nextElement().toString();
                                Iterator iter;
                                    for(iter = searchResultFilteredByStatus.entrySet().iterator();iter.hasNext();)
                                {
                                Map.Entry entry = (Map.Entry)iter.next();
                                    SearchResult searchResultObject = (SearchResult)entry.getValue();
                                    JobDetails td = searchResultObject.getTaskDetail();
                                    if (td.getTaskName().toLowerCase().startsWith(key.toLowerCase()))
                                    {
                                        returnValues.put(entry.getKey().toString(), (SearchResult)entry.getValue());
                                    }
                                }

                            }

                        }

                    }



                    //if the search criteria does not end with "*"

                    if (endCk) {
                        if (st != null)
                        {

                            // The last remaining token becomes the suffix, just as in the String[]
                            // overload.
                            String key="";
                            while (st.hasMoreElements())
                            {
                                key = (String)st.nextElement();
                            }
                            if (!key.equals("")) {
                                List<String> searchResultRefined = new java.util.ArrayList<String>();
HashMap<String,SearchResult> returnValuesRedefined = new HashMap<String, SearchResult>();
                                // With a prefix step, the suffix check runs over a copy of its
                                // result; without one, every input entry is first added to
                                // returnValues and then filtered.
                                if (startCk)
                                {
                                    returnValuesRedefined.putAll(returnValues);

                                } else {
                                    // Iterating the input map while filling the two result maps
                                    // avoids changing the map being iterated.
                                    Iterator iter;
                                    for(iter = searchResultFilteredByStatus.entrySet().iterator(); iter.hasNext();)
                                    {

                                        Map.Entry entry = (Map.Entry)iter.next();
                                        SearchResult searchResultObject = (SearchResult)entry.getValue();
                                        JobDetails td = searchResultObject.getTaskDetail();
                                        returnValues.put(entry.getKey().toString(), (SearchResult)entry.getValue());
                                        returnValuesRedefined.put(entry.getKey().toString(), (SearchResult)entry.getValue());

                                    }
                }


                                Iterator iter;
                                for(iter = returnValuesRedefined.entrySet().iterator(); iter.hasNext();)
                                {
                                    Map.Entry entry = (Map.Entry)iter.next();
                                        SearchResult searchResultObject = (SearchResult)entry.getValue();
                                        JobDetails td = searchResultObject.getTaskDetail();
                                    // The suffix test here compares the task name as it is, so it
                                    // is case-sensitive, while the prefix and exact tests ignore
                                    // case. For example, "*CD" does not keep a task named "abcd".
                                    if (!td.getTaskName().endsWith(key))
                                    {
                                        returnValues.remove(entry.getKey().toString());
                                    }
                                }
                                searchResultRefined=null;
                            }

                        }

                    }
                    Iterator iter;
                    List<String> searchResultMoreRefined = new java.util.ArrayList<String>();
                    HashMap<String,SearchResult> returnValuesRedefined = new HashMap<String, SearchResult>();
                    for(iter = returnValuesRedefined.entrySet().iterator(); iter.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry)iter.next();
                                        SearchResult searchResultObject = (SearchResult)entry.getValue();
                                        JobDetails td = searchResultObject.getTaskDetail();

                    if (SchedulerUtil.checkRegExp(td.getTaskName(), jobSearchCriteria))
                    {
                        returnValuesRedefined.put(entry.getKey().toString(), (SearchResult)entry.getValue());
                    }
                    }
                    searchResult=searchResultMoreRefined;
                    searchResultMoreRefined=null;
                }
            }
            //if result find then convert it to string array
            if (searchResult.size() != 0) {
                result =
                        searchResult.toArray(new String[0]);

            }
            // The result is the returnValues map; entries are removed from it by iterating the
            // separate copy, so there is no ConcurrentModificationException.
            return returnValues;

        }
        catch (Exception exp)
        {
            // As in the String[] overload, any exception, such as a null task detail, is logged at
            // FINE and turned into null.
            TriggerLogs.LOGGER.log(Level.FINE, exp.getMessage(), exp);
            return null;

        }
    }


    /**
     * Scans the job's parameter map for the first JobParameter whose getName() equals paramName
     * exactly and returns its parameter key. Returns null if there are no parameters or no match.
     */
    public static String getParamKey(JobDetails jobDetail,String paramName)
    {
        HashMap<String, JobParameter> jobParameters = jobDetail.getParams();
        jobDetail.getTaskKey();
        String paramKey=null;
        if (null != jobParameters) {
            Iterator itr = jobParameters.keySet().iterator();

            // Values that are null or not JobParameter instances are skipped; the map keys
            // themselves are not compared, only each parameter's own name.
            while (itr.hasNext()) {
                Object obj = jobParameters.get(itr.next());
                JobParameter jp = null;
                String jobParamTSAKey="" ,jobParamValue="", jobParamName="" ;
                if (null != obj && obj instanceof JobParameter) {
                    jp = (JobParameter)obj;
                    jobParamName = jp.getName();
                    jobParamTSAKey = jp.getParameterKey();
                    // The comparison is case-sensitive, and with duplicate names, HashMap
                    // iteration order decides which key is returned.
                    if(jobParamName.equals(paramName))
                    {
                        paramKey = jobParamTSAKey;
                        break;
                    }


                }
            }
        }
        // Null covers both "no such parameter" and a matching parameter whose key is itself null.
        return paramKey;
    }


/**
 * Looks up a user by the given ID through UserManagerInternal and returns the numeric user key as
 * a decimal string. Any lookup failure is logged and wrapped in SchedulerException.
 */
public static String getUserKey(String userID) throws SchedulerException
{
    UserManagerInternal usrMgr = Platform.getService(UserManagerInternal.class);
            HashSet<String> returnAttrs = new HashSet<String>();
            // Only the user-key attribute is requested, which keeps the details call to the one
            // value this method returns.
            returnAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
            Identity identity = null;

            try
            {
                // The third argument is passed as true to getDetails; its meaning is defined by
                // UserManagerInternal.
                identity = usrMgr.getDetails(userID, returnAttrs, true);
            }
            catch (Exception e)
            {
                TriggerLogs.LOGGER.log(Level.FINE, "IAM-1020021","Could not get the user details");
                TriggerLogs.LOGGER.log(Level.INFO, e.getMessage(), e);
                // The original exception is kept as the cause, so callers can inspect the
                // underlying failure.
                throw new SchedulerException(e);
            }
            // The attribute is cast to Long, so the identity must carry the user key as a Long
            // value.
            return ((Long)identity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId())).toString();

}

    /**
     * Collects scheduled-task documents from every plugin registered for TaskSupport. It returns
     * two parallel lists: index 0 holds "/plugin/<plugin name>" labels and index 1 the matching
     * documents. A document qualifies only if its root element is in the scheduler namespace and
     * is named scheduledTasks, ignoring case.
     */
    private static ArrayList[] getTaskDocsFromPlugins() {
        ArrayList[] retNamesAndDocs = new ArrayList[2];
        ArrayList<Document> docs = new ArrayList<Document>();
        ArrayList<String> names = new ArrayList<String>();
        // The two lists are placed in the array before any plugin is read, so on failure the
        // caller still gets both lists, holding whatever was collected before the error.
        retNamesAndDocs[0] = names;
        retNamesAndDocs[1] = docs;
        try {
            PluginRegistry pluginRegistry =
                PluginFramework.getPluginRegistry();
            java.util.List<Plugin> plugins =
                pluginRegistry.getPlugins(TaskSupport.class.getName());
            for (Plugin plugin : plugins) {

                java.util.List<org.w3c.dom.Document> docsLocal =
                    plugin.getMETAINFDocuments();
                if (docs != null) {
                    for (org.w3c.dom.Document doc : docsLocal) {
                        // The namespace is null-checked first because a document parsed without
                        // namespace awareness has no URI on its root.
                        if (doc.getDocumentElement().getNamespaceURI() !=
                            null &&
                            doc.getDocumentElement().getNamespaceURI().equals("http://xmlns.oracle.com/oim/scheduler") &&
                            doc.getDocumentElement().getTagName().equalsIgnoreCase("scheduledTasks")) {
                            // One label is added for each qualifying document, so a plugin that
                            // contributes two documents produces the same label twice; the callers
                            // split this label into mdsPath "plugin" and the plugin name as the
                            // file name.
                            names.add("/plugin/" + plugin.getName());
                            docs.add(doc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any registry or plugin failure ends collection and is logged; the lookups then
            // continue with only the MDS documents and whatever plugin documents were gathered so
            // far.
            TriggerLogs.LOGGER.log(Level.SEVERE, "IAM-1020087", e.getMessage());
        }
        return retNamesAndDocs;
    }


    /**
     * Returns the JobHistory row with the highest id for the given job name, or null if the job
     * has no history. It queries through the platform's EclipseLink session and releases the
     * session afterwards.
     */
    public static JobHistory getLastHistoryOfJob(String name)
    {
        TriggerLogs.LOGGER.entering(SchedulerUtil.class.getName(),
                                    "getLastHistoyOfTask",
                                    new Object[]{name});

    Session session = Platform.getToplinkSession();
    //query for the history record with the highest id for the job
    ExpressionBuilder jobHistoryExp = new ExpressionBuilder();
    // A second builder is used because the subquery ranges over JobHistory independently of the
    // outer query.
    ExpressionBuilder jobHistoryIDExp = new ExpressionBuilder();
    ReportQuery subQuery = new ReportQuery(JobHistory.class, jobHistoryIDExp);
    // The subquery yields the maximum id among the rows for this job name.
    subQuery.addMaximum("id");
    subQuery.setSelectionCriteria(
             jobHistoryIDExp.get("jobName").equal(name));
    // The outer query also filters on the job name, so it returns this job's row with the highest
    // id, not a row of another job that shares the same id.
    Expression finalExp =
            jobHistoryExp.get("id").equal(subQuery).and(jobHistoryExp.get("jobName").equal(name));

    //reading the matching job histories
    java.util.Vector<JobHistory> objects = null;
    // readAllObjects returns a Vector; normally it has at most one element because id is the
    // maximum for this job.
    objects = session.readAllObjects(JobHistory.class,finalExp);
    JobHistory jobHistory=null;
    if(null!=objects && objects.size()!=0)
    {
        Iterator<JobHistory> itr = objects.iterator();
        // If several rows match, the last one returned by the query is kept.
        while(itr.hasNext())
        {
            jobHistory = itr.next();

        }
    }
    // The session is released before returning; the JobHistory object that was read is returned to
    // the caller after release.
    session.release();
    return jobHistory;
    }

}
