/*
 * Describes one recon job by name, mode and parameter list. Through JobMode, the mode selects the
 * name and class of the scheduled task the job runs.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A recon job of an application: its name, mode and parameters.
 */
public class ReconJobDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String jobName;
    /**
     * Null after the no-argument constructor until setMode is called.
     */
    private JobMode mode;
    private List<ReconJobParameter> parameter;

    public ReconJobDetail() {
    }

    /**
     * Leaves the parameter list null; it is supplied through setParameter.
     */
    public ReconJobDetail(String jobName, JobMode mode) {
        this.jobName = jobName;
        this.mode = mode;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public JobMode getMode() {
        return mode;
    }

    public void setMode(JobMode mode) {
        this.mode = mode;
    }

    public List<ReconJobParameter> getParameter() {
        return parameter;
    }

    public void setParameter(List<ReconJobParameter> parameter) {
        this.parameter = parameter;
    }
}
