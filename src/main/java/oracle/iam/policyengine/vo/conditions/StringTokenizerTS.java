package oracle.iam.policyengine.vo.conditions;

import java.io.Serializable;

/**
 * The tokens of a path of a condition, such as "user.Role.name", split once so that evaluations on
 * many threads can share them.
 */
public final class StringTokenizerTS implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] tokens;

    public StringTokenizerTS(String path) {
        // A null path gives no tokens. The regex split drops trailing empty tokens, so "a.b."
        // gives two tokens, "a" and "b".
        this.tokens = path == null ? new String[0] : path.split("\\.");
    }

    public String[] getTokens() {
        // Returns a copy, so a caller cannot change the tokens that other threads share.
        return tokens.clone();
    }
}
