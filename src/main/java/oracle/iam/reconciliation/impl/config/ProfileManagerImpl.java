/*
 * Keeps reconciliation profiles in step with their metadata documents and with a shared cache. The
 * constructor registers this object for change notifications on profile documents.
 * metadataObjectChanged then re-reads and configures a profile on create or update, and evicts it
 * from the cache on delete. Cached profiles live in Sys under "ProfileCacheGroup:" plus the
 * profile name, and are always stored as ExtendedProfile. updateReconTables records every staging
 * table of a profile as a RECON_TABLES row inside its own new transaction.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.utils.Sys;
import oracle.mds.change.ChangeType;
import oracle.mds.change.MOChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataObject;
import oracle.mds.exception.MDSException;
import oracle.mds.naming.MOName;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ProfileManagerImpl extends CoreProfileManagerImpl implements MOChangeListener {

	/**
	 * If listener registration fails, the exception is logged at INFO and swallowed, so the object
	 * is still built but receives no change events.
	 */
	public ProfileManagerImpl(MDSInstance mds) {
		super(mds);

		try {
			NotificationManager mgr = NotificationManager.get(mds); // Provided by the MDS API
			// Registers from the root path for profile metadata in the reconciliation config
			// namespace; metadataObjectChanged is the callback.
			mgr.registerListener("/",  "http://www.oracle.com/oracle/iam/reconciliation/config", "profile", this);
		} catch (Exception e) {
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-5012126", e);
		}
	}

	private void loadPreSeededProfiles() {
	}

	// ------------------------------------------------------- MOChange Listener
	@Override
	public void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance) throws MDSException {

		// Only CREATE, UPDATE and DELETE act; any other change type is just logged.
		MOChange change = event.getMOChange();
		MOReference mref = change.getMOReference();
		MOName moName = mref.getMOName();
		ChangeType changeType = change.getChangeType();

		LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "Operation " + changeType + " on MetadataObject " + moName);

		moName.getAbsoluteName();
		if (ChangeType.CREATE == changeType || ChangeType.UPDATE == changeType) {
			// The document is read through a session for the instance that raised the event, not
			// necessarily the one passed to the constructor.
			MDSSession sess = getMDSSession(mdsInstance);
			MetadataObject mobj = sess.getMetadataObject(mref);

			Profile profile = this.readProfileFromXML(mobj.getDocument());
			configure(profile);
		} else if (ChangeType.DELETE == changeType) {
			// The absolute name carries the MDS base path, which removeFromCache strips before
			// building the key.
			removeFromCache(moName.getAbsoluteName());
		}
	}

	// ----------------- Here we do actions like update recon tables, OIM caching
	@Override
	protected void updateReconTables(final Profile profile) {

		Form form = profile.getForm();

		// The main form's staging table comes first; Arrays.asList is copied into an ArrayList so
		// names can be appended. A form with an MLS table and two child forms yields four names.
		final List<String> tableNames = new ArrayList<String>(Arrays.asList(form.getStagingTableName()));
		if (null != form.getMlsStagingTable()) {
			tableNames.add(form.getMlsStagingTable());
		}
		if (null != form.getForm()) {
			for (Form f : form.getForm()) {
				tableNames.add(f.getStagingTableName());
			}
		}

		// Transaction mgmt
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// REQUIRES_NEW makes the RECON_TABLES inserts commit or roll back on their own, apart from
		// any caller transaction.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		txMgr.executeTransaction(new OIMTransactionCallbackWithoutResult() {

			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {

				try {
					for (String tableName : tableNames) {
						// register the stag table in the RECON_TABLES
						HashMap<String, Object> reconData = new HashMap<String, Object>();
						reconData.put("RECON_TABLE_NAME", tableName); //Name of the recon profile staging recon table 
						String desc = profile.getName();
						// Descriptions are capped at 256 characters, so a 300-character profile
						// name keeps only its first 256.
						if (desc.length() > 256) { //truncate to 256 chars
							desc = desc.substring(0, 256);
						}
						reconData.put("RECON_TABLE_DESC", desc); 
						// Each row takes its own millisecond reading, used both as the timestamp
						// and as the version.
						Long version = System.currentTimeMillis();
						reconData.put("RECON_TABLE_TIMESTAMP", new Date(version)); 
						reconData.put("RECON_TABLE_VERSION", version);
						EntityManager em = Platform.getService(EntityManager.class);
						em.createEntity("RECON_TABLES", reconData);
					}
				} catch (Exception e) {
					// Any failure rolls back every row of this call, but the exception is only
					// logged, so the caller is not told.
					txStatus.setRollbackOnly(); 
					LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
				}
			}
		});
	}

	// ------------------------------------------------------ Overriden methods
	@Override
	public void remove(Profile profile) {
		super.remove(profile);
	}

	// -------------------------------------------------------- protected  methods

	@Override
	protected void removeFromCache(String profileName) {

		// Names are made relative to the base path so that the key matches the one putInCache
		// builds from profile.getName().
		String basePath = getMdsBasePath();
		if (profileName.startsWith(basePath))
			profileName = profileName.substring(basePath.length());

		String cacheProfileKey = this.getCacheProfileKey(profileName);

		Sys.removeFromCache(cacheProfileKey);
	}

	@Override
	protected void putInCache(Profile profile) {

		// Validation runs first, so if it throws, nothing is cached.
		validateProfile(profile);

		// ExtendedProfile is a Profile subtype, which is why the cast in getProfileFromCache
		// holds.
		if (!(profile instanceof ExtendedProfile)) {
			profile = new ExtendedProfile(profile);
		}

		String cacheProfileKey = getCacheProfileKey(profile.getName());

		Sys.putInCache(cacheProfileKey, profile);
	}

	@Override
	protected Profile getProfileFromCache(String profileName) {
		String cacheProfileKey = getCacheProfileKey(profileName);
		return (Profile) Sys.getFromCache(cacheProfileKey);
	}

	// -------------------------------------------------------- private methods
	private String getCacheProfileKey(String profileName) {
		// For example, a profile named MyProfile is keyed "ProfileCacheGroup:MyProfile".
		return "ProfileCacheGroup:" + profileName;
	}
}
