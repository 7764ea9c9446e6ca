// Stand-in for oracle.rules.sdk2.decisionpoint.DecisionPointInstance, from the business rules API (no registry serves it).
package oracle.rules.sdk2.decisionpoint;

import java.util.List;

import oracle.rules.rl.exceptions.RLException;
import oracle.rules.sdk2.exception.SDKException;

/**
 * One run of a decision function. The rules engine that runs it is outside code that can't be
 * had, so invoking says so.
 */
public class DecisionPointInstance {

    private final String function;

    private List<Object> inputs;

    DecisionPointInstance(String function) {
        this.function = function;
    }

    public void setInputs(List<Object> inputs) {
        this.inputs = inputs;
    }

    public List<Object> invoke() throws RLException, SDKException {
        throw new SDKException("No rules engine is available to run " + function);
    }
}
