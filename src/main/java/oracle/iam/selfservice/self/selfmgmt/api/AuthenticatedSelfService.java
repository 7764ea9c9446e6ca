/*
 * Declares the operations a logged-in user runs on their own account: password, challenge answers,
 * profile, proxies and direct reports. The password and challenge operations fail with
 * AuthSelfServiceException subclasses, while the proxy operations use the identity and
 * authorization exceptions. Proxies have long-key and String-id overloads for adding, updating and
 * removing them.
 */
package oracle.iam.selfservice.self.selfmgmt.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RecursiveProxyException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChangePasswordException;
import oracle.iam.selfservice.exception.ResetPasswordException;
import oracle.iam.selfservice.exception.SetChallengeValueException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.idm.common.ipf.api.vo.UserInfoInterface;

/**
 * Self-service of the logged-in user: own password, challenge values, profile and proxies.
 */
public interface AuthenticatedSelfService {

  /**
   * Takes the old password, the new one and its confirmation as char arrays, which a caller can
   * overwrite once the call returns.
   */
  void changePassword(char[] oldPwd, char[] newPwd, char[] confirmPwd) throws ValidationFailedException, ChangePasswordException;

  String[] getSystemChallengeQuestions() throws AuthSelfServiceException;

  void setChallengeValues(Map<String, Object> quesAnsMap) throws ValidationFailedException, SetChallengeValueException;

  /**
   * The one-argument form declares ResetPasswordException rather than ChangePasswordException.
   */
  void changePassword(char[] password) throws ValidationFailedException, ResetPasswordException;

  /**
   * Unlike the other methods here, it names the user to look up, and it declares the disabled and
   * invalid account cases apart from the general one.
   */
  String[] getUserDefinedChallengeQuestions(String userName) throws UserAccountDisabledException, UserAccountInvalidException, AuthSelfServiceException;

  HashMap<String, Object> modifyProfileDetails(HashMap<String, Object> reqAttrMap) throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException;

  /**
   * Same parameters, result and exceptions as modifyProfileDetails, so callers pick between them
   * by name.
   */
  HashMap<String, Object> modifyProfileDetailsDirect(HashMap<String, Object> reqAttrMap) throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException;

  User getProfileDetails(Set<String> retAttrs) throws UserLookupException;

  /**
   * Returns a map of Object values; the overload below takes no Locale.
   */
  HashMap<String, Object> getChallengeValuesForSelf(Locale locale) throws AuthSelfServiceException;

  HashMap<String, Object> getChallengeValuesForSelf() throws AuthSelfServiceException;

  long addProxyForUser(long proxyUserKey, Date startDate, Date endDate) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

  void updateProxyForUser(long pxdKey, Map updateMap) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

  /**
   * Deprecated; unlike the other removeProxy overloads, it also names the user and takes a map and
   * a login flag.
   */
  @Deprecated
  void removeProxy(String userID, long proxyKey, Map<String, Object> bpelMap, boolean isUserLogin) throws NoSuchUserException, UserManagerException, AccessDeniedException;

  void removeProxy(long proxyKey) throws AccessDeniedException, UserManagerException;

  /**
   * The String-id form returns a String where the long form above returns a long.
   */
  String addProxyForUser(String proxyUserID, Date startDate, Date endDate, boolean isUserLogin) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

  void updateProxyForUser(String proxyID, Map updateMap) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

  void removeProxy(String proxyID) throws UserManagerException, AccessDeniedException;

  void removeAllProxiesForUser() throws NoSuchUserException, UserManagerException, AccessDeniedException;

  /**
   * Declares only AccessDeniedException, unlike getCurrentProxies, which also declares
   * NoSuchUserException.
   */
  List<Proxy> getAllProxies() throws AccessDeniedException;

  List<Proxy> getCurrentProxies() throws AccessDeniedException, NoSuchUserException;

  List<Proxy> getPastProxies() throws AccessDeniedException;

  List<User> getMyDirects(Set<String> returnAttributes, HashMap<String, Object> searchParameters) throws UserManagerException, AccessDeniedException;

  UserInfoInterface getUserInfo() throws AuthSelfServiceException;
}
