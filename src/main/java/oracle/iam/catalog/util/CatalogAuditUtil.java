/*
 * Writes catalog change records to the audit engine when catalog auditing is turned on.
 * isCatalogAuditEnable reads the XL.CatalogAuditDataCollection system property and returns true
 * only when its trimmed value equals catalog, ignoring case. audit loads the old and new catalog
 * states into a tcCatalog data object. Inside one audit-engine transaction it then pushes a reason
 * built from the current ContextManager type, subtype and key, notifies the auditor with an
 * INSERT, UPDATE or DELETE operation, and pops the reason. Failures while loading data or during
 * the transaction are logged, not thrown.
 */
package oracle.iam.catalog.util;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.tcCatalog;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.OIMEnv;

public class CatalogAuditUtil  {

	private static final String CATALOG_DO_OPER_INSERT = "INSERT";
	private static final String CATALOG_DO_OPER_UPDATE = "UPDATE";
	private static final String CATALOG_DO_OPER_DELETE = "DELETE";
    private final String CATALOG_AUDIT_DATA_COLLECTION = "XL.CatalogAuditDataCollection";
    
    /**
     * check if catalog audit is enable or not.
     */
    public boolean isCatalogAuditEnable() {
    	// With an LDAP data provider and provisioning off, auditing is reported as disabled before
    	// any property lookup.
    	if(OIMEnv.isLDAPDataProvider() && !OIMEnv.isProvisioningEnable())
    		return false;
        try {
        	SystemConfigurationService systemConfiguration = Platform.getService(SystemConfigurationService.class);
        	SystemProperty systemProperty = systemConfiguration.getSystemProperty(CATALOG_AUDIT_DATA_COLLECTION);
        	if(systemProperty == null)
        		return false;
        	String value = systemProperty.getPtyValue();
            // A null value or any other text, such as a blank, disables auditing; " Catalog "
            // counts as enabled after trimming.
            if (value == null || (!value.trim().equalsIgnoreCase("catalog")))
            	return false;
            else
            	return true;
        } catch (SystemConfigurationServiceException e) {
            __.LOGGER.log(Level.INFO , "IAM-7130651", new String[] { CATALOG_AUDIT_DATA_COLLECTION });
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Audit catalog operation
     */
    public void audit(Catalog catalogOldState, Catalog catalogNewState, String operation) {

        tcCatalog catalogDAO = null;

        // The data object is keyed by the new state's id, so catalogNewState must be non-null even
        // for a delete, or getId throws.
        catalogDAO = new tcCatalog(getDatabase(), catalogNewState.getId(), null);

        try {
        	// The three loads below each have their own catch, so a failure in one is logged and
        	// the next one still runs.
        	catalogDAO.setCurrentData(catalogOldState, true);
        } catch (Exception e) {
            __.LOGGER.log(Level.INFO, "IAM-7130652");
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        try {
        	catalogDAO.setData(catalogOldState, true);
        } catch (Exception e) {
            __.LOGGER.log(Level.INFO, "IAM-7130653");
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        try {
        	catalogDAO.setData(catalogNewState, false);
        } catch (Exception e) {
            __.LOGGER.log(Level.INFO, "IAM-7130654");
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        boolean successfullyAudited = false;
        AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
        try {
            auditEngine.startTransaction(operation, "oracle.iam.catalog.CatalogService", getDatabase());
            // The reason text comes from getContextInfo and the numeric key from getContextKey,
            // which returns 0 when the key cannot be read.
            auditEngine.pushReason(getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType()),
                            getContextKey(ContextManager.getContextKey()));
            catalogDAO.notifyAuditor(getDataObjectOperation(catalogOldState, catalogNewState, operation));
            auditEngine.popReason();

            successfullyAudited = true;
        } catch (Exception e) {
            __.LOGGER.log(Level.INFO, "IAM-7130655");
            __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return;
        } finally {
            // finishTransaction runs in finally even after the return in the catch, and is passed
            // false unless notifyAuditor and popReason both completed.
            auditEngine.finishTransaction(successfullyAudited, getDatabase());
        }
    }

    public tcDataBase getDatabase() {
        // audit calls this several times, so every call repeats the XLDatabase.getInstance lookup.
        return XLDatabase.getInstance();
    }

    private String getContextInfo(ContextManager.ContextTypes contextType, String contextSubType) {
        String contextInfo = null;
        if (contextType != null && !isNullOrEmpty(contextType.toString())) {
            contextInfo = contextType.toString();
        }
        if (!isNullOrEmpty(contextSubType)) {
            // A type T with a subtype S gives "T - S"; with only one of them present, that one is
            // used alone; with neither, the result is null.
            contextInfo = contextInfo == null ? contextSubType : contextInfo + " - " + contextSubType;
        }
        return contextInfo;
    }

    private boolean isNullOrEmpty(final String value) {
        if (value == null || value.equals(""))
            return true;
        return false;
    }

    /**
     * Returns 0 for a null, empty or unparseable key. For "12,34" the first parse fails, the
     * tokenizer yields "12" and 12 is returned; "a,34" logs a warning and returns 0.
     */
    private long getContextKey(String contextKey) {
        long key = 0;
        if (!isNullOrEmpty(contextKey)) {
            try {
                key = Long.parseLong(contextKey);
            } catch (NumberFormatException ignore) {
                // if context key has more than one key separated by comma get first key only
                StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
                if (tokenizer.hasMoreTokens()) {
                    try {
                        key = Long.parseLong(tokenizer.nextToken());
                    } catch (NumberFormatException e) {
                        __.LOGGER.log(Level.WARNING, "IAM-7130656", contextKey);
                    }
                }
            }
        }
        return key;
    }

    private String getDataObjectOperation(Catalog catalogOldState, Catalog catalogNewState, String operation) {
        // Only the exact strings CREATE and DELETE map to INSERT and DELETE; any other name, such
        // as MODIFY, is audited as UPDATE, and a null operation throws NullPointerException at
        // equals.
        String dataObjectOperation = CATALOG_DO_OPER_UPDATE;

        if (operation.equals("CREATE"))
            dataObjectOperation = CATALOG_DO_OPER_INSERT;
        else if (operation.equals(CATALOG_DO_OPER_DELETE))
            dataObjectOperation = CATALOG_DO_OPER_DELETE;
        return dataObjectOperation;
    }

}
