package oracle.iam.reconciliation.config.api;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;

/**
 * Turns the value of a target attribute into the value the product keeps (a name into a key, say)
 * and back, in the attribute values of an event.
 */
public interface Transformer {

    /**
     * Changes the attribute's value inside params; the method returns nothing.
     */
    void transform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params);

    /**
     * The way back of transform: from the value the product keeps to the target's value.
     */
    void reverseTransform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params);
}
