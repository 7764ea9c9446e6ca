package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A SoD violation: the policy broken and the duties that break it.
 */
public class Violation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Policy policy;
    private Duty[] dutyList;

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public Duty[] getDutyList() {
        return dutyList;
    }

    public void setDutyList(Duty[] dutyList) {
        this.dutyList = dutyList;
    }
}
