// Stand-in for oracle.idm.common.ipf.api.vo.UserInfoInterface, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** A user's data as the self-service pages read it. */
public interface UserInfoInterface {
}
