/*
 * Bundles the reconciliation settings of one object class. The correlation rule, the situation
 * responses and the job list are each null until set, as only the implicit constructor exists.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The reconciliation configuration of an object class: its identity correlation rule, situation responses and recon jobs.
 */
public class ReconConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private CorrelationRule identityCorrelationRule;
    /**
     * One entry per matching situation, each pairing a condition with the action taken for it.
     */
    private List<SituationResponse> situationResponse;
    /**
     * The recon jobs of the object class; each job names its mode and its parameters.
     */
    private List<ReconJobDetail> jobDetail;

    public CorrelationRule getIdentityCorrelationRule() {
        return identityCorrelationRule;
    }

    public void setIdentityCorrelationRule(CorrelationRule identityCorrelationRule) {
        this.identityCorrelationRule = identityCorrelationRule;
    }

    public List<SituationResponse> getSituationResponse() {
        return situationResponse;
    }

    public void setSituationResponse(List<SituationResponse> situationResponse) {
        this.situationResponse = situationResponse;
    }

    public List<ReconJobDetail> getJobDetail() {
        return jobDetail;
    }

    public void setJobDetail(List<ReconJobDetail> jobDetail) {
        this.jobDetail = jobDetail;
    }
}
