/*
 * Builds a data owner certification, in which one certifier reviews a list of entitlement
 * attribute values and the users who hold them. It can also build a certification from a chosen
 * set of entitlement items taken from an existing certification. createDataOwnerCertification
 * checks the certifier and settles the configuration. It stores the certification, certifier, user
 * ids, previous certifications and shared stopwatches in a CertificationCreationContext, then
 * groups the attribute values into batches and schedules workers on the context's WorkManager.
 * processEntitlementBatches is the per-group routine: it enriches each value from the catalog,
 * finds accounts and users, persists the batch, and raises the context's running total or its
 * rollback flag. After the workers finish, that total and flag decide whether one more worker
 * finalizes the certification or rolls it back.
 */
package oracle.iam.certification.impl.support.impl;

import commonj.work.WorkException;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.NamingException;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.EntitlementCertificationBatchWorker;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Services such as accountService, idcManager, idcUtil, userService and actionHistoryHelper are
 * not declared here, so they come from AbstractCertificationHelper; the methods below use them
 * directly.
 */
public class DataOwnerCertificationHelperImpl extends AbstractCertificationHelper implements
		DataOwnerCertificationHelper {
	
	/**
	 * Passed to logger.entering as the source class name.
	 */
	private final String CLASSNAME = "DataOwnerCertificationHelperImpl";
	
	/**
	 * Set through setEntitlementCertificationManager and null until then. Persisting batches,
	 * filling in organization and manager names, creating tasks and building reassigned
	 * certifications all call it.
	 */
	private EntitlementCertificationManager entitlementCertificationManager;

	@Override
	public IdentityCertification createDataOwnerCertification(final String certName, final AbstractEntity newCertifier,
															  final Date startDate, final Date endDate, 
															  final boolean incremental, final Date incrementalDateTo, 
															  final boolean incremetalBaseCertInherit, 
															  final List<IDCEndPointAttributeValue> attributeValues,
															  final IDCConfiguration configuration, final String esaName, 
															  final Set<Long> setOfUserIds,
															  final CertificationCreationContext context) 
			throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException { 
		// Delegates with a null attribute-value-to-users map, so every value's users are later
		// built from its accounts rather than taken from the context.
		return createDataOwnerCertification(certName, newCertifier, startDate, endDate, incremental, 
				incrementalDateTo, incremetalBaseCertInherit, attributeValues, null, configuration,
				esaName,setOfUserIds, context); 
	}

	
	@Override
	public IdentityCertification createDataOwnerCertification(final String certName, final AbstractEntity newCertifier,
															  final Date startDate, final Date endDate, 
															  final boolean incremental, final Date incrementalDateTo, 
															  final boolean incremetalBaseCertInherit, 
															  List<IDCEndPointAttributeValue> attributeValues,
															  final Map<IDCEndPointAttributeValue,
															  List<IDCEndPointUser>> attributeValueEndPointUsersMap,
															  final IDCConfiguration configuration, final String esaName, 
															  final Set<Long> setOfUserIds, 
															  final CertificationCreationContext context) 
			throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException {
		final String METHODNAME = "createDataOwnerCertification";
		logger.entering(CLASSNAME, "createDataOwnerCertification");
		int batchesProcessed = 0;
		int entitlementIdCount = 0;
		Long finalPersistTaskTime = System.currentTimeMillis();

		// An invalid certifier ends the call before any configuration or context state is set. The
		// message gets the certifier's display name, or an empty string when the certifier is
		// null.
		if (!CertificationUtil.isValidCertifier(newCertifier)) { 
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] {  
					certName, newCertifier != null ? CertificationUtil.getCertifierDisplayName(newCertifier) : ""}));
			logger.log(Level.WARNING, "---> Invalid certifier selection for certification " + certName);
			logger.log(Level.WARNING, "---> Certifier is not valid(may be inactive user). Skipping certification " + certName + " for this certifier: "
					+ (newCertifier != null ? CertificationUtil.getCertifierDisplayName(newCertifier) : ""));
			return null;
		}

		// The configuration is taken in this order: the argument, then loadConfiguration(), then a
		// new default IDCConfiguration. It is never null past this point, which later calls such
		// as getCertifyDataOwnerEntitlements depend on.
		IDCConfiguration config = configuration;
		if (config == null) {
			config = loadConfiguration();

			if (config == null)
				config = new IDCConfiguration();
		}
		context.setIDCConfiguration(config);
		context.setCertificationName(certName);  
		// These user ids stay in the context and are handed to the account lookup for every batch
		// in findAccountsFromEntityIds.
		context.getUserIds().addAll(setOfUserIds); 
		context.getCertificationCreationTask();

		// The stopwatch set is stored in the context so that processEntitlementBatches and
		// initializeTasksAndActionHistory record their timings into this same set. The summary at
		// the end then covers every worker.
		final MTSRMStopWatches stopWatches = new MTSRMStopWatches(context.getCertificationName()+" - "+"Begin createEntitlementCertification batch size: " + getAttributeValuesBatchSize());
		context.setStopWatches(stopWatches);
		final SRMStopWatch sw = stopWatches.getStopWatch("1. createEntitlementCertification");
		final SRMStopWatch swCertInitWatch = stopWatches.getStopWatch("1.4 cert Init watch","items");
		sw.start();

		logger.log(Level.FINE, new StringBuilder().append("---> creating ").append(incremental ? "incremental" : "full").append(" type 'Data Owner'")
				.append(" certification '").append(certName).append("'").toString());

		logger.log(Level.FINE, "-> Creating certification for  " + attributeValues.size() + " attribute values");

		IdentityCertification idc = initialize(certName, 32, 
				newCertifier, incremental, incrementalDateTo, incremetalBaseCertInherit,
				CertificationConstants.SELECTION_TYPE_USER_SELECTION, startDate, endDate, config, esaName);
		idcManager.checkSetCertId(idc);
		// Workers read the certification, certifier and configuration from the context, not from
		// arguments, so these must be set before anything is scheduled.
		context.setIdentityCertification(idc);
		context.setCertifier(newCertifier);
		int certifyEntitlementOptions = config.getCertifyDataOwnerEntitlements();
		// When this option equals 2, the list is replaced by whatever
		// filterHighItemAttributeValueIds returns. The emptiness check below therefore also
		// catches a filter that removes every value.
		if (certifyEntitlementOptions == 2){
			attributeValues = accountService.filterHighItemAttributeValueIds(attributeValues);
		}
		 
		
		// Returns null before previous certifications are fetched or any worker is scheduled. The
		// rollback flag is not set here, so the finally block below is never reached on this path.
		if (attributeValues == null || (attributeValues != null && attributeValues.size() <= 0)) { 
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030122", new String[] { 
					CertificationUtil.getCertifierDisplayName(newCertifier) }));
			logger.log(Level.FINE, " No attribute values found for data owner - "+CertificationUtil.getCertifierDisplayName(newCertifier)+", certification will not be created.");
			return null;
		} 
		
		
		swCertInitWatch.resume();
		// Fetched once for the whole certification and shared through the context; every batch
		// passes this list to persistDataOwnersBatch.
		final List<IdentityCertification> previousCertifications = getPreviousCertifications(idc); 
		swCertInitWatch.suspend(1);
		 
		context.setPreviousCertifications(previousCertifications);  
		
		 
		// Copies pre-supplied users into the context's map. A value found there later skips the
		// catalog enrichment and account lookup, and its users are used as given.
		if (attributeValueEndPointUsersMap != null) {
			context.getAttributeValueEndPointUsersMap().putAll(attributeValueEndPointUsersMap); 
		}
		
		
		entitlementIdCount  = attributeValues.size(); 
		// Both sizes come from idcUtil, which is given the defaults from
		// getAttributeValuesBatchSize() and threadBatchSize. The first is the number of values per
		// inner list; the second is the number of inner lists per worker.
		final int attributeValuesBatchSize = idcUtil.getEntitlementCertificationEntitlementBatchSize(getAttributeValuesBatchSize()); 
		final int batchesPerThread = idcUtil.getEntitlementCertificationThreadBatchSize(threadBatchSize);
		try { 
			logger.log(Level.FINE, "--> Batch size for processing of attribute values: " + attributeValuesBatchSize);
			logger.log(Level.FINE, "--> No of batches per thread: " + batchesPerThread);

			final List<List<IDCEndPointAttributeValue> > allThreadBatches = new ArrayList<List<IDCEndPointAttributeValue> >();

			final ListBatcher<IDCEndPointAttributeValue> attributeValueBatcher = new ListBatcher<IDCEndPointAttributeValue>(attributeValues, attributeValuesBatchSize);

			// Builds a list of inner lists. For example, 250 values with a batch size of 100 give
			// lists of 100, 100 and 50 items. With two batches per thread, the loop below then
			// schedules two workers: one with two lists and one with one list.
			while (attributeValueBatcher.hasValues()) { 
				allThreadBatches.add(attributeValueBatcher.getValues());
				attributeValueBatcher.next();
			}

			final WorkManager wm = context.getWorkManager();
			final ListBatcher<List< IDCEndPointAttributeValue> > threadBatcher = new ListBatcher<List< IDCEndPointAttributeValue> >(allThreadBatches, batchesPerThread);
			while (threadBatcher.hasValues()) {
				// acquire(context) runs before each worker is scheduled, and the batch counter in
				// the context is raised to match. The workers themselves are not called in any
				// fixed order.
				acquire(context);
				batchesProcessed++;
				context.setBatchesProcessed(batchesProcessed);
				EntitlementCertificationBatchWorker bw = new EntitlementCertificationBatchWorker(threadBatcher.getValues(), context);
				logger.fine(" ===> "+certName+" :: Scheduling thread no: " + threadBatcher.getCurrentBatchNumber());
				// The commonj WorkManager.schedule takes the worker as both the Work and its
				// WorkListener. The returned item is kept in the context so waitForAll can wait on
				// every scheduled worker.
				context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));

				threadBatcher.next();
			}
			long startTime = System.currentTimeMillis();
			// Running totals and the rollback flag are read only after this wait returns, once
			// every batch worker has finished.
			CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.BATCH);
			long afterBatchTime = System.currentTimeMillis();
			// Integer division truncates the time, so 2999 ms is logged as 2 seconds.
			long batchTimeSecs = (afterBatchTime - startTime)/1000;
			
			logger.log(Level.FINE, "Finished entitlement batch processing for " + context.getCertificationName()+", took "+batchTimeSecs);  
			// The total is the sum of the per-batch counts returned by persistDataOwnersBatch. If
			// nothing was persisted, a message is chosen by type (incremental or full), the
			// rollback flag is set and null is returned. The finally block still runs and
			// schedules the rollback worker before the method exits.
			if (context.getTotalIDCCount() <= 0) { 
				String messageId = incremental ? "IAM-8030120" : "IAM-8030119";
				context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[] {certName}));
				logger.log(Level.FINE, "Certification '"+idc.getName()+"' has no attribute values to certify");
				context.setRollbackRequired(true);
				return null;
			}

			// Skipped when any batch set the rollback flag, for example after a stop request or a
			// persist failure. The finally block handles that case instead.
			if (!context.isRollbackRequired()) {
				// Clearing the earlier work items means the next waitForAll covers only the single
				// worker scheduled here. That worker is built from the context alone, with no
				// batches.
				context.clearBatchWorkerWorkItems();
				acquire(context);
				batchesProcessed++;
				context.setBatchesProcessed(batchesProcessed);
				EntitlementCertificationBatchWorker bw = new EntitlementCertificationBatchWorker(context);
				context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
				CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.BATCH);

				// Notifications are sent only after the finalizing worker has completed.
				idcUtil.sendNotifications(idc);
				
				logCertification("certification created, took "+sw, idc);
			}
		} finally {
			// Runs on normal completion, after the early return above, and when an exception such
			// as a WorkException from schedule leaves the try block. In each case a set rollback
			// flag leads to one more context-only worker, which is waited for here.
			if (context.isRollbackRequired()) {
				logger.warning("Certification " + idc.getName() + " will be rolled back.");

				final WorkManager wm = context.getWorkManager();
				context.clearBatchWorkerWorkItems();
				acquire(context);
				batchesProcessed++;
				context.setBatchesProcessed(batchesProcessed);
				EntitlementCertificationBatchWorker bw = new EntitlementCertificationBatchWorker(context); 
				context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
				CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.BATCH);

				// On the paths that fall through, this makes the method return null. The log line
				// below still names the certification through the context, so it does not depend
				// on idc.
				idc = null;
			}
		}
		sw.stop();
		logger.info("entitlement certification stopwatch summary+ \n" + stopWatches.preetyPrintAllThreadsStopWatches());
		// When idc was nulled by the rollback, logCertification receives null here.
		logCertification("-> Data Owner Certification processed for -" + context.getIdentityCertification().getName() + "-, took "+sw.getTime()+" millis. ", idc);
		return idc;
	}


	@Override
	public void processEntitlementBatches(final List<List<IDCEndPointAttributeValue> > entitlementBatchList, 
									   CertificationCreationContext context) { 
		
		String METHODNAME = "processEntitlementBatches";
		// The task object may be null. In that case the stop checks in this loop never fire.
		TaskSupport taskObj = context.getCertificationCreationTask();
		MTSRMStopWatches stopWatches = context.getStopWatches();
		SRMStopWatch processEntitlementsWatch = stopWatches.getStopWatch("1.1 processEntitlementsBatch","entitlements");
		SRMStopWatch fetchEntitlementCatalogWatch = stopWatches.getStopWatch("1.1.2 fetchEntitlementCatalogBatch","ent-catalogs"); 
		SRMStopWatch fetchAccountsByEntitlementsWatch = stopWatches.getStopWatch("1.1.3 fetchAccountsByEntitlements","accounts");
		SRMStopWatch fetchUsersByAccountsWatch = stopWatches.getStopWatch("1.1.4 fetchUsersByAccounts","userAccounts");
		SRMStopWatch fetchAccountEntitlementsWatch = stopWatches.getStopWatch("1.1.5 accountEntitlements","accountEntitlements");
		SRMStopWatch createEntUsersWatch = stopWatches.getStopWatch("1.1.6 createEntUsers","entitlementUsers");
		SRMStopWatch swPersistBatch = stopWatches.getStopWatch("1.1.7 persistAttributeValuesBatch","entitlements");
		SRMStopWatch setOrgNameAndManagerNameWatch = stopWatches.getStopWatch("1.1.7.9 setOrgNameAndManagerNameWatch","entitlements");
		SRMStopWatch fetchAttributeIdWatch = stopWatches.getStopWatch("1.1.8 fetchAttributeIdWatch","entitlements");
		SRMStopWatch fetchAppInstanceIdWatch = stopWatches.getStopWatch("1.1.9 fetchAppInstanceIdWatch","entitlements");
		SRMStopWatch fetchAccountsForEntDefnBatchWatch = stopWatches.getStopWatch("1.1.10 fetchAccountsForEntDefnBatchWatch","entitlements");
		
		String certificationName = context.getCertificationName();
		IdentityCertification idc = context.getIdentityCertification();
		IDCConfiguration configuration = context.getIDCConfiguration();
		AbstractEntity certifier = context.getCertifier();
		List<IdentityCertification> previousCertifications = context.getPreviousCertifications();
		// These organization-name and manager-name maps live in the context and are handed to
		// every batch's name lookup, so names already found can carry over between batches.
		Map<Long,String> organizationIdNameMap = context.getOrganizationIdNameMap();
		Map<Long,String> managerIdUsernameMap = context.getManagerIdUsernameMap();
		
		// users kept out of the certification because the certifier would review their own access
		Map<IDCEndPointAttributeValue,List<IDCEndPointUser>> attributeValueUsersMapForSelfCertification 
			= new HashMap<IDCEndPointAttributeValue,List<IDCEndPointUser>>();

		Map<IDCEndPointAttributeValue,List<IDCEndPointUser>> attributeValueEndPointUsersMap = context.getAttributeValueEndPointUsersMap();
		Set<Long> setOfUserIds = context.getUserIds();
		int totalIDCAttributeValues = 0;
		
		// A batch size of 1 makes each pass handle exactly one inner list, which is why
		// getValues().get(0) is used below.
		final ListBatcher<List< IDCEndPointAttributeValue> > attributeValueBatcher = new ListBatcher<List< IDCEndPointAttributeValue> >(entitlementBatchList, 1);
		// for each batch of entitlement value from the list, get accounts and persist
		while (attributeValueBatcher.hasValues()){
			long batchTime = System.currentTimeMillis();
			logger.info(METHODNAME + ": Starting batch "+attributeValueBatcher.getCurrentBatchNumber()+" of "+attributeValueBatcher.getNumberOfBatches()+" for certification " + certificationName);	 
			
			// Checked before each inner list. A stop request sets the rollback flag and returns,
			// leaving later lists unprocessed and any earlier persisted lists for the caller's
			// rollback to handle.
			if(taskObj != null && taskObj.isStop()){
				String batchNum = ""+attributeValueBatcher.getCurrentBatchNumber();
				String numBatches = ""+attributeValueBatcher.getNumberOfBatches();
				logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030135",new String[]{batchNum,numBatches,certificationName}));
				context.setRollbackRequired(true);
				return;
			} 
			
			processEntitlementsWatch.resume();
			List<IDCEndPointAttributeValue> attributeValuesBatch = attributeValueBatcher.getValues().get(0);  
			fetchEntitlementCatalogWatch.resume();
			// get the mapping of attribute value -- catalog
			Map<Long, Catalog> catalogMap = findCatalogsForAttributeValues(attributeValuesBatch);
			fetchEntitlementCatalogWatch.suspend(attributeValuesBatch.size());
			
			fetchAttributeIdWatch.resume();
			// get the mapping of attribute value -- attribute
			Map<Long, AccountAttributeValue> entityIdToAttributeIdMap = findAttributesByEntitlementIds(attributeValuesBatch);
			fetchAttributeIdWatch.suspend(attributeValuesBatch.size());
			
			
			// get the mapping of appInstanceId -- attribute values
			fetchAppInstanceIdWatch.resume();
			// The map goes from application instance id to the entitlement ids on that instance.
			// Its keys drive both the application instance fetch here and the account lookup
			// below.
			Map<Long, List<Long>> appInstanceIdToEntitlementIdMap = findApplicationInstanceDataFromEntityIds(attributeValuesBatch);
			List<ApplicationInstance> appInstances = applicationInstanceService.getApplicationInstancesByIds(new ArrayList<Long>(appInstanceIdToEntitlementIdMap.keySet()));			
			Map<Long,ApplicationInstance> appInstanceIdToAppInstanceMap = new HashMap<Long,ApplicationInstance>();
			// Instances the service does not return are simply absent from the map. Values on such
			// an instance later get no display name or namespace.
			if(appInstances != null){
				for(ApplicationInstance appInstance : appInstances){
					appInstanceIdToAppInstanceMap.put(appInstance.getId(), appInstance);
				}
			}
			
			// The batch is rebuilt from the application instance map, using new objects that carry
			// only the endpoint id and attribute value id. An entitlement on two instances yields
			// two entries, and an id missing from the map drops out. Value, label and risk are
			// filled in later from the catalog.
			List<IDCEndPointAttributeValue> _attributeValuesBatch = new ArrayList<IDCEndPointAttributeValue>();
			for(Long appInstanceId : appInstanceIdToEntitlementIdMap.keySet()){
				for(Long entitlementId : appInstanceIdToEntitlementIdMap.get(appInstanceId)){
					IDCEndPointAttributeValue appInstanceEntitlement= new IDCEndPointAttributeValue();
					appInstanceEntitlement.setEndPointId(appInstanceId);
					appInstanceEntitlement.setIamAttributeValueId(entitlementId);
					_attributeValuesBatch.add(appInstanceEntitlement);
				}
			}
			attributeValuesBatch = _attributeValuesBatch;
			fetchAppInstanceIdWatch.suspend(attributeValuesBatch.size());
			
			
			fetchAccountsForEntDefnBatchWatch.resume();
			// get the accounts for the list of mapped <appinstanceId,entitlementIds> above
			Map<String,List<Account>> entityIdAppInstanceIdAccountMap = 
					findAccountsFromEntityIds(appInstanceIdToEntitlementIdMap, idc.getConfiguration(), setOfUserIds, context);
			fetchAccountsForEntDefnBatchWatch.suspend(attributeValuesBatch.size()); 
			
			
			// Organization and manager ids are gathered across the whole batch so their names are
			// resolved in one call before persisting.
			Set<Long> organizationIdsForBatch = new HashSet<Long>();
			Set<Long> managerIdsForBatch = new HashSet<Long>(); 
			
			for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
				// users not already in the context are looked up from the accounts
				List<IDCEndPointUser> attributeValueUsers = null;
				if (attributeValueEndPointUsersMap != null) {
					// The key is the rebuilt object, so whether a pre-supplied list is found
					// depends on how IDCEndPointAttributeValue defines equality.
					attributeValueUsers = attributeValueEndPointUsersMap.get(attributeValue);  
				}
				if (attributeValueUsers == null) {
					attributeValueUsers = new ArrayList<IDCEndPointUser>();
					List<Account> accountsForValue = null;  
					try {
						logger.log(Level.FINE, "-----> Started getting accounts for attribute value:'" + attributeValue.getValue()
								+ "' with ID: " + attributeValue.getIamAttributeValueId()); 
						fetchAccountsByEntitlementsWatch.resume();
						Catalog catalog = catalogMap.get(attributeValue.getIamAttributeValueId());
						// Only catalog entries of entity type "Entitlement" (any case) that are
						// certifiable are enriched and given accounts. Any other value keeps a
						// null account list and ends up with an empty user list.
						if(catalog != null && catalog.getEntityType().getValue().equalsIgnoreCase("Entitlement") && catalog.isCertifiable()){
							// The attribute id, label and name all come from the map built by
							// findAttributesByEntitlementIds.
							attributeValue.setAttributeId(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeId());
							attributeValue.setValue(catalog.getEntityName());
							attributeValue.setItemRisk(catalog.getItemRisk());
							attributeValue.setGlossaryDefinition(catalog.getEntityDisplayName());
							attributeValue.setGlossaryShortDescription(catalog.getEntityDescription()); 
							attributeValue.setEntityType(catalog.getEntityType().getValue());
							attributeValue.setCategory(catalog.getCategoryName());
							attributeValue.setDataOwner(catalog.getCertifierUser() != null ? Long.valueOf(catalog.getCertifierUser()) : null);
							attributeValue.setAuditObjective(catalog.getAuditObjectives());
							attributeValue.setAttributeLabel(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeLabel());
							attributeValue.setAttributeName(entityIdToAttributeIdMap.get(attributeValue.getIamAttributeValueId()).getAttributeName());
							if(null != appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId())){
								attributeValue.setAppInstanceDisplayName(appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId()).getDisplayName());
								attributeValue.setNamespaceName(appInstanceIdToAppInstanceMap.get(attributeValue.getEndPointId()).getResourceType());
							} 
							
							Map<String,Object> catalogUDFMap = new HashMap<String, Object>();
							// Only metadata whose definition is a certifiable user-defined field
							// with a non-null value is copied. Each entry is keyed by its database
							// column name.
							for(MetaData metadata : catalog.getMetadata()){
								if(metadata.getMetaDataDefinition().isUdf() &&
										metadata.getMetaDataDefinition().isCertifiable() &&
										metadata.getValue() != null){
									catalogUDFMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
								}
							}
							attributeValue.setUdfMap(catalogUDFMap); 
							
							// The key format must match the one used to build the account map,
							// namely attribute value id, "@", endpoint id.
							accountsForValue = entityIdAppInstanceIdAccountMap.get(attributeValue.getIamAttributeValueId()+"@"+attributeValue.getEndPointId());
						}
						fetchAccountsByEntitlementsWatch.suspend(1);
	                	logger.log(Level.FINE, "-----> Finished getting accounts for attribute value:'" + attributeValue.getValue()
	    						+ "', took time: "+ fetchAccountsByEntitlementsWatch.getTime()+" millis");
					} catch (Exception e) { 
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030026", 
								new String[] { certificationName }));
						logger.log(Level.SEVERE, "Error while getting accounts for attribute value - " + certificationName);
						logger.log(Level.SEVERE, e.getMessage());
					}

					// Auto-claim marks the value as belonging to the certifier and certified by
					// "System" with the current time. It also applies to values that have no
					// accounts.
					if (configuration.isAllowAutoClaim()) {
						attributeValue.setBelongsToMe(CertificationConstants.ATTRIBUTE_VALUE_BELONGS_TO_ME);
						attributeValue.setCertificationDate(new Date());
						attributeValue.setCertifiedBy("System");
					}
					
					// Go through each of the accounts and get the corresponding user.
					// Inactive users are skipped when the configuration includes active users only.
					if (accountsForValue != null) {
						logger.log(Level.FINE, "-------> Started loading Account - GlobalUser map...");
						fetchUsersByAccountsWatch.resume();
						List<Long> userIds = new ArrayList<Long>();
						for(Account a : accountsForValue){
							userIds.add(a.getUserId());
						}
						// One user lookup is made per attribute value, covering the user ids of
						// all its accounts.
						List<User> users = userService.getUsers(userIds);
						Map<Account,User> globalUserAccountGlobalUserMap = getAccountUserMap(accountsForValue, users);
						fetchUsersByAccountsWatch.suspend(accountsForValue.size());
						logger.log(Level.FINE, "-------> Finished loading Account - GlobalUser map, took " + fetchUsersByAccountsWatch.getTime()+" millis.");

						logger.log(Level.FINE, "-----> Found " + accountsForValue.size() + " accounts.");
						  
						// get the account attribute values for each account of this entitlement
						fetchAccountEntitlementsWatch.resume();
						// Keyed by account id, which is how each account's risk and last decision
						// are matched below.
						Map<Long,AccountAttributeValue> attributeMap = accountService.getAccountAttributes(
								attributeValue.getAttributeId(), attributeValue.getIamAttributeValueId(), attributeValue.getEndPointId()); 
						fetchAccountEntitlementsWatch.suspend(attributeMap.size());
						
						// creating entitlement users from matching account - accountentitlement - user objects
						createEntUsersWatch.resume();
						for (Account acc : accountsForValue) {
							User gu = globalUserAccountGlobalUserMap.get(acc);
							AccountAttributeValue av = attributeMap.get(acc.getId());  
							
							if (gu != null) {
								
								// With the active-users-only setting, any user whose status is not
								// Active is left out and a message naming them is added. The
								// account is skipped even though the user was found.
								if (!(gu.getStatus().equals(User.UserStatus.Active)) && idcUtil.includeActiveUsersOnly(idc.getConfiguration())) {
									context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030126", new String[] {gu.getDisplayName()}));
									continue;
								}								
								
								IDCEndPointUser idcEndPointUser = new IDCEndPointUser();
								idcUtil.copyUserToIDCUser(idcEndPointUser, gu, false);
								idcEndPointUser.setAttributeId(attributeValue.getAttributeId());
								IDCAccount idcAccount = CertificationUtil.createIDCAccountFromAccount(acc, false);
								// The account type is always cleared, and for incremental
								// certifications the account state is cleared as well.
								idcAccount.setAccountType(null);	
								if (idc.isIncremental()) { 
									idcAccount.setState(null);
								}
								idcEndPointUser.setAccount(idcAccount);
								idcEndPointUser.setIamUserId(gu.getId());
								
								if (gu.getOrganizationId() != null) {
									organizationIdsForBatch.add(gu.getOrganizationId());
								}
								
								if (gu.getManagerId() != null) {
									managerIdsForBatch.add(gu.getManagerId());  
								} 
								// Risk, SoD, provisioning and last-decision details are copied
								// only when the account has an entry in the attribute map;
								// otherwise these fields keep their defaults.
								if (av != null) {
									idcEndPointUser.setSummaryRisk(av.getSummaryRisk());
									idcEndPointUser.setItemRisk(av.getItemRisk());
									idcEndPointUser.setLastCertificationDecision(av.getLastCertificationDecision());
									idcEndPointUser.setProvisioningMethod(av.getProvisioningMethod());
									idcEndPointUser.setProvisionedBy(av.getProvisionedBy());
									idcEndPointUser.setOpenSodViolations(av.isOpenSodViolations()); 
									idcEndPointUser.setSodRisk(av.getSodRisk());
									idcEndPointUser.setLastCertRisk(av.getLastCertificationRisk());
									idcEndPointUser.setProvMechRisk(av.getProvisioningMethodRisk());
								}
								
								// With self-certification disallowed, a user whose id equals the
								// certifier's id goes into the separate map. That user is never
								// added to the value's user list, so they do not appear in the
								// persisted certification.
								if (configuration.isDisallowSelfCertification() && certifier.getId().equals(gu.getId())) {
									if (attributeValueUsersMapForSelfCertification.get(attributeValue) == null) {
										attributeValueUsersMapForSelfCertification.put(attributeValue, new ArrayList<IDCEndPointUser>());
									}
									attributeValueUsersMapForSelfCertification.get(attributeValue).add(idcEndPointUser);
								} else {
									attributeValueUsers.add(idcEndPointUser);									
								}
								
							} else {
								logger.log(Level.FINE, "--No global user found for account - " + acc.getName() + ", excluding this account from certification");
							}
						} // end looping accounts.  
						createEntUsersWatch.suspend(accountsForValue.size());
					} // end if
				} // end if attribute value users not populated

				// Every value in the rebuilt batch receives a list, which may be empty, before the
				// batch is persisted.
				attributeValue.setUsers(attributeValueUsers);
			} // end looping each of batch of attributevalues
			
			try{ 
				logger.log(Level.FINE, "-----> Started persisting attribute values batch to IDC tables"); 
				swPersistBatch.resume();
				setOrgNameAndManagerNameWatch.resume();
				entitlementCertificationManager.populateOrgAndManagerInfoForEntitlementUsers(attributeValuesBatch, organizationIdsForBatch, organizationIdNameMap, managerIdsForBatch, managerIdUsernameMap);
				setOrgNameAndManagerNameWatch.suspend(attributeValuesBatch.size());
				
				// A second stop check sits between the name lookup and persisting, so a stop
				// request made during this batch prevents it from being written.
				if(taskObj != null && taskObj.isStop()){
					String batchNum = ""+attributeValueBatcher.getCurrentBatchNumber();
					String numBatches = ""+attributeValueBatcher.getNumberOfBatches();
					logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030136",new String[]{batchNum,numBatches,certificationName}));
					context.setRollbackRequired(true);
					return;
				} 
				
				// The returned count is added to the context total. The caller's check that this
				// total exceeds zero relies on it.
				totalIDCAttributeValues = entitlementCertificationManager.persistDataOwnersBatch(idc, attributeValuesBatch, previousCertifications, context);
				
				context.addToTotalIDCCount(totalIDCAttributeValues);
				swPersistBatch.suspend(attributeValuesBatch.size());
				logger.log(Level.FINE, "-----> Finished persisting attribute values batch to IDC tables, took "+swPersistBatch.getTime()+" millis."); 
			} catch (Exception e) { 
				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030028", new String[] {}));
				logger.log(Level.SEVERE, "Exception while persisting data owner certification - ", e);
				context.setRollbackRequired(true);
			} 
			
			logger.log(Level.FINE, "--> Finished processing batch of " + getAttributeValuesBatchSize()
					+ " attribute values, took time: " + processEntitlementsWatch.getTime() + " millis.");

			// release the users of each attribute value in the batch
			for (IDCEndPointAttributeValue attributeValue : attributeValuesBatch) {
				// This runs whether or not persisting succeeded, and it only touches the rebuilt
				// objects of this batch.
				attributeValue.setUsers(null);
			}

			processEntitlementsWatch.suspend(attributeValuesBatch.size());
			logger.info("entitlement certification batch - "+attributeValueBatcher.getCurrentBatchNumber()+"\n" + stopWatches.preetyPrintAllThreadsStopWatches());
			
			long afterBatchTime = System.currentTimeMillis();
			long batchTimeSecs = (afterBatchTime - batchTime)/1000;
			logger.info(METHODNAME + ": Finished batch "+attributeValueBatcher.getCurrentBatchNumber()+" of "+attributeValueBatcher.getNumberOfBatches()+" for certification " + certificationName 
					+ ". Time taken: "+batchTimeSecs + " (secs)");
			attributeValueBatcher.next();
		}
	}
	
	@Override
	public void initializeTasksAndActionHistory(CertificationCreationContext context) {
		IdentityCertification idc = context.getIdentityCertification();
		IDCConfiguration configuration = context.getIDCConfiguration();
		AbstractEntity certifier = context.getCertifier();
		
		MTSRMStopWatches stopWatches = context.getStopWatches();
		SRMStopWatch swTaskInitWatch = stopWatches.getStopWatch("1.2 task init watch","items");
		SRMStopWatch swActionHistoryWatch = stopWatches.getStopWatch("1.3 action history watch","items");
		
		// The certification is initialized before its task is created. The task info read below
		// depends on the certification id and state that exist by then.
		idcManager.initializeCertification(idc);
		
		swTaskInitWatch.resume();
		try {
			entitlementCertificationManager.initializeCertificationTask(idc);
		} catch (CertificationWorkflowException wfe) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030131", new String[] {}));
			throw wfe;
		}
		// The task and action history stopwatches are charged with the total number of persisted
		// items, not with a count of tasks.
		swTaskInitWatch.suspend(context.getTotalIDCCount());

		swActionHistoryWatch.resume();
		List<CertificationTaskInfo> certTaskInfo = 
				certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
		String taskUid = null;
		// Only the first task's uid is used. With no task info, a null uid is passed to both
		// events.
		if(!certTaskInfo.isEmpty()){
			taskUid = certTaskInfo.get(0).getUid();
		}
		
		insertGenerateScheduledEvent(idc, taskUid);
		// The reviewer-type marker is passed only when the certifier is a Role, and null
		// otherwise.
		actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid,
				certifier instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null);
		if (configuration.isAllowAutoClaim()) {
			insertClaimAutomaticallyEvent(idc);
		}
		swActionHistoryWatch.suspend(context.getTotalIDCCount());
	}
	
	
	/**
	 * Catalog entries are keyed by their entity key parsed as a long, which must match the
	 * attribute value ids used for the lookup. A null result from the service gives an empty map.
	 */
	private Map<Long, Catalog> findCatalogsForAttributeValues(List<IDCEndPointAttributeValue> attributeValuesBatch){
		List<Long> entitlementIds = new ArrayList<Long>(); 
		for(IDCEndPointAttributeValue attributeValue : attributeValuesBatch){
			entitlementIds.add(attributeValue.getIamAttributeValueId());	
		}
		List<Catalog> catalogs=accountService.findCatalogsByEntitlementIds(entitlementIds);
		Map<Long,Catalog> catalogMap = new HashMap<Long,Catalog>();
		if(catalogs!=null){
			for(Catalog catalog : catalogs){
				catalogMap.put( Long.parseLong(catalog.getEntityKey()), catalog);
			}
		}
		return catalogMap;
	}
	
	@Deprecated
	private Map<Long,Long> findAttributeIdsFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>(); 
		for(IDCEndPointAttributeValue attributeValue : attributeValuesBatch){
			entitlementIds.add(attributeValue.getIamAttributeValueId());	
		}
		
		Map<Long,Long> attributeMap = 
				accountService.getAttributeMapByEntitlementIds(entitlementIds);
		return attributeMap;
	}
	
	/**
	 * Collects the batch's attribute value ids and returns the service's map of attribute details
	 * for each entitlement id.
	 */
	private Map<Long, AccountAttributeValue> findAttributesByEntitlementIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>(); 
		for(IDCEndPointAttributeValue attributeValue : attributeValuesBatch){
			entitlementIds.add(attributeValue.getIamAttributeValueId());	
		}
		
		Map<Long, AccountAttributeValue> attributeMap = 
				accountService.getAttributesByEntitlementIds(entitlementIds);
		return attributeMap;
	}
	
	/**
	 * Collects the batch's attribute value ids and returns the service's map from each entitlement
	 * id to an application instance id.
	 */
	private Map<Long,Long> findAppInstancesFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>(); 
		for(IDCEndPointAttributeValue attributeValue : attributeValuesBatch){
			entitlementIds.add(attributeValue.getIamAttributeValueId());	
		}
		
		Map<Long,Long> appInstanceMap = 
				accountService.getAppInstanceMapByEntitlementIds(entitlementIds);
		return appInstanceMap;
	}
	
	/**
	 * Unlike the single-instance map above, this result lists every entitlement id under each
	 * application instance. That allows one entitlement to appear on several instances.
	 */
	private Map<Long, List<Long>> findApplicationInstanceDataFromEntityIds(List<IDCEndPointAttributeValue> attributeValuesBatch) {
		List<Long> entitlementIds = new ArrayList<Long>(); 
		for(IDCEndPointAttributeValue attributeValue : attributeValuesBatch){
			entitlementIds.add(attributeValue.getIamAttributeValueId());	
		}
		Map<Long, List<Long>> appInstanceMap = applicationInstanceService.getApplicationInstanceEntitlementIdsMap(entitlementIds);
		return appInstanceMap;		
	}
	 
	/**
	 * Makes one service call per application instance, each restricted to the account status
	 * required by the configuration and to the context's user ids. Results are merged by putAll,
	 * so a key returned twice keeps the later list.
	 */
	private Map<String,List<Account>> findAccountsFromEntityIds(Map<Long,List<Long>> appInstaceIdToEntitlementIdMap, IDCConfiguration config, 
			Set<Long> setOfUserIds, CertificationCreationContext context) {
		
		Map<String,List<Account>> accountMap = new HashMap<String,List<Account>>();

		int accountStatus = getRequiredAccountStatus(config);
		for(Long id : appInstaceIdToEntitlementIdMap.keySet()){
			List<Long> entIds = appInstaceIdToEntitlementIdMap.get(id);
			Map<String,List<Account>> accountsBatch = accountService.getAccountsMapByEntitlementIds(entIds, id, accountStatus, setOfUserIds, context);
			if(accountsBatch!=null && !accountsBatch.isEmpty()){
				accountMap.putAll(accountsBatch);
			} 
		}
		return accountMap; 
	}
	
	/**
	 * Users are indexed by id, skipping any with a null id; a duplicate id keeps the last user.
	 * Accounts with no user id or no matching user are left out, and the caller logs and skips
	 * them.
	 */
	private Map<Account,User> getAccountUserMap(List<Account> accounts, List<User> users){
		Map<Account,User> map = new HashMap<Account,User>();
		Map<Long,User> userMap = new HashMap<Long,User>();
		if(users != null){
			for(User u : users){
				if(u.getId()!=null){
					userMap.put(u.getId(), u);
				}
			}
		}
		
		if(accounts != null){
			for(Account a : accounts){
				if(a.getUserId()!=null){
					User u = userMap.get(a.getUserId());
					if(u!=null){
						map.put(a, u);
					} 
				}
			}
		}
		return map;
	}
	
	public void setEntitlementCertificationManager(EntitlementCertificationManager entitlementCertificationManager){
		this.entitlementCertificationManager = entitlementCertificationManager;
	}

	/**
	 * Creates a new entitlement certification from entitlement data of the original certification
	 * with specific list of items.
	 * 
	 * @param origCert: Original certification
	 * @param origReviewer: Certification reviewer before change
	 * @param newReviewer: Certification reviewer after change
	 * @param entDefnEntityIds: List of entitlement IDs to move to the new certification
	 * @return the newly created certification, or null if there are no items
	 * @throws InvalidArgumentException 
	 */
	@Override
	public IdentityCertification createCertFromItems(IdentityCertification origCert, User origReviewer, User newReviewer,
												  Set<Long> entDefnEntityIds, String esaName) throws InvalidArgumentException {
		logger.fine("Creating new entitlement certification from entitlement item list based on certification: " + origCert.getName());
		logger.fine("==> Original Certifier Id: " + origReviewer.getId());
		logger.fine("==> New Certifier Id: " + newReviewer.getId());
		
		// A null or empty item set returns null before any certification is created or stored.
		if (entDefnEntityIds == null || entDefnEntityIds.isEmpty()) {
			logger.fine("==> Empty or null list of entitlements. No items to reassign.");
			return null;
		}

		logger.fine("==> Number of entitlement items: " + entDefnEntityIds.size());
		
		// The new certification is built from the original with the new reviewer and initialized
		// before items are copied into it.
		IdentityCertification newCert = initializeNewCertForReassign(origCert, origReviewer, newReviewer);	
		idcManager.initializeCertification(newCert);
		// Create reassigned entitlement certification from entitlement list
		String newTaskUid = entitlementCertificationManager.populateEntitlementCertificationWithItems(origCert, newCert, newReviewer, entDefnEntityIds);
		
		// Line item statistics are inserted only after the items exist, and the certification's
		// update statistics are refreshed afterwards.
		certStatsDao.insertLineItemStatsForCert(newCert.getId(), newCert.getType());
		
		idcManager.updateCertificationUpdateStats(newCert);
		insertGenerateReassignedEvent(newCert, newTaskUid, origCert);	
		
		actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), 
				newTaskUid, newCert.getCertifier() instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null); 
		// Auto-claim is read from the new certification's own configuration, not from the
		// original's.
		if (newCert.getConfiguration().isAllowAutoClaim()) {
			insertClaimAutomaticallyEvent(newCert);
		}
		
		// Notifications are sent last, after the items, statistics and action history are in
		// place.
		idcUtil.sendNotifications(newCert);
		
		logger.fine("Created new certification from role item list based on certification: " + origCert.getName());
		return newCert;
	}
	 
}
