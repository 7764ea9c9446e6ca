/*
 * Resolves a login ID into a map of per-user session details (locale, time zone, email, login
 * attribute, entity key, hash key, LDAP DN and role IDs) and caches that map. getUserDetails first
 * checks the shared Cache by login ID. On a miss it searches for the user with the attribute set
 * from getSearchAttrs, converts the attributes, collects role memberships, then caches the map
 * under both a login-based and a key-based entry. When the LDAP data provider is active, a missing
 * hash key is generated and written back to the user entity. getOIMUserLoginId separately maps a
 * JAAS principal name to a login through the user manager.
 */
package oracle.iam.identity.usermgmt.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.internal.impl.RoleManagerInternalImpl;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.internal.impl.UserManagerInternalImpl;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

public class UserDetailsProviderImpl
  implements UserDetailsProvider, Serializable
{
  static final String TIMEZONE = ContextManager.USERDETAILS.TIMEZONE.getKey();
  static final String LOCALE = ContextManager.USERDETAILS.LOCALE.getKey();
  static final String USERKEY = ContextManager.USERDETAILS.KEY.getKey();
  static final String USERHASHKEY = ContextManager.USERDETAILS.HASHKEY.getKey();
  static final String USERDN = ContextManager.USERDETAILS.DN.getKey();
  static final String USEREMAIL = ContextManager.USERDETAILS.EMAIL.getKey();
  static final String USERROLES = ContextManager.USERDETAILS.ROLES.getKey();
  private static final long serialVersionUID = 1L;

  /**
   * Not serialized; readObject re-acquires it after deserialization.
   */
  transient Cache cache = Cache.getInstance();

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();
    // Without this, a deserialized instance would have a null cache, and getUserDetails would
    // throw NullPointerException on its first lookup.
    this.cache = Cache.getInstance();
  }

  @Override
  public Map getUserDetails(String userid) throws UserDetailsException {
    // Upper-casing happens before both the cache key and the search, so "jdoe" and "JDOE" share
    // the entry "User.login.JDOE". A null userid throws NullPointerException here.
    userid = userid.toUpperCase();
    // The anonymous user gets a fresh empty map with no search, and nothing is cached for it.
    if (userid.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)) {
      return new HashMap();
    }

    UserManagerInternal userManager = new UserManagerInternalImpl();
    HashMap map = null;
    String cacheByLoginID = "User.login." + userid;
    // A hit returns the cached map object itself, so every caller for this login shares the same
    // instance.
    Object userPreferences = this.cache.getFromCache(cacheByLoginID);

    if (userPreferences != null) {
      return (Map)userPreferences;
    }
    Set searchAttrs = getSearchAttrs();
    SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(), userid, SearchCriteria.Operator.EQUAL);

    List users = new ArrayList();

    try {
      HashMap configParams = new HashMap();
      // Results are bounded to a fixed row window, and the size check below still rejects anything
      // other than exactly one match.
      configParams.put("STARTROW", Integer.valueOf(1));
      configParams.put("ENDROW", Integer.valueOf(28));

      users = userManager.search(criteria, searchAttrs, configParams);
    }
    catch (AccessDeniedException e)
    {
      // Access denial and search failure are only logged, leaving users empty, so both surface as
      // the IAM-3050022 error below with a count of 0.
      Log.LOGGER.log(Level.INFO, e.getMessage(), e);
    }
    catch (UserSearchException e) {
      Log.LOGGER.logp(Level.FINE, "UserDetailsProvider", "getUserDetails", "Error while searching for user with login id {0} : {1}", new Object[] { userid, e });
    }

    // Zero matches and several matches both throw IAM-3050022 with the count and the upper-cased
    // ID. Only the zero case also logs the not-found message.
    if (users.size() != 1) {
      if (users.size() == 0) {
        Log.LOGGER.log(
          Level.INFO, 
          "User ID " + userid + 
          " is not found in the OIM DB. Make sure that the user exists and not in the Deleted status in OIM DB." );
      }

      Serializable[] errorData = { Integer.valueOf(users.size()), userid };
      UserDetailsException ex = new UserDetailsException(LRB.DEFAULT.getString("IAM-3050022", errorData));
      ex.setErrorCode("IAM-3050022");
      ex.setErrorData(errorData);
      throw ex;
    }

    map = new HashMap();
    User user = (User)users.get(0);
    // Only attributes that are present become map entries, so an absent key means the user has no
    // value.
    if (user.getAttribute(LOCALE) != null) {
      Locale locale = null;
      locale = getUserPreferredLocale((String)user.getAttribute(LOCALE));

      map.put(LOCALE, locale);
    }
    if (user.getAttribute(TIMEZONE) != null) {
      // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so a bad stored value
      // yields GMT rather than an error.
      map.put(TIMEZONE, TimeZone.getTimeZone((String)user.getAttribute(TIMEZONE)));
    }

    if (user.getAttribute(USEREMAIL) != null) {
      map.put(USEREMAIL, user.getAttribute(USEREMAIL).toString());
    }

    // The key name comes from platform configuration and may differ per deployment. getSearchAttrs
    // requests the same name so the value is fetched.
    String loginIdAttr = Platform.getConfiguration().getLoginIdAttribute();
    if (user.getAttribute(loginIdAttr) != null) {
      map.put(loginIdAttr, user.getAttribute(loginIdAttr).toString());
    }

    String userKey = user.getEntityId();
    map.put(USERKEY, userKey);

    Object hashKey = null;

    // In LDAP mode the hash key comes from the user attribute. Otherwise the entity key itself
    // serves as the hash key.
    if (Utils.isLDAPDataProvider()) {
      hashKey = user.getAttribute(USERHASHKEY);
      if (hashKey == null)
      {
        // Generate and store a missing hash key
        hashKey = String.valueOf(Utils.generateHash(userKey));

        HashMap modifyAttributes = new HashMap();
        modifyAttributes.put(USERHASHKEY, hashKey);

        // A blank display name is filled from the common name under "base" in the same modify call
        // that stores the hash key.
        if ((user.getDisplayName() == null) || (user.getDisplayName().isEmpty()))
        {
          Map userDisplayNameMap = new HashMap();
          userDisplayNameMap.put("base", user.getCommonName());
          modifyAttributes.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), userDisplayNameMap);
        }

        EntityManager entityMgr = Platform.getService(EntityManager.class);

        // A failed write is only logged at FINE. The map still carries the generated key, so the
        // next uncached lookup generates and tries to store it again.
        try {
          entityMgr.modifyEntity("User", user.getEntityId(), modifyAttributes);
        }
        catch (Exception e) {
          Log.LOGGER.logp(Level.FINE, "UserDetailsProvider", "getUserDetails", "Error while modifying user with id {0} : {1}", new Object[] { userKey, e });
        }
      }

      // The DN is added only in LDAP mode; in other modes the map has no USERDN entry.
      map.put(USERDN, user.getAttribute(USERDN));
    } else {
      hashKey = userKey;
    }
    map.put(USERHASHKEY, hashKey);

    List usrRoleList = new ArrayList();
    RoleManagerInternal roleManager = new RoleManagerInternalImpl();
    try {
      // Only the entity IDs of the returned roles are kept, not the Role objects.
      List<Role> roles = roleManager.getUserMemberships(userKey, true);
      for (Role role : roles) {
        usrRoleList.add(role.getEntityId());
      }
    } catch (UserMembershipException e) {
      // Both failure paths throw IAM-3050067 and nothing is cached. A membership failure carries
      // the user key as error data.
      Serializable[] errorData = { userKey };
      UserDetailsException  ex = new UserDetailsException(LRB.DEFAULT.getString("IAM-3050067", errorData));
      ex.setErrorCode("IAM-3050067");
      ex.setErrorData(errorData);
      throw ex;
    } catch (AccessDeniedException e) {
      // Access denial uses the same code but passes empty error data.
      Serializable[] errorData = new Serializable[0];
      UserDetailsException  ex = new UserDetailsException(LRB.DEFAULT.getString("IAM-3050067", errorData));
      ex.setErrorCode("IAM-3050067");
      ex.setErrorData(errorData);
      throw ex;
    }
    map.put(USERROLES, usrRoleList);

    String cacheCategory = "User";
    String cacheGroupKey = "User." + userKey;
    // Both entries share the category "User" and the group "User.<key>", tying the login-based and
    // key-based copies of this map to one user.
    this.cache.putInCache(cacheByLoginID, map, cacheCategory, cacheGroupKey);
    this.cache.putInCache("User.key." + userKey, map, cacheCategory, cacheGroupKey);

    return map;
  }

  public String getOIMUserLoginId(String jaasUserPrincipal)
    throws UserDetailsException
  {
    String userLogin = jaasUserPrincipal;
    UserManagerInternal userManager = new UserManagerInternalImpl();
    try {
      userLogin = userManager.getUserLogin(jaasUserPrincipal);
    }
    catch (AccessDeniedException e) {
      // Both failures build the same IAM-3059000 message from the principal and the cause text,
      // log it as severe, and rethrow with the cause attached.
      String errMsg = LRB.DEFAULT.getString("IAM-3059000", new Object[] { jaasUserPrincipal, e.getMessage() });

      Log.LOGGER.severe(errMsg);
      throw new UserDetailsException(errMsg, e);
    }
    catch (UserManagerException e) {
      String errMsg = LRB.DEFAULT.getString("IAM-3059000", new Object[] { jaasUserPrincipal, e.getMessage() });

      Log.LOGGER.severe(errMsg);
      throw new UserDetailsException(errMsg, e);
    }
    Log.LOGGER.fine(
      "UserDetailsProviderImpl.getOIMUserLoginId returning " + 
      userLogin);

    return userLogin;
  }

  // Builds a Locale from the first entry of a ':'-separated list such as "en-US"
  private Locale getUserPreferredLocale(String locales)
  {
    String[] styles = locales.split(":");
    String[] localeName = null;
    Locale locale = null;

    localeName = styles[0].split("-");

    // The first list entry is split on '-'. For example, "en-US:fr" gives "en-US", then
    // ["en","US"], then Locale("en","US"), while "FR" gives Locale("fr"). A three-part value such
    // as "zh-Hant-TW" takes the else branch and keeps only the language "zh".
    if (localeName.length == 2) {
      locale = new Locale(localeName[0].toLowerCase(), 
        localeName[1].toUpperCase());
    }
    else
    {
      locale = new Locale(localeName[0].toLowerCase());
    }

    return locale;
  }

  private Set<String> getSearchAttrs()
  {
    // This set mirrors the attributes getUserDetails reads. The DN, hash key and display name are
    // requested only when the LDAP data provider is active, matching the branch that uses them.
    Set searchAttrs = new HashSet();
    searchAttrs.add(LOCALE);
    searchAttrs.add(TIMEZONE);
    searchAttrs.add(USERKEY);
    searchAttrs.add(USEREMAIL);
    searchAttrs.add(Platform.getConfiguration().getLoginIdAttribute());

    if (Utils.isLDAPDataProvider()) {
      searchAttrs.add(USERDN);
      searchAttrs.add(USERHASHKEY);
      searchAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
    }
    return searchAttrs;
  }
}
