/*
 * Turns records scanned from a target system into reconciliation events and staging rows, and
 * answers duplicate, deletion-detection and missing-account queries for a reconciliation profile.
 * Incoming maps first have their keys matched to target attribute names by normalizeInput.
 * processMlsInput then resolves multi-language values, and convertReconFieldsToOIMFields types,
 * encrypts, parses and transforms each value. The results go to EventMgmtDao, usually inside a
 * requires-new transaction. Per-event details (status, profile, parent staging key, batch) are
 * kept in a shared cache under "RE_KEY_<key>", so a single event is created unfinished, given
 * child rows and then finished or closed, in that order. The eventDao field is reassigned by most
 * entry points and read by private helpers, so those helpers rely on that assignment having been
 * made first.
 */
package oracle.iam.reconciliation.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAttributeNotFoundException;
import Thor.API.Exceptions.tcDataNotProvidedException;
import Thor.API.Exceptions.tcEventDataReceivedException;
import Thor.API.Exceptions.tcEventNotFoundException;
import Thor.API.Exceptions.tcIDNotFoundException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.Exceptions.tcMultipleMatchesFoundException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.Operations.tcReconciliationOperationsIntf;
import Thor.API.tcMetaDataSet;
import Thor.API.tcResultSet;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataSetData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.reconciliation.api.BatchAttributes;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.EventMgmtService;
import oracle.iam.reconciliation.api.FailedInputData;
import oracle.iam.reconciliation.api.InputData;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.reconciliation.api.ReconciliationResult;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconJob;
import oracle.iam.reconciliation.exception.AccessDeniedException;
import oracle.iam.reconciliation.exception.DBAccessException;
import oracle.iam.reconciliation.exception.InvalidDataFormatException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.ReconciliationException;
import oracle.iam.reconciliation.impl.config.ExtendedProfile;
import oracle.iam.reconciliation.impl.config.ExtendedTargetAttribute;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.AccessUtils;
import oracle.iam.reconciliation.utils.Sys;
import oracle.iam.reconciliation.vo.ReconCachedDetails;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Serves both the ReconOperationsService API and the legacy tcReconciliationOperationsIntf. Most
 * legacy overloads only fill in defaults, such as getDefaultDateFormat or a null action date, and
 * delegate, wrapping failures in tcAPIException.
 */
public class ReconOperationsServiceImpl 
		implements ReconOperationsService, tcReconciliationOperationsIntf { 
	/**
	 * Replaced by a fresh EventMgmtDao at the start of most public methods and inside some
	 * transaction callbacks. getCacheEventdetails, getTargetAttrDetails, checkDuplicateChildRecord
	 * and processITResource read it, so callers must assign it before reaching them.
	 */
	private EventMgmtDao eventDao;

	/**
	 * Creates reconciliation events in bulk. The input records are grouped
	 * into batches of the profile's batch size.
	 * 
	 * @param batchAttributes
	 *            Instance of {@link BatchAttributes} that describes the events
	 *            provided to this API.
	 *            <b>Note:</b> This instance cannot be null.
	 * @param inputData
	 *            The records for which events are created.
	 * @return Instance of {@link ReconciliationResult} which holds the ids of
	 *         the created batches and the failed input data.
	 */
	@Override
	public ReconciliationResult createReconciliationEvents(
			final BatchAttributes batchAttributes, InputData... inputData) {
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
				"bulk createReconciliationEvents"
				+ " api with attributes : " + batchAttributes + " \nData : "
				+ Arrays.toString(inputData));

		// Check the Access
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.CREATE_EVENT)) {
			// The access check runs before the profile lookup, so an unauthorized caller gets
			// AccessDeniedException even for an unknown profile.
			throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-5012296",
							new Object[]{"createReconciliationEvent"}));
		}

		// set result containers.
		final ArrayList<FailedInputData> failedResult = new ArrayList<FailedInputData>();
		ArrayList<Serializable> successResult = new ArrayList<Serializable>();

		// fetch profile.
		final String profileName = batchAttributes.getProfileName();
		// getProfile throws ReconciliationException when the profile does not exist, so this
		// aborts the whole bulk call before any record is looked at.
		final ExtendedProfile profile = getProfile(profileName);
		
		// get date format
		String dformat = batchAttributes.getDateFormat();

		// get job.
		final ReconJob job = getJob();

		// set default date format
		if (null == dformat) {
			// The default format is used only when the batch attributes give none; the same format
			// then applies to every record of every batch.
			try {
				dformat = getDefaultDateFormat();
			} catch (tcAPIException e) {
				throw new ReconciliationException(e.getMessage(), e);
			}
		}
		final String dateFormat = dformat;
		// getting the recon table batch retry numbers from system properties.
		int retryCount = 5;
		// Recon.RetryCount overrides the default of 5 and is passed to generateEventsForBatch; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException out of this method.
		if (Sys.getProperty("Recon.RetryCount") != null) {
			retryCount = Integer.parseInt(Sys
					.getProperty("Recon.RetryCount"));
		}
		
		// get Form.
		final Form form = profile.getForm();
		// get target Attributes
		final TargetAttribute[] targetAttributes = form.getTargetAttributes();
		
		// Assigned before the loop because checkDuplicateChildRecord and generateEventsForBatch
		// below both go through this field.
		eventDao = new EventMgmtDao();
		// get logged in user
		final Long loggedUserId = Sys.getLoggedInUserId();

		// A null array means the profile has no child forms; this null also decides between the
		// parent-only and the parent-plus-child duplicate checks below.
		Form[] childForm = form.getForm(); // Fetching child forms
		// Start processing for batches
		int unprocessedEvents = inputData.length;
		Long batchSize = profile.getBatchSize();
		// With a zero or negative batch size, no batch is built and the call returns empty success
		// and failure lists.
		if (batchSize <= 0) {
			ReconLogger.LOGGER
					.log(java.util.logging.Level.WARNING,
							"IAM-5010000",
							"Bulk "
									+ "createReconciliationEvents"
									+ " API :No events will be created because the "
									+ "batchSize is " + batchSize + "."
									+ "\n Please set the batchSize to a non-zero positive value.");
			// a non-positive batch size never consumes the input
			unprocessedEvents = 0;
		}
		// Running index into inputData across all batches; the inner for loop advances it even
		// when a record is skipped by continue or fails.
		int count = 0;
		// Each pass subtracts batchSize from the remaining count; if the result is still zero or
		// more, a full batch is taken, otherwise the remainder batchSize plus the now-negative
		// count. Example: 12 records with batch size 5 leave 7, then 2, then -3, giving batches of
		// 5, 5 and 2 (5 + -3), after which the loop ends.
		while (unprocessedEvents > 0) {
			// get the batch size.
			final Long eventsInBatch = (unprocessedEvents = (unprocessedEvents - batchSize
					.intValue())) >= 0 ? batchSize
					: (batchSize + unprocessedEvents);

			// set events for batch.
			List<List> modifiedInputData = new ArrayList<List>();

			// Counts records skipped as duplicates in this batch; it is only logged.
			int ignoreEventCount = 0;
			// fetch event data for this batch.
			for (int x = 0; x < eventsInBatch; count++, x++) {
				// Both counters move in the for update, so a continue on a duplicate or a caught
				// failure still moves on to the next record.
				try {
					InputData idata = inputData[count];
					Map poData = idata.getReconData();
					// Resolving Change Type
					ChangeType changeType = null == idata.getChangeType() ? ChangeType
							.valueOf(profile.getChangeType().toString())
							: idata.getChangeType();
					// filtering the child data
					Map allChildData = null;
					
					// Child rows are built only when the profile has child forms and the record
					// carries multi-value data. Each child form's rows are removed from the map
					// getMultiValueData returns, by form name; entries whose names match no child
					// form are not used.
					if (null != childForm && null != idata.getMultiValueData()
							&& !idata.getMultiValueData().isEmpty()) {
						// Stays null when there is no multi-value data; checkDuplicateChildRecord
						// treats a null map as zero incoming rows for every child form.
						allChildData = new HashMap();
						for (Form cf : childForm) {
							String multiValAttribName = cf.getName();

							List<Map<String, java.io.Serializable>> childDataList = (List) idata
									.getMultiValueData().remove(
											multiValAttribName);
							// Null when the record has no entry for this child form; the form is
							// then absent from allChildData.
							if (null != childDataList) {

								List<Map<String, ? extends java.io.Serializable>> childReconDataList = new ArrayList<Map<String, ? extends java.io.Serializable>>();

								for (Map<String, java.io.Serializable> childData : childDataList) {
									// Null or empty child rows are dropped, so they neither create
									// staging rows nor take part in the duplicate check.
									if (null != childData && !childData.isEmpty()) {

										// reconciliation field conversion.
										normalizeInput(childData,
												cf.getTargetAttributes());
										// Child conversion gets a throwaway ReconEvent, so a
										// transformer validation failure on child data sets the
										// status of that throwaway event, not of the parent event
										// built below.
										HashMap<String, java.io.Serializable> childReconData = convertReconFieldsToOIMFields(
												profile, cf, childData,
												dateFormat, false,
												new ReconEvent());

										// fetch change log index list.
										if (ChangeType.CHANGELOG == changeType) {
											// For CHANGELOG events each child row carries its own
											// comma-separated list of changed column indexes.
											HashMap<String, String> changeLogColMap = getChangeLogColumnMap(
													childReconData, cf);
											String changeLogColList = getChangeLogColumnList(changeLogColMap);
											// checkDuplicateChildRecord strips this key again
											// before comparing incoming rows with stored ones.
											childReconData
													.put("RECON_CHGLOGATTR_IDXLST",
															changeLogColList);
										}

										// set child data list
										childReconDataList.add(childReconData);
									}
								}

								// A form whose rows were all empty is left out, which the
								// duplicate check counts as zero incoming rows.
								if (!childReconDataList.isEmpty()) {
									// set child data into Map
									allChildData.put(multiValAttribName,
											childReconDataList);
								}
							}
						}
					}
					// The parent map is normalized after the child rows so its keys match the
					// exact target attribute names that processMlsInput and the conversion look
					// up.
					normalizeInput(poData, targetAttributes);

					// store multi-language data for finished events now.
					HashMap<String, HashMap<String, Object>> mlsData = processMlsInput(profile, poData);

					// The event gets its creation time and creator here; conversion below may set
					// its status to "Data Validation Failed" through applyTransformation.
					final ReconEvent event = new ReconEvent();
					event.setReCreate(new java.util.Date());
					event.setReCreator(loggedUserId);
					// reconciliation field conversion.
					HashMap reconData = convertReconFieldsToOIMFields(profile,
							form, poData, dateFormat, false, event);

					// For User profiles the "User Login" value is upper-cased before matching and
					// storage.
					if (ResourceType.User == getProfileResourceType(profile)) {
						processUserData(reconData, true);
					}
					
					// The duplicate check uses the converted parent data, so it runs after
					// conversion and user processing.
					if (batchAttributes.isIgnoreDuplicate()) {
						List<Map<String,Object>> parentResult = checkDuplicateParentRecord(profile, form, reconData);
						
						// Without child forms a record is skipped only when exactly one stored
						// record matches; zero matches, several matches or a failed lookup (null)
						// all create an event.
						if (null != parentResult && null == childForm && parentResult.size() == 1) { 
								++ignoreEventCount;
								continue;
						} else if (null != parentResult && null != childForm && parentResult.size() == 1 ) {
							// With child forms the record is skipped only if the single parent
							// match also has stored child rows equal to the incoming ones for
							// every child form.
							boolean childMatch = checkDuplicateChildRecord(form, childForm, parentResult, allChildData);
							if (childMatch) {
								// if here then set duplicate flag for event
								++ignoreEventCount;
								continue;
							}
						}
						
					}

					// Stays null for other change types and is passed on in the per-record list
					// for the DAO.
					HashMap<String, String> changeLogColMap = null;
					if (ChangeType.CHANGELOG == changeType) {
						changeLogColMap = getChangeLogColumnMap(reconData, form);
						String changeLogColList = getChangeLogColumnList(changeLogColMap);
						reconData.put("RECON_CHGLOGATTR_IDXLST",
								changeLogColList);
					}

					// action date
					// set future Date if any
					String eventStatus = event.getReStatus();
					// The action date decides deferral. Example: an action date one hour ahead
					// gives "Event Deferred", a past or absent one gives "Data Received".
					java.util.Date futureDate = idata .getActionDate();
					// A status already set during conversion, such as "Data Validation Failed", is
					// kept.
					if (null == eventStatus) {
						eventStatus = "Data Received";

						if (futureDate != null
								&& futureDate.getTime()
										- System.currentTimeMillis() > 0)

						{
							eventStatus = "Event Deferred";
						}
					}
					// The converted parent data replaces the raw map here. The five-element list
					// stored below is the unit generateEventsForBatch consumes: converted
					// InputData, event, change-log map, MLS data and the original input; the batch
					// failure handler reads element 0.
					InputData modInputData = new InputData(reconData,
							allChildData, idata.hasAllMultiValueData(),
							changeType, idata.getActionDate());

					// store the modified data.
					event.setReStatus(eventStatus);
					// store all input data.
					modifiedInputData.add(Arrays.asList(modInputData, event,
							changeLogColMap, mlsData, idata));
				} catch (Exception e) {
					// A failure in one record is logged and reported with the caller's original
					// InputData; the rest of the batch goes on.
					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
					failedResult.add(new FailedInputData(inputData[count], e));
				}
			}
			// Log ratio of total events vs ignored events
			if (batchAttributes.isIgnoreDuplicate()) {
			  // eventsInBatch includes skipped and failed records, so the two counts give the
			  // ignore ratio.
			  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Total events in Batch = "+eventsInBatch);
			  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Total events ignored in Batch =  "+ignoreEventCount);
			}
			// set batch details.
			Long batchId = null;

			try {
				// generate batch and create event recon users.
				if (modifiedInputData.size() > 0) {
					
					
					// Called only when some record survived; it receives the shared failedResult
					// list and the retry count and returns the new batch id.
					batchId = eventDao.generateEventsForBatch(failedResult,
							profile, job, dateFormat, retryCount, form,
							modifiedInputData, true );
				}
			} catch (Exception e) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
				// store failed input data so that user can retry those events.
				for (List list : modifiedInputData) {
					// When the whole batch fails, each of its records is reported with the
					// converted InputData from element 0, not with the caller's original object.
					failedResult.add(new FailedInputData((InputData) list
							.get(0), e));
				}
			}
			// A batch that produced no id is neither triggered nor reported as a success.
			if (null == batchId) {
				continue;
			}

			// trigger processing if requested for this batch.
			getActionEngine().triggerProcessing(
					batchAttributes.isProcessInSync(), TaskType.BATCH, batchId);

			// put batch id into result for later traceability.
			successResult.add(batchId);
		}

		// The success result holds one batch id per created batch, in batch order.
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
				"bulk createReconciliationEvents"
						+ " returned successful batchids " + successResult);

		// return result
		return new ReconciliationResult(failedResult, successResult);
	}

	
	/**
	 * Asks the profile's default handler for stored records matching the converted parent data.
	 * Returns the list of matching key rows, or null when the lookup throws; callers treat exactly
	 * one row as an existing record.
	 */
	private List<Map<String,Object>> checkDuplicateParentRecord(ExtendedProfile profile, Form form, HashMap reconData ) {
		  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateParentRecord method Starts");
		  // The ActionEngine bean is fetched on each call; its default processor depends on the
		  // profile's resource type.
		  ActionEngine ae = Platform.getBean(ActionEngine.class);
		  EntityTypeHandler handler = ae.getDefaultProcessor(profile);
		  List<Map<String,Object>> parentResult = null;
		  try {
			  //pass the copy of reconData as Account Processor removes USR_KEY, value from staging data, poData
			  parentResult = handler.getMatchingKeys(profile, form, new HashMap(reconData), true);
		  } catch (Exception e) {
			  // if exception, set parentResult null 
              // because no Parent Data exists for matching criteria in OIM for this payload
			  ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", "ignoreFailed for Parent Record Check :"+e.getMessage());
		  }
		  
		  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateParentRecord returns matched parent :: " + parentResult);
		  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateParentRecord method Ends");
		  return parentResult;
	}
	
	
	/**
	 * Compares incoming child rows with the rows stored under the single matched parent, one child
	 * form at a time. Returns true only if every form matches: a failed lookup breaks out with
	 * false, and once a size mismatch sets false, later iterations either break or skip, so false
	 * sticks. A form with no incoming and no stored rows counts as matching.
	 */
	private boolean checkDuplicateChildRecord(Form parentForm, Form[] childForm, List<Map<String,Object>> parentResult, Map allChildFormMap ) {
		 boolean childMatch = true;
		 ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateChildRecord method Starts");
		 // Builds the parent key column from the parent table name. Example: table "ud_acct" gives
		 // "UD_ACCT_KEY", read from the first matched row.
		 String oimTableName = parentForm.getOimTableName().toUpperCase();
		 String oimParentKeyCol= oimTableName+"_KEY"; 
		 for (Form cform : childForm) {
			 int counter = 0;
			 // A null map or a missing entry for this form means zero incoming rows.
			 List<Map<String, ? extends java.io.Serializable>> childDataList = null == allChildFormMap ? null : (List<Map<String, ? extends java.io.Serializable>>) allChildFormMap.get(cform.getName());
			 int childDataSize = null == childDataList ? 0 : childDataList.size();
			 
			 String childOIMTblName = cform.getOimTableName();
             // Only the first matched row is used; both callers pass this method only single-row
             // results.
             Long oimParentKeyVal = (Long)parentResult.get(0).get(oimParentKeyCol);
			 List<Map<String, java.io.Serializable>> oimChildDataList = new ArrayList<Map<String, java.io.Serializable>>();
			  
			  try {
				  // Loads the child rows currently stored for this parent in the child form's
				  // table, through the eventDao field.
				  oimChildDataList = eventDao.getChildDataFromOIM(cform, childOIMTblName, oimParentKeyCol, oimParentKeyVal);	
				  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Child Data list in OIM Child Table ("+childOIMTblName+") = "+oimChildDataList);
			  } catch (Exception e) {
				  // if exception, set childMatch flag to false
				  ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", "ignoreFailed for Child Record Check :"+e.getMessage());
	              // A failed child lookup is treated as "not a duplicate", so the record is
	              // processed normally.
	              childMatch = false;
				  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateChildRecord returns childMatch Flag = "+childMatch);
			  }
			  if (!childMatch) 
				  break;
			  
			  // Row counts must be equal before any row is compared.
			  if (childDataSize != oimChildDataList.size())
				  childMatch = false;
			  
			  // no record comparison is needed when the sizes differ or there is no child record
			  if (!childMatch || 0 == childDataSize)
				  continue;
			  if (childMatch) {
				// filtering out CHANGE_INDEX_LIST key->val pair.
				List <Map<String,java.io.Serializable>> filteredChildMapList= new ArrayList<Map<String,java.io.Serializable>>();
				// Copies each incoming row without the change-log index key, so only attribute
				// values take part in equals.
				for (Map map : childDataList) {
					   Set<Map.Entry<String,java.io.Serializable>> entrySet = map.entrySet();
					   Map<String,java.io.Serializable> filteredMap = new HashMap<String,java.io.Serializable>();
					   for (Map.Entry entry:entrySet) {
						   if (!entry.getKey().equals("RECON_CHGLOGATTR_IDXLST")) {
							  filteredMap.put((String)entry.getKey(), (java.io.Serializable)entry.getValue());
						   }
					   }
				   filteredChildMapList.add(filteredMap);
				}
				  ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "Child Data List in incoming Recon Payload = "+filteredChildMapList);
				 
				  for (Map<String, java.io.Serializable> reconMap : filteredChildMapList) {
					  boolean flag = false;
					  for (Map<String, java.io.Serializable> oimMap : oimChildDataList) {
						  // Map.equals needs the same key set and equal values, so a stored value
						  // of a different class, such as Integer against Long, compares unequal.
						  if (reconMap.equals(oimMap)) {
							 flag = true;
							 break;
						  } else {
							 flag=false;  
						  }
					  }
					  
					  // Each incoming row only needs to equal some stored row; stored rows are not
					  // paired off.
					  if (flag) {
						 counter=counter+1;  
					  }
				  }
	              
				  // The form matches only when every incoming row found an equal stored row.
				  if (counter != filteredChildMapList.size()) {
				     childMatch = false;
				  } else {
					 childMatch = true;
				  }
				  
			  }
		 }
		 
		 ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "checkDuplicateChildRecord returns childMatch Flag = "+childMatch);
		return childMatch;
	}

	/**
	 * Creates a reconciliation event for a record scanned from an external
	 * system. If no date format is given, the default date format is used;
	 * if no change type is given, the change type of the profile is used.
	 * 
	 * @param resourceName
	 *            Name of the profile.
	 * @param inputData
	 *            Attribute data of the record.
	 *            <b>Note:</b> This parameter cannot be null
	 * @param eventAttributes
	 *            Instance of {@link EventAttributes} that describes the event
	 *            processing details
	 * @return Returns the reconciliation event key
	 */
	@Override
	public long createReconciliationEvent(String resourceName,
			Map<String, Object> inputData, EventAttributes eventAttributes) {
		// Checked before the null-data check, so an unauthorized call always ends in
		// AccessDeniedException.
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.CREATE_EVENT)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-5012296",
							new Object[]{"createReconciliationEvent"}));
		}
		
		// Null data is rejected before the profile lookup and before any defaults are written.
		if (null == inputData) {
			throw new ReconciliationException("Input Data is null");
		}
		// Runtime exceptions are only logged and rethrown unchanged; checked failures are already
		// wrapped by the helpers.
		try {
			// fetch profile.
			final ExtendedProfile prof = getProfile(resourceName);
			// Defaults are written back into the caller's EventAttributes object, so the caller
			// sees the filled-in format and change type afterwards.
			if (null == eventAttributes.getDateFormat()) {
				try {
					eventAttributes.setDateFormat(getDefaultDateFormat());
				} catch (tcAPIException e) {
					throw new ReconciliationException(e.getMessage(), e);
				}
			}
			
			// The profile's change type is mapped by enum name; a name with no ChangeType constant
			// makes valueOf throw IllegalArgumentException.
			if (null == eventAttributes.getChangeType()) {
				eventAttributes.setChangeType(ChangeType.valueOf(prof.getChangeType().toString()));
			}

			// call function.
			return reconEvent(inputData, prof, eventAttributes, getJob());
		}
		catch (RuntimeException e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw e;
		}
	}

	/**
	 * Creates a reconciliation event using the default date format.
	 * 
	 * @return Returns the reconciliation event key
	 * @see #createReconciliationEvent(String, Map, EventAttributes)
	 */
	@Override
	public long createReconciliationEvent(String resourceName,
			Map poData, boolean finishEvent) throws tcAPIException {
		// Legacy entry: default date format and no action date.
		return createReconciliationEvent(resourceName, poData, finishEvent,
				getDefaultDateFormat());
	}

	/**
	 * Creates a reconciliation event whose date values are parsed with the
	 * given {@link SimpleDateFormat} compatible date format.
	 * 
	 * @return Returns the reconciliation event key
	 * @see #createReconciliationEvent(String, Map, EventAttributes)
	 */
	@Override
	public long createReconciliationEvent(String resourceObjectName,
			Map poData, boolean finishEvent, String dateFormat)
			throws tcAPIException {
		// Legacy entry: no action date.
		return createReconciliationEvent(resourceObjectName, poData,
				finishEvent, dateFormat, null);
	}

	/**
	 * Creates a reconciliation event with the given action date.
	 * 
	 * @return Returns the reconciliation event key
	 * @see #createReconciliationEvent(String, Map, EventAttributes)
	 */
	@Override
	public long createReconciliationEvent(String resourceName,
			Map poData, boolean finishEvent, java.sql.Date date)
			throws tcAPIException {
		// The null date format is replaced by the default in createReconciliationEvent, because it
		// writes getDefaultDateFormat into the attributes.
		return createReconciliationEvent(resourceName, poData, finishEvent,
				null, date);
	}

	/**
	 * Creates a reconciliation event with the given date format and action
	 * date.
	 * 
	 * @return Returns the reconciliation event key
	 * @see #createReconciliationEvent(String, Map, EventAttributes)
	 */
	@Override
	public long createReconciliationEvent(String resourceName,
			Map poData, boolean finishEvent, String dateFormat,
			java.sql.Date date) throws tcAPIException {
		try {
			// A null change type lets the profile's change type apply; every failure, access
			// denial included, comes back as tcAPIException.
			EventAttributes ea = new EventAttributes(finishEvent, dateFormat,
					null, date);
			return createReconciliationEvent(resourceName, poData, ea);
		} catch (Exception e) {
			throw new tcAPIException(e.getMessage(), e);
		}
	}

	@Override
	public long createDeleteReconciliationEvent(String resourceObjectName,
			Map poAttributeList) throws tcAPIException,
			tcObjectNotFoundException {
		// Delete event with the default date format.
		return createDeleteReconciliationEvent(resourceObjectName,
				poAttributeList, getDefaultDateFormat());
	}

	@Override
	public long createDeleteReconciliationEvent(String resourceObjectName,
			Map poData, String dateFormat) throws tcAPIException,
			tcObjectNotFoundException {
		try {
			// Delete events are created already finished with ChangeType.DELETE, so reconEvent
			// does not cache them and triggers processing when the batch is complete.
			EventAttributes ea = new EventAttributes(true, dateFormat,
					ChangeType.DELETE, null);
			return createReconciliationEvent(resourceObjectName, poData, ea);
		} catch (Exception e) {
			throw new tcAPIException(e.getMessage(), e);
		}
	}

	/**
	 * Creates one event: normalizes keys, splits off MLS data, converts fields, creates the event
	 * and staging row in a requires-new transaction, then caches unfinished events and triggers
	 * processing of finished events in complete batches. Returns the new event key.
	 */
	private long reconEvent(final Map poData, final Profile profile,
			final EventAttributes eventAttribs, final ReconJob job) {

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
				"createEvent Input Data : " + poData + "\neventAttribs : "
						+ eventAttribs);

		// The creator name comes from the OIM context and is stored upper-cased by the DAO call.
		final String userName = ContextManager.getOIMUser();

		final Form form = profile.getForm();
		// Keys are normalized first because processMlsInput and the conversion look values up by
		// exact attribute name.
		normalizeInput(poData, form.getTargetAttributes());

		// store multi-language data for finished events now.
		final HashMap<String, HashMap<String, Object>> mlsData = processMlsInput(profile, poData);

		final ReconEvent event = new ReconEvent();
		// Set before conversion so applyTransformation can recognize DELETE events and leave their
		// status alone on validation failures.
		event.setReChangeType(eventAttribs.getChangeType().toString());
		// Required data is not validated here, unlike in ignoreEvent and deletion detection.
		final HashMap reconData = convertReconFieldsToOIMFields(profile, form,
				poData, eventAttribs.getDateFormat(), false, event);
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
				"createEvent Input Data : " + poData + "\neventAttribs : "
						+ eventAttribs);

		// Same login upper-casing as in the bulk path.
		if (ResourceType.User == getProfileResourceType(profile)) {
			processUserData(reconData, true);
		}

		// create the entity (with its own tx if needed)
		OIMTransactionManager txManager = (OIMTransactionManager) Platform
				.getOIMTransactionManager();
		// execute with transaction.
		txManager.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
		// With requires-new propagation, the event and staging rows commit on their own,
		// independent of any caller transaction; any failure inside marks rollback and surfaces as
		// ReconciliationException naming the staging table.
		final HashMap<String, Object> eventDetails = (HashMap<String, Object>) txManager
				.executeTransaction(new OIMTransactionCallback<HashMap<String, Object>>() {

					@Override
					public HashMap<String, Object> process(TransactionStatus ts)
							throws Throwable {
						// The change-log index list is computed inside the transaction, from the
						// converted data and the parent form.
						HashMap<String, String> changeLogColMap = null;
						if (ChangeType.CHANGELOG == eventAttribs
								.getChangeType()) {
							changeLogColMap = getChangeLogColumnMap(reconData,
									form);
							String changeLogColList = getChangeLogColumnList(changeLogColMap);
							reconData.put("RECON_CHGLOGATTR_IDXLST",
									changeLogColList);
						}
						try {

							eventDao = new EventMgmtDao();
							// The returned map supplies eventID, batchID, status and
							// batch_complete_flag, which are read after the transaction.
							HashMap<String, Object> eventDetails = eventDao
									.create(job, userName.toUpperCase(),
											profile, reconData, eventAttribs,
											event);
							Long eventID = Long
									.parseLong(String.valueOf(eventDetails
											.get("eventID")));

							// re_key ties the staging row to its event;
							// addDirectBulkMultiValuedAttribute later finds the parent staging row
							// by this column.
							reconData.put("re_key", eventID);

							EntityManager entityManager = Platform
									.getService(EntityManager.class);
							// The parent staging row is created in the form's staging table from
							// the converted data.
							Entity entity = entityManager.createEntity(
									form.getStagingTableName(), reconData);

							// The entity is carried out of the callback so its id can be cached as
							// the parent table key.
							eventDetails.put("entity", entity);

							// Stores the MLS locale values and change-log column map for this
							// event.
							eventDao.createEntity(mlsData, eventID,
									changeLogColMap, profile);
							return eventDetails;
							
						} catch (Exception ex) {

							// Marks rollback so the event row is not kept without its staging row.
							ts.setRollbackOnly();
							throw new ReconciliationException(LRB.DEFAULT
									.getString("IAM-5012227",
											new Object[]{form.getStagingTableName(), ex
													.getMessage()}), ex);
						}

					}
				});
		// Values go through String.valueOf, so a missing key becomes "null" and parseLong throws
		// NumberFormatException.
		Long eventID = Long.parseLong(String.valueOf(eventDetails.get("eventID")));
		ReconLogger.LOGGER.log(Level.FINE, "IAM-5012237", new Object[]{eventID,
				eventAttribs.getChangeType()});

		Long batchID = Long.parseLong(String.valueOf(eventDetails.get("batchID")));
		ReconLogger.LOGGER.log(Level.FINE, "IAM-5012238", batchID);

		String status = String.valueOf(eventDetails.get("status"));
		ReconLogger.LOGGER.log(Level.FINE, "IAM-5012239", status);

		// A missing flag parses as false, so no processing is triggered.
		boolean batchComplete = Boolean.parseBoolean(String.valueOf(eventDetails
				.get("batch_complete_flag")));
		ReconLogger.LOGGER.log(Level.FINE, "IAM-5012239", batchComplete);

		// Only unfinished, non-delete events are cached; finishReconciliationEvent and the
		// child-data methods read this entry, or reload it from the database when it is missing.
		Entity entity = (Entity) eventDetails.get("entity");
		// put the re_key of the event in cache
		if (!eventAttribs.isEventFinished()
				&& ChangeType.DELETE != eventAttribs.getChangeType()) {
			// The staging row id becomes the parent key for child rows added later.
			Long entityId = (null != entity) ? new Long(entity.getID()) : null;
			setCacheEventDetails(eventID, getProfileResourceType(profile),
					status, job.getRjKey(), profile.getName(), entityId,
					eventAttribs.getChangeType(), eventAttribs.getActionDate(),
					batchID, batchComplete);
		}
		// Unfinished events or incomplete batches are triggered later by finishReconciliationEvent
		// or callingEndOfJobAPI.
		if (eventAttribs.isEventFinished() && batchComplete) {
			triggerProcessing(batchID);
		}
		return eventID;
	}

	/**
	 * Runs each target attribute's transformer on the converted map in place. An
	 * InvalidEventException is rethrown when there is no event, as in scope conversion. Otherwise
	 * it is recorded on the event as "Data Validation Failed" with the message, or silently
	 * dropped for DELETE events; in both cases the remaining transformers still run.
	 */
	private void applyTransformation(Profile profile, Form form,
			HashMap<String, java.io.Serializable> reconData, ReconEvent event) {
		TargetAttribute[] targetAttribs = form.getTargetAttributes();

		for (TargetAttribute ta : targetAttribs) {
			// The cast assumes every target attribute of a loaded profile is an
			// ExtendedTargetAttribute; anything else throws ClassCastException.
			Transformer transformer = ((ExtendedTargetAttribute) ta)
					.getTransformerInstance();

			if (null != transformer) {
				try {
					transformer.transform(profile, form, ta, reconData);
				} catch (InvalidEventException e) {
					if (null == event) {
						throw e;
					}

					if (!ChangeType.DELETE.toString().equals(
							event.getReChangeType())) {
						event.setReStatus("Data Validation Failed");
						event.setReNote(e.getMessage());
					}
				}
			}
		}
	}

	private ResourceType getProfileResourceType(Profile profile) {
		return profile.getResourceType();
	}

	/**
	 * Maps the staging column name to the column index of every mapped attribute whose OIM name is
	 * a key of the converted data. Blank inputs count too, since conversion stores them as null
	 * entries.
	 */
	private HashMap<String, String> getChangeLogColumnMap(
			HashMap<String, java.io.Serializable> reconData, Form form) {
		HashMap<String, String> changeLogColMap = new HashMap<String, String>();
		Set<String> oimFieldsList = reconData.keySet();
		List<TargetAttribute> attr = form.getMappedAttributes();

		for (TargetAttribute rattr : attr) {
			String oimDescName = rattr.getOIMDescName();
			if (oimFieldsList.contains(oimDescName)) {
				String reconColName = rattr.getStagingField().getName();
				int columnIndex = ProfileUtil.indexOf(form, rattr);
				// Zero or negative indexes from ProfileUtil.indexOf are left out.
				if (columnIndex > 0) {
					changeLogColMap.put(reconColName, columnIndex + "");
				}
			}
		}
		return changeLogColMap;
	}


	/**
	 * Joins the index values with commas and drops the final comma. Example: {A=3, B=7} gives
	 * "3,7" or "7,3", because HashMap order is not defined; an empty map gives an empty string.
	 */
	private String getChangeLogColumnList(Map<String, String> changeLogColumMap) {
		StringBuilder changeLogColStr = new StringBuilder();
		for (String str : changeLogColumMap.values()) {
			changeLogColStr.append(str).append(",");
		}
		int commaIndex = changeLogColStr.lastIndexOf(",");
		if (commaIndex > -1) {
			changeLogColStr.deleteCharAt(commaIndex);
		}
		return changeLogColStr.toString();
	}

	@Override
	public boolean ignoreEvent(String resourceObjectName, Map poDataList)
			throws tcAPIException, tcObjectNotFoundException {
		// Default date format overload.
		return ignoreEvent(resourceObjectName, poDataList, getDefaultDateFormat());
	}

	/**
	 * Returns true when exactly one stored record matches the converted data, telling the
	 * connector it need not create an event for it.
	 */
	@Override
	public boolean ignoreEvent(String resourceObjectName, Map poData, String dateFormat)
			throws tcObjectNotFoundException, tcAPIException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.IGNORE_EVENT)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString(
					"IAM-5012296",
					new Object[]{"ignoreEvent"}));
		}
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "ignoreEvent"
				+ " Input Data : " + poData + " dateFormat : " + dateFormat);

		// Conversion below validates required attributes, so a missing one throws
		// InvalidDataFormatException, which is wrapped into tcAPIException.
		try {
			// get profile
			Profile profile = getProfile(resourceObjectName);

			// get form
			Form form = profile.getForm();
			// normalize data
			normalizeInput(poData, form.getTargetAttributes());

			// process multi-language data
			processMlsInput(profile, poData);
			
			// converting the data received to OIM format.
			HashMap<String, java.io.Serializable> reconData = convertReconFieldsToOIMFields(profile, form, poData, dateFormat, true, new ReconEvent());

			if (ResourceType.User == getProfileResourceType(profile)) {
				// User Mapping.
				reconData = processUserData(reconData,
						false);
			}

			// get event handler for the profile.
			EntityTypeHandler handler = getActionEngine().getDefaultProcessor(
					profile);

			// A DBAccessException is logged and answered with false so the record is processed
			// normally; zero or several matches also give false.
			try {
				// find matching data through the handler.
				List<Map<String,Object>> result = handler.getMatchingKeys(profile,
						profile.getForm(), reconData, true);

				// the event is ignored only when exactly one match is found
				return result.size() == 1;

			} catch (DBAccessException dbe) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", dbe);
			}
			// event will be processed normally.
			return false;
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(e.toString(), e);
		}

	}

	/**
	 * Moves an unfinished event to "Data Received", or to "Event Deferred" when its action date is
	 * in the future, keeps "Data Validation Failed", then drops its cache entry and triggers its
	 * batch when that batch is complete.
	 */
	@Override
	public void finishReconciliationEvent(long reconciliationEventKey)
			throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException {
		try {
			// Assigned before getCacheEventdetails, which loads the event through this field on a
			// cache miss.
			eventDao = new EventMgmtDao();

			// Negative keys are rejected before any lookup.
			if (reconciliationEventKey < 0) {
				throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012234",
						new Object[]{reconciliationEventKey}));
			}
			ReconCachedDetails reconCachedDetails = getCacheEventdetails(reconciliationEventKey);
			String eventStatus = reconCachedDetails.getEventStatus();

			// Only events still receiving data, or that failed validation, can be finished;
			// finishing twice fails here.
			if (!eventStatus.equals("Event Received")
					&& !eventStatus.equals("Data Validation Failed")) {
				ReconLogger.LOGGER.log(java.util.logging.Level.SEVERE,
						"IAM-5012223", reconciliationEventKey);
				throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012223",
								new Object[]{reconciliationEventKey}));
			}

			Date actionDate = reconCachedDetails.getActionDate();
			// Example: an action date ten minutes ahead stores "Event Deferred"; no action date
			// stores "Data Received".
			if (eventStatus.equals("Event Received")) {
				if (actionDate != null
						&& (actionDate.getTime() - System.currentTimeMillis() > 0)) {
					eventDao.updateStatus(reconciliationEventKey,
							"Event Deferred");
				} else {
					eventDao.updateStatus(reconciliationEventKey,
							"Data Received");
				}

			} else {
				eventDao.updateStatus(reconciliationEventKey,
						"Data Validation Failed");
			}

			// once an event is finished, remove from cache.
			Sys.removeFromCache(getCacheEventKey(reconciliationEventKey));

			// The batch-complete flag is the one cached at creation or loaded on the cache miss.
			if (reconCachedDetails.isBatchComplete()) {
				triggerProcessing(reconCachedDetails.getBatchId());
			}

			ReconLogger.LOGGER.log(Level.INFO, "IAM-5012206", reconciliationEventKey);

		} catch (Exception e) {
			// Every failure, including the declared event exceptions, is thrown as tcAPIException.
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012233", new Object[]{e.getMessage()}), e);
		}
	}

	@Override
	public void closeReconciliationEvent(long reconciliationEventKey)
			throws tcAPIException {
		try {
			// Negative keys are logged and rejected.
			if (reconciliationEventKey < 0) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5012234", reconciliationEventKey);
				throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012234",
								new Object[]{reconciliationEventKey}));
			}
			eventDao = new EventMgmtDao();
			ReconCachedDetails reconCachedDetails = getCacheEventdetails(reconciliationEventKey);
			String eventStatus = reconCachedDetails.getEventStatus();
			// Closing an already closed event does nothing and leaves its cache entry as is.
			if (eventStatus.equals("Event Closed")) {
				return;
			}
			// Any other status, including unfinished ones, is overwritten with "Event Closed".
			eventDao.updateStatus(reconciliationEventKey, "Event Closed");

			// once an event is closed, remove from cache.
			Sys.removeFromCache(getCacheEventKey(reconciliationEventKey));
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012226",
					new Object[]{e.getMessage()}), e);
		}
	}

	/**
	 * Creates a finished DELETE event for each detected row, filled with the entity's current
	 * stored attribute values. Rows that fail are logged at INFO and skipped, so the returned
	 * array holds only the keys of events that were created.
	 */
	@Override
	public long[] deleteDetectedAccounts(tcResultSet toDetectedAccounts)
			throws tcAPIException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.DELETE_EVENT)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString(
					"IAM-5012296",
					new Object[]{"deleteDetectedAccounts"}));
		}
		// Only tcMetaDataSet results, such as those returned by getMissingAccounts, can be
		// unpacked; other result sets throw ClassCastException.
		tcMetaDataSet metaDataSet = (tcMetaDataSet) toDetectedAccounts;
		tcDataSetData moData = metaDataSet.getDataSetData();
		tcDataSet toDetectedAccount = new tcDataSet(moData);
		String msObjName = null;
		try {
			// The profile name is read once, from the current row, and applied to all rows.
			msObjName = toDetectedAccount.getString("obj_name");
		} catch (tcDataSetException e2) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e2);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012226",
					new Object[]{e2.getMessage()}), e2);
		}
		String profileName = msObjName;
		Profile prof = getProfile(profileName);
		Long[] manEventsCreated = null;
		try {
			eventDao = new EventMgmtDao();
			ArrayList<Long> eventsList = new ArrayList<Long>();
			for (int i = 0; i < toDetectedAccount.getRowCount(); i++) {
				Map<String, java.io.Serializable> inputdata = null;
				try {
					toDetectedAccount.goToRow(i);
					// The resource type picks the key column the row is looked up by. For any
					// other type inputdata stays null; the null-data check then fails and the row
					// is logged and skipped.
					if (getProfileResourceType(prof) == ResourceType.User) {
						ReconLogger.LOGGER.log(java.util.logging.Level.FINE,
								"IAM-5012282", "USR");
						long usrKey = toDetectedAccount.getLong("usr_key");
						inputdata = getTargetAttrDetails(prof, "usr_key", ""
								+ usrKey);
					} else if (getProfileResourceType(prof) == ResourceType.Account) {
						ReconLogger.LOGGER.log(java.util.logging.Level.FINE,
								"IAM-5012282", "ACCOUNT");
						long orcKey = toDetectedAccount.getLong("orc_key");
						toDetectedAccount.getString("sdk_name");
						inputdata = getTargetAttrDetails(prof, "orc_key", ""
								+ orcKey);
					} else if (ResourceType.Role == getProfileResourceType(prof)) {
						long ugpKey = toDetectedAccount.getLong("ugp_key");
						inputdata = getTargetAttrDetails(prof, "ugp_key", ""
								+ ugpKey);
					} else if (ResourceType.Organization == getProfileResourceType(prof)) {
						long actKey = toDetectedAccount.getLong("act_key");
						inputdata = getTargetAttrDetails(prof, "act_key", ""
								+ actKey);
					} else if (ResourceType.RoleUser == getProfileResourceType(prof)) {
						long ugpKey = toDetectedAccount.getLong("ugp_key");
						toDetectedAccount.getLong("usr_key");
						inputdata = getTargetAttrDetails(prof, "ugp_key", ""
								+ ugpKey);
					}
					// Each row goes through the full single-event path, access check and profile
					// lookup included.
					Long eventID = createDeleteReconciliationEvent(msObjName,
							inputdata);
					eventsList.add(eventID);
				} catch (Exception e) {
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", e);
				}
			}

			manEventsCreated = eventsList.toArray(new Long[0]);

		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012226",
					new Object[]{e.getMessage()}), e);
		}
		// Copies the boxed keys into the primitive array the legacy interface returns.
		long[] primitiveEventIds = new long[manEventsCreated.length];

		for (int i = 0; i < manEventsCreated.length; i++) {
			primitiveEventIds[i] = manEventsCreated[i];
		}
		return primitiveEventIds;

	}

	@Override
	public String getDefaultDateFormat() throws tcAPIException {
		try {
			String dateFormat = Sys.getDateFormat();
			if (null == dateFormat) {
				// Fallback pattern used when no system date format is configured; it includes a
				// time-zone field.
				dateFormat = "yyyy/MM/dd HH:mm:ss z";
			}

			return dateFormat;
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012254", new Object[]{e.getMessage()}), e);
		}
	}

	/**
	 * Returns the stored entities of the profile that are not among the given resource keys. For
	 * non-account types the handler builds the query; for Account profiles the process form tables
	 * are scanned directly.
	 */
	@Override
	public tcResultSet getMissingAccounts(String resourceObjectName,
			Set finishedEventResourceKeys, Map scopeData) throws tcAPIException,
			tcIDNotFoundException, tcDataNotProvidedException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.GET_MISSING_ACCOUNTS)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString(
					"IAM-5012296",
					new Object[]{"getMissingAccounts"}));
		}
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "getMissingAccounts"
				+ " accountsFound: " + finishedEventResourceKeys + "\nScope Data: " + scopeData);
		// Fresh DAO for this call.
		eventDao = new EventMgmtDao();

		Profile profile = getProfile(resourceObjectName);
		
		// normalize scope data
		HashMap<String, java.io.Serializable> scopeData2 = convertReconFieldsToOIMFields(profile, profile.getForm(), scopeData, getDefaultDateFormat(), false, null);
	
		// scopeData2 above was converted with a null event, so transformer validation errors
		// throw, and a null scope gives null; only the Account branch uses it, the others pass the
		// raw scope to the handler.
		tcDataSet moDs = null;

		// gets handler.
		EntityTypeHandler handler = getActionEngine().getDefaultProcessor(
				profile);
		if (profile.getResourceType() != ResourceType.Account) {
			try {
				moDs = new tcDataSet();

				String query = handler.getMissingDataQuery(profile,
								finishedEventResourceKeys, scopeData);
				// Role-role and role-user queries run as plain queries without binding the key
				// array; other types bind the keys as a SQL array.
				if (ResourceType.RoleRole == getProfileResourceType(profile) || ResourceType.RoleUser == getProfileResourceType(profile)) {
					execGetMissingAccQuery(query,moDs);
				} else {
					moDs = executeMissingAccountsQuery(resourceObjectName, finishedEventResourceKeys, query);
				}
				
				// obj_name is set on the current row so deleteDetectedAccounts can find the
				// profile from the result.
				moDs.setString("obj_name", resourceObjectName);
			} catch (Exception e) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
				throw new tcAPIException(LRB.DEFAULT.getString(
						"IAM-5012226", new Object[]{e.getMessage()}), e);
			}
		} else if (ResourceType.Account == getProfileResourceType(profile)) {

			moDs = new tcDataSet();
			// Account profiles get a dataset with obj_key, obj_name, sdk_name and orc_key columns.
			processAccountForGetMissingAccount(moDs,profile, resourceObjectName, finishedEventResourceKeys, scopeData2);
		}

		return new tcMetaDataSet(moDs, XLDatabase.getInstance());
	}

	@Override
	public tcResultSet getMissingAccounts(String resourceObjectName,
			Set finishedEventResourceKeys) throws tcAPIException,
			tcIDNotFoundException, tcDataNotProvidedException {
		// No scope restriction.
		return getMissingAccounts(resourceObjectName, finishedEventResourceKeys, null);
	}

	/**
	 * Runs the handler's query with the finished resource keys bound to parameter 1 as a
	 * number-array collection; with a null set the array elements are null.
	 */
	private tcDataSet executeMissingAccountsQuery(
			String resourceObjectName,
			Set finishedEventResourceKeys,
			String query)	throws Exception {

		
		Connection con = null;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(XLDatabase.getInstance(), query);
	
	
			// Get The list of finished Event Resource Keys for getting Missing Accounts
			Object[] entityList = null;
			if (null != finishedEventResourceKeys) {
				entityList = finishedEventResourceKeys.toArray();
			}
			// set the entities in a PreparedStatement as an array.
			con = Platform.getOperationalDS().getConnection().unwrap(
					OracleConnection.class);
			// The array descriptor needs the unwrapped driver connection, which is closed in
			// finally with close errors ignored.
			ArrayDescriptor arrayDesc = ArrayDescriptor.createDescriptor(
					"OIM_TYP_NUMBERARR", con);
			ARRAY arr = new ARRAY(arrayDesc, con, entityList);
			pstmt.setArray(1, arr);
	
			pstmt.execute();
			tcDataSet moDs = pstmt.getDataSet();
		return moDs;
		} finally {
			if (null != con) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	
	/**
	 * Replaces the dataset's query and executes it, filling the given dataset in place.
	 */
	private void execGetMissingAccQuery(String query, tcDataSet tcDS)  throws Exception {
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "execGetMissingAccQuery : " + query);
		tcDS.setQuery(XLDatabase.getInstance(),query);
		tcDS.executeQuery();
	}

	/**
	 * Returns true when the parent matches exactly one stored account and the given rows for this
	 * one child form equal the rows stored under it, compared as in checkDuplicateChildRecord.
	 * Only Account profiles are accepted.
	 */
	@Override
	public boolean ignoreEventAttributeData(String resourceObjectName,
			Map parentData, String multiValuedAttibFieldName,
			Map[] multiValuedAttibData, String dateFormat) throws tcAPIException,
			tcObjectNotFoundException {

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", "ignoreEventAttributeData"
				+ " Input Data : " + parentData + " Child Data "
				+ multiValuedAttibData);
		ExtendedProfile profile = getProfile(resourceObjectName);

		// Assigned before checkDuplicateChildRecord, which reads the field.
		eventDao = new EventMgmtDao();
		if (getProfileResourceType(profile) != ResourceType.Account) {
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012262"));
		}

		int childDataSize = null == multiValuedAttibData ? 0
				: multiValuedAttibData.length;

		// get form
		Form form = profile.getForm();
		// normalize data
		normalizeInput(parentData, form.getTargetAttributes());

		// converting the data received to OIM format.
		HashMap<String, java.io.Serializable> reconData = convertReconFieldsToOIMFields(profile, form, parentData, dateFormat, true, new ReconEvent());

		// Parent normalization and conversion above run outside the try, so their exceptions, such
		// as a missing required attribute, are not wrapped in tcAPIException.
		Map childFormMap = new HashMap();
		Form childForm = ProfileUtil.getChildForm(profile,	multiValuedAttibFieldName);
		List<Map<String, ? extends java.io.Serializable>> childReconDataList = new ArrayList<Map<String, ? extends java.io.Serializable>>();
		try {
		  List<Map<String,Object>> parentResult = checkDuplicateParentRecord(profile, profile.getForm(), reconData);
		  
		  // A failed parent lookup, no match or several matches all mean "do not ignore".
		  if (null == parentResult) {
			  return false;
		  }
		  
		  if (parentResult.size() != 1) {
			  return false;
		  }
			  
		  if (childDataSize == 0) {
			  // With no incoming child rows the record is ignored only if no child rows are stored
			  // for the parent either.
			  return checkDuplicateChildRecord(form, new Form[]{childForm}, parentResult, childFormMap);
		  }
		  
		  for (Map childData : multiValuedAttibData) {
			  // One null child row makes the whole answer false.
			  if (childData == null) {
				return false;
			  }
			  normalizeInput(childData, childForm.getTargetAttributes());
			  // reconData is reused for child rows; the parent data is no longer needed once the
			  // parent match is known.
			  reconData = convertReconFieldsToOIMFields(profile, childForm, childData, dateFormat, false, new ReconEvent());
			  childReconDataList.add(reconData);
		  }
		  
		  childFormMap.put(multiValuedAttibFieldName, childReconDataList);
		  
		  
		  return checkDuplicateChildRecord(form, new Form[]{childForm}, parentResult, childFormMap);
			
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE,"IAM-5010000" , e);
			throw new tcAPIException(e.toString(), e);
		}

	}
	
	@Override
	public boolean ignoreEventAttributeData(String resourceObjectName, Map parentData, String multiValuedAttibFieldName, Map[] multiValuedAttibData) 
			throws tcAPIException, tcObjectNotFoundException {
		// Default date format overload.
		return ignoreEventAttributeData(resourceObjectName, parentData, multiValuedAttibFieldName, multiValuedAttibData, getDefaultDateFormat());
	}

	/**
	 * Links an event to the account found through a resource-instance-for-user key; every failure,
	 * including the event-not-found cases, is thrown as tcAPIException.
	 */
	@Override
	public void linkEventToResourceInstanceForUser(
			long reconciliationEventKey, long resourceInstanceForUserKey)
			throws tcAPIException, tcEventNotFoundException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.LINK_EVENT_TO_ACCOUNT)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString(
					"IAM-5012296",
					new Object[]{"linkEventToResourceInstanceForUser"}));
		}
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5012288", new Object[]{reconciliationEventKey,
				resourceInstanceForUserKey});
		try {
			if (reconciliationEventKey < 0) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5012234", reconciliationEventKey);
				throw new tcEventNotFoundException(LRB.DEFAULT.getString("IAM-5012234",
						new Object[]{reconciliationEventKey}));
			}
			eventDao = new EventMgmtDao();

			// check if an instance can be processed for the passed orcKey.
			long orcKey = eventDao
					.getOrcKeyFromObjectInstUserKey(resourceInstanceForUserKey);
			// -1 means no account instance was found for the given key.
			if (orcKey == -1) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5012235", reconciliationEventKey);
				throw new tcEventNotFoundException(LRB.DEFAULT.getString("IAM-5012235",
						new Object[]{reconciliationEventKey}));
			}
			// link account to event.
			EventMgmtService evs = Platform.getService(EventMgmtService.class);
			// The link is made through EventMgmtService with fixed action texts and no further
			// key.
			evs.establishAccountLink(reconciliationEventKey, orcKey, null, "Manual Linking From Recon API",
					"Auto Action Rules Evaluation");
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012226",
					new Object[]{e.getMessage()}), e);
		}
	}

	/**
	 * Links an event to a user key through EventMgmtService; checking that the user exists is left
	 * to that service.
	 */
	@Override
	public void linkEventToUser(long reconciliationEventKey, long userKey) throws tcAPIException,
			tcEventNotFoundException, tcUserNotFoundException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.LINK_EVENT_TO_USER)) {
			throw new AccessDeniedException(LRB.DEFAULT.getString(
					"IAM-5012296",
					new Object[]{"linkEventToResourceInstanceForUser"}));
		}
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5012288", new Object[]{reconciliationEventKey, userKey});
		try {
			if (reconciliationEventKey < 0) {
				ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5012234", reconciliationEventKey);
				throw new tcEventNotFoundException(LRB.DEFAULT.getString("IAM-5012234",
						new Object[]{reconciliationEventKey}));
			}

			// link user to event.
			EventMgmtService evs = Platform.getService(EventMgmtService.class);
			evs.establishLink(reconciliationEventKey, userKey, "Manual Linking From Recon API",
					"Auto Action Rules Evaluation");
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-5012226",
					new Object[]{e.getMessage()}), e);
		}
	}

	/**
	 * Processes one event synchronously through the ActionEngine inside a RECON context keyed by
	 * the event key.
	 */
	@Override
	public void processReconciliationEvent(long rceKey) throws tcAPIException {
		if (!AccessUtils.checkOperationAccess(PolicyConstants.ReconciliationActions.PROCESS_EVENT)) {
			throw new AccessDeniedException(LRB.DEFAULT
					.getString("IAM-5012296", new Object[]{"processReconciliationEvent"}));
		}

		try {

			// The context is pushed before the key check, matching the pop in finally, so a
			// rejected key still leaves the context stack balanced.
			ContextManager.pushContext(String.valueOf(rceKey),
					ContextManager.ContextTypes.RECON, TaskType.EVENT.toString());
			if (rceKey < 0) {
				throw new tcAPIException(
						LRB.DEFAULT.getString("IAM-5012234",
								new Object[]{rceKey}));
			}
			ActionEngine ae = getActionEngine();
			ae.processEvent(rceKey);
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012226", new Object[]{e.getMessage()}), e);
		} finally {
			ContextManager.popContext();
		}
	}

	/**
	 * Converts each scanned record, with required attributes validated, and collects the stored
	 * records the handler matches within the scope. A missing required attribute or any handler
	 * failure aborts the whole call as tcAPIException.
	 */
	@Override
	public Set provideDeletionDetectionData(String resourceObjectName,
			Map[] dataListScannedResource, Map scopeData) throws tcAPIException,
			tcIDNotFoundException, tcMultipleMatchesFoundException {

		ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
				"provideDeletionDetectionData Input Data : "
						+ Arrays.asList(dataListScannedResource)
						+ "\nScope Data : " + scopeData);
		eventDao = new EventMgmtDao();

		// A HashSet, so an entity matched by several scanned records is returned once.
		Set accounts = new HashSet();
		try {

			// get profile
			Profile profile = getProfile(resourceObjectName);

			// get Form
			Form form = profile.getForm();

			// Each record's map is normalized in place; the scope is converted again for every
			// record, with a null event.
			for (Map poData : dataListScannedResource) {
				// normalize data
				normalizeInput(poData, form.getTargetAttributes());

				// process multi-language data
				processMlsInput(profile, poData);

				// converting the data received to OIM format.
				HashMap<String, java.io.Serializable> reconData = convertReconFieldsToOIMFields(profile, form, poData, getDefaultDateFormat(), true, new ReconEvent());

				// normalizing scope data
				HashMap<String, java.io.Serializable> scopeData2 = convertReconFieldsToOIMFields(profile, form, scopeData,
								getDefaultDateFormat(), false, null);
	
				if (ResourceType.User == getProfileResourceType(profile)) {
					// User Mapping.
					reconData = processUserData(reconData,
							false);
				}
				// get handler
				EntityTypeHandler handler = getActionEngine()
						.getDefaultProcessor(profile);

				List result = handler.getMatchingData(profile, form,
						reconData, scopeData2);
				// A null handler result adds nothing.
				if (null != result) {
					accounts.addAll(result);
				}
			}
			return accounts;
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(e.toString(), e);
		}
	}

	@Override
	public Set provideDeletionDetectionData(String resourceObjectName,
			Map[] poDataListScannedResource) throws tcAPIException,
			tcIDNotFoundException, tcMultipleMatchesFoundException {
		return provideDeletionDetectionData(resourceObjectName,
				poDataListScannedResource, null);
	}

	@Override
	public void addDirectBulkMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, List bulkChildData,
			String dateFormat) throws tcAPIException,
			tcEventNotFoundException, tcEventDataReceivedException {

		// -1 means no parent key is given, so any cached parent key is accepted.
		addDirectBulkMultiValuedAttribute(reconciliationEventKey, -1L,
				multiValuedAttibFieldName, bulkChildData, dateFormat);
	}

	@Override
	public void addDirectBulkMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			List paoAttributeDataList) throws tcAPIException,
			tcEventNotFoundException, tcAttributeNotFoundException,
			tcEventDataReceivedException, tcInvalidAttributeException {
		// The attribute key is passed on as the parent table key, which must equal the event's
		// parent staging key when that is known.
		addDirectBulkMultiAttributeData(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				paoAttributeDataList, getDefaultDateFormat());

	}

	@Override
	public void addDirectBulkMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, List paoAttributeDataList)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		addDirectBulkMultiAttributeData(reconciliationEventKey,
				multiValuedAttibFieldName, paoAttributeDataList,
				getDefaultDateFormat());
	}

	@Override
	public void addDirectBulkMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			List paoAttributeDataList, String dateFormat) throws tcAPIException,
			tcEventNotFoundException, tcAttributeNotFoundException,
			tcEventDataReceivedException, tcInvalidAttributeException {

		addDirectBulkMultiValuedAttribute(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				paoAttributeDataList, dateFormat);
	}

	@Override
	public long addDirectMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			Map childData, String dateFormat) throws tcAPIException,
			tcEventNotFoundException, tcEventDataReceivedException,
			tcAttributeNotFoundException {
		// Single-map overloads end in addMultiValuedAttribute, which wraps the map in a
		// one-element list.
		return addMultiValuedAttribute(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				childData, dateFormat);
	}

	@Override
	public long addDirectMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			Map childData) throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException, tcAttributeNotFoundException {
		return addDirectMultiAttributeData(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				childData, getDefaultDateFormat());
	}

	@Override
	public long addDirectMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, Map childData, String dateFormat)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		// The "direct" and plain overloads share the same path.
		return addMultiValuedAttribute(reconciliationEventKey, -1L,
				multiValuedAttibFieldName, childData, dateFormat);

	}

	@Override
	public long addDirectMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, Map childData)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		return addDirectMultiAttributeData(reconciliationEventKey,
				multiValuedAttibFieldName, childData, getDefaultDateFormat());
	}

	@Override
	public long addMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, Map childData, String dateFormat)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {

		// Same path as addDirectMultiAttributeData.
		return addMultiValuedAttribute(reconciliationEventKey, -1L,
				multiValuedAttibFieldName, childData, dateFormat);
	}

	@Override
	public long addMultiAttributeData(long reconciliationEventKey,
			String multiValuedAttibFieldName, Map childData)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		return addMultiAttributeData(reconciliationEventKey,
				multiValuedAttibFieldName, childData, getDefaultDateFormat());
	}

	@Override
	public long addMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			Map childData, String dateFormat) throws tcAPIException,
			tcEventNotFoundException, tcAttributeNotFoundException,
			tcEventDataReceivedException {

		return addMultiValuedAttribute(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				childData, dateFormat);
	}

	@Override
	public long addMultiAttributeData(long reconciliationEventKey,
			long reconciliationAttributeKey, String multiValuedAttibFieldName,
			Map childData) throws tcAPIException, tcEventNotFoundException,
			tcAttributeNotFoundException, tcEventDataReceivedException,
			tcInvalidAttributeException {
		return addMultiAttributeData(reconciliationEventKey,
				reconciliationAttributeKey, multiValuedAttibFieldName,
				childData, getDefaultDateFormat());
	}

	@Override
	public void providingAllMultiAttributeData(long eventKey,
			String attribFlag, boolean multiAttribFlag) throws tcAPIException {
		// The flag string lands in the field-name parameter, which the callee only logs.
		providingAllMultiAttributeData(eventKey, -1L, attribFlag,
				multiAttribFlag);
	}

	/**
	 * Adds child rows to an unfinished account event: validates the event through the cache, finds
	 * the parent staging row key, converts the non-empty rows and writes them in a requires-new
	 * transaction. Returns the event key unchanged.
	 */
	private long addDirectBulkMultiValuedAttribute(final long eventKey,
			final long parentTblKey, String multiValuedAttibFieldName,
			List<? extends Map<String, Object>> bulkChildData, String dateFormat)
			throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		// Negative keys are rejected before the DAO is created.
		if (eventKey < 0) {
			throw new tcEventNotFoundException(LRB.DEFAULT.getString(
					"IAM-5012234", new Object[]{eventKey}));
		}

		eventDao = new EventMgmtDao();

		// Returns the cached entry, loading and caching it from the database on a miss.
		final ReconCachedDetails reconCachedDetails = getCacheEventdetails(eventKey);

		// error checking
		checkEventDetails(reconCachedDetails, eventKey);

		// An empty list returns only after validation, so an invalid event still throws.
		if (null == bulkChildData || bulkChildData.isEmpty()) {
			return eventKey;
		}

		// fetch profile
		final Profile profile = getProfile(reconCachedDetails.getProfileID());

		// fetch Form
		final Form childForm = ProfileUtil.getChildForm(profile,
				multiValuedAttibFieldName);

		Long parentId = reconCachedDetails.getParentTableKey();
		if (null != parentId) {
			// An explicit key other than -1 must equal the known parent key. Example: cached 55
			// with 56 passed fails; -1 passes.
			if (parentTblKey != -1L && parentTblKey != parentId) {
				throw new tcAPIException(LRB.DEFAULT.getString(
						"IAM-5011031", new Object[]{parentTblKey}));
			}
		} else {

			// Unknown parent key: the first staging row with this event's re_key is looked up and
			// its id stored on the details object.
			EntityManager entityManager = Platform
					.getService(EntityManager.class);
			SearchCriteria searchCriteria = new SearchCriteria(
					"re_key", eventKey,
					SearchCriteria.Operator.EQUAL);
			List<Entity> targetEntity = null;
			try {
				targetEntity = entityManager.findEntities(profile.getForm()
						.getStagingTableName(), searchCriteria, null, 0, 1, null, null);
			} catch (Exception e) {
				throw new tcAPIException(e.getMessage(), e);
			}
			Entity parentEntity = null;
			if (null != targetEntity && targetEntity.size() > 0) {
				parentEntity = targetEntity.get(0);
				parentId = new Long(parentEntity.getID());
				reconCachedDetails.setParentTableKey(parentId);
			}
		}

		final Long parentKey = parentId;
		ReconLogger.LOGGER.log(Level.INFO, "IAM-5011021", parentKey);

		// error checking
		if (null == parentKey) {
			// No parent staging row means the child rows cannot be linked.
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5011032"));
		}

		// store child data
		final List<Map<String, java.io.Serializable>> childDataList = new ArrayList<Map<String, java.io.Serializable>>();
		for (Map data : bulkChildData) {

			// Null or empty rows are skipped; if every row is skipped, nothing is written.
			if (null != data && !data.isEmpty()) {

				normalizeInput(data, childForm.getTargetAttributes());

				// reconciliation field conversion.
				final HashMap<String, java.io.Serializable> reconChildData = convertReconFieldsToOIMFields(profile, childForm, data, dateFormat, false, new ReconEvent());

				// fetch change log index list.
				if (ChangeType.CHANGELOG == reconCachedDetails.getChangeType()) {
					// Same per-row change-log index list as in the bulk path, driven by the cached
					// change type.
					HashMap<String, String> changeLogColMap = getChangeLogColumnMap(
							reconChildData, childForm);
					String changeLogColList = getChangeLogColumnList(changeLogColMap);
					reconChildData.put(
							"RECON_CHGLOGATTR_IDXLST",
							changeLogColList);
				}

				childDataList.add(reconChildData);
			}
		}

		if (childDataList.isEmpty()) {
			return eventKey;
		}

		// store this data in staging table
		// create the result (with its own tx if needed)
		OIMTransactionManager txManager = (OIMTransactionManager) Platform
				.getOIMTransactionManager();

		// execute with transaction.
		txManager.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
		// Requires-new transaction; processChildData failures are rethrown as tcAPIException, and
		// this callback does not call setRollbackOnly itself.
		final HashMap<String, Object> eventDetails = (HashMap<String, Object>) txManager
				.executeTransaction(new OIMTransactionCallbackWithoutResult() {

					public void processWithoutResult(TransactionStatus ts)
							throws Throwable {

						try {
							eventDao.processChildData(profile, childForm,
									childDataList, eventKey, parentKey);
						} catch (Exception e) {
							throw new tcAPIException(e.getMessage(), e);
						}
					}
				});

		return eventKey;
	}

	/**
	 * Records on the event row whether the connector has sent all multi-valued data; the event
	 * must pass the same checks as for adding child rows, and their errors come back as
	 * tcAPIException.
	 */
	@Override
	public void providingAllMultiAttributeData(final long eventKey,
			final long reconciliationAttributeKey,
			final String multiValuedAttibFieldName, final boolean multiAttribFlag)
			throws tcAPIException {
		if (eventKey < 0) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5012234", eventKey);
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012234", new Object[]{eventKey}));
		}

		eventDao = new EventMgmtDao();

		// info from cache
		ReconCachedDetails reconCachedDetails = getCacheEventdetails(eventKey);
		try {
			checkEventDetails(reconCachedDetails, eventKey);
		} catch (tcEventNotFoundException e) {
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012219", new Object[]{eventKey}), e);
		} catch (tcEventDataReceivedException e) {
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012256"), e);
		}
		// The checked entry is put back under its event cache key.
		Sys.putInCache(this.getCacheEventKey(eventKey), reconCachedDetails);

		// set configuration.
		OIMTransactionManager txManager = (OIMTransactionManager) Platform
				.getOIMTransactionManager();
		txManager.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.executeTransaction(new OIMTransactionCallback() {

			@Override
			public Object process(TransactionStatus ts) throws Throwable {
				Connection con = null;
				PreparedStatement pstmt = null;
				try {
					con = Platform.getOperationalDS().getConnection();
					// The statement takes the flag and then the event key.
					pstmt = con
							.prepareCall("update recon_events set MULTI_ATTR_ALL_DATA=? "
									+ "where re_key=?");

					pstmt.setBoolean(1, multiAttribFlag);
					pstmt.setLong(2, eventKey);
					pstmt.execute();
				} catch (Exception e) {
					// Marks rollback and wraps the error; the statement and connection are closed
					// in finally, with close errors ignored.
					ts.setRollbackOnly();
					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
					throw new tcAPIException(LRB.DEFAULT.getString(
							"IAM-5012226", new Object[]{e.getMessage()}), e);
				} finally {
					if (null != pstmt) {
						try {
							pstmt.close();
						} catch (SQLException e) {
						}
					}
					if (null != con) {
						try {
							con.close();
						} catch (SQLException e) {
						}
					}
				}
				return null;
			}
		});

		ReconLogger.LOGGER.exiting(this.getClass().getName(),
				"providingAllMultiAttributeData", new Object[] { eventKey,
						reconciliationAttributeKey, multiValuedAttibFieldName });
	}

	private long addMultiValuedAttribute(long eventId, long parentTblKey,
			String multiValuedAttibFieldName, Map<String, Object> childMap,
			String dateFormat) throws tcAPIException, tcEventNotFoundException,
			tcEventDataReceivedException {
		// A null map becomes a one-element list holding null, which the bulk path skips, returning
		// the event key without writing anything.
		List key = Arrays.asList(childMap);
		return addDirectBulkMultiValuedAttribute(eventId, parentTblKey,
				multiValuedAttibFieldName, key, dateFormat);
	}

	/**
	 * Renames keys that match a target attribute name only when case is ignored to that exact
	 * name, so later lookups by name find them. Example: key "firstname" with attribute
	 * "FirstName" moves under "FirstName"; keys that match exactly or match nothing stay as they
	 * are. The caller's map is changed in place and must be mutable.
	 */
	private void normalizeInput(Map<String, java.io.Serializable> inputData,
			TargetAttribute[] targetAttributes) {
		// collect all field names in an array list.
		ArrayList<String> fldNames = new ArrayList<String>();
		for (TargetAttribute attrib : targetAttributes) {
			fldNames.add(attrib.getName());
		}

		// fetch all keys in inputData.
		ArrayList<String> dataKeys = new ArrayList<String>(inputData.keySet());
		// drop keys which already match a field name exactly.
		dataKeys.removeAll(fldNames);

		// get remaining keys.
		for (String key : dataKeys) {
			// for each remaining key.
			for (String fldName : fldNames) {
				// search for field name ignoring case.
				if (fldName.equalsIgnoreCase(key)) {
					// remove older mapping and new a field name to map to.
					Serializable val = inputData.remove(key);
					// If two keys differ only in case, both map to the same name and the one
					// processed last wins, in key-set order.
					inputData.put(fldName, val);
					break;
				}
			}
		}
	}

	/**
	 * Builds a map keyed by each attribute's OIM name from the input keyed by recon field name.
	 * Keys absent from the input give no entry; null or blank values give an explicit null entry.
	 * Strings may be encrypted, numbers and other types go through Type.valueOfData, dates are
	 * parsed with dateFormat, and IT resources become key strings. Transformers then run, followed
	 * by the optional required check.
	 */
	private HashMap<String, java.io.Serializable> convertReconFieldsToOIMFields(
			Profile profile, Form form,
			Map<String, java.io.Serializable> poData, String dateFormat,
			boolean validateRequiredData, ReconEvent reconEvent) {
		// A null input returns null, which scope conversions rely on when no scope is given.
		if (null == poData) {
			return null;
		}

		TargetAttribute[] attribs = form.getTargetAttributes();
		HashMap<String, java.io.Serializable> params = new HashMap<String, java.io.Serializable>(
				poData.size());
		for (TargetAttribute attr : attribs) {
			Type emType = attr.getStagingField().getType();
			String name = attr.getOIMDescName();
			// The salt is the OIM name cut to four characters. Example: "Password" gives "Pass".
			String salt = attr.getOIMDescName();
			String refName = attr.getRef();
			String reconFieldName = attr.getName();
			// When the attribute has a ref field present in the input, that field's value and
			// staging type are used instead of the attribute's own.
			if (null != refName && poData.containsKey(refName)) {
				reconFieldName = refName;
				TargetAttribute refTA = ProfileUtil.getTargetAttribute(
						attribs, refName);
				emType = refTA.getStagingField().getType();
			}
			if (poData.containsKey(reconFieldName)) {
				Serializable actualVal = poData.get(reconFieldName);
				String val = null;
				
				if (null != actualVal) {
					val = actualVal.toString();
				}
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5012250", new Object[] { name, val });
				// Blank strings such as "  " are stored as null, yet their key still counts as
				// present for the required check.
				if (null != val && !"".equals(val.trim())) {
					if (emType == Type.String) {
						try {
							// Only String-typed attributes marked encrypted are encrypted; a
							// failure becomes InvalidDataFormatException.
							if (attr.isEncrypted()) {
								if (salt.length() > 4) {
									salt = salt.substring(0, 4);
								}
								val = CryptoUtil.encrypt(
										val.toCharArray(), "DBSecretKey",
										"UTF-8", salt);
							}
						} catch (Exception e) {
							ReconLogger.LOGGER.log(Level.INFO, "IAM-5012297",
									new Object[] { name, val,
											poData.toString() });
							throw new InvalidDataFormatException(e.toString(), e);
						}
						params.put(name, val);
					} else if (emType == Type.Number) {
						params.put(name, emType.valueOfData(val));
					} else if (emType == Type.Date) {
						// Date objects are kept as they are, and dateFormat is ignored for them.
						if (actualVal instanceof Date) {
							params.put(name, actualVal);
						} else {
							try {
								// A new SimpleDateFormat per value; a text that does not fit the
								// pattern throws InvalidDataFormatException naming the value, the
								// pattern and the field.
								SimpleDateFormat dFormat = new SimpleDateFormat(
										dateFormat);
								Date dval = dFormat.parse(val);
								params.put(name, dval);
								ReconLogger.LOGGER.log(Level.INFO,
										"IAM-5012250", new Object[] { name, dval });
							} catch (ParseException e) {
								ReconLogger.LOGGER.log(Level.INFO, "IAM-5012297",
										new Object[] { name, val,
												poData.toString() });

								throw new InvalidDataFormatException(
										LRB.DEFAULT.getString(
												"IAM-5012228", new Object[] { val,
												dateFormat, name }), e);
							}
						}
					}
					 else if (emType == Type.ITResource) {
                         // IT resource values are resolved by processITResource, which may leave
                         // no entry at all when nothing is found.
                         processITResource(params, name, val);
                    }
					else {
						params.put(name, emType.valueOfData(val));
					}
				} else {
					params.put(name, null);
				}
			}
		}

		//apply transformation as well.
		applyTransformation(profile, form, params, reconEvent);

		//required field check.
		if (validateRequiredData) {
			// Runs after the transformers, so a key added by a transformer satisfies it; it checks
			// only that the key is present, not that its value is non-null.
			doRequiredDataCheck(
					ProfileUtil.getRequiredTargetAttributes(attribs), params,
					poData);
		}
		return params;
	}

	/**
	 * Throws for the first required attribute whose OIM name is missing from the converted map.
	 */
	private void doRequiredDataCheck(
			List<TargetAttribute> requiredAttribs,
			HashMap<String, java.io.Serializable> params,
			Map<String, java.io.Serializable> poData) {
		for (TargetAttribute ta : requiredAttribs) {
			String descName = ta.getOIMDescName();
			if (!params.containsKey(descName)) {
				ReconLogger.LOGGER.log(Level.INFO, "IAM-5012298",
						new Object[] { ta.getName(), poData.toString() });
				throw new InvalidDataFormatException(LRB.DEFAULT.getString(
						"IAM-5012253", new Object[] { ta.getName() }));
			}
		}
	}

	/**
	 * Accepts an IT resource key or name and stores the key as a string. The cache maps names to
	 * keys, so a numeric value hits it only when a resource has that name. A positive number is
	 * checked against svr_key; anything else is looked up as svr_name. Unresolved values put
	 * nothing, so the field is absent from the result. Example: "MyServer" with key 12 stores
	 * "12".
	 */
	private void processITResource(
			HashMap<String, java.io.Serializable> params, String name,
			String val) {
		// get itresource key cache
		Object object = getCachedITResource(val);
		Long itresourceKey = null;
		if (object != null) {
			params.put(name, String.valueOf(object));
		} else {
			try {
				// A non-numeric value is only logged and falls through to the lookup by name; "-5"
				// parses but, being not positive, is also looked up by name.
				itresourceKey = new Long(val);
			} catch (NumberFormatException e) {
				ReconLogger.LOGGER.info("itresource name is :: "+val);
			} 
			eventDao = new EventMgmtDao();
			if (null != itresourceKey && itresourceKey > 0) {

				String itresourceName = (String) eventDao.getDataFromSVRTable("svr_name", "svr_key", val);
				if (null != itresourceName) {
					setCachedITResource(itresourceKey, itresourceName);
					params.put(name, itresourceKey.toString());
				}
			} else {
				Object result = eventDao.getDataFromSVRTable("svr_key","svr_name", val);
				if (null != result) {
					itresourceKey = new Long(result.toString());
				}
				if (null != itresourceKey && itresourceKey > 0) {
					setCachedITResource(itresourceKey, val);
					params.put(name, itresourceKey.toString());
				}
			}
		}
	}

	/**
	 * For each process form table of the resource object, collects the instance rows whose status
	 * is neither Revoked nor Waiting For Entitlement, with their key fields, orc_key and tos_key,
	 * optionally filtered on one column. Returns a table mapping each form table name to its
	 * dataset.
	 */
	private Hashtable startDeletionDetectionMethod(String psObjKey, String columnName, Object value) throws tcDataSetException {

		// hash table to store the dataset

		Hashtable ioSdkData = new Hashtable();

		// dataset containing all process form
		// bean objects for specified object
		tcDataSet moObjDs = new tcDataSet();
		moObjDs.setQuery(XLDatabase.getInstance(),
				"select obj.obj_name, obj.obj_order_for from obj obj where obj.obj_key=" + psObjKey);
		moObjDs.executeQuery();

		String msOrderFor = moObjDs.getString("obj_order_for");
		String msObjName = moObjDs.getString("obj_name");
		ReconLogger.LOGGER.log(java.util.logging.Level.INFO, "IAM-5012224", msObjName);
		// dataset for user or account table
		String msOITable = "oiu";
		// "O" switches the instance table to oio; any other value keeps oiu.
		if (msOrderFor.equals("O")) {
			msOITable = "oio";
		}
		tcDataSet moTosDs = new tcDataSet();
		moTosDs.setQuery(
						XLDatabase.getInstance(),
						"select tos.tos_key, tos.sdk_key, sdk.sdk_name from pkg pkg, tos tos, sdk sdk where sdk.sdk_key=tos.sdk_key and tos.pkg_key=pkg.pkg_key and tos.sdk_key is not null and pkg.obj_key="
										+ psObjKey);
		moTosDs.executeQuery();
		for (int i = 0; i < moTosDs.getRowCount(); i++) {
			moTosDs.goToRow(i);
			String msTosKey = moTosDs.getString("tos_key");
			// A blank tos_key is replaced by "0" so the next query stays valid.
			if ("".equals(msTosKey.trim())) {
				msTosKey = "0";
			}
			String msSdkName = moTosDs.getString("sdk_name");

			tcDataSet moPrfDs = new tcDataSet();
			// Selects the key fields of the parent form only: no parent field, and prf_iskey '1'.
			moPrfDs.setQuery(
							XLDatabase.getInstance(),
							"select prf.orf_key, orf.orf_fieldname, prf.prf_columnname from prf prf, orf orf where prf.orf_key=orf.orf_key and orf.orf_parent_orf_key is null and prf.prf_iskey='1' and prf.tos_key="
											+ msTosKey);
			moPrfDs.executeQuery();

			StringBuffer msbQuery = new StringBuffer();
			msbQuery.append("select udtable." + msSdkName + "_key, ");
			for (int j = 0; j < moPrfDs.getRowCount(); j++) {
				moPrfDs.goToRow(j);
				String msColName = moPrfDs.getString("prf_columnname");
				msbQuery.append("udtable." + msColName + ", ");
			}
			msbQuery.append("udtable.orc_key, orc.tos_key from ");
			msbQuery.append(msOITable + " oitable, ost ost, ");
			msbQuery.append(msSdkName + " udtable, orc orc where ");
			msbQuery.append("oitable.orc_key=udtable.orc_key and ");
			msbQuery.append("oitable.ost_key=ost.ost_key and ");
			msbQuery.append("oitable.orc_key=orc.orc_key and ");
			msbQuery.append("ost.ost_status!='Revoked' and ");
			msbQuery.append("ost.ost_status!='Waiting For Entitlement' ");

			// The filter is added only when both parts are given. String values are quoted with
			// single quotes doubled, e.g. O'Neil becomes 'O''Neil'; other values are appended with
			// their string form.
			if (columnName != null && value != null) {
				msbQuery.append(" and udtable.").append(columnName).append(
						" = ").append(value instanceof String
						? "'" + ((String) value).replace("'", "''") + "'"
						: value).append(" ");
			}
			msbQuery.append(" order by udtable." + msSdkName + "_key");
			tcDataSet moUdDs = new tcDataSet();
			moUdDs.setQuery(XLDatabase.getInstance(), msbQuery.toString());
			moUdDs.executeQuery();
			// When several tos rows share a form table, the dataset stored first stays in the
			// table.
			if (ioSdkData.containsKey(msSdkName)) {
				tcDataSet moUdDS = (tcDataSet) ioSdkData
						.get(msSdkName);
				moUdDs.addMissingColumns(moUdDS);
			} else {
				ioSdkData.put(msSdkName, moUdDs);
			}
		}
		return ioSdkData;

	}

	/**
	 * Reads the stored values of the mapped attributes for the entity whose searchColName equals
	 * the given value, and returns them keyed by recon field name, or ref, in input format:
	 * reverse-transformed, BigDecimal made long, dates formatted with the default format. This
	 * lets deleteDetectedAccounts feed them straight into a delete event.
	 */
	private Map<String, java.io.Serializable> getTargetAttrDetails(
			Profile prof, String searchColName, String searchColValue) throws tcAPIException {

		Map<String, java.io.Serializable> poData = null;
		List<TargetAttribute> attrList = prof.getForm().getMappedAttributes();
		ResourceType entityType = getProfileResourceType(prof);
		// Account profiles leave out the attribute mapped to OIM_OBJECT_STATUS; removing null when
		// none is found changes nothing.
		if (entityType == ResourceType.Account) {
			TargetAttribute taToBeRemoved = null;
			for (TargetAttribute ta : attrList) {
				if ("OIM_OBJECT_STATUS".equals(ta.getOIMAttribute().getFieldName())) {
					taToBeRemoved = ta;
					break;
				}
			}
			attrList.remove(taToBeRemoved);
		}

		List<String> oimColumnNames = ProfileUtil.getOIMColumnNames(attrList);
		poData = new HashMap<String, java.io.Serializable>(attrList.size());
		Form form = prof.getForm();
		// The values come back in the order of oimColumnNames, which is why each attribute looks
		// up its column's index.
		Vector reconFieldVals = eventDao.getDataFromTargetTable(form.getOimTableName(), oimColumnNames, searchColName, searchColValue);

		for (TargetAttribute attr : attrList) {

			String OIMColName = attr.getOIMAttribute().getFieldName();
			int i = oimColumnNames.indexOf(OIMColName);
			// A null row or a null value adds nothing for that attribute.
			if (null != reconFieldVals && reconFieldVals.size() > i && reconFieldVals.get(i) != null) {
				String attrName = attr.getName();
				Type type = attr.getType();
				if (null != attr.getRef()) {
					attrName = attr.getRef();
				}

				Serializable value = (Serializable) reconFieldVals.get(i);
				
				// Numeric columns read as BigDecimal are cut to long, e.g. 12.7 becomes 12.
				if (value instanceof BigDecimal) {
					value = ((BigDecimal)value).longValue();
				}
				
				poData.put(attrName, value);

				// for Transformer
				Transformer transformer = ((ExtendedTargetAttribute) attr).getTransformerInstance();

				// The value is put under the OIM name so the transformer sees the key it sees in
				// forward conversion; that key is removed afterwards.
				if (null != transformer) {
					poData.put(attr.getOIMDescName(), value);
					transformer.reverseTransform(prof, form, attr, poData);
					poData.remove(attr.getOIMDescName());
				}

				// Dates are formatted from the raw stored value, overwriting whatever
				// reverseTransform put under attrName.
				if (Type.Date == type) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(getDefaultDateFormat());
					Date d = (Date) reconFieldVals.get(i);
					poData.put(attrName, dateFormat.format(d));
				}
			}
		}
		return poData;
	}

	/**
	 * Upper-cases "User Login" in place, e.g. "abc" becomes "ABC", and returns the same map.
	 */
	private HashMap<String, java.io.Serializable> processUserData(
			HashMap<String, java.io.Serializable> poData,
			boolean pwdMapping) {
		String usrLogin = (String) poData.get("User Login");
		if (null != usrLogin) {
			poData.put("User Login", usrLogin.toUpperCase());
		}
		return poData;
	}

	private ActionEngine getActionEngine() {
		return Platform.getBean(ActionEngine.class);
	}

	/**
	 * Creates the per-event cache entry and stores it under "RE_KEY_<key>"; the entity type is
	 * kept as its enum name.
	 */
	private ReconCachedDetails setCacheEventDetails(Long eventKey,
			ResourceType entityType, String eventStatus, Long jobID,
			String profileID, Long parentTableKey, ChangeType changeType,
			Date actionDate, Long batchId, boolean batchComplete) {
		ReconLogger.LOGGER.log(java.util.logging.Level.FINER, "IAM-5012251",
				"setCacheEventDetails");
		ReconCachedDetails reconCachedDtails = new ReconCachedDetails(
				entityType.toString(), eventStatus, jobID, profileID,
				parentTableKey, changeType, actionDate, batchId, batchComplete);
		Sys.putInCache(getCacheEventKey(eventKey), reconCachedDtails);
		ReconLogger.LOGGER.log(java.util.logging.Level.FINER, "IAM-5012252",
				"setCacheEventDetails");
		return reconCachedDtails;
	}

	/**
	 * On a cache miss, loads the event through eventDao and caches it with no parent table key, so
	 * addDirectBulkMultiValuedAttribute looks that key up again.
	 */
	private ReconCachedDetails getCacheEventdetails(long eventKey) {
		ReconLogger.LOGGER.log(java.util.logging.Level.FINER, "IAM-5012251",
				"getCacheEventdetails");
		ReconCachedDetails reconCachedDetails = (ReconCachedDetails) Sys
				.getFromCache(getCacheEventKey(eventKey));

		if (reconCachedDetails == null) {

			ReconEvent reconEvent = eventDao.searchEventById(eventKey);
			
			ReconBatch reconBatch = reconEvent.getReconBatch();
			Long batchId = reconBatch.getRbKey();
			// The batch counts as complete only when its status is exactly "Ready for Processing".
			boolean batchComplete = "Ready for Processing".equals(reconBatch.getRbBatchStatus());

			reconCachedDetails = setCacheEventDetails(reconEvent.getReKey(), ResourceType
					.valueOf(reconEvent.getReEntityType()), reconEvent
					.getReStatus(), reconEvent.getRjKey(), reconEvent
					.getReconBatch().getRbProfileName(), null, ChangeType
					.valueOf(reconEvent.getReChangeType()), reconEvent
					.getReActionDate(), batchId, batchComplete);

		}
		ReconLogger.LOGGER.log(java.util.logging.Level.FINER, "IAM-5012252",
				"getCacheEventdetails");
		return reconCachedDetails;
	}

	private String getCacheEventKey(long eventKey) {
		// Example: event 1001 gives "RE_KEY_1001".
		return "RE_KEY_" + eventKey;
	}

	/**
	 * Keyed by IT resource name; the stored value is the resource key.
	 */
	private Object getCachedITResource(String itResoureseName) {
		return Sys
				.getFromCache("ITResourceKey:" + itResoureseName);
	}

	private void setCachedITResource(Object itResourceKey, String itResourceName) {
		Sys.putInCache("ITResourceKey:"+itResourceName, itResourceKey);
	}
	/**
	 * Checks in order: entry present, not Organization, Account only, status "Event Received"
	 * ignoring case, profile name present. Child data can therefore be added only to unfinished
	 * account events.
	 */
	private void checkEventDetails(ReconCachedDetails reconCachedDetails,
			long plReconciliationEventKey) throws tcAPIException,
			tcEventNotFoundException, tcEventDataReceivedException {
		if (reconCachedDetails == null) {
			throw new tcEventNotFoundException(LRB.DEFAULT.getString(
					"IAM-5012219", new Object[]{plReconciliationEventKey}));
		}
		if (reconCachedDetails.getEntityType().equalsIgnoreCase(
				ResourceType.Organization.toString())) {
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012236"));
		}
		if (!reconCachedDetails.getEntityType().equalsIgnoreCase(
				ResourceType.Account.toString())) {
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012220"));
		}
		if (!"Event Received".equalsIgnoreCase(reconCachedDetails
				.getEventStatus())) {
			throw new tcEventDataReceivedException(LRB.DEFAULT.getString(
					"IAM-5012256"));
		}
		if (reconCachedDetails.getProfileID() == null) {
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012255", new Object[]{plReconciliationEventKey}));
		}
	}

	
	/**
	 * Asks the DAO to end the current job and triggers processing for every batch id it returns.
	 */
	@Override
	public void callingEndOfJobAPI() throws tcAPIException {
		ReconJob job = getJob();
		eventDao = new EventMgmtDao();
		ArrayList<Long> batchIds = eventDao.endOfJob(job.getRjKey());
		if (!batchIds.isEmpty()) {
			for (Long batchId : batchIds) {
				// trigger processing for this batch.
				triggerProcessing(batchId);
			}
		}
	}

	/**
	 * Triggers a batch without the sync flag the bulk path passes.
	 */
	private void triggerProcessing(Long batchID) {
		// trigger processing for this batch.
		getActionEngine().triggerProcessing(
				TaskType.BATCH, batchID);

	}
	
	/**
	 * Reads the job id and name from the OIM context. When there is no id, the non-scheduled job
	 * id and name are written into the context for later calls; a JOBNAME already set there makes
	 * that fail. An id without a name, ids below Constants.NonScheduledJobId and zero are
	 * rejected.
	 */
	private ReconJob getJob() {
		Long jobId = (Long) ContextManager.getValue("JOBHISTORYID");
		String jobName = (String) ContextManager.getValue("JOBNAME");

		if (null == jobId) {
			jobId = Constants.NonScheduledJobId;
			ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(jobId.longValue()));

			jobName = "Non-Scheduled Job";
			try {
				ContextManager.setValue("JOBNAME", new ContextAwareString(jobName));
			} catch (DuplicateContextValueException e) {
				throw new ReconciliationException(
						"Non Scheduled Task based calls cannot have JOBNAME");
			}
		}
		if (null == jobName) {
			throw new ReconciliationException(LRB.DEFAULT.getString(
					"IAM-5012201", new Object[]{""}));
		}
		if (jobId < Constants.NonScheduledJobId || jobId == 0) {
			throw new ReconciliationException(LRB.DEFAULT.getString(
					"IAM-5012201", new Object[]{""}));
		}
		ReconJob job = new ReconJob(jobId, jobName);
		return job;
	}

	/**
	 * Loads a profile through the ProfileManager bean; lookup errors and unknown names both become
	 * ReconciliationException.
	 */
	private ExtendedProfile getProfile(String profileName) {
		ExtendedProfile prof = null;
		try {
			ProfileManager profilemgr = Platform
					.getBean(ProfileManager.class);
			prof = (ExtendedProfile) profilemgr.getProfile(profileName);
		} catch (Exception e) {
			throw new ReconciliationException(e.getMessage(), e);
		}
		if (null == prof) {
			throw new ReconciliationException(LRB.DEFAULT.getString(
					"IAM-5012200", new Object[]{profileName}));
		}
		return prof;
	}

	@Override
	public void close() {
		// do nothing.		
	}

	/**
	 * Returns the service interface name.
	 */
	public String getName() throws tcAPIException {
		return ReconOperationsService.class.getName();
	}

	public void setCountry(String country) {
		// do nothing.		
	}

	public void setLanguage(String language) {
		// do nothing.
	}

	public void setVariant(String variant) {
		// do nothing.
	}

	/**
	 * For each multi-language attribute whose input value is a HashMap of locale to value,
	 * replaces that value with the main-table value and collects the locale map under the staging
	 * column name. Returns null when the form has no such attributes; other values are left
	 * untouched and not collected.
	 */
	private HashMap<String, HashMap<String, Object>> processMlsInput(Profile profile, Map poData) {
		// get Multi-language target attributes.
		TargetAttribute[] mlsAttibutes = profile.getForm().getMlsTargetAttributes();
		HashMap<String, HashMap<String, Object>> result = null;

		// get default
		Locale defaultLocale = Sys.getDefaultLanguage();

		if (null != mlsAttibutes && mlsAttibutes.length > 0) {
			result = new HashMap<String, HashMap<String, Object>>();
			for (TargetAttribute mlsAttrib : mlsAttibutes) {
				String key = mlsAttrib.getName();
				// check if it was sent
				if (poData.containsKey(key)) {
					Object value = poData.get(key);
					HashMap<String, Object> localeData = null;

					/* get the main table value */
					if (null != value && value instanceof HashMap ) {
						// The collected map is the input's own map, which getMainTableValue
						// changes: the null key and "base" are removed and the locale keys are
						// normalized.
						localeData = (HashMap<String, Object>) value;
						// get the value from locales
						poData.put(key, getMainTableValue(localeData,defaultLocale));
					}
					// get the mls data.
					if (null != localeData && !localeData.isEmpty()) {
						result.put(mlsAttrib.getStagingField().getName(), localeData);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Chooses, in order, "base", then the default locale's value, then the first non-null value in
	 * HashMap order. Example: {base=X, fr=Y} gives X and leaves only the fr entry, renamed to its
	 * OIM code.
	 */
	private Object getMainTableValue(HashMap<String, Object> localeData, Locale defaultLocale) {
		// get the value from locales
		localeData.remove(null);

		// get value for base
		Object mainTblValue = localeData.remove("base");
		// normalize locale information.
		normalizeMlsData(localeData);
		// get data if base is not available.
		if (null == mainTblValue) {
			// The lookup happens after normalization, so it uses OIM locale codes keyed by
			// Locale.toString, such as en_US.
			mainTblValue = localeData.get(defaultLocale.toString());
			if (null == mainTblValue) {
				for (String mlsKey : localeData.keySet()) {
					mainTblValue = localeData.get(mlsKey);
					if (null != mainTblValue) {
						break;
					}
				}
			}
		}
		return mainTblValue;
	}

	/**
	 * Renames each locale key to the code Sys.getOIMLocaleCode returns, iterating over a copy of
	 * the keys; when two keys map to the same code, the one processed last wins.
	 */
	private void normalizeMlsData(HashMap<String, Object> inputData) {
		List<String> locales = new ArrayList<String>(inputData.keySet());
		Set<String> allLocales = Sys.getAllAvailableLocales();

		for (String locale : locales) {
			String lcode = Sys.getOIMLocaleCode(locale, allLocales);
			inputData.put(lcode, inputData.remove(locale));
		}
	}

	@Override
	public void deleteBulkMultiAttributeData(String resourceName,
			Map<String, Object> parentRecord, String multiAttribFldName,
			List<? extends Map<String, Object>> childRecords) throws tcAPIException {

		// Default date format overload.
		deleteBulkMultiAttributeData(resourceName, parentRecord,
				multiAttribFldName,childRecords, getDefaultDateFormat());
	}

	/**
	 * Creates an unfinished DELETECHILD event for the parent record, attaches the child rows,
	 * finishes it and has AccountHandler process the child deletions. Attaching must come before
	 * finishing, because checkEventDetails accepts only "Event Received".
	 */
	@Override
	public void deleteBulkMultiAttributeData(String resourceName,
			Map<String, Object> parentRecord, String multiAttribFldName,
			List<? extends Map<String, Object>> childRecords, String dateFormat)
			throws tcAPIException {

		ReconLogger.LOGGER.log(Level.INFO, "deleteBulkMultiAttributeData "
				+ "Parent data :" + parentRecord + " Child data :"
				+ childRecords + " multiAttribFldName :" + multiAttribFldName
				+ " resource :" + resourceName);

		// get date format
		dateFormat = (null == dateFormat ? getDefaultDateFormat() : dateFormat);
		// create an event for deletechild change-type.
		EventAttributes attributes = new EventAttributes(false, dateFormat,
				ChangeType.DELETECHILD, null);
		// create event here.
		final long reconEventKey = createReconciliationEvent(resourceName,
				parentRecord, attributes);

		// add the child records to this event and finish it.
		try {
			// If attaching or finishing fails, the event created above remains and the error is
			// wrapped in tcAPIException.
			addDirectBulkMultiValuedAttribute(reconEventKey, -1L,
					multiAttribFldName, childRecords, dateFormat);
			finishReconciliationEvent(reconEventKey);
		} catch (Exception e) {
			throw new tcAPIException(e.getMessage(), e);
		}
		// process the child delete events.
		AccountHandler accountHandler = new AccountHandler();
		// Child deletions are then processed directly with the new event key.
		accountHandler.processChildDeleteEvents(resourceName,
				multiAttribFldName, reconEventKey);
	}
	
	/**
	 * Fills moDs with one row per account instance of the resource object whose orc_key is not
	 * among the found accounts. At most one scope entry is allowed; it restricts the scan to one
	 * column.
	 */
	private void processAccountForGetMissingAccount(tcDataSet moDs, Profile prof, String objectName,
			Set accountsFound, Map scope) throws tcAPIException {

		// Scope keys here are OIM names, since the scope was converted before this call.
		if (scope != null && scope.size() > 1) {
			throw new ReconciliationException(LRB.DEFAULT.getString("IAM-5011038"));
		}
		try {
            // The 1=2 condition returns no rows; the query only gives moDs its four columns.
            String query="select obj.obj_key, obj.obj_name, sdk.sdk_name, orc.orc_key from tos tos, obj obj, sdk sdk, orc orc, pkg pkg where pkg.pkg_key=tos.pkg_key and pkg.obj_key=obj.obj_key and tos.sdk_key=sdk.sdk_key and orc.tos_key=tos.tos_key and 1=2";
            execGetMissingAccQuery(query,moDs);
            
			String objKey = "" + ((ExtendedProfile) prof).getObjKey();
			Hashtable ioSdkData = null;
			String key = null;
	        
			if (scope != null) {
				String columnName = null;
				Object value = null;
				TargetAttribute[] reconAttr = prof.getForm().getTargetAttributes();
				// The first target attribute whose OIM name is a scope key gives the filter column
				// and value; if none matches, no filter is applied.
				for (TargetAttribute attr:reconAttr) {
					key = attr.getOIMDescName();
					if (scope.keySet().contains(key)) {
						columnName = attr.getOIMAttribute().getFieldName();
						value = scope.get(key);
						break;
					}
				}
				ioSdkData = startDeletionDetectionMethod(objKey,columnName,value);
			} else {
				ioSdkData = startDeletionDetectionMethod(objKey, null, null);
			}
			
			Enumeration moSdkNames = ioSdkData.keys();
			while (moSdkNames.hasMoreElements()) {
				String msSdkName = (String) moSdkNames.nextElement();
				tcDataSet moUdDs= (tcDataSet) ioSdkData.get(msSdkName);
				for (int i = 0; i < moUdDs.getRowCount(); i++) {

					moUdDs.goToRow(i);
					moUdDs.getString("tos_key");
					// Boxed as Long so contains finds Long keys; Integer keys in accountsFound
					// never equal it.
					Long msOrcKey = new Long (moUdDs.getLong("orc_key"));
					
					if (null != accountsFound && accountsFound.contains(msOrcKey)){
						continue;
					}
					if (moDs.getRowCount() > 0) {
						moDs.insertRow();
					} else {
						moDs.insertRow();
						moDs.deleteRow();
					}
					// These are the columns deleteDetectedAccounts reads back: obj_name, orc_key
					// and sdk_name.
					moDs.setLong("obj_key",((ExtendedProfile) prof).getObjKey());
					moDs.setString("obj_name",objectName);
					moDs.setString("sdk_name",msSdkName);
					moDs.setLong("orc_key",msOrcKey);
				}
			}
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
			throw new tcAPIException(LRB.DEFAULT.getString(
					"IAM-5012226", new Object[]{e.getMessage()}), e);
		}
	}
}
