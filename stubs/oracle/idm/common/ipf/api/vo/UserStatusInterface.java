// Stand-in for oracle.idm.common.ipf.api.vo.UserStatusInterface, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** Stand-in interface; holds only the members that the project calls. */
public interface UserStatusInterface {
}
