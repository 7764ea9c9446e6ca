// Stand-in for the workflow server's certification task facade (the review tasks of the certification composites): no workflow server, so the tasks are kept in memory.
package oracle.iam.certification.soa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;

/**
 * Keeps each review task with its title and assignee (a user login), its sign-off and whether it
 * is closed. The assignee alone has access to a task: the stand-in knows no groups or delegations.
 */
public class CertificationTaskServiceImpl implements CertificationTaskService {

    private static final Map<String, Task> TASKS = new ConcurrentHashMap<String, Task>();

    private static class Task {
        String title;
        String assignee;
        String signOffState;
        boolean closed;
    }

    public Map<Long, String> assignCertification(List<User> reviewers, IdentityCertification certification,
                                                 String certificationType) {
        Map<Long, String> taskUids = new HashMap<Long, String>();
        for (User reviewer : reviewers) {
            taskUids.put(reviewer.getId(), add(certification.getName(), reviewer.getUserName()));
        }
        return taskUids;
    }

    public String assignCertification(String reviewerUserName, String taskName, Long certificationId,
                                      String certificationType, String businessUnitName, String compositeName,
                                      Map<String, Object> customAttributes, Object payload) {
        return add(taskName, reviewerUserName);
    }

    public String getTaskTitle(String taskUid) {
        return task(taskUid).title;
    }

    public Map<String, String> getTaskTitles(List<String> taskUids) {
        Map<String, String> titles = new HashMap<String, String>();
        for (String taskUid : taskUids) {
            Task task = TASKS.get(taskUid);
            if (task != null) {
                titles.put(taskUid, task.title);
            }
        }
        return titles;
    }

    public void updateCertificationSignOff(String taskUid, String taskAssignee, String signOffState) {
        Task task = task(taskUid);
        task.assignee = taskAssignee;
        task.signOffState = signOffState;
    }

    public void closeTask(String taskUid) {
        task(taskUid).closed = true;
    }

    public boolean isWorkflowTaskAssignee(String taskUid, Long userId) {
        Task task = TASKS.get(taskUid);
        return task != null && !task.closed && isAssignee(task, userId);
    }

    public boolean hasWorkflowTaskAccess(String taskUid, Long userId) {
        Task task = TASKS.get(taskUid);
        return task != null && isAssignee(task, userId);
    }

    private static boolean isAssignee(Task task, Long userId) {
        User user = Platform.getService(UserService.class).getUser(userId);
        return user != null && task.assignee != null && task.assignee.equalsIgnoreCase(user.getUserName());
    }

    private static String add(String title, String assignee) {
        Task task = new Task();
        task.title = title;
        task.assignee = assignee;
        String taskUid = UUID.randomUUID().toString();
        TASKS.put(taskUid, task);
        return taskUid;
    }

    private static Task task(String taskUid) {
        Task task = TASKS.get(taskUid);
        if (task == null) {
            throw new IllegalArgumentException("No certification task " + taskUid);
        }
        return task;
    }
}
