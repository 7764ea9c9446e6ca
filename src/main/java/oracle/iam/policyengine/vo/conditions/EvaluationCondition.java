package oracle.iam.policyengine.vo.conditions;

import java.util.Map;

import oracle.iam.policyengine.vo.ValueObject;

/**
 * A condition of a rule, ready to be evaluated on a value object.
 */
public interface EvaluationCondition {

    /** The name of the rule that the condition belongs to. */
    String getRuleName();

    /**
     * Whether the condition holds for the given values. When output is generated, the values of
     * the paths that made it hold go into the output map.
     */
    boolean isTrue(ValueObject inputValues, Map output, boolean generateOutput, boolean stopOnFirstMatch);
}
