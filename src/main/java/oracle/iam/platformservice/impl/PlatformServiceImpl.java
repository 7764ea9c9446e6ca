/*
 * Guards plugin registration and removal, the completion of asynchronous orchestration events, and
 * entity configuration reloads with authorization checks, and stores resource bundles in the
 * database. Each guarded method reads the logged-in user's key from the ContextManager preferences
 * and asks the AuthorizationService about one resource and action. A denied check logs at FINE and
 * throws PlatformServiceAccessDeniedException before anything else runs. Allowed calls pass
 * straight to PluginFramework, OrchestrationEngine or EntityManager. The bundle methods keep
 * Properties text as a blob in the RESOURCES table, matched on type and name. The class holds no
 * instance state and shares only the package logger.
 */
package oracle.iam.platformservice.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ProcessNotInPrePostStageException;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platformservice.api.PlatformService;
import oracle.iam.platformservice.exception.PlatformServiceAccessDeniedException;
import oracle.iam.platformservice.utils.ExceptionHandlingUtility;

public class PlatformServiceImpl implements PlatformService {
	
	/**
	 * Binds type first and name second, so callers must set parameter 1 to the type and parameter
	 * 2 to the name.
	 */
	private static final String SELECT_RESOURCE = "select RES_RESOURCE from RESOURCES where res_type=? and res_name=?";
	/**
	 * Parameter order is bytes, date, user key, name, then type; here the name comes before the
	 * type, the reverse of SELECT_RESOURCE.
	 */
	private static final String UPDATE_RESOURCE = "update RESOURCES set res_resource=?,updated_on=?,updated_by=? where res_name=? and res_type=?";
	/**
	 * The row id comes from RESOURCES_SEQ, so callers bind only name, type, bytes, date and user,
	 * in that order.
	 */
	private static final String INSERT_RESOURCE = "insert into RESOURCES(res_id,res_name,res_type,res_resource,created_on,created_by) values(RESOURCES_SEQ.NEXTVAL,?,?,?,?,?)";	

	private static final String SELECT_ROLES = "SELECT UGP_KEY FROM UGP WHERE UGP_LDAP_GUID is null AND UGP_LDAP_DN is null";
	private static final String UPDATE_ROLE_GUID_AND_DN = "UPDATE UGP SET UGP_LDAP_GUID=?, UGP_LDAP_DN=? WHERE UGP_KEY=?";
	
	private static final String SELECT_USERS = "SELECT USR_KEY FROM USR WHERE USR_LDAP_GUID is null AND USR_LDAP_DN is null";
	private static final String UPDATE_USER_GUID_AND_DN = "UPDATE USR SET USR_LDAP_GUID=?, USR_LDAP_DN=? WHERE USR_KEY=?";
	
	private static final String USER_PROVIDER_CACHE_KEY = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";
	private static final String preferencesPluginID     = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

	/**
	 * Checks the REGISTER action on the PLUGIN resource for the caller's user key, then hands the
	 * zip bytes to the plugin manager unchanged.
	 */
	@Override
	public void registerPlugin(byte[] zipBytes)
			throws PlatformServiceAccessDeniedException, PluginException, IOException {

        final AuthorizationService authopssService = Platform.getService(AuthorizationService.class);
		
		// The display form of the user is used only in the denial log message; it stays null when
		// no user is set in the context.
		String loggedUser = null;
		
		if(ContextManager.getOIMUser()!=null){
			loggedUser = ContextManager.getOIMUser().toString();	
		}
        
		
		// Authorization uses this key, not the display form above, so a context without a key
		// preference passes null to hasAccess.
		final String loggedUserKey               = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult    = authopssService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLUGIN, PolicyConstants.PluginActions.REGISTER);
        
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070000", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }    

		// Reached only after the check allows the call; plugin manager errors propagate as
		// PluginException or IOException.
		PluginFramework.getPluginManager().registerPlugin(zipBytes);
	}

	/**
	 * Same REGISTER check as registerPlugin, but returns the plugin manager's status table as is.
	 */
	@Override
	public Hashtable<String, String[]> registerPluginAndReturnStatus(
			byte[] zipBytes) throws PlatformServiceAccessDeniedException,
			PluginException, IOException {
		
        
        final AuthorizationService authopssService = Platform.getService(AuthorizationService.class);
		
		String loggedUser = null;
		
		if(ContextManager.getOIMUser()!=null){
			loggedUser = ContextManager.getOIMUser().toString();	
		}
        
		
        final String loggedUserKey               = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult    = authopssService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLUGIN, PolicyConstants.PluginActions.REGISTER);
        
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070000", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }		
		
		return PluginFramework.getPluginManager().registerPluginAndReturnStatus(zipBytes);
	}

	/**
	 * Removal is guarded by the UNREGISTER action and logs a denial under IAM-1070001 instead of
	 * the register message id.
	 */
	@Override
	public void unRegisterPlugin(String pluginID)
			throws PlatformServiceAccessDeniedException, PluginException {
		
        final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        
        String loggedUser = null;
        if(ContextManager.getOIMUser()!=null){
        	loggedUser = ContextManager.getOIMUser().toString();	
        }        
        
        final String loggedUserKey            = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLUGIN, PolicyConstants.PluginActions.UNREGISTER);
        
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070001", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }    
		
		PluginFramework.getPluginManager().deRegisterPlugin(pluginID);

	}
	
	/**
	 * Same check as the single-argument overload, but passes the version so the plugin manager
	 * removes that version of the plugin.
	 */
	@Override
	public void unRegisterPlugin(String pluginID,String version)
			throws PlatformServiceAccessDeniedException, PluginException {

        final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        
        String loggedUser = null;
        if(ContextManager.getOIMUser()!=null){
        	loggedUser = ContextManager.getOIMUser().toString();	
        }        
        
        final String loggedUserKey            = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLUGIN, PolicyConstants.PluginActions.UNREGISTER);
        
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070001", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }    
		
		PluginFramework.getPluginManager().deRegisterPlugin(pluginID,version);

	}

	/**
	 * Same UNREGISTER check; returns whatever status table the plugin manager builds for the
	 * removal.
	 */
	@Override
	public Hashtable<String, String[]> unRegisterPluginAndReturnStatus(
			String pluginID) throws PlatformServiceAccessDeniedException,
			PluginException {

		final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        
        String loggedUser = null;
        if(ContextManager.getOIMUser()!=null){
        	loggedUser = ContextManager.getOIMUser().toString();	
        }        
        
        final String loggedUserKey            = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLUGIN, PolicyConstants.PluginActions.UNREGISTER);
        
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070001", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }    
		
		return PluginFramework.getPluginManager().deRegisterPluginAndReturnStatus(pluginID);
	}
	
	/**
	 * Reads the blob stored under the given type and name and parses it as Properties text. It
	 * returns null when no row matches or the blob gives no stream.
	 */
	@Override
	public Properties LoadResourceBundleFromDB(String resourceType, String resourceName) throws Exception {
		__.LOGGER.entering(getClass().getName(), "LoadResourceBundleFromDB");
		__.LOGGER.log(Level.FINE, "Resource to load from the DB with resource type " + resourceType + ", and name " + resourceName);
		
		Connection con = null;
		PreparedStatement pstmt;
		Properties props = null;
		InputStream ins = null;

		try {
			con = Platform.getOperationalDS().getConnection();

			pstmt = con.prepareStatement(SELECT_RESOURCE);
			pstmt.setString(1, resourceType);
			pstmt.setString(2, resourceName);

			ResultSet resultSet = pstmt.executeQuery();

			// Only the first matching row is read; any further rows with the same type and name
			// are ignored.
			if (resultSet.next()) {

				Blob resBlob = resultSet.getBlob("RES_RESOURCE");
				ins = resBlob.getBinaryStream();

				if (ins != null) {

					props = new Properties();
					// Properties.load reads key=value lines as ISO 8859-1 with unicode escapes,
					// which matches the form store writes in LoadResourceBundleToDB.
					props.load(ins);

				}

			} else {
				// With no row, props stays null and the method returns null rather than an empty
				// Properties.
				__.LOGGER.logp(Level.FINE,getClass().getName(), "LoadResourceBundleFromDB", "No resources returned for the specified resource type "
						+ resourceType + ", and name " + resourceName);
			}
		} catch (SQLException sqle) {
			// SQL errors are logged and rethrown unchanged; any other exception falls to the
			// generic handler below.
			__.LOGGER.log(Level.SEVERE, "IAM-1070002", sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
			throw e;
		} finally {
			// Closes the stream before the connection. A close failure is logged and rethrown, and
			// that exception then replaces any exception already leaving the try block.
			try {
				if (ins != null) {
					ins.close();
				}

				if (con != null) {
					con.close();
				}

			} catch (Exception e) {
				__.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
				throw e;
			}
		}

		__.LOGGER.exiting(getClass().getName(), "LoadResourceBundleFromDB");
		// Null here means either no matching row or a blob without a stream.
		return props;
	}

	/**
	 * Serializes the Properties and upserts them: a SELECT on type and name decides between UPDATE
	 * and INSERT. The caller's user key is stored as the updater or creator.
	 */
	@Override
	public void LoadResourceBundleToDB(Properties props, String resourceType, String resourceName) throws Exception {

		__.LOGGER.entering(getClass().getName(), "LoadResourceBundleToDB");
		__.LOGGER.log(Level.FINE, "Resource to load to DB with resource type " + resourceType + ", and name " + resourceName);

		Connection con = null;
		PreparedStatement pstmt;
		ByteArrayOutputStream os = null;

		try {
			con = Platform.getOperationalDS().getConnection();

			os = new ByteArrayOutputStream();
			// Properties.store writes a timestamp comment line even when the comment argument is
			// null, so the stored bytes differ on every save of the same properties.
			props.store(os, null);

			byte[] resBytes = os.toByteArray();

			String loggedinUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			// The user key must be numeric. A null or non-numeric key throws NumberFormatException
			// here, before any SQL runs; it is not caught below, but the finally block still
			// closes the connection.
			int user = Integer.parseInt(loggedinUserKey);

			Long start = (new Date()).getTime();
			// One timestamp serves both branches, so updated_on or created_on holds the time of
			// this call.
			java.sql.Date dateOn = new java.sql.Date(start.longValue());

			// Check if a resource with the given name and resource type already
			// exists. If yes, then update it. Else create a new one.
			__.LOGGER.log(Level.FINE, "Looking into DB to check if the resource with the given name and type exists");
			pstmt = con.prepareStatement(SELECT_RESOURCE);
			pstmt.setString(1, resourceType);
			pstmt.setString(2, resourceName);

			ResultSet resultSet = pstmt.executeQuery();

			// A match means the row exists, so it is updated in place and not duplicated.
			if (resultSet.next()) {
				__.LOGGER.log(Level.FINE, "Resource with the given name and type exists. Hence updating it.");
				pstmt = con.prepareStatement(UPDATE_RESOURCE);
				pstmt.setBytes(1, resBytes);
				pstmt.setDate(2, dateOn);
				pstmt.setInt(3, user);
				pstmt.setString(4, resourceName);
				pstmt.setString(5, resourceType);

				pstmt.executeQuery();
			} else {
				__.LOGGER.log(Level.FINE,"Resource with the given name and type does not exist. Hence creating it.");
				pstmt = con.prepareStatement(INSERT_RESOURCE);
				pstmt.setString(1, resourceName);
				pstmt.setString(2, resourceType);
				pstmt.setBytes(3, resBytes);
				pstmt.setDate(4, dateOn);
				pstmt.setInt(5, user);

				pstmt.executeQuery();
			}

		} catch (SQLException e) {
			__.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
			throw e;
		} catch (IOException e) {
			__.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
			throw e;
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (con != null) {
					con.close();
				}

			} catch (Exception e) {
				__.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
			}
		}

		__.LOGGER.exiting(getClass().getName(), "LoadResourceBundleToDB");
	}

	
	private void closeResultSetAndStatement(ResultSet rs, PreparedStatement stmnt) throws SQLException {
		if (rs != null && !rs.isClosed()) {
			rs.close();
		}

		if (stmnt != null) {
			stmnt.close();
		}
	}
	
	private String getInClause(List lst, String querySubject) {

		StringBuffer buf = new StringBuffer(1024);
		buf.append(querySubject + " in (");
		for (int i = 0; i < lst.size(); i++) {
			if (i > 0) // Append comma before to separate subsequent elements
			{
				if (i % 1000 == 0) {
					// limit of 1000 of each IN clause in the oracle so allowed
					// 1000 elements per IN
					buf.append(") or " + querySubject + " in (");
				} else {
					buf.append(",");
				}
			}
			buf.append(lst.get(i));
		} // end for loop
		if (lst.size() == 0) {
			buf.append("''");
		}
		buf.append(") ");

		return buf.toString();
	}

	/**
	 * Needs the COMPLETE_ASYNC_EVENT_HANDLER action on PLATFORM_SERVICE, then passes the given
	 * process and event ids straight to the orchestration engine.
	 */
	@Override
	public void setEventResult(long processId, long eventId,
			EventResult result) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException {
		String loggedUser = null;
		if(ContextManager.getOIMUser()!=null){
			loggedUser = ContextManager.getOIMUser().toString();	
		}

		final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        final String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLATFORM_SERVICE, PolicyConstants.PlatformServiceActions.COMPLETE_ASYNC_EVENT_HANDLER);
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070042", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }
        OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
        orchestrationEngine.setEventResult(processId, eventId, result);
	}

	/**
	 * Resolves the event id from the event name. It scans the process steps for a PENDING step
	 * whose name matches, ignoring case, and sets the result on that step.
	 */
	@Override
	public void setEventResult(long processId, String eventName,
			EventResult result) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException {
		String loggedUser = null;
		if(ContextManager.getOIMUser()!=null){
			loggedUser = ContextManager.getOIMUser().toString();	
		}
		final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        final String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLATFORM_SERVICE, PolicyConstants.PlatformServiceActions.COMPLETE_ASYNC_EVENT_HANDLER);
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070042", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }
        OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
        long eventId = -1;
        List<OrchestrationStep> orchStepsList = orchestrationEngine.getStatus(processId);
        // The loop does not stop at the first match, so the last pending match wins; for pending
        // steps named A with ids 5 then 9, id 9 is used.
        for(OrchestrationStep orchStep:orchStepsList){
        	// eventName must be non-null, since equalsIgnoreCase is called on it for each step.
        	if("PENDING".equalsIgnoreCase(orchStep.getStatus().name()) && eventName.equalsIgnoreCase(orchStep.getEventName())){
        		eventId = orchStep.getEventId();
        	}
        }
        // -1 marks "no pending step found"; in that case the call returns silently without setting
        // any result.
        if(eventId != -1){
        	orchestrationEngine.setEventResult(processId, eventId, result);	
        }        
		
	}

	/**
	 * Same name lookup as the EventResult overload, but reports a failure by passing the
	 * EventFailedException to the engine.
	 */
	@Override
	public void setEventResult(long processId, String eventName,
			EventFailedException exception) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException {
		String loggedUser = null;
		if(ContextManager.getOIMUser()!=null){
			loggedUser = ContextManager.getOIMUser().toString();	
		}
		final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        final String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.PLATFORM_SERVICE, PolicyConstants.PlatformServiceActions.COMPLETE_ASYNC_EVENT_HANDLER);
        if (!authzResult.isAllowed()) {
            __.LOGGER.log(Level.FINE, "IAM-1070042", loggedUser);
            throw new PlatformServiceAccessDeniedException();
        }
        OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
        long eventId = -1;
        List<OrchestrationStep> orchStepsList = orchestrationEngine.getStatus(processId);
        for(OrchestrationStep orchStep:orchStepsList){
        	if("PENDING".equalsIgnoreCase(orchStep.getStatus().name()) && eventName.equalsIgnoreCase(orchStep.getEventName())){
        		eventId = orchStep.getEventId();
        	}
        }
        // When no pending step matches, the exception is dropped and nothing is reported.
        if(eventId != -1){
        	orchestrationEngine.setEventResult(processId, eventId, exception);	
        }		
	}

	@Override
	public String getLocalizedMessage(String resourceBundleName, Exception e,
			Object[] arguments) {
		// A null bundle name selects the utility overload that takes no bundle name.
		if(null != resourceBundleName){
			return ExceptionHandlingUtility.getMessage(e, resourceBundleName, arguments);
		}else{
			return ExceptionHandlingUtility.getMessage(e, arguments);
		}
	}
	
	@Override
	public String getLocalizedMessage(List<String> resourceBundleNames, Exception e,Object[] arguments){
		// The list of bundle names is passed on as is; the order is left to
		// ExceptionHandlingUtility.
		return ExceptionHandlingUtility.getMessage(resourceBundleNames, e, arguments);
	}

	@Override
	public boolean isSSOEnabled() {
		// Reads the SSO flag from the platform configuration on every call; nothing is cached
		// here.
		Configuration config = Platform.getConfiguration();
		SSOConfig accessInfo;
		boolean isSsoEnabled = false;
		accessInfo = config.getSSOConfig();
		isSsoEnabled = accessInfo.isSsoEnabled();
		return isSsoEnabled;	
	}

	@Override
	public String getIDSProfileName() {
		// Returns a fixed profile name that does not depend on configuration or context.
		return "OIMProfile";
	}
	
    /**
     * Guarded by the CREATE_ATTRIBUTE action on IDENTITY_CONFIG; when allowed, it asks the
     * EntityManager to reload its configuration.
     */
    @Override
    public void reloadEntityConfig() throws PlatformServiceAccessDeniedException {

        final AuthorizationService authzService = Platform.getService(AuthorizationService.class);
        final String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey,
                PolicyConstants.Resources.IDENTITY_CONFIG,
                PolicyConstants.IdentityAttributeConfigurationActions.CREATE_ATTRIBUTE);

        if (!authzResult.isAllowed()) {
            // Here the logged name falls back to the user key instead of null, and the exception
            // carries that name.
            String loggedUser = loggedUserKey;
            if (ContextManager.getOIMUser() != null) {
                loggedUser = ContextManager.getOIMUser().toString();
            }
            __.LOGGER.log(Level.FINE, "IAM-1070042", loggedUser);
            throw new PlatformServiceAccessDeniedException(loggedUser);
        }
        
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        entityMgr.reloadConfig();
    }
}
