/*
 * Checks whether a user's old password is correct, choosing one of three paths. The public entry
 * first fills in a missing login from the user key. When the data provider is LDAP, it asks the
 * user entity's VerifyPasswordable capability to check the password against the user's DN.
 * Otherwise it either binds directly to a named directory repository with that DN, or attempts a
 * client login. Both directory paths rely on getUserDN, which searches by upper-cased login and,
 * outside LDAP mode, only among active users. Lookup and search failures are raised as
 * PasswordVerificationException with a message taken from LRB.
 */
package oracle.iam.identity.usermgmt.impl;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapContext;
import javax.security.auth.login.LoginException;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserAttributeReservationUtil;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchRepositoryException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderVerifyPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.Configuration;

/**
 * Holds no fields, so each call works only on its arguments and on platform services.
 */
public class ContainerLoginPasswordVerifier implements PasswordVerifier {
    /**
     * Returns whether the old password is accepted for the user named by key or login; at least
     * one must be non-empty. The key, when given, decides the OOTB check, while every verification
     * path works on the login.
     */
    @Override
    public boolean isOldPasswordCorrect(String userKey, String userLogin, char[] oldPassword) throws PasswordVerificationException {

        final String METHOD_NAME = "isOldPasswordCorrect";

        // Verify that userKey or userLogin is non-null and non-empty
        if(( userKey == null || userKey.equals("") ) && ( userLogin == null || userLogin.equals("")) ) {

            // Neither identifier is usable, so nothing can be looked up: log and reject before any
            // service call.
            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3051240", new Object[] { this.getClass().getName() });
            String msg = LRB.DEFAULT.getString("IAM-3051239");
            throw new PasswordVerificationException(msg, "IAM-3051239");
        }

        // A blank login is replaced by the one stored for the key; getUserLogin throws if the key
        // names no user.
        if((userLogin == null) || (userLogin.equals(""))) {
            userLogin = getUserLogin(userKey);
        }

        // Every branch below assigns this, so the initial true never reaches the return.
        boolean isOldPasswordCorrect=true;
        
        if (Utils.isLDAPDataProvider()) {
            
        }
       
        // In LDAP data provider mode the check goes through the entity manager's verify-password
        // capability rather than a bind or a login.
        if(Utils.isLDAPDataProvider()) {
            // Verify the password through the data provider
            isOldPasswordCorrect = isLDAPPasswordCorrect(userLogin, oldPassword);
        } else {
            
	        boolean isOOTBUser = false;
	        
	        // With no key, the OOTB check is made on the login with flag true; otherwise it is
	        // made on the key with flag false.
	        if ( userKey == null || userKey.isEmpty()){
	        	isOOTBUser = UserManagerUtils.isOOTBUser(userLogin, true);	        	
	        }else{
	        	isOOTBUser = UserManagerUtils.isOOTBUser(userKey, false);
	        }
	        
            // With SSO and an LDAP provider enabled, non-OOTB users are verified by binding against the directory server;
            // otherwise a login with the old password is attempted.
            if (!isOOTBUser && isSSOEnabled() && UserAttributeReservationUtil.isLDAPProviderEnabled()) {
                // Binds against the repository named Directory Server rather than the default data
                // provider.
                isOldPasswordCorrect = isLDAPPasswordCorrect(userLogin, oldPassword, "Directory Server");               
            } else {
                try { 
                    // Only whether login throws matters: a LoginException means the password was
                    // rejected, while any other exception from the client propagates to the
                    // caller.
                    OIMClient client = new OIMClient(null);
                    client.login(userLogin, oldPassword);
                    isOldPasswordCorrect = true;
                    
                } catch (LoginException e) {				
                    // Login fails when the old password is not correct.
                    Log.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "Incorrect username/password specified for login during old password verification", 
                                    new Object[] { e.getMessage() });
                    isOldPasswordCorrect=false;
                }
            }
        }

        return isOldPasswordCorrect;
    }
    
    /**
     * Reads the login attribute of the user with the given key, passing an empty attribute set to
     * findEntity. A missing user and a failed lookup are both logged as warnings and rethrown as
     * the same PasswordVerificationException.
     */
    public String getUserLogin(String userKey) throws PasswordVerificationException{
        final String METHOD_NAME = "getUserLogin";
        String userLogin = null;
        //Form arguments to call UserMgmt APIs
        Set<String> attrs = new HashSet<String>();
        Entity user;

        try{
            //Get UserLogin through UserMgmt APIs
            user = UserMgrUtil.findEntity(userKey, attrs);
            userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        }

        catch(NoSuchUserException e) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { e.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3051239");
            throw new PasswordVerificationException(msg, "IAM-3051239");
        }

        catch(UserLookupException e) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { e.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3051239");
            throw new PasswordVerificationException(msg, "IAM-3051239");
        }

        return userLogin;
    }

    /**
     * Finds the LDAP DN for a login by searching on the upper-cased login and requesting only the
     * LDAP DN attribute. An empty result and a user without a DN fail with an identical log entry
     * and exception, so callers cannot tell them apart.
     */
    private  String getUserDN(String userLogin) throws PasswordVerificationException {

        final String METHOD_NAME = "getUserDN";
        // Search the user by login to get the LDAP DN
        try {
            Set<String> attrs = new HashSet<String>();
            attrs.add("LDAP DN");
            List<Entity> users = null;
            SearchCriteria loginCriteria = new SearchCriteria(
                                                              UserManagerConstants.AttributeName.USER_LOGIN.getId(), 
                                                              userLogin.toUpperCase(), SearchCriteria.Operator.EQUAL);
            // In LDAP mode the login alone is the filter. Otherwise it is ANDed with an
            // active-status criterion, so a user whose status is not active yields no match and
            // fails verification.
            if (Utils.isLDAPDataProvider()) {
                users = UserMgrUtil.findEntities(loginCriteria, attrs);
            } else {
                // consider only active state user.
                SearchCriteria statusCriteria =
                    new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(),
                                       SearchCriteria.Operator.EQUAL);

                SearchCriteria filter = new SearchCriteria(loginCriteria, statusCriteria, SearchCriteria.Operator.AND);
                users = UserMgrUtil.findEntities(filter, attrs);

            }

            if(users == null || users.size() < 1) {
                String msg = LRB.DEFAULT.getString("IAM-3050005");
                Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { msg });
                msg = LRB.DEFAULT.getString("IAM-3051239");
                throw new PasswordVerificationException(msg, "IAM-3051239");
            }

            // When several users match, only the first result's DN is used.
            String userDN = (String) users.get(0).getAttribute("LDAP DN");
            if (null != userDN) {
                return userDN;
            } else {
                String msg = LRB.DEFAULT.getString("IAM-3050005");
                Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { msg });
                msg = LRB.DEFAULT.getString("IAM-3051239");
                throw new PasswordVerificationException(msg, "IAM-3051239");
            } 
        } catch (UserSearchException ex) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { ex.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3051239");
            throw new PasswordVerificationException(msg, "IAM-3051239");
        } 
    }

    /**
     * Verifies by performing a fresh LDAP bind. The connection from the named repository supplies
     * the environment settings, and only the principal and credentials are replaced.
     */
    private  boolean isLDAPPasswordCorrect(String userLogin, char[] oldPassword, String repositoryName) throws PasswordVerificationException {

        final String METHOD_NAME = "isLDAPPasswordCorrect";
        boolean isOldPasswordCorrect = false;

        /**
         * Binds to the given repository as the user's DN with the old password.
         */
        Repository repos = null;
        LdapContext ctx = null;
        
        // Repository lookup and connection failures throw before the later try and its finally are
        // entered, so there is no connection to return on those paths.
        try {
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            repos = entityMgr.getRepository(repositoryName);
            // The connection must be handed back with repos.returnConnection
            ctx = (LdapContext)repos.getConnection();
        } catch (NoSuchRepositoryException e) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3050192", new Object[] { e.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3050192");
            throw new PasswordVerificationException(msg, "IAM-3050192");
        } catch (ConnectivityException e) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3050192", new Object[] { e.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3050192");
            throw new PasswordVerificationException(msg, "IAM-3050192");
        }

        try {
            // Because this runs inside the try, a PasswordVerificationException from getUserDN
            // passes through the catches below while the finally still returns the connection.
            String userDN = getUserDN(userLogin);

            // Bind with a copy of the connection's environment, using the user's DN and old password
            Hashtable env = (Hashtable)ctx.getEnvironment().clone();
            env.put(Context.SECURITY_PRINCIPAL, userDN);
            env.put(Context.SECURITY_CREDENTIALS, new String(oldPassword));

            // Constructing the context performs the bind; if it returns without throwing, the
            // credentials were accepted.
            new InitialDirContext(env);
            isOldPasswordCorrect = true;

        } catch (AuthenticationException e) {
            // A failed bind normally means a wrong password, but the directory's message is parsed
            // for a data code. For "... AcceptSecurityContext error, data 773, v23f0", the split
            // leaves " 773, v23f0", which trimmed and split on commas gives "773", so the password
            // counts as correct. Messages without the marker leave the result false.
            isOldPasswordCorrect = false;

            String msg = e.getMessage();
            if (msg != null && !msg.isEmpty()) {
                String[] data = msg.split("AcceptSecurityContext error, data");
                if (data != null && data.length > 1) {
                    data = data[1].trim().split(",");
                    if (data != null && data.length > 0) {
                        //=> AcceptSecurityContext error, data 773, v23f0
                        String errCode = data[0].trim();
                        //773: User must reset password
                        if (errCode.equals("773")){
                            isOldPasswordCorrect = true;
                        }
                    }
                }
            }

        } catch (NamingException ex) {
            // Any other naming failure, such as a communication error, is not a wrong password and
            // is raised as a verification error instead.
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3051238", new Object[] { ex.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3051239");
            throw new PasswordVerificationException(msg, "IAM-3051239");
        } finally {
            try {
                if (ctx != null) {
                    // ctx is non-null only after getConnection succeeded, which also means repos
                    // is set. A failure to return the connection is only logged at FINE, so it
                    // cannot replace the method's result or exception.
                    repos.returnConnection(ctx, true);
                }
            } catch (ConnectivityException ex) {
                Log.LOGGER.log(Level.FINE,  ex.getMessage());
            }
        }
        return isOldPasswordCorrect;
    }

    // provide the method to check if SSO is enabled
    private boolean isSSOEnabled() {
        // Reads the SSO flag from the platform configuration on each call; nothing is cached.
        Configuration config = Platform.getConfiguration();
        return config.getSSOConfig().isSsoEnabled();	
    }


    /**
     * Delegates verification to the user entity type's VerifyPasswordable capability, using the
     * user's DN. Only a SUCCESS status counts as correct; any other status returns false.
     */
    private  boolean isLDAPPasswordCorrect(String userLogin, char[] oldPassword) throws PasswordVerificationException {

        try{
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            VerifyPasswordable verifyPasswordable = (VerifyPasswordable)entityMgr.getEntityCapability(Utils.getEntityType(Constants.Entity.USER.getValue()), VerifyPasswordable.class);

            String userDN = getUserDN(userLogin);
            DataProviderVerifyPasswordResult result = verifyPasswordable.verifyPassword(userDN, new String(oldPassword));

            return result.getStatus().equals(DataProviderResult.Status.SUCCESS);
        }  catch (Exception e2) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), "isLDAPPasswordCorrect", "IAM-3050192", new Object[] { e2.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3050192");
            throw new PasswordVerificationException(msg, e2, "IAM-3050192");
        }
    }
}
