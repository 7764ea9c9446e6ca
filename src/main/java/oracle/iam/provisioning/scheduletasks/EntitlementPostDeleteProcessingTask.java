/*
 * The scheduled job finds entitlements whose ent_list row has ent_valid = '0', optionally limited
 * to one application instance, and loads their entitlement instances. It then clears pending
 * assignments and, depending on the Mode parameter, either revokes the instances through the
 * provisioning service or deletes their child form rows directly. Next it removes the
 * entitlements' organization publications and finally deletes the ent_list rows in batches. The
 * fetched keys are kept in the entitlementKeys field, which purgeEntitlements reads later, so the
 * fetch must run first. cleanupEntitlements runs the same sequence for entitlements matching one
 * display name, with mode forced to revoke.
 */
package oracle.iam.provisioning.scheduletasks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.exception.OIMError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platformservice.api.EntityPublicationService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.BulkProvisioningException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Cleans up the instances of soft-deleted entitlements and purges the entitlements.
 */
public class EntitlementPostDeleteProcessingTask extends TaskSupport {

	/**
	 * Read from the "Mode" parameter; removeEntitlementInstances compares it with the REVOKE and
	 * DELETE mode ids and throws for any other value, including null.
	 */
	private String mode;
	/**
	 * Null or "ALL" in any letter case means no application instance filter.
	 */
	private String appInstanceName;
	private ProvisioningServiceInternal provServiceInternal = Platform.getService(ProvisioningServiceInternal.class);
	private ProvisioningService provService = Platform.getService(ProvisioningService.class);
	/**
	 * Maps a form table name to the child row keys to delete from it; addChildFormRows fills it
	 * and hardDelete consumes it.
	 */
	private HashMap<String,List<String>> childFormRowsToDelete = new HashMap<String,List<String>>();
	/**
	 * Shared between steps: written by getSoftDeletedEntitlements and read by purgeEntitlements at
	 * the end of a run.
	 */
	private List<String> entitlementKeys;
	
	@Override
	public void execute(HashMap hashMap) throws Exception {
		mode = (String) hashMap.get("Mode");
		appInstanceName = (String) hashMap.get("Application Instance Name");
		
		if (isStop()) {
			return;
		}
		
		entitlementKeys = getSoftDeletedEntitlements();
		
		// With no keys the whole run ends here, so purgeEntitlements is not called either.
		if (entitlementKeys.isEmpty()) {
			// nothing to do
			return;
		}

		// The instances are looked up once and the same list is passed to cleanup, removal and
		// unpublishing.
		List<EntitlementInstance> entitlementInstances = provServiceInternal.findEntitlementInstances(entitlementKeys);
		long start = System.currentTimeMillis();
		ProvisioningUtil.cleanupPendingEntitlements(ProvisioningUtil.getListOfEntAssignKeysAsSet(entitlementInstances));
		long end = System.currentTimeMillis();
		__.LOGGER.log(Level.FINER,
				"ProvisioningUtil.cleanupPendingEntitlements time spent : " + (end - start));

		// remove the entitlement instances
		removeEntitlementInstances(entitlementInstances);

		// unpublish entitlements if any
		unPublishEntitlementsFromOrganizations(entitlementInstances);
		
		// purging entitlements
		purgeEntitlements();
	}
	
	public void cleanupEntitlements(String roleName) throws Exception{
		// Sets the literal "Revoke"; removeEntitlementInstances only revokes if this equals the
		// REVOKE mode id, otherwise it throws.
		mode ="Revoke";
		// appInstanceName keeps any value from an earlier execute on this object; if set and not
		// "ALL", the application instance query is used and roleName is ignored.
		entitlementKeys = getSoftDeletedEntitlements(roleName);
		

		List<EntitlementInstance> entitlementInstances = provServiceInternal.findEntitlementInstances(entitlementKeys);
		// Unlike execute, an empty result skips only the instance steps; purgeEntitlements still
		// runs over the fetched key list.
		if(entitlementInstances !=null && entitlementInstances.size()!=0) {
		
			long start = System.currentTimeMillis();
			ProvisioningUtil.cleanupPendingEntitlements(ProvisioningUtil.getListOfEntAssignKeysAsSet(entitlementInstances));
			long end = System.currentTimeMillis();
			__.LOGGER.log(Level.FINER,
					"ProvisioningUtil.cleanupPendingEntitlements time spent : " + (end - start));

			// remove the entitlement instances
			removeEntitlementInstances(entitlementInstances);

			// unpublish entitlements if any
			unPublishEntitlementsFromOrganizations(entitlementInstances);
		}
		
		// purging entitlements
		purgeEntitlements();
	
	}
	

	private List<String> getSoftDeletedEntitlements() {
		return getSoftDeletedEntitlements(null);
	}
	/**
	 * Picks one of three queries by precedence: application instance name, then role display name,
	 * then all invalid entitlements.
	 */
	private List<String> getSoftDeletedEntitlements(String roleName) {
		String query;
		// value bound to the single query parameter, if any
		String queryParam = null;
		// Example: appInstanceName "all" fails this test, so a non-empty roleName selects the
		// display name query and otherwise every invalid entitlement is returned.
		if (appInstanceName != null && !appInstanceName.equalsIgnoreCase("ALL")) {
			query = "select ent_list.ent_list_key from ent_list, app_instance where " +
					"ent_list.svr_key = app_instance.itresource_key and ent_list.obj_key = app_instance.object_key and " +
					"app_instance.app_instance_name = ? " +
					"and ent_list.ent_valid = '0' ";
			queryParam = appInstanceName;
		} else if(roleName !=null && !roleName.isEmpty()){
			query = "select ent_list_key from ent_list where ent_valid = '0' " +
					"and ent_display_name=?";
			queryParam = roleName;
		}
		else {
			query = "select ent_list_key from ent_list where ent_valid = '0' ";
		}

		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> entitlementKeys = new ArrayList<String>();

		try {
			con = Platform.getOperationalDS().getConnection();
			ps = con.prepareCall(query);
			// Only the first two queries have a placeholder, and queryParam is set only in those
			// branches.
			if (queryParam != null)
				ps.setString(1, queryParam);
			rs = ps.executeQuery();
			while (rs.next()) {
				String entKey = rs.getString("ent_list_key");
				entitlementKeys.add(entKey);
			}
		}
		catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-4068000"),
					new Object[] { this.getName(), e.getMessage() });
		}
		finally {

			try {
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
			catch (SQLException e) {
			}
		}
		return entitlementKeys;
	}
	
	private void removeEntitlementInstances(List<EntitlementInstance> entitlementInstances) throws Exception {

		// Revoke path: entitlements are revoked through the provisioning API rather than deleted
		// from form tables.
		if (ProvisioningConstants.Mode.REVOKE.getId().equals(mode)) {
			try {
				ContextManager.setValue("MANUAL_PROV_WS", new ContextAwareString("MANUAL_PROV_WS"), true);
				provService.revokeEntitlements(entitlementInstances);
			} catch (BulkProvisioningException e) {
				List<OIMError> errorList = e.getErrors();
				
				// Failures are ignored only when every error carries IAM-4065029. Example: codes
				// [IAM-4065029, IAM-4065029] give a one-element set and are logged at FINER, while
				// [IAM-4065029, IAM-4064000] rethrow on the second error. A null or empty error
				// list is dropped without logging.
				if (errorList != null && errorList.size() > 0) {
				//If OIMError is not null, then check the error code of each Error Object from the list of OIM Errors
					Set<String> setToReturn = new HashSet<String>();
					for (OIMError oIMError : errorList) {
						setToReturn.add(oIMError.getErrorCode());
						//Any error code other than IAM-4065029 rethrows the exception
						if ( setToReturn.size() > 1 || !( setToReturn.contains("IAM-4065029") ) ) {
							throw e;
						}
				        	
				    }
					__.LOGGER.log(Level.FINER, "During Revoke, SOA Reject Call Back Service cleaned ENT_ASSIGN and UD_CHILD* tables before revoke API operation. Handling Exception Not to Fail Job, which is valid senario.");
					__.LOGGER.log(Level.FINER, LRB.DEFAULT.getString("IAM-4065029"),
							new Object[] { this.getName(), e.getMessage() });
				}
			}
		}
		else if (ProvisioningConstants.Mode.DELETE.getId().equals(mode)) {
			// delete the entitlement instances
			hardDelete(entitlementInstances);
		}
		else {
			// Reached when mode is null or matches neither mode id.
			throw new Exception("Incorrect value for Mode. Expected values are " +
					ProvisioningConstants.Mode.DELETE.getId() + " or " + ProvisioningConstants.Mode.REVOKE.getId());
		}
	}

	/**
	 * For each instance, lists the publications of its entitlement key (as a string) and removes
	 * them; there is no stop check in this loop.
	 */
	private void unPublishEntitlementsFromOrganizations(List<EntitlementInstance> entitlementInstances) {
		EntityPublicationService publicationService = Platform.getService(EntityPublicationService.class);
		for (EntitlementInstance instance : entitlementInstances) {
			List<EntityPublication> entityPublishList = publicationService.listEntityPublications(
					PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, instance.getEntitlement().getEntitlementKey()
							+ "", null);
			publicationService.removeEntityPublications(entityPublishList);
		}
	}

	/**
	 * Deletes the ent_list rows for entitlementKeys in chunks of up to 1000 keys, each chunk
	 * joined into an IN list. An error is logged, and the remaining chunks are skipped.
	 */
	private void purgeEntitlements() {

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = Platform.getOperationalDS().getConnection();

			// delete the entitlements in batches
			ListBatcher<String> batcher = new ListBatcher<String>(entitlementKeys, 1000);

			while (batcher.hasValues()) {
				List<String> entList = batcher.getValues();
				String query = "delete from ent_list where ent_list_key in ("
						+ CommonUtil.getCommaSeparatedString(entList) + ")";

				ps = con.prepareCall(query);
				ps.executeUpdate();
				batcher.next();
			}
		}
		catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-4068000"),
					new Object[] { this.getName(), e.getMessage() });
		}
		finally {
			try {
				if (con != null)
					con.close();
				if (ps != null)
					ps.close();
			}
			catch (SQLException e) {
			}
		}
	}

	/**
	 * Works in two phases: it first groups child row keys by form table, then deletes them per
	 * table.
	 */
	private void hardDelete(List<EntitlementInstance> entitlementInstances) {

		if ((entitlementInstances == null) || (entitlementInstances.size() == 0))
			return;

		for (EntitlementInstance instance : entitlementInstances) {

			// Stopping here returns before any delete, so no child rows are removed by this call.
			if (isStop()) {
				return;
			}

			// Runs one sdk lookup per instance to get the form table that holds its child row.
			String formName = getFormName(instance.getEntitlement().getFormKey());
			long childTablePrimaryKey = instance.getChildTablePrimaryKey();
			addChildFormRows(formName, childTablePrimaryKey + "");
		}

		Connection con = null;
		PreparedStatement ps = null;

		// Each table gets its own connection, so an error on one table is logged and the next
		// table is still processed.
		for (String formName : childFormRowsToDelete.keySet()) {
			try {
				con = Platform.getOperationalDS().getConnection();

				// delete the child form rows in batches
				ListBatcher<String> batcher = new ListBatcher<String>(childFormRowsToDelete.get(formName), 1000);

				while (batcher.hasValues()) {
					List<String> entList = batcher.getValues();
					// The key column is the table name plus "_KEY". Example: form UD_GRP yields
					// "delete from UD_GRP where UD_GRP_KEY in (...)" for up to 1000 keys.
					String query = "delete from " + formName + " where " + formName + "_KEY in ("
							+ CommonUtil.getCommaSeparatedString(entList) + ")";

					ps = con.prepareCall(query);
					ps.executeUpdate();
					batcher.next();
				}
			}
			catch (Exception e) {
				__.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-4068000"),
						new Object[] { this.getName(), e.getMessage() });
			}
			finally {
				try {
					if (con != null)
						con.close();
					if (ps != null)
						ps.close();
				}
				catch (SQLException e) {
				}
			}
		}

	}

	/**
	 * hardDelete passes the child table primary key here. A list is created on the first key for a
	 * form and reused after that.
	 */
	private void addChildFormRows(String formName, String entitlementKey) {

		List<String> keys = childFormRowsToDelete.get(formName);

		if (keys != null) {
			keys.add(entitlementKey);
		}
		else {
			keys = new ArrayList<String>();
			keys.add(entitlementKey);
		}
		childFormRowsToDelete.put(formName, keys);
	}

	/**
	 * Returns sdk_name for the given sdk_key, or null when no row matches or the query fails.
	 */
	private String getFormName(long formKey) {
		String query = "select sdk_name from sdk where sdk_key = ?";

		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			con = Platform.getOperationalDS().getConnection();
			ps = con.prepareCall(query);
			ps.setLong(1, formKey);

			rs = ps.executeQuery();
			if (rs.next())
				return rs.getString("sdk_name");
		}
		catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-4068000"),
					new Object[] { this.getName(), e.getMessage() });
		}
		finally {

			try {
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
			catch (SQLException e) {
			}
		}
		return null;
	}
	
	/**
	 * The task exposes no attributes and setAttributes does nothing.
	 */
	@Override
	public HashMap getAttributes() {
		return null;
	}

	@Override
	public void setAttributes() {

	}

}
