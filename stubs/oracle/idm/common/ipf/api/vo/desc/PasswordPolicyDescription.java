// Stand-in for oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo.desc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The text that describes the rules of a password policy, in a language. */
public class PasswordPolicyDescription {

    private final String key;

    private Locale locale;

    private final List<String> rules = new ArrayList<String>();

    public PasswordPolicyDescription(String key) {
        this.key = key;
    }

    /** Puts the description in the language of the locale given; the texts are keys here. */
    public void localize(Locale locale) {
        this.locale = locale;
    }

    /** The text of each rule. */
    public List<String> getRules() {
        return rules;
    }

    public String toString() {
        return key;
    }
}
