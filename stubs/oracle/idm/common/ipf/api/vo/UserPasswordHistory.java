// Stand-in for oracle.idm.common.ipf.api.vo.UserPasswordHistory, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

import java.util.ArrayList;
import java.util.List;

/** A user's earlier passwords, newest first, as stored (hashed). */
public class UserPasswordHistory {

    private final List<char[]> passwords = new ArrayList<char[]>();

    public List<char[]> getPasswords() {
        return passwords;
    }
}
