package oracle.iam.reconciliation.impl;

import Thor.API.Operations.tcUserOperationsIntf;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSet;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcOIO;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcOrgProvisionObject;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.tcUDProcess;
import com.thortech.xl.dataobj.tcUserProvisionObject;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcProcessUtilities;
import com.thortech.xl.orb.dataaccess.tcError;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.DBUtils;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.exception.ChildReconException;
import oracle.iam.reconciliation.exception.DataAccessException;
import oracle.iam.reconciliation.impl.config.ExtendedProfile;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.Sys;

import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Helper class for reconciliation to provision an account.
 */
public class AccountAction {
	
	Long provisionUser(Long eventId, Long usrKey, Profile profile, Entity entity) throws Exception {
		return provisionUser(eventId, usrKey, profile, entity, false);
	}

	/**
	 * Creates a new account for an existing OIM user
	 *
	 * @param eventId
	 * @param usrKey
	 * @param profile
	 * @param entity
	 * @param serviceAccount
	 * @return
	 * @throws Exception
	 */
	Long provisionUser(Long eventId, Long usrKey, Profile profile, Entity entity, boolean serviceAccount) throws Exception {
		AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
		boolean successfullyAudited = false;
		Long orcKey = null;
		try {
			auditEngine.startTransaction("provisionUser", "oracle.iam.reconciliation.impl.AccountAction", XLDatabase.getInstance());
			auditEngine.pushReason("Reconciliation", eventId);

			tcUserProvisionObject moProv = new tcUserProvisionObject(XLDatabase.getInstance(), null, null,
					((ExtendedProfile)profile).getObjKey() + "", usrKey.toString(), new byte[0], new byte[0]);
			moProv.setReconciliationEvent(true);
			moProv.setReconciliationEventKey(eventId.toString());
			// A false save ends provisioning with a null key; the audit transaction is then
			// finished as unsuccessful.
			if (!moProv.save()) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010027", new Object[] { ResourceType.User.toString(), usrKey, eventId });
				return orcKey;
			}
			String oiuKey = moProv.getString("oiu_key");

			// get corresponding orc_key
			tcDataSet moDs = getDataSetByQuery("GET_ORC_KEY_IN_OIU", oiuKey);
			// A saved provisioning object must have a process row; without one the account cannot
			// be reconciled, so this is an error.
			if( moDs.isEmpty() ) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010061", oiuKey );
				throw new Exception( LRB.DEFAULT.getString("IAM-5010061", new Object[] {oiuKey}) );
			}			
			orcKey = moDs.getLong("orc_key");

			// update oiu_prov_mechanism with reconciliation
			tcDataSet dataSet = getDataSetByQuery("GET_OIU_BY_ORC", orcKey.toString());
			// The row version read here lets the OIU save detect concurrent updates.
			tcOIU moOIU = new tcOIU(XLDatabase.getInstance(), oiuKey, dataSet.getByteArray("OIU_ROWVER"));
			moOIU.setString("oiu_prov_mechanism", "RECONCILIATION");
			//oiu_prov_by is set with the event id
			moOIU.setString("oiu_prov_by", eventId.toString());
			moOIU.save();

			StringBuffer schNoteValue = new StringBuffer();
			schNoteValue.append(LRB.DEFAULT.getString("IAM-5010017", new Object[] {eventId } ));
			schNoteValue.append("\n" + LRB.DEFAULT.getString("IAM-5010016") + "\n");

			// process Account data
			if (!processReconData(eventId, orcKey, null, profile, entity, schNoteValue, true, auditEngine)) {
				orcKey = null;
			}
			// The conversion to a service account needs the OIU key, so it follows the creation of
			// the instance.
			if(serviceAccount) {
				tcUserOperationsIntf UserOps = Platform.getService(tcUserOperationsIntf.class);
				UserOps.changeToServiceAccount(Long.parseLong(oiuKey));
			}
			auditEngine.popReason();
			successfullyAudited = true;
		} finally {
			auditEngine.finishTransaction(successfullyAudited, XLDatabase.getInstance());
		}
		return orcKey;
	}

	/**
	 * Creates a new account for an OIM organization
	 *
	 * @param eventId
	 * @param actKey
	 * @param profile
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	Long provisionOrg(Long eventId, Long actKey, Profile profile, Entity entity) throws Exception {

		Long orcKey = null;
		AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
		boolean successfullyAudited = false;
		try {
			auditEngine.startTransaction("provisionOrg", "oracle.iam.reconciliation.impl.AccountAction", XLDatabase.getInstance());
			auditEngine.pushReason("Reconciliation", eventId);

			tcOrgProvisionObject moProv = new tcOrgProvisionObject(XLDatabase.getInstance(), null, null,
					((ExtendedProfile)profile).getObjKey() + "", actKey.toString(), new byte[0], new byte[0]);
			moProv.setReconciliationEvent(true);
			if (!moProv.save()) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010027", new Object[] { ResourceType.Organization.toString(), actKey, eventId });
				return orcKey;
			}
			String oioKey = moProv.getString("oio_key");

			// get corresponding orc_key
			tcDataSet moDs = getDataSetByQuery("GET_ORC_KEY_IN_OIO", oioKey);
			// A saved organization provisioning object must have a process row; otherwise
			// provisioning is an error.
			if( moDs.isEmpty() ) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010062", oioKey );
				throw new Exception( LRB.DEFAULT.getString("IAM-5010062", new Object[] {oioKey}) );
			}
			orcKey = moDs.getLong("orc_key");

			StringBuffer schNoteValue = new StringBuffer();
			schNoteValue.append(LRB.DEFAULT.getString("IAM-5010017", new Object[] { eventId } ));
			schNoteValue.append("\n" + LRB.DEFAULT.getString("IAM-5010016") + "\n");

			// process Account data
			if (!processReconData(eventId, orcKey, null, profile, entity, schNoteValue, true, auditEngine)) {
				orcKey = null;
			}
			auditEngine.popReason();
			successfullyAudited = true;
		} finally {
			auditEngine.finishTransaction(successfullyAudited, XLDatabase.getInstance());
		}
		return orcKey;
	}

	/**
	 * Creates or modifies an account for a user or organization
	 *
	 * @param eventId
	 * @param orcKey
	 * @param modifier
	 * @param profile
	 * @param entity
	 * @param schNote
	 * @param isCreate
	 * @return
	 * @throws Exception
	 */
	boolean processReconData(Long eventId, Long orcKey, Long modifier, Profile profile, Entity entity, StringBuffer schNote, boolean isCreate)
			throws Exception {

		boolean processReconFlag = false;
		AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
		boolean successfullyAudited = false;
		try {
			auditEngine.startTransaction("processReconData", "oracle.iam.reconciliation.impl.AccountAction",
					XLDatabase.getInstance());
			auditEngine.pushReason("Reconciliation", eventId);
			// This overload wraps the data processing in its own audit transaction for callers
			// that do not already hold one.
			processReconFlag = processReconData(eventId, orcKey, modifier, profile, entity, schNote, isCreate, auditEngine);
			auditEngine.popReason();
			successfullyAudited = true;
		} finally {
			auditEngine.finishTransaction(successfullyAudited, XLDatabase.getInstance());
		}
		return processReconFlag;
	}

	/**
	 * Creates or modifies an account for a user or organization
	 *
	 * @param eventId
	 * @param orcKey
	 * @param modifier
	 * @param profile
	 * @param entity
	 * @param schNote
	 * @param isCreate
	 * @param auditEngine
	 * @return
	 * @throws Exception
	 */
	boolean processReconData(Long eventId, Long orcKey, Long modifier, Profile profile, Entity entity, StringBuffer schNote, boolean isCreate
			, AuditEngine auditEngine) throws Exception {

		boolean success = false;
		String oimTable = profile.getForm().getOimTableName();
		// Query <table>_UD to check if account exists
		tcDataSet accountDataSet = getUDEntry("GET_UDENTRY_BY_ORC", oimTable, orcKey.toString());
		// An update needs an existing UD row for the process; on create an empty data set is
		// expected and a new row is built.
		if (!isCreate && accountDataSet.isEmpty()) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010063", new Object[] { oimTable, orcKey });
			return success;
		}
		tcUDProcess udProcess = getUDProcessObject(accountDataSet, orcKey, oimTable);

		ReconActionDao dao = new ReconActionDao();
		HashMap sdkDetails = dao.getSdkDetails(profile.getForm().getOimTableName());
		Long sdkActiveVersion = (Long) sdkDetails.get("sdk_active_version");
		// The form version is stamped only when the UD row is first created, so updates keep the
		// version the row already has.
		if (isCreate) {
			udProcess.setLong(oimTable+"_version", sdkActiveVersion);
		}

		String oimStatus = setReconData(profile.getForm(), entity, udProcess, schNote, true, eventId);
		auditEngine.pushReason("Reconciliation", eventId);
		success = udProcess.save();
		auditEngine.popReason();
		if (!success) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010027", new Object[] { ResourceType.Account.toString(), orcKey, eventId });
			return success;
		}

		// The parent UD key is read after save so that new child rows can reference the freshly
		// assigned key.
		String parentId = udProcess.getString(oimTable + "_KEY");
		if (isCreate) {
			// A new account only creates child records, while an update also matches, updates and
			// may delete existing ones.
			success = createTopLevelChildTables(eventId, orcKey, schNote, entity.getID(), parentId, profile, auditEngine);
		} else {
			success = setTopLevelChildTables(eventId, orcKey, modifier, schNote, entity.getID(), parentId, profile, auditEngine);
		}

		if (success) {
			// update OIM status
			if (oimStatus != null && ("Disabled".equals(oimStatus) || !isCreate )) {
				updateOimObjectStatus(orcKey, oimStatus, eventId);
			}

			// insert milestone notification
			String milName = isCreate ? "Reconciliation Insert Received" : "Reconciliation Update Received";
			insertNotificationTask(eventId, orcKey, auditEngine, milName, schNote.toString());
		}

		return success;
	}

	/**
	 * Deletes an account by changing its status and cancelling its process
	 *
	 * @param eventId
	 * @param orcKey
	 * @param profile
	 * @return
	 * @throws Exception
	 */
	boolean revokeProcess(Long eventId, Long orcKey, Profile profile) throws Exception {

		boolean success = false;

		AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
		boolean successfullyAudited = false;
		try {

			auditEngine.startTransaction(Constants.DELETE, "oracle.iam.reconciliation.impl.AccountAction",
					XLDatabase.getInstance());

			// User-owned accounts change status through the OIU row, all other owners through the
			// OIO row.
			if (profile.getOwnerType() == ResourceType.User) {

				// get OIU object
				tcDataSet moDs = getDataSetByQuery("GET_OIU_BY_ORC", orcKey.toString());
				if (!moDs.isEmpty()) {
					tcOIU moOIU = new tcOIU(XLDatabase.getInstance(), moDs.getString("oiu_key"),
							moDs.getByteArray("oiu_rowver"));
					moOIU.setString("ost_key", ProfileUtil.getOSTKey(profile).toString());

					auditEngine.pushReason("Reconciliation", eventId);
					// save OIU object
					success = moOIU.save();
					auditEngine.popReason();
					// The audit transaction is marked successful as soon as a save was attempted,
					// even when it returned false.
					successfullyAudited = true;

					if (!success) {
						ReconLogger.LOGGER.log(Level.INFO, "IAM-5010028", new Object[] { orcKey, eventId });
						return success;
					}
				}

			} else {

				// get OIO object
				tcDataSet moDs = getDataSetByQuery("GET_OIO_BY_ORC", orcKey.toString());
				if (!moDs.isEmpty()) {
					tcOIO moOIO = new tcOIO(XLDatabase.getInstance(), moDs.getString("oio_key"),
							moDs.getByteArray("oio_rowver"));
					moOIO.setString("ost_key", ProfileUtil.getOSTKey(profile).toString());

					auditEngine.pushReason("Reconciliation", eventId);
					// save OIO object
					success = moOIO.save();
					auditEngine.popReason();
					successfullyAudited = true;

					if (!success) {
						ReconLogger.LOGGER.log(Level.INFO, "IAM-5010028", new Object[] { orcKey, eventId });
						return success;
					}
				}

			}
		} finally {
			auditEngine.finishTransaction(successfullyAudited, XLDatabase.getInstance());
		}

		if (success) {

			// The process is cancelled and the delete milestone raised only after the status save
			// succeeded; when no OIU or OIO row exists, success stays false and nothing is
			// cancelled.
			tcProcessUtilities moUtil = new tcProcessUtilities(XLDatabase.getInstance());
			moUtil.cancelORC(orcKey.toString(), null, true);

			// insert scheduled task
			insertNotificationTask(eventId, orcKey, auditEngine, "Reconciliation Delete Received", null);
		}

		return success;
	}

	/**
	 * Finds an account process for a given user
	 *
	 * @param usrKey
	 * @return
	 */
	Long findUserProcessKey(Long usrKey) {

		Long orcKey = null;
		tcDataSet dataSet = getDataSetByQuery("GET_ORC_KEY_BY_USR", usrKey.toString());
		try {
			if (!dataSet.isEmpty()) {
				orcKey = dataSet.getLong("orc_key");
			}
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
		return orcKey;
	}

	/**
	 * Returns the user or org key associated with an account process
	 *
	 * @param orcKey
	 * @return
	 */
	Long findAccountOwnerKey(Long orcKey) {

		Long ownerKey = null;
		tcDataSet dataSet = getDataSetByQuery("GET_USR_ACT_IN_ORC", orcKey.toString());
		try {
			if (!dataSet.isEmpty()) {
				ownerKey = dataSet.getLong("usr_key");

				// if using org profile, return the account key
				if (ownerKey == 0L)
					ownerKey = dataSet.getLong("act_key");
			}
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
		return ownerKey;
	}

	/**
	 * Updates a resource object to the status specified in staging data
	 *
	 * @param orcKey
	 * @param oimStatus
	 * @param eventId
	 * @throws Exception
	 */
	private void updateOimObjectStatus(Long orcKey, String oimStatus, Long eventId) throws Exception {

		String objectStatus = null;
		if (oimStatus.equalsIgnoreCase("Disabled")) {
			objectStatus = "Disabled";
		} else if (oimStatus.equalsIgnoreCase("Enabled")) {
			objectStatus = "Enabled";
		} else {
			return;
		}

		tcDataSet dataSet = getDataSetByQuery("GET_OIU_BY_ORC", orcKey.toString());
		// The status change is applied through the OIU row, so this path assumes a user-owned
		// process.
		tcOIU moOIU = new tcOIU(XLDatabase.getInstance(), dataSet.getString("oiu_key"), dataSet.getByteArray("oiu_rowver"));

		if (!moOIU.setOIUStatusThroughRecon(objectStatus, eventId)) {
			Object[] msg = new Object[]{objectStatus, orcKey};
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010029", msg );
			throw new Exception( LRB.DEFAULT.getString("IAM-5010029", msg) );
		}
	}

	/**
	 * Inserts a milestone notification for an account
	 *
	 * @param eventId
	 * @param orcKey
	 * @param engine
	 * @param milName
	 * @param schNoteValue
	 * @throws Exception
	 */
	private void insertNotificationTask(Long eventId, Long orcKey, AuditEngine engine, String milName, String schNoteValue)
			throws Exception {

		boolean success = true;
		XLDatabase xlDB = XLDatabase.getInstance();

		Object[] params = { milName, orcKey };
		tcDataSet moDs = getDataSetByQuery("GET_MIL_BY_NAME_AND_ORC", params);

		if (!moDs.isEmpty()) {

			tcScheduleItem moSch = new tcScheduleItem(xlDB, null, orcKey.toString(), moDs.getString("mil_key"), new byte[0],
					new byte[0]);
			// Delete notifications pass a null note, and then no note is set.
			if (schNoteValue != null)
				moSch.setString("sch_note", schNoteValue);

			engine.pushReason("Reconciliation", eventId);
			success = moSch.save();
			engine.popReason();

			if (!success) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010030", eventId );
				throw new Exception( LRB.DEFAULT.getString("IAM-5010030", new Object[] { eventId }) );
			}

			// The milestone's second save marking the item as processed happens only when the
			// milestone has no event attached.
			if (moDs.isNull("evt_key")) {

				tcScheduleItem moSch2 = new tcScheduleItem(xlDB, moSch.getString("sch_key"), orcKey.toString(),
						moDs.getString("mil_key"), moSch.getByteArray("sch_rowver"), moSch.getByteArray("osi_rowver"));
				moSch2.setString("sch_data", "Event Processed");

				engine.pushReason("Reconciliation", eventId);
				success = moSch2.save();
				engine.popReason();

				if (!success) {
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010031", eventId );
					throw new Exception( LRB.DEFAULT.getString("IAM-5010031", new Object[] { eventId }) );
				}
			}
		}
	}

	/**
	 * This method eventually calls tcUDProcess with the table name and the
	 * orcKey associated with this udentry record and returns the object
	 *
	 * @param accountDataSet
	 * @param orcKey
	 * @param accountTable
	 * @return
	 * @throws Exception
	 */
	private tcUDProcess getUDProcessObject(tcDataSet accountDataSet, Long orcKey, String accountTable) throws Exception {

		ArrayList<String> foreignKeyNames = new ArrayList<String>();
		ArrayList<String> foreignKeyValues = new ArrayList<String>();

		String primaryKeyName = accountTable + "_KEY";
		for (int i = 0; i < accountDataSet.getColumnCount(); i++) {
			String colname = accountDataSet.getColumnName(i);
			// Every column ending in _KEY except ORC_KEY and the table's own primary key is passed
			// on as a foreign key; the locale-fixed upper-casing keeps the suffix test independent
			// of the default locale.
			if ((colname.toUpperCase(Sys.getDefaultLocale()).endsWith("_KEY")) && (!colname.equalsIgnoreCase("ORC_KEY"))
					&& (!colname.equalsIgnoreCase(primaryKeyName))) {
				foreignKeyNames.add(colname);
				foreignKeyValues.add(accountDataSet.getString(colname));
			}
		}
		String[] fKeyNames = new String[foreignKeyNames.size()];
		for (int i = 0; i < foreignKeyNames.size(); i++) {
			fKeyNames[i] = foreignKeyNames.get(i);
		}

		String[] fKeyValues = new String[foreignKeyValues.size()];
		for (int i = 0; i < foreignKeyValues.size(); i++) {
			fKeyValues[i] = foreignKeyValues.get(i);
		}

		byte[] rowversion;
		// A row without a primary key is new and gets an empty row version; an existing row passes
		// its stored version so the save can detect concurrent changes.
		if (accountDataSet.isNull(primaryKeyName)) {
			rowversion = new byte[0];
		} else {
			rowversion = accountDataSet.getByteArray(accountTable + "_rowver");
		}

		tcUDProcess udProcess = new tcUDProcess(XLDatabase.getInstance(), accountTable, orcKey.toString(), primaryKeyName,
				accountDataSet.getString(primaryKeyName), fKeyNames, fKeyValues, rowversion);
		// The flag marks the save as done by reconciliation; every UD save in this class goes
		// through this method and depends on it.
		udProcess.setReconciliationFlag(true); // this is REQUIRED
		return udProcess;
	}

	/**
	 * This method populates the ud table which holds child forms for
	 * <parent_table> when the corresponding parent record is being created for
	 * first time. A new child record is created for every child entity.
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param orcKey
	 *            orc_key of parent table record for which the child data is
	 *            being created
	 * @param schNote
	 *            scheduler notes for logging
	 * @param parentTargetTableId
	 *            Process instance key corresponding to the parent table
	 * @param parentOimTableId
	 *            <parent_table>_KEY for the parent table corresponding to the
	 *            parentTargetTableId
	 * @param profdata
	 *            Instance of the profile for which this reconciliation is being
	 *            performed.
	 * @throws Exception
	 */
	private boolean createTopLevelChildTables(Long eventId, Long orcKey, StringBuffer schNote, String parentTargetTableId,
			String parentOimTableId, Profile profdata, AuditEngine auditEngine) throws Exception {

		Form[] childForms = profdata.getForm().getForm();
		if ((null == childForms) || (childForms.length <= 0)) {
			return true; // no child forms associated with this profile
		}

		ReconActionDao dao = new ReconActionDao();

		for (Form f : childForms) {

			String childTargetTable = f.getStagingTableName();
			String childOimTable = f.getOimTableName();
			HashMap sdkDetails = dao.getSdkDetails(childOimTable);
			Long sdkActiveVersion = (Long) sdkDetails.get("sdk_active_version");

			List<Entity> childEntities = this.getChildTableEntity(eventId, parentTargetTableId,
					profdata.getForm().getStagingTableName(), childTargetTable);
			// A child form with no staging entities for this event is skipped rather than treated
			// as a failure.
			if (childEntities.size() == 0) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010048", eventId);
				continue;
			}

			// Retrieve the attribute name associated with the parent oim table
			// as the key attribute
			String parentTableKeyName = profdata.getForm().getOimTableName() + "_KEY";

			List<String> childRecords = new ArrayList<String>();
			String childRecordKey = null;
			for (Entity entity : childEntities) {
				Long entityId = new Long(entity.getID());

				// stop processing if data validation failed for one of the
				// child entities
				String childStatus = (String) entity.getAttribute("RECON_ATTR_STATUS");
				// A single child entity that failed validation aborts creation and returns false;
				// child records already created earlier in this loop are not undone here.
				if (childStatus.equals("Data Validation Failed")) {
					Object[] msg = new Object[]{childStatus, entityId};
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010034", msg );
					return false;
				}

				childRecordKey = createChildRecord(eventId, orcKey, schNote, sdkActiveVersion, parentTableKeyName,
						parentOimTableId, childOimTable, profdata, entity, auditEngine);
				childRecords.add(childRecordKey);
			}

			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010036", new Object[]{childRecords, childOimTable} );
		}

		return true;
	}

	/**
	 * Transfers the all values from STG TABLE entry to corresponding
	 * UD_<TABLE> entry
	 *
	 * @param form
	 *            Instance of the from for which this recociliation is performed
	 * @param entity
	 *            Instance of the entity that represents the corresponding STG
	 *            TABLE entry
	 * @param udProcess
	 *            Instance of the tcUDProcess
	 * @param schNote
	 *            Scheduler notes string buffer to log
	 */
	private String setReconData(Form form, Entity entity, tcUDProcess udProcess, StringBuffer schNote,
			boolean isParentData, Long eventId) throws Exception {

		String oimStatus = null;
		EventMgmtDao eventDao = new EventMgmtDao();
		ReconEvent event = eventDao.searchEventById(eventId);

		List<TargetAttribute> mappedAttribs = new ArrayList<TargetAttribute>();

		// For changelog data, only those target attributes need to be processed
		// for which their value has been modified.
		if (ChangeType.CHANGELOG.toString().equals(event.getReChangeType())) {
			String columnList = (String) entity.getAttribute("RECON_CHGLOGATTR_IDXLST");
			String[] columnIndexes = columnList.split(",");
			for (String index : columnIndexes) {
				int colIndex = Integer.parseInt(index);
				TargetAttribute ta = ProfileUtil.getTargetAttributeAtIndex(form, colIndex);
				mappedAttribs.add(ta);
			}
		} else {
			mappedAttribs = form.getMappedAttributes();
		}

		for (TargetAttribute ta : mappedAttribs) {

			String attr = ta.getOIMAttribute().getFieldName();
			String reconFieldName = ta.getName();
			String emAttr = ta.getOIMDescName();
			Object value = entity.getAttribute(emAttr);
			Object loggedValue = value;

			try {
				// Encrypted staging values are decrypted before storage and masked as asterisks in
				// the note and log, so the plain value never reaches the scheduler note.
				if (ta.isEncrypted() && null != value) {
					value = CryptoUtil.decrypt((String) value, "DBSecretKey", "UTF-8");
					loggedValue = "********";
				}
			} catch (CryptoException ce) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010073", new Object[]{reconFieldName, entity.getID()});
				throw ce;
			}

			int mnVariant = udProcess.getDataType(attr);

			// A null staging value clears the UD column instead of leaving the old value.
			if (value == null) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010012", reconFieldName + " : " + emAttr );
				udProcess.setNull(attr, true);
			} else {

				if (isParentData) {
					// The status attribute is not written to the UD table; it is returned to the
					// caller, which applies it to the account.
					if (attr.equals("OIM_OBJECT_STATUS")) {
						// identify status to be set in OIM
						oimStatus = value.toString();
						ReconLogger.LOGGER.log(Level.INFO, "IAM-5010041", "OIM_OBJECT_STATUS - " + oimStatus);
						continue;
					}

					// log for password will store masked value
					schNote.append(reconFieldName + "=" + loggedValue + ", ");

					schNote.append(LRB.DEFAULT.getString("IAM-5010041", new Object[]{attr}));
					schNote.append("\n");
				} else {
					// log for password will store masked value
					schNote.append("\t" + reconFieldName + "=" + loggedValue + ", ");

					schNote.append(LRB.DEFAULT.getString("IAM-5010041", new Object[]{attr}));
					schNote.append("\n");
				}

				// Data types 4 and 12 are the only ones that take date values; any other value for
				// such a column is stored as its string form.
				if ((mnVariant == 4) || (mnVariant == 12)) {
					if (value instanceof java.util.Date) {
						java.util.Date valueDate = (java.util.Date) value;
						java.sql.Date sqlDate = new java.sql.Date(valueDate.getTime());
						udProcess.setDate(attr, sqlDate);
					} else if (value instanceof java.sql.Date) {
						udProcess.setDate(attr, (java.sql.Date) value);
					} else {
						udProcess.setString(attr, value.toString());
					}
				} else if (value instanceof BigDecimal) {
					BigDecimal lvalue = (BigDecimal) value;
					udProcess.setLong(attr, lvalue.longValue());
				} else {
					udProcess.setString(attr, value.toString());
				}
			}
			value = null;
		}

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010014", schNote );

		return oimStatus;
	}

	/**
	 * Creates a child UD_<TABLE> record
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param schNote
	 *            scheduler notes for logging
	 * @param sdkActiveVersion
	 *            active version s added to the current child UD_TABLE record
	 * @param parentKeyName
	 *            <parent_table>_KEY
	 * @param parentKeyValue
	 *            value of the parentKeyName
	 * @param childOimTable
	 *            child UD table in which the record is created
	 * @param profile
	 *            Instance of the profile for which this recociliation is performed
	 * @param entity
	 *            instance of the entity that represents the corresponding STG
	 *            TABLE entry.
	 * @throws Exception
	 */
	private String createChildRecord(Long eventId, Long orcKey, StringBuffer schNote, Long sdkActiveVersion, String parentKeyName,
			String parentKeyValue, String childOimTable, Profile profile, Entity entity, AuditEngine auditEngine) throws Exception {

		StringBuffer buf = new StringBuffer(childOimTable);
		buf.append("\n  " + parentKeyName + "=" + parentKeyValue);
		buf.append("\n  childTargetTableId=" + entity.getID());
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010035", buf);

		// The empty UD entry gives a row template with the table's columns, which is then tied to
		// the parent through the parent key column.
		tcDataSet childDataSet = getUDEntry("GET_EMPTY_UDENTRY", childOimTable, null);
		childDataSet.setString(parentKeyName, parentKeyValue);

		tcUDProcess udProcess = getUDProcessObject(childDataSet, orcKey, childOimTable);
		udProcess.setLong(childOimTable+"_version", sdkActiveVersion);
		udProcess.setChildTableFlag(true);

		schNote.append(LRB.DEFAULT.getString("IAM-5010042", new Object[]{childOimTable}));
		schNote.append("\n");
		setReconData(ProfileUtil.getChildFormForOIMTable(profile, childOimTable), entity, udProcess, schNote, false, eventId);

		boolean success = false;
		auditEngine.pushReason("Reconciliation", eventId);
		success = udProcess.save();
		auditEngine.popReason();

		if (!success) {
			Object[] msg = new Object[]{childOimTable, entity.getID()};
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010038", msg );
			throw new ChildReconException( LRB.DEFAULT.getString("IAM-5010038", msg) );
		}

		return udProcess.getString(childOimTable + "_KEY");
	}

	/**
	 * This method performs reconciliation of child data for
	 * <parent_table>associated with the parent table for to parentTargetTable.
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param orcKey
	 *            orc_key of parent table record for which the child data is
	 *            being created
	 * @param modifier
	 *            passed on to the child matching
	 * @param schNote
	 *            scheduler notes for logging
	 * @param parentTargetTableId
	 *            Process instance key corresponding to the parent table
	 * @param parentOimTableId
	 *            <parent_table>_KEY for the parent table corresponding to the
	 *            parentTargetTableId
	 * @param profile
	 *            Instance of the profile for which this reconciliation is being
	 *            performed
	 * @throws Exception
	 */
	private boolean setTopLevelChildTables(Long eventId, Long orcKey, Long modifier, StringBuffer schNote, String parentTargetTableId,
			String parentOimTableId, Profile profile, AuditEngine auditEngine) throws Exception {

		Form[] childForms = profile.getForm().getForm();
		if ((null == childForms) || (childForms.length <= 0)) {
			return true; // no child forms associated with this profile
		}

		ReconActionDao dao = new ReconActionDao();

		for (Form f : childForms) {

			String childTargetTable = f.getStagingTableName();
			String childOimTable = f.getOimTableName();

			HashMap sdkDetails = dao.getSdkDetails(childOimTable);
			Long sdkKey = (Long) sdkDetails.get("sdk_key");
			Long sdkActiveVersion = (Long) sdkDetails.get("sdk_active_version");

			List<Entity> childEntities = this.getChildTableEntity(eventId, parentTargetTableId,
					profile.getForm().getStagingTableName(), childTargetTable);

			// The event is read through the session and then refreshed so the all-multivalued-data
			// flag comes from the database, not a stale cached copy.
			Session session = Platform.getToplinkSession();
			ReconEvent event = new ReconEvent();
			event.setReKey(eventId);
			event = (ReconEvent) session.readObject(event);
			// re-read the event from the database instead of the session cache
			event = (ReconEvent) session.refreshObject(event);
			boolean isAllData = event.isAllMultiValAttrData();

			HashMap<Long, TreeSet<Long>> matchList = null;
			String parentTableKeyName = profile.getForm().getOimTableName() + "_KEY";

			// Child matching must run and succeed before getChildMatch, which reads the match
			// results for this event and process; a failed match ends processing of all child
			// forms with false.
			if (!dao.executeChildMatch(modifier, eventId, orcKey, Long.parseLong(parentOimTableId), parentTableKeyName, childTargetTable,
					childOimTable, profile)) {
				Object[] msg = new Object[]{"executeChildMatch", childOimTable, eventId};
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010003", msg);
				return false;
			}

			matchList = dao.getChildMatch(eventId, orcKey, sdkKey, childTargetTable, childOimTable);

			List<String> createdChildRecords = new ArrayList<String>();
			List<String> modifiedChildRecords = new ArrayList<String>();
			List<String> matchedChildUDKeys = new ArrayList<String>();
			String childRecordKey = null;

			for (Entity entity : childEntities) {

				Long entityId = new Long(entity.getID());

				// stop processing if data validation failed for one of the
				// child entities
				String childStatus = (String) entity.getAttribute("RECON_ATTR_STATUS");
				// A single child entity that failed validation stops the whole child
				// reconciliation and returns false; records already saved for earlier entities of
				// this call stay as saved.
				if (childStatus.equals("Data Validation Failed")) {
					Object[] msg = new Object[]{childStatus, entityId};
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010034", msg );
					return false;
				}

				if ((matchList != null) && (matchList.containsKey(entityId))) {

					TreeSet<Long> matchEntry = matchList.get(entityId);

					// A single matched record is updated once; with several matches every matched
					// record receives the same staging values.
					if (matchEntry.size() == 1) { // unique match found
						childRecordKey = setChildRecord(eventId, orcKey, schNote, matchEntry.first(), childOimTable, profile, entity,
								auditEngine);
						modifiedChildRecords.add(childRecordKey);
					} else { // multiple match found
						// update every matched record
						Iterator<Long> iter = matchEntry.iterator();
						while (iter.hasNext()) {
							childRecordKey = setChildRecord(eventId, orcKey, schNote, iter.next(), childOimTable, profile, entity,
									auditEngine);
							modifiedChildRecords.add(childRecordKey);
						}
					}
				} else { // no match found

					childRecordKey = createChildRecord(eventId, orcKey, schNote, sdkActiveVersion, parentTableKeyName, parentOimTableId,
							childOimTable, profile, entity, auditEngine);
					createdChildRecords.add(childRecordKey);
				}
			}

			// Both created and modified keys count as matched so that deleteTopLevelChildTables
			// keeps them.
			matchedChildUDKeys.addAll(createdChildRecords);
			matchedChildUDKeys.addAll(modifiedChildRecords);

			// Check if current event contains all multivalued attribute data
			// for the
			// child table
			if (isAllData) {
				// Deletion of unmatched child records runs only when the event carries the full
				// set of multivalued data; with partial data, missing records would otherwise be
				// wrongly removed.
				deleteTopLevelChildTables(eventId, orcKey, sdkKey, schNote, childOimTable, parentTableKeyName, parentOimTableId,
						auditEngine, matchedChildUDKeys);
			}

			if (createdChildRecords.size() > 0) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010036", new Object[]{createdChildRecords, childOimTable } );
			}

			if (modifiedChildRecords.size() > 0) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010040", new Object[]{modifiedChildRecords, childOimTable} );
			}
		}

		return true;
	}

	/**
	 * Updates a matched child UD_<TABLE> record
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param orcKey
	 *            orc_key of parent table record for which the child data is
	 *            being updated
	 * @param schNote
	 *            scheduler notes for logging
	 * @param matchRecordKey
	 *            key of the matched child UD_TABLE record
	 * @param childOimTable
	 * @param entity
	 *            instance of the entity that represents the corresponding STG
	 *            TABLE entry.
	 * @throws Exception
	 */
	private String setChildRecord(Long eventId, Long orcKey, StringBuffer schNote, Long matchRecordKey, String childOimTable,
			Profile profile, Entity entity, AuditEngine auditEngine) throws Exception {

		StringBuffer buf = new StringBuffer(childOimTable);
		buf.append("\n  matchRecordKey=" + matchRecordKey);
		buf.append("\n  childTargetTableId=" + entity.getID());
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010039", buf);

		// Get the UDENTRY object for matched child record
		String childTableKeyName = childOimTable + "_KEY";
		Object[] lparams = new Object[]{childOimTable, childTableKeyName};
		Object[] rparams = new Object[]{matchRecordKey};
		tcDataSet childDataSet = getUDEntry("GET_UDENTRY_BY_ID", lparams, rparams);
		if (childDataSet.isEmpty()) {
			Object[] msg = new Object[]{childOimTable, matchRecordKey};
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010064", msg );
			throw new ChildReconException( LRB.DEFAULT.getString("IAM-5010064", msg) );
		}

		tcUDProcess udProcess = getUDProcessObject(childDataSet, orcKey, childOimTable);
		udProcess.setChildTableFlag(true);

		Object[] msg = new Object[]{childOimTable, matchRecordKey};
		schNote.append(LRB.DEFAULT.getString("IAM-5010043", msg));
		schNote.append("\n");
		setReconData(ProfileUtil.getChildFormForOIMTable(profile, childOimTable), entity, udProcess, schNote, false, eventId);
		boolean success = false;
		auditEngine.pushReason("Reconciliation", eventId);
		success = udProcess.save();
		auditEngine.popReason();
		if (!success) {
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010055", msg );
			throw new ChildReconException( LRB.DEFAULT.getString("IAM-5010055", msg) );
		}

		return udProcess.getString(childTableKeyName);
	}

	/**
	 * With respect to ecieved recon event, if a user record or an account
	 * record has more than one chld table record associated, the associated
	 * child table data must be deleted if the entry is not present in the
	 * received data This functionality is to be performed only when an event
	 * contains all the data for the associated entry. Else just update the
	 * received data and ignore other entries
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param orcKey
	 *            orc_key of parent table record for which the child data is
	 *            being created
	 * @param sdkKey
	 *            sdk_key of the child table
	 * @param schNote
	 *            scheduler notes for logging purpose
	 * @param childTableName
	 *            Child table associated with the parent table for entity
	 * @param parentKeyName
	 *            <parent_table>_KEY
	 * @param parentKeyValue
	 *            value of the parentKeyName
	 * @throws Exception
	 */
	private void deleteTopLevelChildTables(Long eventId, Long orcKey, Long sdkKey, StringBuffer schNote, String childTableName,
			String parentKeyName, String parentKeyValue, AuditEngine auditEngine, List<String> childMatchedUDKeys) throws Exception {

		// Query the child UD table records
		tcDataSet childDataSet;
		if ((parentKeyName == null) || (parentKeyName.trim().equals(""))) {
			// all top level child table data associated with the account
			childDataSet = getUDEntry("GET_UDENTRY_BY_ORC", childTableName, orcKey.toString());
		} else {
			// child data associated with the parent table record
			Object[] lparams = new Object[]{childTableName, parentKeyName};
			Object[] rparams = new Object[]{orcKey, parentKeyValue};
			childDataSet = getUDEntry("GET_UDENTRY_BY_ORC_N_PARENT", lparams, rparams);
		}

		// keep only the records not matched by the current event
		int childCount = childDataSet.getRowCount();
		for (int i = 0; i < childCount; i++) {
			childDataSet.goToRow(i);
			String recordId = childDataSet.getString(childTableName + "_KEY");
			if (childMatchedUDKeys.contains(recordId)) {
				// Rows whose key the current event created or matched are dropped from the
				// in-memory set, leaving only records absent from the incoming data; this removes
				// them from the result set, not from the table.
				childDataSet.deleteRow();
				// Deleting a row shifts the later rows down one, so the index is stepped back and
				// the bound shrunk; without both, the row after each removed one would be skipped.
				// Example: with 3 rows and row 0 matched, row 1 moves to index 0, i returns to 0
				// and childCount becomes 2.
				i--;
				childCount--;
			}
		}

		// Only records left after filtering are deleted from the table, and only when the event is
		// marked as carrying all multivalued data.
		if (!childDataSet.isEmpty()) {
			deleteChildRecords(eventId, orcKey, sdkKey, schNote, childDataSet, childTableName, auditEngine);
		}
	}

	/**
	 * @param eventId
	 * @param orcKey
	 * @param sdkKey
	 * @param schNote
	 * @param childDataSet
	 * @param childTableName
	 * @throws Exception
	 */
	private void deleteChildRecords(Long eventId, Long orcKey, Long sdkKey, StringBuffer schNote, tcDataSet childDataSet,
			String childTableName, AuditEngine auditEngine) throws Exception {

		for (int i = 0; i < childDataSet.getRowCount(); i++) {
			childDataSet.goToRow(i);

			tcUDProcess moUDProcess = getUDProcessObject(childDataSet, orcKey, childTableName);
			moUDProcess.setChildTableFlag(true);

			String recordId = childDataSet.getString(childTableName + "_KEY");
			Object[] msg = new Object[]{childTableName, recordId};
			// Child table entry to be deleted.
			if (schNote != null) {
				schNote.append(LRB.DEFAULT.getString("IAM-5010044", msg));
				schNote.append("\n");
			}
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5010044", msg );
			boolean success = false;
			auditEngine.pushReason("Reconciliation", eventId);
			success = moUDProcess.delete();
			auditEngine.popReason();
			if (!success) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5010056", msg );
				throw new ChildReconException( LRB.DEFAULT.getString("IAM-5010056", msg) );
			}
		}
	}

	/**
	 * Fetches the child table entities of the given event associated with a
	 * parent staging record
	 *
	 * @param eventId
	 *            Event id for which the data is currently being reconioled
	 * @param parentId
	 *            Process instance key corresponding to the parent table
	 * @param parentTable
	 *            STG_PARENT_TABLE to which the child table entries are
	 *            associated
	 * @param childTable
	 *            STG_CHILD_TABLE table from which the list of entities has to
	 *            be fetched
	 * @return A list of entities from the STG TABLE STG_CHILD_TABLE
	 */
	private List<Entity> getChildTableEntity(Long eventId, String parentId, String parentTable, String childTable) {

		try {
			SearchCriteria filter = new SearchCriteria("re_key", eventId.longValue(), SearchCriteria.Operator.EQUAL);
			EntityManager entityManager = Platform.getService(EntityManager.class);
			List<Entity> targetEntities = entityManager.findChildEntities(parentTable, parentId, childTable, filter, null, 1L,
					Long.MAX_VALUE, null, null);

			return targetEntities;
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
	}

	/**
	 * Gets the data set for a given query.
	 *
	 * @param query
	 *            The query string.
	 * @param param
	 *            Bind parameter for the query.
	 * @return
	 */
	private tcDataSet getDataSetByQuery(String query, String param) {

		DBUtils dbUtil = DBUtils.getInstance();
		String strQuery = dbUtil.getSQLQuery(query);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		pstmt.setString(1, param);

		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException( "Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * Gets the data set for a given query.
	 *
	 * @param query
	 *            The query string.
	 * @param params
	 *            Bind parameters for the query.
	 * @return
	 */
	private tcDataSet getDataSetByQuery(String query, Object[] params) {

		DBUtils dbUtil = DBUtils.getInstance();
		String strQuery = dbUtil.getSQLQuery(query);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		int i = 1;
		// Parameters are bound as strings in order, starting at position 1.
		for (Object param : params) {
			pstmt.setString(i++, param.toString());
		}

		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException( "Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * Gets the data set for a UD table by executing the provided query
	 *
	 * @param query
	 * @param tableName
	 * @param param
	 * @return
	 */
	private tcDataSet getUDEntry(String query, String tableName, String param) {

		DBUtils dbUtil = DBUtils.getInstance();
		Object[] params = { tableName };
		String strQuery = dbUtil.getSQLQuery(query, params, false);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		// Queries such as the empty UD entry have no bind parameter, so binding is skipped for
		// null.
		if (param != null)
			pstmt.setString(1, param);
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * Gets the data set for a UD table by executing the provided query
	 *
	 * @param query
	 * @param lparams
	 * @param rparams
	 * @return
	 */
	private tcDataSet getUDEntry(String query, Object[] lparams, Object[] rparams) {

		DBUtils dbUtil = DBUtils.getInstance();
		// The left parameters are placed into the SQL text, such as table and column names; only
		// the right ones are bound.
		String strQuery = dbUtil.getSQLQuery(query, lparams, false);
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(XLDatabase.getInstance(), strQuery);
		int i = 1;
		for (Object param : rparams) {
			pstmt.setString(i++, param.toString());
		}
		try {
			pstmt.execute(1);
		} catch (Exception e) {
			throw new DataAccessException("Failed query :: " + strQuery, e);
		}
		return pstmt.getDataSet();
	}

	/**
	 * Deletes the child table records matched for a delete-child recon event.
	 *
	 * @param oimUdParentTableName
	 *            parent table Ud table such as UD_PAY_AC
	 * @param horizontalParentTableName
	 *            parent stage table having horizontal columns such as STG_PAY_AC
	 * @param horizontalChildTableName
	 *            child stage table
	 * @param udChildTableName
	 *            child table ud table such as UD_RETAIL_DS
	 * @param parentAccountMatchingRule
	 *            parent table matching rule. such as
	 *            "UD_PAY_AC.ACCOUNT_NUMBER=STG_PAY_AC.ACCOUNT_NUMBER"
	 * @param childMatchingRule
	 *            child table ud table matching rule. such as
	 *            "UD_RETAIL_DS.Customer_ID=STG_CUST_DTL.Customerl_ID"
	 * @param reconEventKey
	 *            re_key
	 */
	void deleteDataFromUDTable(String oimUdParentTableName, String horizontalParentTableName, String udChildTableName,
			String horizontalChildTableName, String parentAccountMatchingRule, String childMatchingRule, long reconEventKey) {

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5012301", new Object[]{ udChildTableName });

		String selectSqlQuery;
		try {
			// Selects the child UD rows that match a delete-child event still in Data Received
			// status, with the event key as reKey for each row.
			selectSqlQuery = " SELECT re.RE_KEY reKey," + udChildTableName + ".* " + " FROM " + oimUdParentTableName
					+ " , " + horizontalParentTableName + " , " + horizontalChildTableName + "  ," + udChildTableName
					+ ",RECON_EVENTS re WHERE " + parentAccountMatchingRule + " AND " + horizontalParentTableName + ".RE_KEY = "
					+ horizontalChildTableName + ".RE_KEY AND " + oimUdParentTableName + "." + oimUdParentTableName + "_KEY = "
					+ udChildTableName + "." + oimUdParentTableName + "_KEY" + " AND " + childMatchingRule
					+ " AND re.RE_CHANGE_TYPE='" + ChangeType.DELETECHILD + "'" + " AND re.RE_STATUS='" + "Data Received"
					+ "'" + " and re.RE_KEY = " + horizontalChildTableName + ".RE_KEY and re.RE_KEY= " + reconEventKey
					+ " ORDER BY re.RE_KEY";

			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(XLDatabase.getInstance(), selectSqlQuery);
			ReconLogger.LOGGER.log(Level.INFO, "IAM-5012302", new Object[]{ selectSqlQuery } );
			pstmt.execute(1);
			tcDataSet childDataSet = pstmt.getDataSet();

			deleteChildRecord(childDataSet, udChildTableName);
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
	}

	/**
	 * delete the data found in childDataSet from the udChildTableName.
	 *
	 * @param childDataSet
	 * @param udChildTableName
	 */
	private void deleteChildRecord(final tcDataSet childDataSet, final String udChildTableName) {

		final AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
		final StringBuilder errorMessage = new StringBuilder();

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// A new transaction commits the deletions independently of any caller transaction; a later
		// failure in the caller does not roll them back.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		List result = (List) txManager.executeTransaction(new OIMTransactionCallback<List>() {
			@Override
			public List process(TransactionStatus txStatus) throws Throwable {

				tcError[] error = null;
				Long eventKey = null;
				tcUDProcess moUDProcess = null;
				boolean isErrorOccured = false;
				try {
					for (int i = 0; i < childDataSet.getRowCount(); i++) {

						childDataSet.goToRow(i);
						Long orc_key = childDataSet.getLong("ORC_KEY");
						eventKey = childDataSet.getLong("reKey");
						String recordId = childDataSet.getString(udChildTableName + "_KEY");
						ReconLogger.LOGGER.log(Level.FINE, "IAM-5012304", new Object[]{ udChildTableName, recordId });

						moUDProcess = getUDProcessObject(childDataSet, orc_key, udChildTableName);
						moUDProcess.setChildTableFlag(true);
						moUDProcess.setReconciliationFlag(true);

						auditEngine.pushReason("Reconciliation", eventKey);
						boolean currentEventDeletionFlag = moUDProcess.delete();
						auditEngine.popReason();
						if (currentEventDeletionFlag) {
							continue;
						} else {
							isErrorOccured = true;
							error = moUDProcess.getErrors();
							if (error != null) {
								errorMessage.append(getErrorMessage(error));
								error = null;
							}
							error = moUDProcess.getRejections();
							if (error != null)
								errorMessage.append(getErrorMessage(error));
							// The first failed delete stops the loop; its errors and rejections
							// become the event note, and deletions already done in this
							// transaction are still committed.
							break;
						}
					}
				} catch (Exception e) {
					// Any exception marks the whole batch of deletions for rollback before it is
					// rethrown.
					txStatus.setRollbackOnly();
					throw e;
				}

				List result = new ArrayList();
				result.add(isErrorOccured);
				// The event key comes from the last row handled; with an empty data set it stays
				// null.
				result.add(eventKey);
				return result;
			}
		});

		// update recon_event table
		updateReconEvent((Boolean) result.get(0), errorMessage.toString(), (Long) result.get(1));
	}

	/**
	 * update the recon_event table depending on failureFlag.
	 *
	 * @param failureFlag
	 * @param errorMessage
	 * @param eventKey
	 */
	private void updateReconEvent(final boolean failureFlag, final String errorMessage, final Long eventKey) {

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// The event status is written in its own transaction after the deletions committed, so it
		// records the outcome even when the deletion batch failed.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Connection connection = null;
				PreparedStatement preparedStatement = null;
				boolean isErrorOccured = false;

				try {
					String sql = null;
					connection = Platform.getOperationalDS().getConnection();
					// On failure the gathered error text goes into the event note as a bound
					// parameter; on success only the status changes.
					if (failureFlag) {
						sql = " UPDATE RECON_EVENTS set RE_STATUS='Delete Failed' , RE_NOTE=? where RE_KEY="
								+ eventKey;
					} else {
						sql = " UPDATE RECON_EVENTS set RE_STATUS='Delete Succeeded' where RE_KEY=" + eventKey;
					}
					preparedStatement = connection.prepareStatement(sql);
					if (failureFlag) {
						preparedStatement.setString(1, errorMessage);
					}
					preparedStatement.execute();
				} catch (Exception e) {
					txStatus.setRollbackOnly();
					throw new SuperRuntimeException(e);
				} finally {
					// Close failures are ignored so that they cannot hide the outcome of the
					// update.
					if (null != preparedStatement)
						try {
							preparedStatement.close();
						} catch (Exception e) {
						}
					if (null != connection)
						try {
							connection.close();
						} catch (Exception e) {
						}
				}
			}
		});
	}

	private String getErrorMessage(tcError[] error) {
		StringBuilder stringBuilder = new StringBuilder();
		for (tcError tcError : error) {
			stringBuilder.append(tcError.toString());
		}
		return stringBuilder.toString();
	}
}
