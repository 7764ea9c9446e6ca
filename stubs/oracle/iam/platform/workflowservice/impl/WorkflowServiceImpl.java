// Stand-in for the host platform's workflow service over its workflow server (oracle.iam.platform.workflowservice.impl), which is not rebuilt.
package oracle.iam.platform.workflowservice.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.request.api.ApprovalPolicyService;
import oracle.soa.management.facade.Composite;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

/**
 * The workflow server as the platform sees it, kept in memory: the registered workflow definitions,
 * and for each instance that initiate starts one task, whose id is the instance's id, assigned to
 * the group of the system administrators (the admin role's members) until reassigned. A task of a
 * request (its payload names its request ID) that is completed with an approve or reject outcome
 * hands the outcome to the approval call-back (ApprovalPolicyService.updateApprovalResult), as the
 * server's composite would; withdraw and close end the request's pending tasks. No composite is
 * deployed on it.
 */
public class WorkflowServiceImpl implements WorkflowService {

    /** The states of a task. */
    public static final String ASSIGNED = "ASSIGNED";
    public static final String COMPLETED = "COMPLETED";
    public static final String WITHDRAWN = "WITHDRAWN";
    public static final String CLOSED = "CLOSED";

    /** An approval task: the instance it belongs to, its request, assignee and state. */
    static class Task {
        String id;
        String composite;
        String requestId;
        String assignee;
        String assigneeType;
        String state = ASSIGNED;
        String outcome;
    }

    private final Map<String, WorkflowDefinition> definitions = new LinkedHashMap<String, WorkflowDefinition>();

    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

    private int instances;

    public synchronized List<WorkflowDefinition> getAllWorkflowDefinitions() {
        return new ArrayList<WorkflowDefinition>(definitions.values());
    }

    public synchronized List<WorkflowDefinition> getAllDisabledWorkflows() {
        List<WorkflowDefinition> disabled = new ArrayList<WorkflowDefinition>();
        for (WorkflowDefinition definition : definitions.values()) {
            if (!definition.isEnabled()) {
                disabled.add(definition);
            }
        }
        return disabled;
    }

    /** The definitions of the category (any when null) whose name matches the pattern ("*" any text). */
    public synchronized List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern) {
        List<WorkflowDefinition> found = new ArrayList<WorkflowDefinition>();
        String regex = pattern == null ? ".*" : ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
        for (WorkflowDefinition definition : definitions.values()) {
            if ((type == null || type.equals(definition.getCategory())) && definition.getName().matches(regex)) {
                found.add(definition);
            }
        }
        return found;
    }

    public synchronized WorkflowDefinition getWorkflowDefinition(String name) throws IAMWorkflowException {
        WorkflowDefinition definition = definitions.get(name);
        if (definition == null) {
            throw new IAMWorkflowException("No workflow definition " + name);
        }
        return definition;
    }

    public WorkflowDefinition getRegisteredWFDefinition(String name) throws IAMWorkflowException {
        return getWorkflowDefinition(name);
    }

    /** Starts an instance of the composite with one task of the payload's request; gives back its id. */
    public synchronized String initiate(String compositeName, String payload) throws IAMWorkflowException {
        if (compositeName == null) {
            throw new IAMWorkflowException("No composite named to initiate");
        }
        Task task = new Task();
        task.id = String.valueOf(++instances);
        task.composite = compositeName;
        task.requestId = requestId(payload);
        task.assignee = PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName();
        task.assigneeType = "group";
        tasks.put(task.id, task);
        return task.id;
    }

    /** The request ID that the payload names (its RequestID element, of any case), or null. */
    private static String requestId(String payload) throws IAMWorkflowException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(payload)));
            NodeList all = document.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                String name = element.getLocalName() == null ? element.getTagName() : element.getLocalName();
                if (name.equalsIgnoreCase("requestID")) {
                    return element.getTextContent().trim();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IAMWorkflowException("The payload can't be read: " + e.getMessage(), e);
        }
    }

    public void withdraw(String requestId) {
        end(requestId, WITHDRAWN);
    }

    public void close(String requestId) {
        end(requestId, CLOSED);
    }

    private synchronized void end(String requestId, String state) {
        for (Task task : tasks.values()) {
            if (requestId != null && requestId.equals(task.requestId) && ASSIGNED.equals(task.state)) {
                task.state = state;
            }
        }
    }

    public synchronized void registerWorkFlowDefinition(WorkflowDefinition definition) {
        definitions.put(definition.getName(), definition);
    }

    /** Registers an enabled approval workflow of the name. */
    public void registerWorkFlowDefinition(String name) {
        WorkflowDefinition definition = new WorkflowDefinition();
        definition.setName(name);
        definition.setCategory("Approval");
        definition.setEnabled(true);
        registerWorkFlowDefinition(definition);
    }

    public void registerWFDefinitionNoMapping(WorkflowDefinition definition) {
        registerWorkFlowDefinition(definition);
    }

    public boolean disableWorkflowDefinition(String name) throws IAMWorkflowException {
        getWorkflowDefinition(name).setEnabled(false);
        return true;
    }

    public void enableWorkFlowDefinition(String name) throws IAMWorkflowException {
        getWorkflowDefinition(name).setEnabled(true);
    }

    /**
     * Always empty in this stub, unlike the platform's service, which lists the composites
     * deployed on the workflow server.
     */
    public List<Composite> getAllSOAComposites() {
        return new ArrayList<Composite>();
    }

    public List<Composite> getAllSOACompositesByType(String property, String value) {
        return new ArrayList<Composite>();
    }

    public List<Composite> getAllSOADefaultCompositesByType(String property, String value) {
        return new ArrayList<Composite>();
    }

    /** Whether a task of the request (a pending one, when asked) is assigned to the signed-in user. */
    public synchronized boolean isApprovalTaskAssigned(String requestId, boolean onlyPendingTask) {
        Object userKey = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        for (Task task : tasks.values()) {
            if (requestId != null && requestId.equals(task.requestId) && (!onlyPendingTask || ASSIGNED.equals(task.state))
                    && userKey != null && isAssigned(task, userKey.toString())) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isTaskAssignedToUser(int taskNumber, String userKey) {
        Task task = tasks.get(String.valueOf(taskNumber));
        return task != null && userKey != null && isAssigned(task, userKey);
    }

    /** A task is assigned to its user, or to each member of the admin role that its group names. */
    private static boolean isAssigned(Task task, String userKey) {
        if (!"group".equals(task.assigneeType)) {
            return userKey.equals(task.assignee);
        }
        for (AdminRole role : Platform.getService(AdminRoleService.class).getAdminRolesForUser(userKey, null)) {
            if (task.assignee.equals(role.getRoleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the pending task as the user; a request's approve or reject outcome goes to the
     * approval call-back of the instance as approved or rejected.
     */
    public void completeTask(String taskId, String user, String outcome) throws IAMWorkflowException {
        Task task;
        synchronized (this) {
            task = tasks.get(taskId);
            if (task == null || !ASSIGNED.equals(task.state)) {
                throw new IAMWorkflowException("No pending workflow task " + taskId);
            }
            task.state = COMPLETED;
            task.outcome = outcome;
        }
        String result = outcome == null ? null : outcome.toUpperCase().startsWith("APPROVE") ? "approved"
            : outcome.toUpperCase().startsWith("REJECT") ? "rejected" : null;
        if (task.requestId != null && result != null) {
            try {
                Platform.getService(ApprovalPolicyService.class).updateApprovalResult(task.id, result);
            } catch (Exception e) {
                throw new IAMWorkflowException("The approval call-back of task " + taskId + " failed: " + e.getMessage(), e);
            }
        }
    }

    public synchronized void reassignTasks(List<String> taskIds, String assignee, String assigneeType) {
        for (String id : taskIds) {
            Task task = tasks.get(id);
            if (task != null) {
                task.assignee = assignee;
                task.assigneeType = assigneeType;
            }
        }
    }
}
