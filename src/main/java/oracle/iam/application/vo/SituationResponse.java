/*
 * Pairs one situation condition with the response action reconciliation takes for it; both are
 * null until set, as only the implicit constructor exists.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * What reconciliation does in one matching situation.
 */
public class SituationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Condition situation;
    private Action response;

    public Condition getSituation() {
        return situation;
    }

    public void setSituation(Condition situation) {
        this.situation = situation;
    }

    public Action getResponse() {
        return response;
    }

    public void setResponse(Action response) {
        this.response = response;
    }
}
