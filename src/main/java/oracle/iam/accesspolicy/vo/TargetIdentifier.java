package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Value object: the account that a policy provisions on a resource object: the object key and the
 * account discriminator values; two are equal when both are, discriminator values ignoring case.
 */
public class TargetIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String objectKey;

    private final Map<String, String> discriminatorData = new HashMap<String, String>();

    public TargetIdentifier(String objectKey, Map<String, String> discriminatorData) {
        this.objectKey = objectKey;
        if (discriminatorData != null) {
            for (Map.Entry<String, String> value : discriminatorData.entrySet()) {
                // Values are upper-cased on the way in, which makes equals ignore their case; keys
                // keep theirs. The given map is copied, so later changes to it have no effect.
                this.discriminatorData.put(value.getKey(), value.getValue() == null ? null : value.getValue().toUpperCase());
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // A null objectKey makes equals and hashCode throw NullPointerException.
        return other instanceof TargetIdentifier && objectKey.equals(((TargetIdentifier) other).objectKey)
                && discriminatorData.equals(((TargetIdentifier) other).discriminatorData);
    }

    @Override
    public int hashCode() {
        return objectKey.hashCode() * 31 + discriminatorData.hashCode();
    }
}
