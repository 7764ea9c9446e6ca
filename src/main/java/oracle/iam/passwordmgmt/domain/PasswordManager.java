/*
 * Carries out password operations by delegating to platform services fetched from Platform on
 * every call: UserManager for resets, EntityManager for writing and reading the stored password,
 * UserManagerInternal for user lookups, and tcPasswordUtilities for password history rows. No
 * state is kept between calls, so the methods can be called in any order. User lookups require
 * exactly one match, and any lookup failure reaches the caller as a UserNotFoundException.
 * Problems that occur after the lookup are handled per method: they are either rethrown, logged
 * and turned into a null result, or only logged.
 */
package oracle.iam.passwordmgmt.domain;

import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcPasswordUtilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.utils.AdminDatabaseHandle;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrievePasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrievePasswordable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Failures here are logged; a failed password write is thrown on, the others are dropped. Only
 * lookups by user login turn failures into UserNotFoundException.
 */
public class PasswordManager
	implements
	oracle.iam.passwordmgmt.internal.api.PasswordManager {

	/**
	 * Passes null controls, so it behaves like the two-argument reset with no controls.
	 */
	@Override
	@Deprecated
	public void resetPassword(String userLoginID) {
		resetPassword(userLoginID, null);
	}

	/**
	 * Asks UserManager to reset the password with the flag true and the given controls. Each of
	 * the three caught failures is logged under IAM-3050008 and rethrown as UserNotFoundException
	 * carrying the original message as error data.
	 */
	@Override
	public void resetPassword(String userLoginID, Map<String, Object> controls) {
		UserManager userMgr = Platform.getService(UserManager.class);
		try {
			userMgr.resetPassword(userLoginID, true, controls);
		} catch (NoSuchUserException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			// The new exception is chained to the caught exception's cause, not to the caught
			// exception itself, so the caught exception's own stack trace is not attached.
			UserNotFoundException exception = new UserNotFoundException( e.getMessage(), e.getCause() );
			exception.setErrorCode( "IAM-3050008" );
			exception.setErrorData( new Object[] { e.getMessage() } );
			throw exception;
		} catch (UserManagerException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			UserNotFoundException exception = new UserNotFoundException( e.getMessage(), e.getCause() );
			exception.setErrorCode( "IAM-3050008" );
			exception.setErrorData( new Object[] { e.getMessage() } );
			throw exception;
		} catch (AccessDeniedException e) {
			// An access denial is logged and surfaces as UserNotFoundException, like the errors above.
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			UserNotFoundException exception = new UserNotFoundException( e.getMessage(), e.getCause() );
			exception.setErrorCode( "IAM-3050008" );
			exception.setErrorData( new Object[] { e.getMessage() } );
			throw exception;
		}
	}

	/**
	 * Stores an already encrypted password and sets the change-at-next-logon flag to "1". If the
	 * password is null, the map stays empty. Every entity manager error is logged and thrown on,
	 * so the caller learns the write failed.
	 */
	@Override
	public void setUserPasswordInDB(String entityType, String userKey, String encryptedPassword) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (encryptedPassword != null) {
			params.put("usr_password", encryptedPassword);
			// force a password change at next logon
			params.put("usr_change_pwd_at_next_logon", "1");
		}
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		try {
			// The method declares no checked exceptions, so each entity manager exception below is
			// unchecked; every one is logged under IAM-3050008 and rethrown unchanged.
			entityMgr.modifyEntity(entityType, userKey, params);
		} catch (InvalidDataTypeException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (InvalidDataFormatException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (NoSuchEntityException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (StaleEntityException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (UnknownAttributeException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		} catch (ProviderException e) {
			PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			throw e;
		}
	}
	
	/**
	 * Fetches only the PASSWORD_GENERATED attribute for the login. The method returns true only
	 * for the value "1", ignoring case: "1" gives true, while "0", "Y" or null give false. A
	 * lookup exception or a null identity throws a UserNotFoundException with no message.
	 */
	@Override
	public boolean isUserPasswordAutoGenerated(String userLoginID) {
		
		HashSet<String> attrs = new HashSet<String>();
    attrs.add( UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId() );

    Identity identity = null;
    UserManagerInternal usrMgr = Platform.getService( UserManagerInternal.class );    
    
    try {
    	identity = usrMgr.getDetails( userLoginID, attrs, true );
    }
    catch( Exception e ) {
    	PasswordMgmtLogger.LOGGER.log( Level.SEVERE, "Error while retrieving details of user with Login : " + userLoginID );
    	throw new UserNotFoundException();
    }
    
    // A null identity is treated the same as a failed lookup.
    if( identity != null ) {
	    String passwdGen = (String) identity.getAttribute( UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
	    if (passwdGen != null && passwdGen.equalsIgnoreCase("1")) {
	    	return true;
	    }
	    return false;
    }
    else {
    	PasswordMgmtLogger.LOGGER.log( Level.SEVERE, "Cannot find user with login : " + userLoginID );
    	throw new UserNotFoundException();
    }

}

	/**
	 * Looks the user up by login or by key, depending on isUserLogin, then reads and decrypts that
	 * user's stored password. A lookup that fails or finds no single match throws
	 * UserNotFoundException. Problems during retrieval or decryption are logged and give null.
	 */
	@Override
	public String getUserPasswordFromDB(String userID, boolean isUserLogin) {
		HashSet<String> attrs = new HashSet<String>();
	    // Only the user key attribute is requested, since the user's entity id is all the later
	    // password retrieval needs.
	    attrs.add( UserManagerConstants.AttributeName.USER_KEY.getId() );
	
	    Identity identity = null;
	    UserManagerInternal usrMgr = Platform.getService( UserManagerInternal.class );    
	    
	    try {
	    	String attrName = null;
			// For example, with isUserLogin true and userID "jdoe", the search is USER_LOGIN EQUAL
			// "jdoe".
			if (isUserLogin)
				attrName = UserManagerConstants.AttributeName.USER_LOGIN.getId();
			else 
				attrName = UserManagerConstants.AttributeName.USER_KEY.getId();
			SearchCriteria sc = new SearchCriteria(attrName,userID,SearchCriteria.Operator.EQUAL);
	    	List<User> userList = usrMgr.search(sc, attrs, null);
			
			// ASSERT There can only be one user with same user id 
			if( userList.size() == 0 || userList.size() > 1) {
	    		PasswordMgmtLogger.LOGGER.log( Level.SEVERE, "Error while retrieving details of user with login/key : " + userID );
				String errCode = "IAM-3030006";
				Object[] errData = {attrName, userID};
				String error = LRB.DEFAULT.getString(errCode,errData);
				NoSuchUserException exception = new NoSuchUserException(error, errCode);
				exception.setParameters(new String[] { attrName, userID });
				throw exception;
			} 
			
			identity = userList.get( 0 );
	    }
	    catch( Exception e ) {
	    	PasswordMgmtLogger.LOGGER.log( Level.SEVERE, "Error while retrieving details of user with Login : " + userID );
	    	throw new UserNotFoundException();
	    }
	    
	    if( identity != null ) {
		    try{	
		    	
		    	EntityManager entityMgr = Platform.getService(EntityManager.class);
		    	// The password is read through the "User" entity's RetrievePasswordable
		    	// capability, using the entity id found by the search. CryptoUtil then decrypts
		    	// it, with null as its second argument.
		    	RetrievePasswordable pwdRetriewer = (RetrievePasswordable) entityMgr.getEntityCapability("User", RetrievePasswordable.class);
		    	DataProviderRetrievePasswordResult result = pwdRetriewer.retrievePassword(identity.getEntityId());
		    	String encryptedpwd = result.getEncryptedPassword();
		    	return String.valueOf(CryptoUtil.getDecryptedPassword(encryptedpwd, null));	
		    } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
				PasswordMgmtLogger.LOGGER.log( Level.SEVERE, LRB.DEFAULT.getString( "IAM-3050008", new Object[] { e.getMessage() } ) );
			} catch(NoSuchEntityException ne){
				PasswordMgmtLogger.LOGGER.log( Level.WARNING, "User Entity not found");
			} catch(CryptoException ce){
				PasswordMgmtLogger.LOGGER.log( Level.WARNING, "Crypto Exception");
			}
		    // Reached only after one of the three logged exceptions above, so null means the user
		    // was found but the password could not be read or decrypted.
		    return null;
	    }
	    else {
	    	PasswordMgmtLogger.LOGGER.log( Level.SEVERE, "Cannot find user with login : " + userID );
	    	throw new UserNotFoundException();
	    }
	}
	
	/**
	 * Writes a password history row. When the current user is anonymous, the default
	 * XLDatabase-backed utilities are replaced with ones built on AdminDatabaseHandle. Any
	 * exception is logged at WARNING and swallowed, so the caller is never told that the insert
	 * failed.
	 */
	@Override
	public void insertPasswordInPWH(String password, long usrKey, long orcKey, String salt) {
		try {
			tcPasswordUtilities pwdUtils = getPasswordUtilities();
			if(isAnonymousContext()){
				pwdUtils = new tcPasswordUtilities(new AdminDatabaseHandle());
			}
			pwdUtils.insertPwdInPWHTable(password, usrKey, orcKey, salt);
		} catch (Exception e) {
			PasswordMgmtLogger.LOGGER.log( Level.WARNING, "Error while inserting password into PWH table :" + e.getMessage() );
		}
		
	}
	
	/**
	 * Compares the current OIM user to ANONYMOUSUSER, ignoring case. A null current user raises
	 * NullPointerException, which insertPasswordInPWH catches and logs.
	 */
	private boolean isAnonymousContext() {
		if(ContextManager.getOIMUser().equalsIgnoreCase(ContextManager.ANONYMOUSUSER)){
			return true;
		} else {
			return false;
		}
	}
	
	private tcPasswordUtilities getPasswordUtilities() {
		return new tcPasswordUtilities(XLDatabase.getInstance());
	}
	
}
