// Stand-in for the host platform's AttributeObligation: an obligation that limits an action to some attributes: its values are the attribute names allowed.
package oracle.iam.platform.authopss.api;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.authopss.vo.Obligation;

/**
 * An obligation that limits an action to some attributes: its values are the attribute names allowed.
 */
public class AttributeObligation extends Obligation {

    private static final long serialVersionUID = 1L;

    public AttributeObligation(List<String> values) {
        super(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId(), values);
    }

    /**
     * The attributes of the given list that this obligation allows, added to the given list.
     */
    public List<String> getAllowedAttributes(List<String> allowed, List<String> attributes) {
        List<String> result = allowed == null ? new ArrayList<String>() : allowed;
        for (String attribute : attributes) {
            if (getValues() != null && getValues().contains(attribute)) {
                result.add(attribute);
            }
        }
        return result;
    }

    public List<String> getAllowedAttributes(List<String> allowed, List<String> attributes, boolean viaRequest) {
        return getAllowedAttributes(allowed, attributes);
    }
}
