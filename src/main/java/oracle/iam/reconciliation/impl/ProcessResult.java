/*
 * Collects the OrchDetail entries of orchestrations run; toString is empty when none were added,
 * else "Orch" plus the list, e.g. "Orch[123:CREATE]".
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.ArrayList;

public class ProcessResult implements Serializable {

    private static final long serialVersionUID = 7950516851938542807L;

    private ArrayList<OrchDetail> orchDetails = new ArrayList<OrchDetail>();

    public void add(OrchDetail orchDetail) {
        orchDetails.add(orchDetail);
    }
    
    public String toString() {
        return orchDetails.isEmpty() ? "" : "Orch"+orchDetails;
    }
}
