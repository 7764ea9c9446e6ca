// Stand-in for oracle.rules.sdk2.decisionpoint.DecisionPoint, from the business rules API (no registry serves it).
package oracle.rules.sdk2.decisionpoint;

/** A decision function that can be run, one instance a run. */
public class DecisionPoint {

    private final String function;

    DecisionPoint(String function) {
        this.function = function;
    }

    public DecisionPointInstance getInstance() {
        return new DecisionPointInstance(function);
    }
}
