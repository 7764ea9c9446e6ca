package oracle.iam.certification.soa;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;

/**
 * The review tasks of certifications in the workflow engine.
 */
public interface CertificationTaskService {

    /**
     * Creates a review task for each reviewer of the certification, and gives each reviewer's
     * user id with the uid of that reviewer's task.
     */
    Map<Long, String> assignCertification(List<User> reviewers, IdentityCertification certification,
                                          String certificationType);

    /**
     * Creates a review task for one reviewer of a certification and gives the new task's uid.
     * The custom attributes go with the task to the workflow composite; the payload is handed on
     * as is.
     */
    String assignCertification(String reviewerUserName, String taskName, Long certificationId,
                               String certificationType, String businessUnitName, String compositeName,
                               Map<String, Object> customAttributes, Object payload);

    /**
     * The title of one task; getTaskTitles gives those of many tasks at once, keyed by task uid.
     */
    String getTaskTitle(String taskUid);

    /**
     * The titles of the given tasks, by task uid.
     */
    Map<String, String> getTaskTitles(List<String> taskUids);

    /**
     * Records that the assignee signed the task off, with the sign-off state.
     */
    void updateCertificationSignOff(String taskUid, String taskAssignee, String signOffState);

    /**
     * Closes the task named by its uid, as given back by assignCertification.
     */
    void closeTask(String taskUid);

    /**
     * Takes a user id, the key type of the map that the list form of assignCertification gives
     * back.
     */
    boolean isWorkflowTaskAssignee(String taskUid, Long userId);

    boolean hasWorkflowTaskAccess(String taskUid, Long userId);
}
