package oracle.iam.certification.internal.impl;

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
import java.util.logging.Logger;

import javax.naming.NamingException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.ApplicationCertificationWorker;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Internal certification service. It schedules application certifications on the context's
 * WorkManager and creates data-owner certifications. When self-certification is disallowed, the
 * reviewer's own access is moved into a separate certification for an alternate reviewer.
 */
public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl
implements CertificationAdministrationServiceInternal {

	private static String CLASSNAME=CertificationAdministrationServiceImpl.class.getName();
	private Logger logger = SuperLogger.getLogger();

	private CertificationUtil certificationUtil;
	private ApplicationCertificationHelper applicationCertificationHelper;
	private AccountService accountService;

	private DataOwnerCertificationHelper dataOwnerCertificationHelper;

	/**
	 * Schedules the work asynchronously and returns before it runs. certificationIds is not filled
	 * here.
	 */
	private void createApplicationCertifications(String certificationName, AbstractEntity certifier, Long businessUnitId,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
			IDCConfiguration configuration, String certificationCreator, List<Long> certificationIds,
			Set<Long> userIds, List<Long> endPointIds,CertificationCreationContext context) {
		String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
		logger.log(Level.FINE,"entering into "+ "createApplicationCertifications");
		try {
			if(configuration.isDisallowSelfCertification()) {
				if(certifier!=null && certifier instanceof User) {
					User proxyUser = null;

					proxyUser = certificationUtil
							.getProxyUser(certifier.getId().toString(),false);


					// Self-certification is detected when either the certifier or the certifier's
					// proxy is among the users being certified.
					if(userIds.contains(certifier.getId()) || (proxyUser!=null && userIds.contains(proxyUser.getId()))) {
						User alternateCertifier = findAlternateReviewerToAvoidSelfCertification((User)certifier, configuration, certificationName);

						Set<Long> alternateUserIds = new HashSet<Long>();
						if(alternateCertifier!=null) {
							//A user is both a proxy and a individual certifier
							if(userIds.contains(certifier.getId())) {
								// userIds is the caller's set and is changed in place, so the main
								// certification no longer covers the reviewer, while the alternate
								// one does.
								userIds.remove(certifier.getId());
								alternateUserIds.add(certifier.getId());
							}
							if(proxyUser!=null && userIds.contains(proxyUser.getId())) {
								userIds.remove(proxyUser.getId());
								// From here on the main certification is scheduled with the proxy
								// user as its certifier, and the proxy's id is added to the
								// alternate set instead of staying in userIds.
								certifier = proxyUser;
								alternateUserIds.add(certifier.getId());
							}
						}

						// The alternate certification is scheduled before the main one.
						createAlternateApplicationCertification(certificationName, alternateCertifier, alternateUserIds,
								certificationPeriod, certificationEndDate, businessUnitId, endPointIds, configuration, certificationCreator,
								certificationIds, context);
					}
				}
			}
			context.setCertificationHelper(applicationCertificationHelper);
			WorkManager wm = context.getWorkManager();
			// acquire is called once before every schedule, both here and in
			// createAlternateApplicationCertification.
			acquire(context);
			ApplicationCertificationWorker applicationWorker = new ApplicationCertificationWorker(certificationName, certifier,
					incremental,incrementalBaseDate,incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate,
					userIds, new HashSet<Long>(endPointIds), configuration, certificationCreator, context);
			// The worker is passed as both the Work and its WorkListener. The returned WorkItem is
			// kept in the context's helper so the scheduled work can be tracked later.
			context.getWorkItemsHelper().add(wm.schedule(applicationWorker, applicationWorker));

		} catch (CertificationServiceException ie) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109",
					new String[] { certificationName, certifierName }));
			logger.log(Level.SEVERE,"----> Unable to create certification: " + certificationName
					+ " for certfier - " + certifierName, ie);
		} catch (Exception te) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030110",
					new String[] { certificationName, certifierName }));
			logger.log(Level.SEVERE,"----> Unable to create certification task for : " + certificationName
					+ " for certfier - " + certifierName, te);
		}
		logger.log(Level.FINE,"exiting from "+ "createApplicationCertifications");
	}

	private void createAlternateApplicationCertification(String certificationName, User certifierManager,
			Set<Long> alternateUserIds, Date certificationPeriod, Date certificationEndDate,
			Long businessUnitId, List<Long> endPointIds, IDCConfiguration configuration, String certificationCreator, List<Long> certificationIds,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException,
	CertificationServiceException, NamingException, WorkException {
		context.setCertificationHelper(applicationCertificationHelper);
		WorkManager wm = context.getWorkManager();
		acquire(context);
		ApplicationCertificationWorker applicationWorker = new ApplicationCertificationWorker(certificationName, certifierManager,
				false,null,false, businessUnitId, certificationPeriod,
				certificationEndDate, alternateUserIds, new HashSet<Long>(endPointIds), configuration,
				certificationCreator, context);
		context.getWorkItemsHelper().add(wm.schedule(applicationWorker, applicationWorker));
	}

	/**
	 * Groups app instance ids by the certifier user id of their catalog entry. Both ids are parsed
	 * with Long.parseLong, so a non-numeric id throws NumberFormatException. The sets drop
	 * duplicate app instances.
	 */
	private Map<Long, Set<Long>> populateOwnerAppInstanceIdsMap(List<Long> endPointIds, CertificationCreationContext context) {
		List<Catalog> appInstanceCatalogs = accountService.findCatalogs(endPointIds);
		Map<Long, Set<Long>> ownerAppInstanceIdsMap = new HashMap<Long, Set<Long>>();
		if (appInstanceCatalogs != null && appInstanceCatalogs.size() > 0) {
			for (Catalog appInstanceCatalog : appInstanceCatalogs) {
				if (appInstanceCatalog.getCertifierUser() != null) {
					if(ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog
							.getCertifierUser())) == null)
						ownerAppInstanceIdsMap.put(Long.parseLong(appInstanceCatalog
								.getCertifierUser()), new HashSet<Long>());
					ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog
							.getCertifierUser())).add(Long
									.parseLong(appInstanceCatalog.getEntityKey()));
				} else {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030111",
							new String[] { appInstanceCatalog.getEntityName() }));
					logger.fine(" app instance " + appInstanceCatalog.getEntityName()
					+ " has no certifier, skipping...");
				}
			}
		}
		return ownerAppInstanceIdsMap;
	}

	/**
	 * Picks how data-owner certifications are split: by explicit data owners when given, otherwise
	 * by the endpoint attribute map.
	 */
	@Override
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn, Map<Long, List<Long>> endPointIdAttributeIdMap,
			List<Long> dataOwnerIds, String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context)
					throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException {
		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		final IDCConfiguration configuration = certDefn.getConfiguration();

		context.setCertificationHelper(dataOwnerCertificationHelper);

		List<Long> certificationIds = null;
		// Owner ids are copied into a HashSet, so duplicates yield one certification per owner. A
		// null or empty list falls back to the endpoint attribute map.
		if (dataOwnerIds != null && !dataOwnerIds.isEmpty()) {
			certificationIds = createDataOwnerCertifiationsByDataOwners(certDefn,certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, new HashSet<Long>(dataOwnerIds),
					configuration, certificationCreator, setOfUserIds, context);

		} else {
			certificationIds = createDataOwnerCertifiationsByEndPointAttributes(certDefn, certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, endPointIdAttributeIdMap,
					configuration, certificationCreator, setOfUserIds, context);
		}
		return certificationIds;
	}

	/**
	 * Creates at most two certifications: one for an alternate reviewer covering the main
	 * reviewer's own access, and one for the main reviewer.
	 */
	@Override
	public List<Long> createDataOwnerCertification(CertificationDefinition certDefn,List<IDCEndPointAttributeValue> attributeValues,
			Map<IDCEndPointAttributeValue,List<IDCEndPointUser>> attributeValueEndPointUsersMap,  String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context) throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createDataOwnerCertification";

		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		final IDCConfiguration configuration = certDefn.getConfiguration();
		context.setCertificationHelper(dataOwnerCertificationHelper);
		// Holds the alternate reviewer's certification id first, if one was created, then the main
		// one. It may end up with zero, one or two ids.
		List<Long> certifications = new ArrayList<Long>();
		try {

			if(configuration.isDisallowSelfCertification()) {
				List<IDCEndPointAttributeValue> alternateCertAttrValues = getAlternateDataOwnerCertAttrValues(this.certificationUtil.getUser(certifierId), attributeValues, context);
				if(alternateCertAttrValues!=null && alternateCertAttrValues.size()>0) {
					User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(this.certificationUtil.getUser(certifierId), configuration, certificationName);
					if(alternateCertifier!=null) {
						// the reviewer's own access moves to the alternate reviewer's certification
						Set<Long> alternateSetOfUserIds = new HashSet<Long>();
						// setOfUserIds is the caller's set and loses the reviewer's id here, so
						// later users of that set also see the reviewer excluded.
						setOfUserIds.remove(certifierId);
						alternateSetOfUserIds.add(certifierId);
						IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(certificationName, alternateCertifier, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
								alternateCertAttrValues, attributeValueEndPointUsersMap,  configuration,certificationCreator, alternateSetOfUserIds, context);
						if(idc!=null) {
							certifications.add(idc.getId());
						}
					}
				}
			}

			User certifier = this.certificationUtil.getUser(certifierId);
			// The context carries the user set that remains after the reviewer may have been
			// removed above.
			context.setUserIds(setOfUserIds);
			IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(certificationName, certifier, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
					attributeValues, attributeValueEndPointUsersMap,  configuration,certificationCreator, setOfUserIds, context);
			if(idc!=null) {
				certifications.add(idc.getId());
			}

			return certifications;

		} catch (Exception e) {

			CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,METHODNAME,e);
			throw ex;
		}


	}

	/**
	 * Groups attribute values by reviewer and creates one data-owner certification per group.
	 */
	@Override
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn,List<IDCEndPointAttributeValue> attributeValues,
			String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {

		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		context.setCertificationHelper(dataOwnerCertificationHelper);
		// A failed load is only logged. If no configuration can be loaded, a default
		// IDCConfiguration is used, so the code below never sees null.
		if(configuration == null) {
			try {
				configuration= loadCertificationConfiguration();
			} catch (Exception e) {

				logger.log(Level.SEVERE,"-----> Could not load certification configuration, using default",e);
			}
			if(configuration==null)
				configuration=new IDCConfiguration();
		}
		List<Long> certifications = new ArrayList<Long>();

		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();
		// When the main reviewer id is the data-owner constant, each value is sent to its own data
		// owner. Otherwise all values go to the single main reviewer.
		if(certifierId==CertificationConstants.CERTIFIER_TYPE_DATA_OWNER) {
			for(IDCEndPointAttributeValue v:attributeValues) {
				Long ownerId = accountService.getDataOwnerIdByEntityId(v.getIamAttributeValueId());

				if(ownerId!=null) {
					if(dataOwnerIdAttributeValuesMap.containsKey(ownerId)) {
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = dataOwnerIdAttributeValuesMap.get(ownerId);
						attributeValuesForDataOwner.add(v);
					}
					else {
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = new ArrayList<IDCEndPointAttributeValue>();
						attributeValuesForDataOwner.add(v);
						dataOwnerIdAttributeValuesMap.put(ownerId, attributeValuesForDataOwner);
					}
				} else {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030019",
							new String[] { v.getValue() }));
					logger.log(Level.INFO,"-----> Could not find entitlement certifier for "+v.getValue());
					logger.log(Level.INFO,"-----> Certification will not include entitlement "+v.getValue());
				}
			}
		} else {
			dataOwnerIdAttributeValuesMap.put(certifierId, attributeValues);
		}
		
		certifications.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName, certifierId,
				certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap,
				configuration, certificationCreator, setOfUserIds, context));	

		return certifications;

	}

	private List<Long> createDataOwnerCertifiationsByEndPointAttributes(CertificationDefinition certDefn, String certificationName, Long certifierId,
			Date certificationPeriod, Date certificationEndDate, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Map<Long, List<Long>> endPointIdAttributeIdMap,
			IDCConfiguration configuration, String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException {

		final String METHODNAME ="createDataOwnerCertifiationsByEndPointAttributes";
		List<Long> certificationIds = new ArrayList<Long>();

		List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();

		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();



		// A null map is rejected with IAM-8010026 before any configuration is loaded.
		if(endPointIdAttributeIdMap==null) {
			InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",new String[] {certificationName});
			logger.throwing(CLASSNAME,METHODNAME, ex);
			throw ex;
		}

		if(configuration==null)
			configuration=  loadCertificationConfiguration();

		if(allAttributeValues.isEmpty() && configuration.getCertifyDataOwnerEntitlements()!=2) {
			InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",new String[] {certificationName});
			logger.throwing(CLASSNAME,METHODNAME,ex);
			throw ex;
		}
		else {
			for(IDCEndPointAttributeValue attValue :allAttributeValues) {
				if(dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId())==null) {
					dataOwnerIdAttributeValuesMap.put(attValue.getDataOwnerId(), new ArrayList<IDCEndPointAttributeValue>());
				}
				dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId()).add(attValue);
			}
		}

		certificationIds.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName, certifierId,
				certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap,
				configuration, certificationCreator, setOfUserIds, context));

		return certificationIds;

	}


}
