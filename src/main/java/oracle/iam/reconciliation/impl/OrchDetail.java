/*
 * Holds an orchestration's process id and the operation name it ran, as recorded into
 * ProcessResult; toString renders it as "id:operation", e.g. "123:CREATE".
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;

public class OrchDetail implements Serializable {

    private static final long serialVersionUID = 461477648655218249L;
    
    private Long processId;
    private String operation;

    public OrchDetail(Long processId, String operation) {
        this.processId = processId;
        this.operation = operation;
    }

    public Long getProcessId() {
        return processId;
    }

    public String getOperation() {
        return operation;
    }
    
    public String toString() {
        return processId+":"+operation;
    }
}
