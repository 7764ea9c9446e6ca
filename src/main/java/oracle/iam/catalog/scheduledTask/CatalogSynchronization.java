/*
 * Scheduled task that fills or refreshes the catalog through the HarvestCatalog service, and does
 * nothing unless the system is not on an LDAP data provider and provisioning is enabled. The Mode
 * parameter picks the path: Metadata and TechnicalGlossary seed from the file named by File Path,
 * Recalculate_Tags recomputes tags for the chosen entity types, and any other value goes to the
 * full or incremental harvest, which rejects unknown modes. Every path fills one shared list of
 * Result objects. After the path returns, execute throws on the first failed result. The harvest
 * path stores the job start time only when every result succeeded.
 */
package oracle.iam.catalog.scheduledTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.catalog.harvest.api.HarvestCatalog;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.scheduler.vo.TaskSupport;

public class CatalogSynchronization extends TaskSupport {

	/**
	 * Runs the "Catalog Synchronization" scheduled task.
	 * 
	 */
	@Override
	public void execute(HashMap params) throws Exception {

		__.LOGGER.entering("CatalogSynchronization", "execute", params);
		__.LOGGER.fine("CatalogSynchronization OIM Ldap provider is " + OIMEnv.isLDAPDataProvider());
		// When this check fails the task returns quietly without reading params, so a missing Mode
		// is not reported in that case.
		if (!OIMEnv.isLDAPDataProvider() && OIMEnv.isProvisioningEnable()) {
			// filePath and updateDate are passed in as null; the helpers assign only their own
			// parameter copies, so these locals stay null.
			String mode = null, filePath = null, updateDate = null;
			List<Result> resultList = new ArrayList<Result>();

			if (params.get("Mode") != null) {
				mode = params.get("Mode").toString();
				HarvestCatalog harvestCatalog = Platform.getService(HarvestCatalog.class);
				if (mode.equalsIgnoreCase(Mode.Metadata.getValue())) {
					// Seed the Catalog Metadata

					processMetadata(params, filePath, harvestCatalog, resultList);

				} else if (mode.equalsIgnoreCase(Mode.TechnicalGlossary.getValue())) {
					// Seed the catalog with Technical Glossary

					processTechnicalGlossary(params, filePath, harvestCatalog, resultList);

				} else {
					/*
					 * Record the job start time; it is stored on the job once
					 * harvesting is done
					 */
					Date jobStartTime = new Date(System.currentTimeMillis());

					// Harvesting of data from base Entities

					// Identifying entities to be harvested
					Boolean harvestRole = false;
					// Each flag defaults to false when it is absent; a value that is not a Boolean
					// fails the cast with ClassCastException.
					if (params.get("Process Roles") != null) {
						harvestRole = (Boolean) params.get("Process Roles");
					}

					Boolean harvestEntitlement = false;
					if (params.get("Process Entitlements") != null) {
						harvestEntitlement = (Boolean) params.get("Process Entitlements");
					}

					Boolean harvestAppInstance = false;
					if (params.get("Process Application Instances") != null) {
						harvestAppInstance = (Boolean) params.get("Process Application Instances");
					}

					// Types are added in the order Role, ApplicationInstance, Entitlement; if no
					// flag is set, the empty list is passed on unchanged.
					List<OIMType> oimTypeList = new ArrayList<OIMType>();
					if (harvestRole) {
						oimTypeList.add(OIMType.Role);
					}
					if (harvestAppInstance) {
						oimTypeList.add(OIMType.ApplicationInstance);
					}
					if (harvestEntitlement) {
						oimTypeList.add(OIMType.Entitlement);
					}
					if (mode.equalsIgnoreCase(Mode.Recalculate_Tags.getValue())) {

						/*
						 * User choose "Recalculate Tags" option for Mode
						 * parameter. So recalculate tags by calling
						 * recalculateTags to Recalulate Tags
						 */
						__.LOGGER.info("Recalculating Tags");
						// resultList is replaced here, not appended to, so the check below sees
						// only the recalculation results.
						resultList = harvestCatalog.recalculateTags(oimTypeList.toArray(new OIMType[] {}));

					} else {
						processIncrementalAndFullMode(params, harvestCatalog, resultList, mode, updateDate, oimTypeList,
								jobStartTime);
					}

				}

				// Null results are skipped; the first result with a false status flag is thrown as
				// a new Exception wrapping that result's exception.
				for (Result result : resultList) {
					if (result != null && !result.isStatusFlag()) {
						throw new Exception(result.getException());
					}
				}

			} else {
				throw new Exception("Mode cannot be passed as null");
			}

		}

	}

	private void processIncrementalAndFullMode(HashMap params, HarvestCatalog harvestCatalog, List<Result> resultList,
			String mode, String updateDate, List<OIMType> oimTypeList, Date jobStartTime) throws Exception {
		__.LOGGER.info("Harvesting data from base entity");
		/*
		 * If Mode option is Full or Incremental, process accordingly initialise
		 * update date according to the options
		 */
		if (mode.equalsIgnoreCase(Mode.Full.getValue())) {
			// Full mode supplies the earliest date and then takes the same harvest call as
			// Incremental mode.
			updateDate = "01/01/1970 00:00:00";
		} else if (mode.equalsIgnoreCase(Mode.Incremental.getValue())) {

			updateDate = (String) params.get("Updated Date");

			// In Incremental mode a missing or blank Updated Date falls back to that same earliest
			// date, so the run behaves like Full.
			if (updateDate == null || updateDate.trim().equals("")) {
				updateDate = "01/01/1970 00:00:00";
			}

		} else {
			throw new Exception("Incorrect value for Mode. Expected values are " + Mode.Full + ", "
					+ Mode.Incremental + ", " + Mode.Recalculate_Tags.getValue() + ", "
					+ Mode.TechnicalGlossary.getValue() + " or " + Mode.Metadata);
		}

		/*
		 * Support for two formats.
		 */

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// The MMM dd, yyyy pattern is tried first; any text it cannot parse falls back to the
		// 19-character MM/dd/yyyy HH:mm:ss pattern.
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy");
		Date updateD = null;
		try {
			updateD = sdf1.parse(updateDate);
		} catch (ParseException e) {

			try {
				// SimpleDateFormat.parse ignores trailing text, so this length check rejects any
				// value longer or shorter than 19 characters; the plain Exception thrown here is
				// not caught by the ParseException handler below and reaches execute.
				if (updateDate.length() != "MM/dd/yyyy HH:mm:ss".length()) {

					__.LOGGER.log(Level.SEVERE,
							"Incorrect format of Updated Date parameter. Updated Date is expected in format MM/dd/yyyy HH:mm:ss .");
					throw new Exception(
							"Incorrect format of Updated Date parameter. Updated Date is expected in format MM/dd/yyyy HH:mm:ss .");
				}

				updateD = sdf.parse(updateDate);
			} catch (java.text.ParseException e1) {

				// The parse error is logged with its message and cause and then rethrown, so the
				// job fails before any harvest starts.
				Object[] param = new Object[] { e1.getMessage(), e1 };
				__.LOGGER.log(Level.SEVERE, "IAM-1020062", param);
				throw e1;
			}
		}

		// Other modes have already thrown above, so this condition holds whenever control reaches
		// it; the harvest is always requested as Mode.Incremental, which means Full and
		// Incremental differ only in the date passed.
		if (mode.equalsIgnoreCase(Mode.Full.getValue()) || mode.equalsIgnoreCase(Mode.Incremental.getValue())) {
			List<Result> harvestResults = harvestCatalog.harvestCatalogData(Mode.Incremental, updateD,
					oimTypeList.toArray(new OIMType[] {}));
			if (harvestResults != null) {
				resultList.addAll(harvestResults);
			}
		}

		// The start time, taken before harvesting, is stored only after the harvest call returns.
		// Any exception above or any failed result skips this, so a failed run keeps the earlier date.
		for (Result result : resultList) {
			if (result != null && !result.isStatusFlag()) {
				return;
			}
		}
		Utility.updateJobWithDate(jobStartTime);
	}

	private void processTechnicalGlossary(HashMap params, String filePath, HarvestCatalog harvestCatalog,
			List<Result> resultList) throws Exception {
		// Get the File Path

		if (params.get("File Path") != null && params.get("File Path").toString() != null
				&& !params.get("File Path").toString().equals("")) {

			filePath = params.get("File Path").toString();

			if (filePath != null) {

				// Seed the Technical Glossary from File

				__.LOGGER.info("Seeding Technical Glossary from file: " + filePath);
				// The returned Result is added even when it is null; execute skips null entries
				// when it checks for failures.
				Result result = harvestCatalog.seedTechincalGlossary(filePath);

				resultList.add(result);

			} else {
				throw new Exception("Invalid File path");
			}

		} else {
			// A missing or empty File Path fails with a localized message; the metadata path below
			// does the same with its own message key.
			throw new Exception(LRB.DEFAULT.getString("IAM-7130323"));
		}

	}

	private void processMetadata(HashMap params, String filePath, HarvestCatalog harvestCatalog, List<Result> resultList)
			throws Exception {
		// Get the File Path

		if (params.get("File Path") != null && params.get("File Path").toString() != null
				&& !params.get("File Path").toString().equals("")) {

			filePath = params.get("File Path").toString();

			if (filePath != null) {

				// Seed the Metadata from File

				__.LOGGER.info("Seeding Metadata from file: " + filePath);
				Result result = harvestCatalog.seedCatalogMetadata(Mode.Metadata, filePath);
				resultList.add(result);
			} else {

				throw new Exception("Invalid File path");
			}

		} else {
			throw new Exception(LRB.DEFAULT.getString("IAM-7130313"));
		}

	}

	@Override
	public HashMap getAttributes() {
		// No attributes are exposed; callers get null.
		return null;
	}

	@Override
	public void setAttributes() {

	}
}
