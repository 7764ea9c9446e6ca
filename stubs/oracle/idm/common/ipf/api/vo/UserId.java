// Stand-in for oracle.idm.common.ipf.api.vo.UserId, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** Names a user in the identity store. */
public class UserId {

    private final String value;

    public UserId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
