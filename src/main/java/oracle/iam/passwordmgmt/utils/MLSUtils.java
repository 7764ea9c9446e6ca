package oracle.iam.passwordmgmt.utils;

import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;

/**
 * Helpers for the multi-language (MLS) attributes of users, whose values are maps of locale to
 * value with the default under "base".
 */
public class MLSUtils {

    /** Puts the default ("base") value in place of each MLS attribute's map. */
    public static void setStringValuesForMLSAttributes(User user) {
        for (Map.Entry<String, Object> attr : user.getAttributes().entrySet()) {
            // Only maps holding a "base" key are replaced; other maps and plain values stay, and a
            // null base value becomes null.
            if (attr.getValue() instanceof Map && ((Map<?, ?>) attr.getValue()).containsKey("base"))
                attr.setValue(((Map<?, ?>) attr.getValue()).get("base"));
        }
    }
}
