/*
 * Adds to LDAP entries any object classes that the LDAPUser or LDAPRole entity metadata requires
 * but the entry lacks, as a post-process step during reconciliation. initialize first reads the
 * Search Base of the Directory Server IT resource into a field that findAndAddNewOCS uses for its
 * lookups. Both execute methods borrow one pooled Directory Server connection, read the required
 * classes from the entity's provider parameters, call findAndAddNewOCS for each DN and release the
 * connection in a finally block. Failures are logged and rethrown as EventFailedException.
 */
package oracle.iam.ldapsync.impl.eventhandlers;

import com.oracle.oim.gcp.exceptions.ConnectionServiceException;
import com.oracle.oim.gcp.pool.ConnectionService;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import oracle.iam.ldapsync.impl.repository.LDAPConnection;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/** Class : LDAPAddMissingObjectClasses.java
 *  Description:
 *  Post-Process handler to add missing object classes in the entity
 *
 */
public class LDAPAddMissingObjectClasses implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Set once by initialize; stays empty when no IT resource row has a non-empty Search Base or
	 * when the query fails.
	 */
	String searchBase = "";
	
	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Cancellation is always refused.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		ConnectionService connService = 
			new ConnectionService();
		LDAPConnection LdapConn = null;
		try
		{			
			// The connection must go back to the pool, which the finally block does even when
			// processing throws.
			LdapConn =
				(LDAPConnection)connService.getConnection("Directory Server");
			DirContext ctx               = (DirContext)LdapConn.getContext();
			EntityManager em               = Platform.getService(EntityManager.class);
			// Only the types User and Role are mapped; any other type leaves the name empty.
			String ldapEntityName                        = "";
			if(orchestration.getTarget().getType().equals("User")){
				ldapEntityName = "LDAPUser";
			}
			if(orchestration.getTarget().getType().equals("Role")){
				ldapEntityName = "LDAPRole";
			}
			EntityMetadata entMetadata     = em.getEntityMetadata(ldapEntityName);
			Map<String, List<String>> provParam = entMetadata.getProviderParameters();
			List<String> ocsToHave         = provParam.get("objectclass");
			HashMap<String, Serializable> orchParam = orchestration.getParameters();
			// The entry to update is named by the LDAP DN parameter of the orchestration.
			String dn  = (String)orchParam.get("LDAP DN");            
			findAndAddNewOCS(ctx, dn, ocsToHave);		

		}catch(Exception e){
			EventHandlerLogger.LOGGER.log(Level.SEVERE, "IAM-3010049",LDAPSyncUtil.getPrintableStackTrace(e));
			// Rethrowing fails the event; the finally block still releases the connection before
			// the exception leaves the method.
			throw new EventFailedException(e.getMessage(), e);
		} finally {
			// A failed release is only logged, so it does not replace the original exception or
			// the normal result.
			try {
				if (LdapConn != null) {
					connService.releaseConnection(LdapConn);
				}
			} catch (ConnectionServiceException e) {
				EventHandlerLogger.LOGGER.log(Level.SEVERE, "IAM-3010049",LDAPSyncUtil.getPrintableStackTrace(e));
			}
		}
		EventResult evRes  = new EventResult();
		return evRes;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		ConnectionService connService = 
				new ConnectionService();
			LDAPConnection LdapConn = null;
			try
			{
				// The keys serve only as a count, so the bulk parameters must hold at least as
				// many maps as there are keys, matched by index.
				String[] entityKeys                          = orchestration.getTarget().getAllEntityId();
				LdapConn =
					(LDAPConnection)connService.getConnection("Directory Server");
				DirContext ctx               = (DirContext)LdapConn.getContext();
				EntityManager em               = Platform.getService(EntityManager.class);
				String ldapEntityName                        = "";
				if(orchestration.getTarget().getType().equals("User")){
					ldapEntityName = "LDAPUser";
				}
				if(orchestration.getTarget().getType().equals("Role")){
					ldapEntityName = "LDAPRole";
				}
				EntityMetadata entMetadata     = em.getEntityMetadata(ldapEntityName);
				Map<String, List<String>> provParam = entMetadata.getProviderParameters();
				List<String> ocsToHave         = provParam.get("objectclass");
				// With no keys, no entry is touched, but the connection is still borrowed and
				// released.
				if (entityKeys != null && entityKeys.length > 0) {
					HashMap<String, Serializable>[] allParams =
						orchestration.getBulkParameters();
					// An exception on one DN stops the loop; entries already processed keep their
					// new classes.
					for (int i = 0; i < entityKeys.length; i++) {
						HashMap<String, Serializable> orchParam =
							allParams[i];
						String dn = (String)orchParam.get("LDAP DN");
						findAndAddNewOCS(ctx, dn, ocsToHave);
					}
				}
			}
			catch(Exception e){
				EventHandlerLogger.LOGGER.log(Level.SEVERE, "IAM-3010049",LDAPSyncUtil.getPrintableStackTrace(e));
				throw new EventFailedException(e.getMessage(), e);
			}	finally {
				try {
					if (LdapConn != null) {
						connService.releaseConnection(LdapConn);
					}
				} catch (ConnectionServiceException e) {
					EventHandlerLogger.LOGGER.log(Level.SEVERE, "IAM-3010049",LDAPSyncUtil.getPrintableStackTrace(e));
				}
			}
			BulkEventResult bulkEventResult = new BulkEventResult();
			return bulkEventResult;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		String msQuery;
		try{
			PreparedStatementUtil pstmnt      =
				new PreparedStatementUtil();
			msQuery                     =
				LDAPSyncUtil.getQuery("GET_ITRES_INSTANCE_PARAM_VALUES");
			// The query is bound to the IT resource named Directory Server.
			pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
			pstmnt.setString(1, "Directory Server");
			pstmnt.execute();
			tcDataSet moDataSet = pstmnt.getDataSet();
			for(int i = 0; i<moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				// Take the first non-empty Search Base of the Directory Server IT resource
                   if((moDataSet.getString("svp_field_value") != null && !moDataSet.getString("svp_field_value").equals("")) && (moDataSet.getString("spd_field_name").equals("Search Base"))){
                	   searchBase          =            
                               moDataSet.getString("svp_field_value");
                	   break;
                   }
			}
		}catch(Exception e){
			EventHandlerLogger.LOGGER.log(Level.SEVERE, "IAM-3010048",LDAPSyncUtil.getPrintableStackTrace(e));
		}

	}
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// Applies only inside a reconciliation context whose profileName is LDAPUser or LDAPRole;
		// no context, another context type or another profile yields false.
		if (null != ContextManager.getContextType()) {
			if (ContextManager.getContextType() 
					== ContextManager.ContextTypes.RECON) {
				String profileName =
					(String)ContextManager.getValue("profileName");
				if (profileName != null &&
						(profileName.equals("LDAPUser") ||
								profileName.equals("LDAPRole"))) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	private void findAndAddNewOCS(DirContext ctx, 
			String dn, 
			List<String> ocsToHave) 
		throws Exception {
		List<ModificationItem> modItemsList = new ArrayList<ModificationItem>();             
		// Existing classes are fetched by the entry's dn under the search base read in initialize.
		String[] existingOCS = LDAPUtil.getObjectClassfromID(ctx, dn, "dn", searchBase);
		List<String> existingOCSList = new ArrayList<String>();
		if (existingOCS != null) {
			for (int i = 0; i < existingOCS.length; i++) {
				// Both sides are lowercased, so, for example, an existing inetOrgPerson matches a
				// required inetorgperson and nothing is added for it.
				existingOCSList.add(existingOCS[i].toLowerCase());
			}
			for (String ocs : ocsToHave) {
				if (!existingOCSList.contains(ocs.toLowerCase())) {
					// Each missing class becomes its own ADD_ATTRIBUTE item on the objectclass
					// attribute.
					modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, 
							new BasicAttribute("objectclass", ocs)));
				}
			}
			// All additions go in one modify call, and none is made when nothing is missing.
			if(modItemsList.size() > 0){
				ModificationItem modItems[] = new ModificationItem[modItemsList.size()];
				modItems = modItemsList.toArray(modItems);
				LDAPUtil.modifyAttributes(ctx, dn, modItems); 
			}
		}else {
			// When the lookup returns null, the entry is left unchanged and only a fine-level
			// message is logged.
			EventHandlerLogger.LOGGER.fine("Existing Object Classes is null for " + dn);
		}
	}
}
