// Stand-in for oracle.idm.common.ipf.api.rules.PasswordHistoryRule, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.rules;

import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.spi.IpfSpiInterface;

/** The rule that a new password is none of the user's earlier ones. */
public class PasswordHistoryRule extends PasswordRule {

    private IpfSpiInterface spi;

    private UserId userId;

    /** Sets how the rule reads and compares the history, for the user given. */
    public void setIpfState(IpfSpiInterface spi, UserId userId) {
        this.spi = spi;
        this.userId = userId;
    }

    /** Whether the password is one of the earlier passwords of the user (none known: no). */
    public boolean isInHistory(char[] password, UserInfo user) {
        if (spi == null || password == null || user.getPasswordHistory() == null)
            return false;
        for (char[] earlier : user.getPasswordHistory().getPasswords()) {
            if (spi.compareHistoryPassword(userId, password, earlier, null))
                return true;
        }
        return false;
    }
}
