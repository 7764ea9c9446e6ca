package oracle.iam.connectormgmt.vo;

import java.io.Serializable;

/**
 * A process task of a process definition, named for cancelling its open instances.
 */
public class TaskObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processDefiniton;
    private String processTask;

    /**
     * Both names are kept as given; nothing checks them for null or for an existing process.
     */
    public TaskObject(String processDefiniton, String processTask) {
        this.processDefiniton = processDefiniton;
        this.processTask = processTask;
    }

    public String getProcessDefiniton() {
        return processDefiniton;
    }

    public void setProcessDefiniton(String processDefiniton) {
        this.processDefiniton = processDefiniton;
    }

    public String getProcessTask() {
        return processTask;
    }

    public void setProcessTask(String processTask) {
        this.processTask = processTask;
    }
}
