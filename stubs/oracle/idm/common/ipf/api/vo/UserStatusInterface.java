// Stand-in for oracle.idm.common.ipf.api.vo.UserStatusInterface, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** A user's account status as the self-service pages read it. */
public interface UserStatusInterface {
}
