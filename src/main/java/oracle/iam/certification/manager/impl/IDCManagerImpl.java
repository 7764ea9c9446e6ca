/*
 * Implements the certification manager on top of injected DAOs and services: it creates, reads,
 * updates and completes identity certifications and reports their progress. Creation inserts the
 * certification, seeds statistics rows for its new id through initCertStatsForCert, then stores
 * its configuration as XML that getCertificationConfiguration later parses back. Progress comes
 * either from the line-item counters stored on each certification, for listings, or from
 * per-entity and per-task counts queried from the statistics DAO. Account details are rebuilt from
 * flat attribute rows into a parent/child tree, which the cumulative-account merge and the revoke
 * views reuse. Collaborators arrive through setters, with two looked up lazily from Platform.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.certification.dao.CertificationHistoryDao;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.EndpointAttrValDao;
import oracle.iam.certification.dao.EndpointUserDao;
import oracle.iam.certification.dao.IDCCatalogUDFDao;
import oracle.iam.certification.dao.IdcPolicyDao;
import oracle.iam.certification.dao.IdcRoleDao;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.LastCertDecisionDao;
import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.XmlEncoding;
import oracle.iam.certification.dao.domain.EntitlementCertificationEntityStats;
import oracle.iam.certification.dao.domain.IDCConfigurationWrapper;
import oracle.iam.certification.dao.domain.UserCertificationEntityStats;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationStats;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.impl.dao.ApplicationInstanceDao;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RolePolicyAssociation;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class IDCManagerImpl implements IDCManager, CertificationConstants{

	private static final String CLASSNAME = IDCManagerImpl.class.getName();
	
	/**
	 * Assigned once in the constructor; the entering/exiting traces and FINE diagnostics of this
	 * class go through it.
	 */
	private Logger logger;
	
	/**
	 * Collaborators injected through the setters further down; apart from the setters, only the
	 * two lazy getters write to any of these fields.
	 */
	private IdentityCertificationDao identityCertificationDao;
	private LastCertDecisionDao lastCertDecisionDao;
    /**
     * Protected, so subclasses and the package can reach them; userService is read by
     * initializeCertification to find a default certifier.
     */
    protected ApplicationInstanceService applicationInstanceService;
    protected UserService userService;
	private SequenceDao seqDao;
	private EndpointAttrValDao epAttrValDao; 
	private EndpointUserDao epUserDao;	
    private CertificationHistoryDao certificationHistoryDao;
	
	private IdcRoleDao idcRoleDao;
	private IdcPolicyDao idcPolicyDao;
	private UDFUserDao udfDao;
	private CertificationStatsDao certStatsDao;
	private ConfigManager configManager;
	private MetaDataDefinitionManager metaDataDefinitionManager;
	
	private IDCCatalogUDFDao idcCatalogUDFDao;
	
	private UserCertificationDao userCertificationDao;
	private ApplicationInstanceDao applicationInstanceDao;

	/**
	 * Defaults to 500 and is readable through getAccountsBatchSize; this class has no setter for
	 * it.
	 */
	private int accountsBatchSize = 500;
	
	/**
	 * Only the logger is set here; every DAO and service comes later through a setter, so the
	 * DAO-backed methods need that injection first.
	 */
	public IDCManagerImpl() {
		super();
		this.logger = __.LOGGER;
	}
    
	/**
	 * Decodes the search criteria into a filter map, asks the DAO for one page of matching
	 * certifications under the paging context built from configParams, and turns each row into a
	 * CertificationInstance. The stats come from the counters already stored on each row, so no
	 * per-certification statistics query is issued. The DAO call is timed and its result count
	 * logged at FINE; a null DAO result yields an empty list.
	 */
	@Override
	public List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) {
		String METHODNAME = "findCertifications";
		logger.entering(CLASSNAME, "findCertifications");
		
		PaginationContext context = CertificationUtil.createPaginationContext(configParams, "certificationName");
		Map <String, Object> filters = CertificationUtil.decodeCertificationSearchCriteria(searchCriteria);
		
		logger.log (Level.FINE, "---> Searching for certificaitons...");
		long t = System.currentTimeMillis();
		List<IdentityCertification> certs = this.identityCertificationDao.searchIdentityCertifications(filters, context);
		logger.log (Level.FINE, "---> Found " + (certs != null ? certs.size() : 0) + " certificaitons, took " + (System.currentTimeMillis() - t) + " millis.");
		
		List<CertificationInstance> certInstanceList = getCertificationsWithPercentComplete(certs);
		logger.exiting(CLASSNAME, "findCertifications", certInstanceList);
		return certInstanceList;
		
	}

	/**
	 * Maps the generic line-item counters of each certification onto a stats object for its type.
	 * The counters mean different things per type: for a role certification Lid1 holds role
	 * assignments, Lid2 policies and Lid3 policy entitlement definitions, while for an
	 * application-instance certification Lid1 holds accounts and Lid2 entitlement assignments. A
	 * type matching none of the four branches keeps null stats. Null or empty input returns an
	 * empty, mutable list.
	 */
	private List<CertificationInstance> getCertificationsWithPercentComplete(List<IdentityCertification> certs) {
		String METHODNAME = "getCertificationsWithPercentComplete";
		logger.entering(CLASSNAME, "getCertificationsWithPercentComplete");
		List<CertificationInstance> retList = new ArrayList<CertificationInstance>();
		
		if (certs == null || certs.isEmpty()) {
			return retList;
		}
		
		for (IdentityCertification c : certs) {
			int certType = c.getType();
			CertificationInstance certInstance = CertificationUtil.toCertificationInstance(c);
			CertificationStats stats = null;
		
			// User certifications also carry the phase count and current phase, derived from
			// totalPhases and certificationState; only the user total is copied here, not a
			// user-complete count.
			if (certType == TYPE_USER) {
				UserCertificationStats uStats = new UserCertificationStats(c.getId(), null, CertificationUtil.findPhaseCount(c.getTotalPhases()), 
																			CertificationUtil.findPhaseNumber(c.getCertificationState()));
				uStats.setUserTotal(certInstance.getLiTot());
				uStats.setRoleAsgnTotal(certInstance.getLid1Tot());
				uStats.setRoleAsgnComplete(certInstance.getLid1Compl());
				uStats.setAccountTotal(certInstance.getLid2Tot());
				uStats.setAccountComplete(certInstance.getLid2Compl());
				uStats.setEntitlementAsgnTotal(certInstance.getLid3Tot());
				uStats.setEntitlementAsgnComplete(certInstance.getLid3Compl());
				uStats.computePercentComplete();
				stats = uStats;
			}
			else if (certType == TYPE_ENTITLEMENT) {
				// Entitlement certifications use only LiTot and Lid1; the definition-complete
				// count is not set on this path.
				EntitlementCertificationStats eStats = new EntitlementCertificationStats(c.getId(), null);
				eStats.setEntitlementDefnTotal(certInstance.getLiTot());
				eStats.setEntitlementAsgnTotal(certInstance.getLid1Tot());
				eStats.setEntitlementAsgnComplete(certInstance.getLid1Compl());
				eStats.computePercentComplete();
				stats = eStats;
				
			}
			else if (certType == TYPE_APPINSTANCE) {
				AppInstCertificationStats aStats = new AppInstCertificationStats(c.getId(), null);
				aStats.setAppInstTotal(certInstance.getLiTot());
				aStats.setAccountTotal(certInstance.getLid1Tot());
				aStats.setAccountComplete(certInstance.getLid1Compl());
				aStats.setEntitlementAsgnTotal(certInstance.getLid2Tot());
				aStats.setEntitlementAsgnComplete(certInstance.getLid2Compl());
				aStats.computePercentComplete();
				stats = aStats;
			}
			else if (certType == TYPE_ROLE) {
				// Role certifications use all three detail counter pairs: Lid1 for role
				// assignments, Lid2 for policies and Lid3 for policy entitlement definitions.
				RoleCertificationStats rStats = new RoleCertificationStats(c.getId(), null);
				rStats.setRoleTotal(certInstance.getLiTot());
				rStats.setRoleAsgnTotal(certInstance.getLid1Tot());
				rStats.setRoleAsgnComplete(certInstance.getLid1Compl());
				rStats.setPolicyTotal(certInstance.getLid2Tot());
				rStats.setPolicyComplete(certInstance.getLid2Compl());
				rStats.setPolicyEntitlementDefnTotal(certInstance.getLid3Tot());
				rStats.setPolicyEntitlementDefnComplete(certInstance.getLid3Compl());
				rStats.computePercentComplete();
				stats = rStats;
				
			}
			
			// Runs even when stats is null, so callers get an instance without stats for an
			// unrecognised type.
			certInstance.setCertStats(stats);
			
			retList.add(certInstance);
			
		}
		logger.exiting(CLASSNAME, "getCertificationsWithPercentComplete", retList);
		return retList;

	}

	/**
	 * Builds user stats from a per-task counter row instead of the certification's own counters,
	 * and also copies userComplete before computing the percentage. The phase count and phase
	 * number still come from the certification itself.
	 */
	private UserCertificationStats convertEntityStatsToCertStats(IdentityCertification idc, UserCertificationEntityStats entityStats) {
		
		// convert user entity stats to user cert stats

		UserCertificationStats totalStats = new UserCertificationStats(idc.getId(), null, 
																		CertificationUtil.findPhaseCount(idc.getTotalPhases()), 
																		CertificationUtil.findPhaseNumber(idc.getCertificationState()));
		
		totalStats.setUserComplete(entityStats.getUserComplete());
		totalStats.setUserTotal(entityStats.getUserTotal());
		
		totalStats.setRoleAsgnComplete(entityStats.getRoleAsgnComplete());
		totalStats.setRoleAsgnTotal(entityStats.getRoleAsgnTotal());
		
		totalStats.setAccountComplete(entityStats.getAccountComplete());
		totalStats.setAccountTotal(entityStats.getAccountTotal());
		
		totalStats.setEntitlementAsgnComplete(entityStats.getEntitlementAsgnComplete());
		totalStats.setEntitlementAsgnTotal(entityStats.getEntitlementAsgnTotal());
		
		totalStats.computePercentComplete();
		return totalStats;
	}

	/**
	 * Uses the same criteria decoding as findCertifications but no paging context, so it counts
	 * every match rather than one page.
	 */
	@Override
	public long countCertifications(SearchCriteria searchCriteria) {
		Map <String, Object> filters = CertificationUtil.decodeCertificationSearchCriteria(searchCriteria);
		return this.identityCertificationDao.countIdentityCertifications(filters);

	}
    
    /**
     * Without a task uid the stats come from the certification's stored counters through the same
     * path as findCertifications, wrapped in a one-element list. With a task uid they come from
     * the statistics DAO's per-task counts. The cast expects certId to name a user certification,
     * because only that branch of getCertificationsWithPercentComplete builds a
     * UserCertificationStats. An unknown certId surfaces as the InvalidArgumentException from
     * getCertification.
     */
    @Override
    public UserCertificationStats getUserCertificationStats(long certId, String taskUid) {
     
    	UserCertificationStats certStats = null;
    	
    	IdentityCertification certification = getCertification(certId);
    	
    	if (certification == null) return null;
    	
    	if (taskUid == null) {
    		List <IdentityCertification> list = new ArrayList <IdentityCertification>();
    		list.add(certification);
    		
    		List<CertificationInstance> instances = getCertificationsWithPercentComplete(list);
    		
    		if (instances != null && instances.size() == 1) {
    			CertificationInstance instance = instances.get(0);
    			certStats = (UserCertificationStats)instance.getCertStats();
    			
    		}
    	}
    	else {
    		UserCertificationEntityStats rawStats = this.certStatsDao.getUserCertTaskStats(taskUid);
    		certStats = convertEntityStatsToCertStats(certification, rawStats);
    	}
    	
     	return certStats;

    }

    /**
     * Computes per-role progress and certification-wide totals in two passes. For each role entity
     * the loop takes six DAO counts: totals are scoped by entity and certification only, while
     * completes also take taskUid, so a task's progress is measured against the whole workload of
     * that role. The per-role percentage and the two totals go into maps keyed by entity id, and
     * roleTotal is simply the number of entity ids returned.
     */
    @Override
    public RoleCertificationStats getRoleCertificationStats(long certId, String taskUid) {
    	
    	Map <Long, Double> rolePercentCompleteMap = new HashMap <Long, Double> ();
    	Map <Long, Long> roleRoleAsgnTotalMap = new HashMap <Long, Long> ();
    	Map <Long, Long> roleRolePolicyTotalMap = new HashMap <Long, Long> ();
    	
    	RoleCertificationStats certStats = new RoleCertificationStats(certId, taskUid);
    	
    	List <Long> roleEntityIds = this.certStatsDao.getRoleEntityIds(certId, taskUid);
    	
    	// Each iteration costs six queries, so with 40 roles this loop issues 240 queries, on top
    	// of the id lookup before it and the seven certification-wide counts after it.
    	for (Long entityId : roleEntityIds) {
    		
    		Double percentComplete = null;

    		long roleRoleAsgnTotal = this.certStatsDao.getRoleRoleAsgnTotal(entityId, certId);
    		long roleRoleAsgnComplete = this.certStatsDao.getRoleRoleAsgnComplete(entityId, certId, taskUid);
    		
    		long rolePolicyTotal = this.certStatsDao.getRolePolicyTotal(entityId, certId);
    		long rolePolicyComplete = this.certStatsDao.getRolePolicyComplete(entityId, certId, taskUid);
    		long rolePolicyEntDefnTotal = this.certStatsDao.getRolePolicyEntDefnTotal(entityId, certId);
    		long rolePolicyEntDefnComplete = this.certStatsDao.getRolePolicyEntDefnComplete(entityId, certId, taskUid);
    		
    		percentComplete = certStats.computeRolePercentComplete(roleRoleAsgnTotal, roleRoleAsgnComplete, rolePolicyTotal, rolePolicyComplete, rolePolicyEntDefnTotal, rolePolicyEntDefnComplete);
    		
    		rolePercentCompleteMap.put(entityId, percentComplete);
    		roleRoleAsgnTotalMap.put(entityId, new Long(roleRoleAsgnTotal));
    		roleRolePolicyTotalMap.put(entityId, new Long(rolePolicyTotal));
    		
    	}
    	
    	certStats.setRolePercentCompleteMap(rolePercentCompleteMap);
    	certStats.setRoleRoleAsgnTotalMap(roleRoleAsgnTotalMap);
    	certStats.setRoleRolePolicyTotalMap(roleRolePolicyTotalMap);

    	certStats.setRoleTotal(roleEntityIds.size());
    	certStats.setRoleComplete(this.certStatsDao.getRoleComplete(certId, taskUid));
    	
    	certStats.setRoleAsgnTotal(this.certStatsDao.getRoleAsgnInRoleTotal(certId, taskUid));
    	certStats.setRoleAsgnComplete(this.certStatsDao.getRoleAsgnInRoleComplete(certId, taskUid));
    	
    	certStats.setPolicyTotal(this.certStatsDao.getPolicyTotal(certId, taskUid));
    	certStats.setPolicyComplete(this.certStatsDao.getPolicyComplete(certId, taskUid));
    	
    	certStats.setPolicyEntitlementDefnTotal(this.certStatsDao.getPolicyEntitlementDefnTotal(certId, taskUid));
    	certStats.setPolicyEntitlementDefnComplete(this.certStatsDao.getPolicyEntitlementDefnComplete(certId, taskUid));
    	
    	certStats.computePercentComplete();
    	
    	return certStats;
    }

    /**
     * Mirrors getRoleCertificationStats for application instances: four counts per instance,
     * accounts and entitlement assignments each as total and complete, with totals not narrowed by
     * taskUid and completes narrowed by it, followed by five certification-wide counts.
     * appInstTotal is the number of instance ids found, so an empty id list gives zero instances
     * and empty maps.
     */
    @Override
    public AppInstCertificationStats getAppInstCertificationStats(long certId, String taskUid) {
    	Map <Long, Double> appInstPercentCompleteMap = new HashMap <Long, Double> ();
    	Map <Long, Long> appInstAcctTotalMap = new HashMap <Long, Long> ();
    	Map <Long, Long> appInstEntAsgnTotalMap = new HashMap <Long, Long> ();
    	
    	AppInstCertificationStats certStats = new AppInstCertificationStats(certId, taskUid);
    	
    	List <Long> appInstEntityIds = this.certStatsDao.getAppInstEntityIds(certId, taskUid);
    	
    	for (Long entityId : appInstEntityIds) {
    		
    		Double percentComplete = null;

    		long appInstAcctTotal = this.certStatsDao.getAppInstAcctTotal(entityId, certId);
    		long appInstAcctComplete = this.certStatsDao.getAppInstAcctComplete(entityId, certId, taskUid);
    		
    		long appInstEntAsgnTotal = this.certStatsDao.getAppInstEntAsgnTotal(entityId, certId);
    		long appInstEntAsgnComplete = this.certStatsDao.getAppInstEntAsgnComplete(entityId, certId, taskUid);
    		
    		percentComplete = certStats.computeAppInstPercentComplete(appInstAcctTotal, appInstAcctComplete, appInstEntAsgnTotal, appInstEntAsgnComplete);
    		
    		appInstPercentCompleteMap.put(entityId, percentComplete);
    		appInstAcctTotalMap.put(entityId, new Long(appInstAcctTotal));
    		appInstEntAsgnTotalMap.put(entityId, new Long(appInstEntAsgnTotal));
    		
    	}
    	
    	certStats.setAppInstPercentCompleteMap(appInstPercentCompleteMap);
    	certStats.setAppInstAcctTotalMap(appInstAcctTotalMap);
    	certStats.setAppInstEntAsgnTotalMap(appInstEntAsgnTotalMap);

    	certStats.setAppInstTotal(appInstEntityIds.size());
    	certStats.setAppInstComplete(this.certStatsDao.getAppInstComplete(certId, taskUid));
    	
    	certStats.setAccountTotal(this.certStatsDao.getAccountTotal(certId, taskUid));
    	certStats.setAccountComplete(this.certStatsDao.getAccountComplete(certId, taskUid));
    	
    	certStats.setEntitlementAsgnTotal(this.certStatsDao.getEntitlementAsgnTotal(certId, taskUid));
    	certStats.setEntitlementAsgnComplete(this.certStatsDao.getEntitlementAsgnComplete(certId, taskUid));
    	
    	certStats.computePercentComplete();
    	    	
    	return certStats;
    }

    /**
     * Reads one aggregated counter row for the certification or task and stamps certId and taskUid
     * on it before conversion, because the conversion takes both from the row. When the DAO
     * returns null the result is null, not an empty stats object.
     */
    @Override
    public EntitlementCertificationStats getEntitlementCertificationStats(long certId, String taskUid) {
    	EntitlementCertificationEntityStats stats = this.certStatsDao.getEntitlementCertificationStats(certId, taskUid);
    	if (null != stats) {
    		stats.setCertId(certId);
    		stats.setTaskUid(taskUid);
    	}
    	return convertCalcEntitlementCertificationStats(stats);
    	
    }
    /**
     * Copies the definition and assignment totals and completes into a new stats object and
     * computes its percentage; null input returns null.
     */
    private EntitlementCertificationStats convertCalcEntitlementCertificationStats(EntitlementCertificationEntityStats entCertEntityStats) {
    	EntitlementCertificationStats certStats = null;
    	
    	if (null != entCertEntityStats) {
    		
    		certStats = new EntitlementCertificationStats(entCertEntityStats.getCertId(), entCertEntityStats.getTaskUid());
    		certStats.setEntitlementDefnTotal(entCertEntityStats.getEntitlementDefnTotal());
    		certStats.setEntitlementDefnComplete(entCertEntityStats.getEntitlementDefnComplete());
    		certStats.setEntitlementAsgnTotal(entCertEntityStats.getEntitlementAsgnTotal());
    		certStats.setEntitlementAsgnComplete(entCertEntityStats.getEntitlementAsgnComplete());
    		
    		certStats.computePercentComplete();
    	}
    	return certStats;
    }
    
	/**
	 * Parses the stored configuration XML back into an IDCConfiguration via JAXB. A missing XML
	 * row and a parse failure end the same way, in a CertificationIllegalStateException carrying
	 * the certification id. Only the parse failure is also logged at WARNING with its cause; the
	 * thrown exception is built without it.
	 */
	@Override
	public IDCConfiguration getCertificationConfiguration(Long certificationId){
		
		String METHODNAME = "getCertificationConfiguration";
		
		IDCConfiguration configuration = null;
		String configXml= this.identityCertificationDao.getConfigurationXml(certificationId);
		if (configXml != null) {
			try {
				configuration = (IDCConfiguration) JAXBProcessor.getObject(configXml);
				
			}
			catch (Exception ex) {
				__.LOGGER.logp (Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010016", ex);
			}
		}
		
		if (null == configuration)
			throw new CertificationIllegalStateException("IAM-8010017", new String [] { String.valueOf(certificationId) } );
		
		return configuration;
	}

	/**
	 * Persists a new certification in three steps whose order matters: the certification row is
	 * inserted first so its id exists, statistics rows are seeded for that id, and the
	 * configuration is serialised and stored under the same id with the certification's create
	 * user and date. A missing certifier defaults to the internal user found by a fixed username,
	 * when that user exists, and a business unit id is resolved to its organisation name before
	 * the insert. A serialisation failure is logged and rethrown as InvalidArgumentException
	 * naming the exception class, after the certification and its statistics are already inserted.
	 */
	@Override
	public void initializeCertification(IdentityCertification protoCert) throws InvalidArgumentException {
		if (protoCert != null && protoCert.getCertifier() == null){
		   User oimInternalUser = this.userService.getUserByUsername("oiminternal");
		   if (oimInternalUser != null){
		      protoCert.setCertifier(oimInternalUser);
		   }		   
		}
		
		String METHODNAME = "initializeCertification";
		if (protoCert.getBusinessUnitId() != null) {
			String organizationName = this.identityCertificationDao.getOrganizationName(protoCert.getBusinessUnitId());
			protoCert.setBusinessUnitName(organizationName);
		}
		IdentityCertification idc = this.identityCertificationDao.insertCertification(protoCert);
		
		initCertStatsForCert(idc);
		
		IDCConfigurationWrapper wrapper = new IDCConfigurationWrapper();
		wrapper.setCertificationId(idc.getId());
		try {
			IDCConfiguration configuration = idc.getConfiguration();
			// The bytes are decoded to a String and re-encoded with the DAO's encoding from
			// getEncoding, so the stored bytes use that encoding; an unsupported encoding name
			// throws here and lands in the catch below.
			byte[]b = JAXBProcessor.getBytes(configuration);
			String configXml = new String(b,getEncoding());
			wrapper.setConfigurationXml(configXml.getBytes(getEncoding()));
		}
		catch (Exception ex) {
			__.LOGGER.logp (Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010034", ex);
			throw new InvalidArgumentException("IAM-8010035", new String [] { ex.getClass().getName()} );
		}
		wrapper.setCreateUser(idc.getCreateUser());
		wrapper.setCreateDate(idc.getCreateDate());
		this.identityCertificationDao.insertConfiguration(wrapper);
	
	}


	/**
	 * Never returns null: DAO exceptions are logged at WARNING and swallowed, and any outcome that
	 * leaves no certification, thrown or not, becomes InvalidArgumentException with the id.
	 * Several methods here depend on this to turn an unknown id into that exception.
	 */
	@Override
	public IdentityCertification getCertification(Long certId) throws InvalidArgumentException {

		String METHODNAME = "getCertification";

		IdentityCertification idc = null;

		try {
			idc = this.identityCertificationDao.read(certId);
		}
		catch (Exception ex) {
			__.LOGGER.logp (Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010038", ex);
		}

		if (null == idc)
			throw new InvalidArgumentException("IAM-8010046", new String [] { String.valueOf(certId) }  );
	   
		return idc;		
	}


	/**
	 * Accepts only certifications in STATE_NEW or STATE_IN_PROGRESS, comparing int values so
	 * Integer identity plays no part; any other state raises CertificationIllegalStateException
	 * with the name and id.
	 */
	@Override
	public IdentityCertification getActiveCertification(Long certId) throws InvalidArgumentException, CertificationIllegalStateException {

		IdentityCertification idc = getCertification(certId);

		int state = idc.getState().intValue();

		if ((STATE_NEW.intValue() != state) && (STATE_IN_PROGRESS.intValue() != state))
			throw new CertificationIllegalStateException("IAM-8010047", new String [] { idc.getName(), String.valueOf(certId) } );

		return idc;		
	}

	/**
	 * Delegates the full update to the DAO; completeCertification relies on it to persist the
	 * state change.
	 */
	@Override
	public void updateCertification(IdentityCertification identityCertification) {
		logger.fine("certification state entering updateCertification ---> " + identityCertification.getState());
		this.identityCertificationDao.update(identityCertification);
		logger.fine("certification state exiting updateCertification ---> " + identityCertification.getState());
	}

	/**
	 * Unlike getCertification, returns null for an unknown id instead of throwing. For a found
	 * certification the configuration is attached, and getCertificationConfiguration throws if the
	 * stored XML is missing or unreadable, so a row without configuration fails here.
	 */
	@Override
	public IdentityCertification loadCertification(long certificationId) {
		IdentityCertification idc = this.identityCertificationDao.read(certificationId);
		
		if (idc != null) {
			IDCConfiguration config = getCertificationConfiguration(certificationId);
			idc.setConfiguration(config);
		}
		
		return idc;
	}

	/**
	 * Sets both the state and the certificationState fields to complete, stamps the update date
	 * and the current user from whoami, writes through updateCertification and then re-reads the
	 * row so the caller sees what the DAO stored. An unknown id fails in the first
	 * getCertification call.
	 */
	@Override
	public IdentityCertification completeCertification(Long id) {
		
		IdentityCertification identityCertification = getCertification(id);
		
		identityCertification.setState(IdentityCertification.STATE_COMPLETE);
		identityCertification.setCertificationState(IdentityCertification.STATE_COMPLETE);
		identityCertification.setUpdateDate(new Date());
		identityCertification.setUpdateUser(whoami());
		
		updateCertification(identityCertification);
		return getCertification(id);
	}
	
	/**
	 * Depends on the injected certification DAO also implementing XmlEncoding; if it does not, the
	 * cast throws ClassCastException.
	 */
	public String getEncoding(){
		return ((XmlEncoding)this.identityCertificationDao).getEncoding();
	}	

	/**
	 * Adds certificationId and userId to the caller's filter map, overwriting any keys of those
	 * names, so the passed map changes in place; a null map is replaced by a new one.
	 */
	@Override
	public Long getUserRoleCount(Long certificationId, Long userId, Map<String, Object> filters) {
		if (filters == null) {
			filters = new HashMap<String, Object>();
		}
		filters.put("certificationId", certificationId);
		filters.put("userId", userId);
		return this.identityCertificationDao.getUserRoleCountByFilter(filters);

	}

	@Override
	public List<IDCUserRole> loadBatchUserRoles(PaginationContext context, Map<String, Object> filterParams) {
		
		return this.identityCertificationDao.getBatchIDCUserRolesByUser(context, filterParams);
		
	}
	
	/**
	 * Refreshes stored statistics: picks the entity ids for the certification's type, 3, 12, 16 or
	 * 32, with a null task uid, updates one line-item row per entity and then the
	 * certification-level row, all for the current phase. A type outside those four skips the
	 * line-item loop and only the certification-level update runs.
	 */
	@Override
	public void updateCertificationUpdateStats(IdentityCertification idc) {
		
		Integer certType = idc.getType();
		Long certId = idc.getId();
		Integer certPhase = idc.getCertificationState();
		
		List <Long> entityIds = null;
		
		switch (certType)
		{
			case 3:
				entityIds = this.certStatsDao.getUserEntityIds(certId, null);
				break;
		
			case 12:
				entityIds = this.certStatsDao.getRoleEntityIds(certId, null);
				break;
		
			case 16:
				entityIds = this.certStatsDao.getAppInstEntityIds(certId, null);
				break;
			
			case 32:
				entityIds = this.certStatsDao.getEntDefnEntityIds(certId, null);
				break;
		}
		
		
		// Covers both an unmatched type and a DAO that returns null, so the loop below needs no
		// null check on the list.
		if (entityIds == null) entityIds = Collections.emptyList();
		
		for (Long entityId : entityIds) {
			// Null ids and ids below 1 are skipped; for example ids [5, 0, null, 9] update line
			// items 5 and 9 only.
			if (entityId != null && entityId.longValue() >= 1) {
				certStatsDao.updateCertLineItem(certId, entityId, certType, certPhase);
			}
		}
		
		certStatsDao.updateCert(certId, certPhase);
	}

	
	
	/**
	 * Decides per certification type whether anything is still pending, returning false at the
	 * first pending item found and true for types with no branch here. Certifications in
	 * STATE_COMPLETE or STATE_EXPIRED are never reported as completable.
	 */
	@Override
	public boolean canBeCompleted(Long certificationId) {
		boolean result = true;
		
		IdentityCertification certification = this.identityCertificationDao.read(certificationId);
		
		if (certification.getState() == STATE_COMPLETE || certification.getState() == STATE_EXPIRED)
			return false;
		
		// For type 3 every user must have a worksForMe value; users marked claimed, abstained or
		// revoked must also have no unverified roles, accounts or account attributes, while users
		// with any other worksForMe value need no further check. A null user list leaves the
		// result true.
		if (certification.getType() == 3) {
			
			List<IDCUser> users = this.identityCertificationDao.getIDCUsersByCertification(certificationId);
			
			if (users != null) {


				certification.setUsers(users);
				
				for (IDCUser user: users) {

					if (user.getWorksForMe() == null) return false;
					
					if (user.getWorksForMe() != null) {
						if (user.getWorksForMe().equals(CertificationConstants.LINE_ITEM_CLAIMED) ||
								user.getWorksForMe().equals(CertificationConstants.LINE_ITEM_ABSTAINED) ||
								user.getWorksForMe().equals(CertificationConstants.LINE_ITEM_REVOKED)) {
						
							// The three counts are taken one at a time, so the later queries are
							// skipped as soon as one count is above zero.
							Long nonVerifiedRoles = this.identityCertificationDao.getNonVerifiedRolesByUser(certificationId,user.getId());
							if (nonVerifiedRoles > 0) return false;
							
							Long nonVerifiedAccounts = this.identityCertificationDao.getNonVerifiedAccountsByUser(certificationId,user.getId());
							if (nonVerifiedAccounts > 0) return false;
							
							Long nonVerifiedAccountAttributes = this.identityCertificationDao.getNonVerifiedAccountAttributesByUser(certificationId, user.getId());
							if (nonVerifiedAccountAttributes > 0) return false;
							
							if ((nonVerifiedRoles + nonVerifiedAccounts + nonVerifiedAccountAttributes) != 0) {
								return false;
							}
							
						}
					}
					
				}	
			} else result = true;			
		}
		else
		if (certification.getType() == 12) {
			
			// For type 12 the role count runs with certifiedNull set to -1 and any positive count
			// fails at once. Three further counts for members, policies and policy attributes are
			// then taken with STATUS_CERTIFIED and logged at FINE; if any is above zero the result
			// is false.
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("certificationId", certificationId);
			params.put("certifiedNull", Long.valueOf(-1));
			
			Long nonVerifiedRoles = this.idcRoleDao.getFilteredRoleCountByCertification(params);
			if (nonVerifiedRoles > 0L) return false;
			
			Long nonCertifiedMembers = this.idcRoleDao.countNonCertifiedMembers(certificationId, STATUS_CERTIFIED);
			logger.fine("non certified member count:"+ nonCertifiedMembers);
			Long nonCertifiedPolicies = this.idcPolicyDao.countNonCertifiedPolicies(certificationId, STATUS_CERTIFIED);
			logger.fine("non certified policy count:"+ nonCertifiedPolicies);
			Long nonCertifiedAttributes = this.idcPolicyDao.countNonCertifiedPolicyAttributes(certificationId, STATUS_CERTIFIED);
			logger.fine("non certified policy attribute count:"+ nonCertifiedAttributes);
			if (nonCertifiedMembers > 0L 
					|| nonCertifiedPolicies > 0L || nonCertifiedAttributes > 0L ) {
				result =  false;
			}
			else {
				result =  true;
			}
			
		}
		else
		if (certification.getType() == 16) {
			
			
			// For type 16 an endpoint with no certified value fails at once. Endpoints whose value
			// equals STATUS_CERTIFIED are then checked for pending accounts and pending attribute
			// values; endpoints with any other non-null value are not inspected further, and no
			// endpoints at all leaves the result true.
			result = true;

			// we need to determine whether there are any certified end points 
			// that have pending entitlements left (accounts or attributes)
			List<IDCEndPoint> endpoints = this.identityCertificationDao.getIDCEndPointsByCertification(certificationId, null, new HashMap<String, Object>());
			if (endpoints != null && endpoints.size() > 0) {
				// retrieve the certified end points
				List<IDCEndPoint> claimedEndPoints = new ArrayList<IDCEndPoint>();
				for (IDCEndPoint ep: endpoints) {
					if (ep.getCertified() == null) return false;
					if (ep.getCertified().equals(CertificationConstants.STATUS_CERTIFIED)) {
						claimedEndPoints.add(ep);
					}
				}
				for (IDCEndPoint ep: claimedEndPoints) {
					//make sure there are no accounts pending certification
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("certificationId", certificationId);
					params.put("endPointId", ep.getIamEndPointId());
					params.put("certifiedNull", Long.valueOf(-1));
					Long numUnfinishedEndPointAccounts = identityCertificationDao.getEndPointAccountCount(params);
					if (numUnfinishedEndPointAccounts > 0) return false;

					//make sure no end point attributes are pending certification
					params.put("parentAttributeId", Long.valueOf(0L));
					// The same params map is reused, so this count gets certificationId,
					// endPointId and certifiedNull together with parentAttributeId 0.
					Long numUnfinishedEndPointAttributeValues = identityCertificationDao.getEndPointAccountAttributeValueCount(params);
					if (numUnfinishedEndPointAttributeValues > 0) return false;
					
				}
			}
			
		}
		else if (certification.getType() == 32) {

			// the certification can only be completed when the 'belongs to me' flag
			// has been set for every attr value and all users of the attr values
			// belonging to the certifier have been certified.
			List<IDCEndPointAttributeValue> attributeValues = this.epAttrValDao.getIDCEndPointAttributeValues(certification.getId());
			// Only values flagged ATTRIBUTE_VALUE_BELONGS_TO_ME have their users checked; values
			// with another non-null flag pass, and a null value list leaves the result true.
			if (attributeValues != null) {
				for (IDCEndPointAttributeValue value : attributeValues) {
					if (value.getBelongsToMe() == null) return false;
					if (value.getBelongsToMe().equals(IdentityCertification.ATTRIBUTE_VALUE_BELONGS_TO_ME)) {
						List<IDCEndPointUser> users = this.epUserDao.getIDCEndPointUsers(certification.getId(),value.getId(),null,null);
						for (IDCEndPointUser user : users) {
							if (user.getCertified() == null) return false;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<IdentityCertification> getCertifications(int type, 
			Long certifierId,
			Long businessUnitId) {
		return this.identityCertificationDao.findCertificationsByTypeCertifierAndBU(type, certifierId, businessUnitId);
	}
	
	/**
	 * Finds the certifier's earlier certifications of the given type and keeps only completed
	 * ones, newest period first. With a base date every completed certification is returned.
	 * Without one, the list is walked from the newest and collected up to the first full
	 * certification of the requested business unit, which is included and ends the walk; for
	 * example periods P3 incremental, P2 full for another unit and P1 full for this unit give [P3,
	 * P1]. Returns null when the DAO finds nothing.
	 */
	@Override
	public List<IdentityCertification> getPreviousCertifications(Long certifierId, Long businessUnitId, Integer certificationType, Date incrementalBaseDate)
	{

		List<IdentityCertification> certifications = null;
		List<IdentityCertification> _certifications;

		if (incrementalBaseDate != null)
		{
			_certifications = this.identityCertificationDao.findByCertifier(certifierId, certificationType, incrementalBaseDate);
		}
		else
		{
			_certifications = this.identityCertificationDao.findByCertifier(certifierId, certificationType, null);
		}

		if (_certifications != null && _certifications.size() > 0)
		{
			
			logger.log(Level.FINE, " ----> Found " + _certifications.size() + " Certifications for Certifier Id " + certifierId);
			
			logger.log(Level.FINE, "----> removing incomplete certifications...");
			// Keeps only certifications whose state equals STATE_COMPLETE; null entries are
			// dropped.
			@SuppressWarnings("unchecked")
			Collection<IdentityCertification> updatedCertifications = CollectionUtils.select(_certifications, 
																			new Predicate(){ 
																			public boolean evaluate(Object o) {
																					if (o != null) {
																						IdentityCertification idc = (IdentityCertification)o;
																						return idc.getState().equals(IdentityCertification.STATE_COMPLETE);
																					}
																					return false;
																				}
																			}
			);
			
			// Copied into a mutable list so it can be sorted and reversed in place: the comparator
			// orders by period ascending, treating a pair where either side or its period is null
			// as equal, and the reverse below puts the latest period first.
			_certifications = new ArrayList<IdentityCertification>(updatedCertifications);
			
			// sort in the ascending order
			Collections.sort(_certifications, new Comparator(){
	            @Override
	            public int compare(Object o1, Object o2 ){
	                IdentityCertification c1 = (IdentityCertification)o1;
	                IdentityCertification c2 = (IdentityCertification)o2;
	                if (c1 != null && c2 != null && c1.getPeriod() != null && c2.getPeriod() != null)
	                	return c1.getPeriod().compareTo(c2.getPeriod());
	                
	                return 0;
	            }
	            @Override
	            public boolean equals(Object object){
	        		if(object instanceof IdentityCertification)
	        		{
	        			IdentityCertification certification = (IdentityCertification)object;
	        			return this.compare(this, certification) == 0;
	        		}
	        		return false;
	        	}
			});
			
			if (_certifications != null)
			{

				logger.log(Level.FINE, "getPreviousFunction --> Found the following certifications for Certifier --> ");
				for (IdentityCertification idc : _certifications)
				{
					logger.log(Level.FINE, " ------->  Certification Name : " + idc.getName() + " -> Certification Period : " + idc.getPeriod() + " -> Is Incremental : " 
								+ idc.isIncremental()	+ " -> Certification State : " + idc.getState());
				}
			}
			
			// now reverse it so we are working with latter certifications first
			Collections.reverse(_certifications);
			
			// without a base date, collect the certifications back to the latest
			// full certification of the requested business unit.
			if (incrementalBaseDate == null)
			{
				for (IdentityCertification idc : _certifications)
				{

					if (idc != null)
					{
						if (certifications == null)
						{
							certifications = new ArrayList<IdentityCertification>();
						}
						if (!idc.isIncremental())
						{
							logger.log(Level.FINE, " --> Certification Name " + idc.getName() + " with Certification Period " + idc.getPeriod() + " is a full certification");

							// A business unit id of null or -1 accepts a full certification from
							// any unit; otherwise a full certification of another or no unit is
							// skipped and the walk goes on, while incremental ones are collected
							// whatever their unit.
							if (businessUnitId != null && businessUnitId.compareTo(Long.valueOf(-1)) != 0)
							{
								if (idc.getBusinessUnitId() == null || (idc.getBusinessUnitId().compareTo(businessUnitId) != 0))
								{
									continue;
								}
							}
							
							certifications.add(idc);
							return certifications;
						}
						else
						{
							// Incremental certifications are gathered until a qualifying full one
							// is reached; if none is reached, the result holds only these
							// incremental ones, and an empty walk leaves the result null.
							certifications.add(idc);
						}
					}
				}
			}
			else
			{
				// With a base date the business unit is not consulted and all completed
				// certifications are returned newest first, even when that list is empty.
				certifications = new ArrayList<IdentityCertification>();
				certifications.addAll(_certifications);
			}
		}
		else
		{
			logger.log(Level.FINE, "No Previous Certifications found for this Certifier" + certifierId);
			certifications = null;
		}
		
		return certifications;
	}
	
	/**
	 * Merges one IAM user's accounts across the given certifications, keyed by IAM account id. The
	 * first certification in list order holding an account supplies the base IDCAccount object;
	 * later copies only add attribute values not yet present, compared case-insensitively. For
	 * example account 7 with Group {Admin} in the first certification and Group {admin, Ops} in a
	 * later one ends with Group {Admin, Ops}. Each account's attributes are loaded with the full
	 * hierarchy and no glossary, one DAO read per account.
	 */
	@Override
	public List<IDCAccount> loadCumulativeAccountsFromCertificationsByIamUserId(Long iamUserId
			, List<IdentityCertification> certifications 
			, boolean incrementalWithPreviousStatus) 
	{
		
		logger.log(Level.FINE, "--> loading cumulative accounts from existing certification for iamUserId: " + iamUserId);

		Map<Long, IDCAccount> cumulativeAccounts = new HashMap<Long, IDCAccount>();
		
		for (IdentityCertification idc : certifications)
		{
			logger.log(Level.FINE, " Checking Certification " + idc.getName() + " for iamUser " + iamUserId);
			List<IDCAccount> accounts = this.identityCertificationDao.getIDCAccountsByIamUser(idc.getId(), iamUserId);

			if (accounts == null)
				continue;

			logger.log(Level.FINE, "----> user had " + accounts.size() 
					+ " accounts in '" + idc.getName() + "' certification");
			for (IDCAccount account : accounts)
			{
				// load attributes
				logger.log(Level.FINE, "-----> account : " + account.getName());

				// use the generic function for getting the complete details 
				// of the account
				loadAccountDetailsComplete(account, false);
				// Accounts are matched by IAM account id, not by the per-certification account id,
				// so the same account seen in two certifications merges into one entry.
				IDCAccount _account = cumulativeAccounts.get(account.getIamAccountId());
				
				// if the account isnt present, then it's a brand new account.
				if (_account == null)
				{
					cumulativeAccounts.put(account.getIamAccountId(), account);
					continue;
				}
				
				IDCAttributes _attributes = _account.getIDCAttributes();				
				if (_attributes == null) {
					_attributes = new IDCAttributes();
					_account.setIDCAttributes(_attributes);
				}
				
				// the below codeblock iterates through the properties on the current account
				// and checks to see if the same is available on the existing accumulated set.
				// if present, it will add the values into the existing accumulated set.
				// if, not, it will simply add ALL the values of the new attribute to the 
				// accumulated list.
				IDCAttributes attributes = account.getIDCAttributes();
				
				if (attributes != null)
				{
					// iterate through attributes.
					for (IDCAttribute attribute : attributes.getAll())
					{
						if (attribute != null)
						{	// load attribute values
							
							logger.log(Level.FINE, "------> attribute : " + attribute.getName());
							IDCAttribute _attribute = _attributes.get(attribute.getName());
							
							// An attribute the base account lacks is added to it with the incoming
							// attribute's name, label and values.
							if (_attribute == null)
							{
								_attribute = new IDCAttribute(attribute.getName());
								_attribute.setLabel(attribute.getLabel());
								_attribute.setIDCAttributeValues(attribute.getIDCAttributeValues());
								_attributes.add(_attribute);
							}
							
							List<IDCAttributeValue> _attributeValues = _attribute.getIDCAttributeValues();
							if (_attributeValues == null)
							{
								_attributeValues = new ArrayList<IDCAttributeValue>();
								_attribute.setIDCAttributeValues(_attributeValues);
							}
							
							List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
							if (attributeValues != null)
							{
								// Values are appended only after all incoming values are scanned,
								// so each incoming value is compared against the base values
								// alone; for example incoming [Ops, ops] against base [Admin] adds
								// both.
								List<IDCAttributeValue> valuesToAdd = new ArrayList<IDCAttributeValue>();
								
								for (IDCAttributeValue attributeValue : attributeValues)
								{
									boolean found = true;
									// so, we have a case of a multi-valued attribute
									// so, we need to loop to make sure that the current 
									// attribute is present
										String value = attributeValue.getValue();
										// Null or empty values are never merged in, even when the
										// base attribute lacks them.
										if (!StringUtils.isEmpty(value)) 
										{
											for (IDCAttributeValue _attributeValue : _attributeValues)
											{
												if (_attributeValue == null)
													continue;
												String _value = _attributeValue.getValue();
												found = StringUtils.equalsIgnoreCase(value, _value);
												
												if (found) {
													// The value is accumulated already, with or without
													// previous status, so it is not queued again.
													break;
												}
											}
											// if the attribute value wasnt found,
											// we need to throw this into the list
											if (!found)
											{
												valuesToAdd.add(attributeValue);
											}
										}
										
								}
								_attributeValues.addAll(valuesToAdd);
								logger.log(Level.FINE, "------> values : " + _attributeValues);
							}
						}
					}
				}
			}
		}
		return new ArrayList<IDCAccount>(cumulativeAccounts.values()); 
	}

	@Override
	public void deleteCertification(IdentityCertification idc) {
		this.identityCertificationDao.delete(idc);
	}

	@Override
	public Long rollbackPurgeCertificationById(Long certId)  {
		
		return this.identityCertificationDao.rollbackPurgeCertificationById(certId);

	}

	@Override
	public void updateCertificationTaskUID(Long certId, String taskUID, int certType) {
		this.identityCertificationDao.updateCertificationTaskUID(certId, taskUID, certType);
	}

	@Override
	public String getCertificationTaskUID(Long certificationId, int certType) {
		return this.identityCertificationDao.getCertificationTaskUID(certificationId, certType);
	}

	@Override
	public List<LastCertDecision> findLastCertificationDecisionsForUsers (List<Long> userIds)
	{
		return this.lastCertDecisionDao.findLastCertificationDecisionsForUsers(userIds);
	}

	@Override
	public void insertDecisions (List<LastCertDecision> toInsert)
	{
		this.lastCertDecisionDao.insertDecisions(toInsert);
	}

	@Override
	public List<LastCertDecision> readDecisions (List<LastCertDecision> fromThisList)
	{
		return this.lastCertDecisionDao.readDecisions(fromThisList);
	}

	@Override
	public void updateDecisions (List<LastCertDecision> toUpdate)
	{
		this.lastCertDecisionDao.updateDecisionsJDBC(toUpdate);
	}

	@Override
	public List<IDCAccount> getIDCAccountsByUser(Long certificationId, Long userId) {

		return this.identityCertificationDao.getIDCAccountsByUser(certificationId, userId);
	}

	@Override
	public List<IDCAccount> getIDCAccountsByEndPoint(Long certificationId, Long iamEndPointId) {

		return this.identityCertificationDao.getIDCAccountsByEndPoint(certificationId, iamEndPointId);
	}
	
	/**
	 * Convenience overload that loads glossary data as well as the full attribute hierarchy.
	 */
	public void loadAccountDetailsComplete(IDCAccount account) {
		loadAccountDetailsComplete(account, true);
	}
	
	/**
	 * Always asks for the full hierarchy; only the glossary choice is passed through.
	 */
	@Override
	public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary) {
		loadAccountDetailsComplete(account, loadGlossary, true);
	}
	/**
	 * Fetched attribute rows are added to whatever IDCAttributes the account already holds. With
	 * loadHierarchicalAttributeValues true every attribute row of the account is fetched and
	 * nested by parent id; with false only rows under parent 0 are requested, and the hierarchy
	 * builder returns them as a flat top level. A null account is ignored.
	 */
	public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary, boolean loadHierarchicalAttributeValues) {
		

		if (account != null)
		{
			
			List<IDCAccountAttribute> accountAttributes;
			if (loadHierarchicalAttributeValues) {
				accountAttributes = this.identityCertificationDao.getIDCAccountAttributesByCertification(account.getCertificationId(),
						  																				account.getId());
			} else {
				accountAttributes = this.identityCertificationDao.getIDCAccountAttributesByCertificationAndParentAttributes(account.getCertificationId(),
						  																										account.getId(),
						  																										0L,null);
			}
			constructIDCAttributesFromAccountAttributes(account, accountAttributes, loadGlossary, true);
		}
	}

	@Override
	public void updateCertificationRemediationDetails(
			IdentityCertification identityCertification) {
		logger.fine("certification state entering updateCertificationRemediationDetails ---> " + identityCertification.getState());
		this.identityCertificationDao.updateRemediationDetails(identityCertification);
		logger.fine("certification state exiting updateCertificationRemediationDetails ---> " + identityCertification.getState());
	}

	/**
	 * Turns flat account-attribute rows into the account's IDCAttributes, one IDCAttribute per
	 * attribute name and one IDCAttributeValue per row, copying certification, remediation, risk,
	 * provenance and glossary fields. For example rows (Group, A), (Group, B) and (Role, X) give
	 * Group with two values and Role with one. With createHierarchy the rows are nested first, and
	 * each row's children become a nested IDCAttributes on its value. Returns the account's
	 * attributes, or null when there were no rows.
	 */
	private IDCAttributes constructIDCAttributesFromAccountAttributes(IDCAccount account, 
																      List<IDCAccountAttribute> accountAttributes,
																      boolean loadGlossary, 
																      boolean createHierarchy)
	{

		IDCAttributes attributes = null;

		// prepare attribute metadata info maps
		Map<String, List<String>> attributeValueMap = new HashMap<String, List<String>>();
		// With loadGlossary set, all row values are grouped by attribute name before nesting, for
		// example {Group: [A, B], Role: [X]}, and the map is passed down to createIDCAttributes.
		if (accountAttributes != null && loadGlossary)
		{
			for (IDCAccountAttribute aa : accountAttributes)
			{
				List<String> attributeValues = null;
				if (attributeValueMap.get(aa.getAttributeName()) != null)
				{
					attributeValues = attributeValueMap.get(aa.getAttributeName());
				}
				else
				{
					attributeValues = new ArrayList<String>();
				}
				attributeValues.add(aa.getAttributeValue());
				attributeValueMap.put(aa.getAttributeName(), attributeValues);
			}
		}

		if (createHierarchy)
		{
			// Nesting has to happen before the loop, because the loop visits only the list it is
			// given: afterwards that list holds the root rows, and children are reached through
			// getAccountAttributes.
			accountAttributes = constructAccountAttributeHierarchy(accountAttributes, null);
		}

		if (accountAttributes != null)
		{
			for (IDCAccountAttribute aa : accountAttributes)
			{
				// The container is created on the first row, so an account with no rows keeps a
				// null IDCAttributes.
				attributes = account.getIDCAttributes();
				if (attributes == null)
				{
					attributes = new IDCAttributes();
					account.setIDCAttributes(attributes);
				}

				// for all attributes - single / squashed values
				IDCAttribute attribute = attributes.get(aa.getAttributeName());

				if (attribute == null)
				{
					attribute = new IDCAttribute(aa.getAttributeName());
					attribute.setAttributeId(aa.getAttributeId());
					attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
					attribute.setAttributeId(aa.getAttributeId());
					attribute.setLabel(aa.getAttributeLabel());
				}

				// construct individual attribute value objects
				IDCAttributeValue attributeValue = new IDCAttributeValue();
				attributeValue.setId((aa.getId()));
				attributeValue.setValue(aa.getAttributeValue());

				attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
				attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
				
				attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());

				attributeValue.setCertified(aa.getCertified());
				attributeValue.setHighPrivileged(aa.getHighPrivileged());
				attributeValue.setCertificationComments(aa.getCertificationComments());
				attributeValue.setCertificationDate(aa.getCertificationDate());
				attributeValue.setCertifiedBy(aa.getCertifiedBy());
				attributeValue.setStatusEndDate(aa.getStatusEndDate());
				
				attributeValue.setRemediationComments(aa.getRemediationComments());
				attributeValue.setRemediationStatus(aa.getRemediationStatus());
				attributeValue.setRemediationDate(aa.getRemediationDate());
				attributeValue.setProvisioningMethod(aa.getProvisioningMethod());
				
				attributeValue.setLastCertRisk(aa.getLastCertRisk());
				attributeValue.setProvMechRisk(aa.getProvMechRisk());
				attributeValue.setItemRisk(aa.getItemRisk());
				attributeValue.setSummaryRisk(aa.getSummaryRisk());
				attributeValue.setOpenSodViolations(aa.getOpenSodViolations());
				attributeValue.setLastCertificationDecision(aa.getLastCertificationDecision());
				attributeValue.setLastReviewerId(aa.getLastReviewerId());
				
				attributeValue.setEntityId(aa.getEntityId());
				attributeValue.setEntityType(aa.getEntityType());
				attributeValue.setParentEntityId(aa.getParentEntityId());

				attributeValue.setCategory(aa.getCategory());
				attributeValue.setEntitlementDefinitionId(aa.getEntitlementDefinitionId());
				attributeValue.setAuditObjective(aa.getAuditObjective());
				
				attributeValue.setProvisionedBy(aa.getProvisionedBy());
				
				// add to the allattributes list
				attribute.getIDCAttributeValues().add(attributeValue);

				// we need to iterate through the attribute hierarchy
				if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0)
				{
					attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
				}

				attributes.put(attribute);
			}
		}
		return attributes;

	}

	/**
	 * Builds the parent/child tree recursively: rows whose parent id equals 0 for the top call, or
	 * the parent's id below it, are collected, removed from the shared input list, and each then
	 * takes its own children by recursion. For example rows A (id 1, parent 0), B (id 2, parent 1)
	 * and C (id 3, parent 0) give roots [A, C] with B under A. Rows whose parent never appears
	 * stay in the input list and are not part of the result. Each row needs a non-null parent id,
	 * since equals is called on it.
	 */
	private List<IDCAccountAttribute> constructAccountAttributeHierarchy(List<IDCAccountAttribute> accountAttributes, IDCAccountAttribute parent)
	{
		Long parentId = (parent == null) ? Long.valueOf(0) : parent.getId();
		List<IDCAccountAttribute> _hierarchy = new ArrayList<IDCAccountAttribute>();
		for (IDCAccountAttribute aa : accountAttributes)
		{
			if (aa.getParentId().equals(parentId))
			{
				_hierarchy.add(aa);
			}
		}
		// Removing the matched rows before recursing shrinks the list each deeper level scans, so
		// no row is attached under two parents.
		accountAttributes.removeAll(_hierarchy);
		for (IDCAccountAttribute aa : _hierarchy)
		{
			aa.setAccountAttributes(constructAccountAttributeHierarchy(accountAttributes, aa));
		}
		return _hierarchy;
	}

	/**
	 * Builds a fresh IDCAttributes for one level of child rows, grouped by attribute name as at
	 * the top level, and recurses for deeper levels. Child values carry fewer fields than
	 * top-level ones: id, value, glossary text, IAM attribute value id, certification status,
	 * comments and date, and remediation data, without risk, provenance or audit fields, and child
	 * attributes get no label.
	 */
	private IDCAttributes createIDCAttributes(List<IDCAccountAttribute> accountAttributes
											, Map<String, List<String>> attributeValueMap
											, boolean loadGlossary) {
		IDCAttributes attributes = new IDCAttributes();

		for (IDCAccountAttribute aa : accountAttributes)
		{

			// for all attributes - single / squashed values
			IDCAttribute attribute = attributes.get(aa.getAttributeName());

			if (attribute == null)
			{
				attribute = new IDCAttribute(aa.getAttributeName());
				attribute.setAttributeId(aa.getAttributeId());

				attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
			}

			// construct individual attribute value objects
			IDCAttributeValue attributeValue = new IDCAttributeValue();
			attributeValue.setId((aa.getId()));
			attributeValue.setValue(aa.getAttributeValue());
			attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
			attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
			
			attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());

			attributeValue.setCertified(aa.getCertified());
			attributeValue.setHighPrivileged(aa.getHighPrivileged());
			
			attributeValue.setCertificationComments(aa.getCertificationComments());
			attributeValue.setCertificationDate(aa.getCertificationDate());
			
			attributeValue.setRemediationComments(aa.getRemediationComments());
			attributeValue.setRemediationStatus(aa.getRemediationStatus());
			attributeValue.setRemediationDate(aa.getRemediationDate());
			
			// add to the allattributes list
			attribute.getIDCAttributeValues().add(attributeValue);

			// we need to iterate through the attribute hierarchy
			if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0)
			{
				attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
			}

			attributes.put(attribute);
		}
		return attributes;
	}


	/**
	 * The same DAO call canBeCompleted makes with a null context and empty filters; here the
	 * caller controls paging and filtering.
	 */
	@Override
	public List<IDCEndPoint> getBatchIDCEndPointsByCertification(
			Long certificationId, PaginationContext context, Map<String, Object> filters) {
		return this.identityCertificationDao.getIDCEndPointsByCertification(certificationId, context, filters);
	}
	
	/**
	 * Looks up the certification only to obtain its type, which the history query needs; an
	 * unknown id raises InvalidArgumentException from getCertification.
	 */
	@Override
	public List<CertificationHistory> getCertificationHistory(Long certificationId, EntityType entityType, Long parentId, Long childId ) {
		IdentityCertification identityCertification = getCertification(certificationId);
		
		return this.certificationHistoryDao.getCertificationHistory(identityCertification.getType(), entityType, parentId, childId);
	}

	@Override
	public List<CertificationHistory> getCertificationHistoryForRole(String roleKey, SearchCriteria sc) {
		
		return this.certificationHistoryDao.getCertificationHistoryForRole(roleKey, sc);
		
	}	

	@Override
	public IDCUser getIDCUserByCertification(Long certificationId, Long userId) {
		return this.identityCertificationDao.getIDCUserByCertification(certificationId, userId);
	}
	
	@Override
	public IDCUser getIDCUserByCertificationAndIAMUserId(Long certificationId, Long userId) {
		return this.identityCertificationDao.getIDCUserByCertificationAndIAMUserId(certificationId, userId);
	}	

	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(
			Long certificationId, PaginationContext context, Map<String, Object> filters) {
		return this.epAttrValDao.getBatchIDCEndPointAttributeValues(certificationId, context, filters);
	}

	@Override
	public void updateRemediatonRequestForCertUserRole(Long certId, Long roleId, Long userId, String remediationRequestId) {
		this.identityCertificationDao.updateRemediatonRequestForCertUserRole(certId, roleId, userId, remediationRequestId);
	}
	
	@Override
	public void updateRemediatonRequestForCertUserAccount(Long certId, Long accountId, Long userId, String remediationRequestId) {
		this.identityCertificationDao.updateRemediatonRequestForCertUserAccount(certId, accountId, userId, remediationRequestId);
	}
	
	@Override
	public void updateRemediatonRequestForCertUserAcctAttr(Long certId, Long accountId, Long attributeId, Long userId, String remediationRequestId) {
		this.identityCertificationDao.updateRemediatonRequestForCertUserAcctAttribute(certId, accountId, attributeId, userId, remediationRequestId);
	}

	
	/**
	 * Returns the attribute value with its users whose status is STATUS_REVOKED, each given its
	 * full IDCAccount through one DAO read per user; the value object from the DAO is filled in
	 * and returned.
	 */
	@Override
	public IDCEndPointAttributeValue loadAttributeValueWithRevokedUsers(Long certificationId, Long attributeValueId) {
		IDCEndPointAttributeValue value = this.epAttrValDao.getIDCEndPointAttributeValue(certificationId, attributeValueId);
		List<IDCEndPointUser> users = this.epUserDao.getIDCEndPointUsers(certificationId, attributeValueId, STATUS_REVOKED, null);
		for (IDCEndPointUser user : users) {
			user.setAccount(this.identityCertificationDao.getIDCAccount(user.getAccountId()));
		}
		value.setUsers(users);
		return value;
	}

	@Override
	public List<Long> getEndpointAttrValueIdsByCertifiedStatus(Long certificationId, Integer certified) {
		return this.epAttrValDao.getEndpointAttributeValueIdsByCertifiedStatus(certificationId, certified);
	}

	@Override
	public List<IDCUser> getIDCUsersWithAccountRevokes(Long certId) {
		Integer certified = 0;
		return this.identityCertificationDao.getIDCUsersByAccountStatus(certId, certified);
	}

	
	/**
	 * Loads the user's accounts in this certification and stamps each with the certification id.
	 * For an account whose own status is set and is not STATUS_REVOKED, its revoked attribute rows
	 * under parent 0 are attached without glossary or nesting; an account that is itself revoked,
	 * or has no status, gets no attribute rows loaded.
	 */
	@Override
	public List<IDCAccount> loadUserAccountsWithRevokes(Long certId, Long userId) {
		List<IDCAccount> accounts = getIDCUserAccountsWithRevokes(certId, userId);
		
		if (accounts != null && accounts.size() > 0) {
			for (IDCAccount account: accounts) {
				account.setCertificationId(certId);
				if (account.getCertified() != null && !account.getCertified().equals(CertificationConstants.STATUS_REVOKED)) {
					List<IDCAccountAttribute> revokedAttributes = 
								this.identityCertificationDao.getRevokedIDCAcctAttributes(certId, account.getId(), 0L,null);
					constructIDCAttributesFromAccountAttributes(account, revokedAttributes, false, false);
				}
			}
		}
		return accounts;
	}

	private List<IDCAccount> getIDCUserAccountsWithRevokes(Long certId, Long userId) {

		return this.identityCertificationDao.getIDCAccountsByUserWithRevokes(certId, userId);
	}

	@Override
	public List<IDCUser> getIDCUsersByUserRoleStatus(Long certId, Integer certified) {
		
		return this.identityCertificationDao.getIDCUsersByUserRoleStatus(certId, certified);
		
	}

	/**
	 * The DAO takes the user key first, so the first two arguments are passed on in swapped order.
	 */
	@Override
	public Long getEntitlementAssignmentKey(Long entListKey, Long userKey, Long accountKey) {
		return this.epAttrValDao.getEntitlementAssignmentKey(userKey, entListKey, accountKey);
	}

	@Override
	public void updateEndPointUserRemediationRequest(String remediationRequestId, Long certId, Long attributeValueId, Long userId, Long accountId) {

		this.epUserDao.updateEndPointUserRemediationRequest(remediationRequestId, certId, attributeValueId, userId, accountId);
	}

	@Override
	public List<IDCEndPointAttributeValue> getIDCEndPointAttributeValues(long certId) {
		return this.epAttrValDao.getIDCEndPointAttributeValues(certId);
	}

	@Override
	public Long getEntAssignmentKeyByUserIdAttrValId(Long userKey, Long attrValId) {
		return this.epUserDao.getEntAssignmentKeyByUserIdAttrValId(userKey, attrValId);
	}

	@Override
	public Map<String, Object> getEntityUDFData(Long entityKey, EntityType entityType)
	{
		return this.idcCatalogUDFDao.getEntityUDFMap(entityKey, entityType);
	}

	@Override
	public void insertIDCEndPoints(List<IDCEndPoint> endPoints) {
		this.identityCertificationDao.insertIDCEndPointsJDBC(endPoints);
	}

	@Override
	public List<IDCEndPoint> getIDCEndPoints(List<String> endpointNames) {
		return this.identityCertificationDao.getIDCEndPointsJDBC(endpointNames);
	}	

	@Override
	public Map<Long, String> getAppInstanceResourceTypeMap() {
		return this.applicationInstanceDao.getAppInstanceResourceTypeMap();
	}

	@Override
	public void updateAppInstanceSnapshotForIDCAccounts(Long certId, Long appInstanceId,
			Long appInstanceSnapshotId) {
		this.identityCertificationDao.updateAppInstanceSnapshotForIDCAccounts(certId, appInstanceId, appInstanceSnapshotId);
	}

	@Override
	public void updateReviewerInDecisionTables(Long certificationId, int certificationType, String taskUid, Long reviewerId) {
		this.identityCertificationDao.updateReviewerInDecisionTables(certificationId, certificationType, taskUid, reviewerId);
	}

	@Override
	public boolean isPrimaryReviewer(Long userId, Long certificationId) {
		return this.identityCertificationDao.isPrimaryReviewer(userId, certificationId);
	}

	@Override
	public boolean isPrimaryReviewerForPhase(Long userId, Long certificationId, Integer phase) {
		return this.identityCertificationDao.isPrimaryReviewerForPhase(userId, certificationId, phase);
	}

	// assigns the next certification id from the sequence when none is set yet
	@Override
	public synchronized void checkSetCertId(IdentityCertification idc) {
		// Calls through this manager instance are serialised, so two calls for the same object
		// draw at most one sequence value; an id already set is kept.
		if (idc.getId() == null) {
			Long seq = this.seqDao.getNextSequenceId("CERT_CERTS_SEQ");
			idc.setId(seq);
		}
	}

	@Override
	public Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(EntityType entityType, Set<Long> catalogEntityKeys) {
		return this.idcCatalogUDFDao.getEntityUDFMapByEntityDefnKeys(entityType, catalogEntityKeys);
	}

	public void setSequenceDao(SequenceDao seqDao) {
		this.seqDao = seqDao;
	}
	
	public void setIdentityCertificationDao(
			IdentityCertificationDao identityCertificationDao) {
		this.identityCertificationDao = identityCertificationDao;
	}
	
	public IdentityCertificationDao getIdentityCertificationDao() {
		return identityCertificationDao;
	}

	public LastCertDecisionDao getLastCertDecisionDao() {
		return lastCertDecisionDao;
	}

	public void setLastCertDecisionDao(LastCertDecisionDao lastCertDecisionDao) {
		this.lastCertDecisionDao = lastCertDecisionDao;
	}
	
	public void setUdfUserDao(UDFUserDao udfDao) {
		this.udfDao = udfDao;
	}

	public void setCertificationStatsDao(CertificationStatsDao certStatsDao) {
		this.certStatsDao = certStatsDao;
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}
	/**
	 * Falls back to a Platform service lookup when no ConfigManager was injected and keeps it in
	 * the field; a setter call made earlier takes precedence.
	 */
	public ConfigManager getConfigManager() {
		if (configManager == null) {
			configManager = Platform.getService(ConfigManager.class);
		}
		return configManager;
	}
	
	public void setApplicationInstanceDao(ApplicationInstanceDao applicationInstanceDao) {
		this.applicationInstanceDao = applicationInstanceDao;
	}
	public ApplicationInstanceDao getApplicationInstanceDao() {
		return applicationInstanceDao;
	}
	
	public void setUserCertificationDao(
			UserCertificationDao userCertificationDao) {
		this.userCertificationDao = userCertificationDao;
	}
	
	public UserCertificationDao getUserCertificationDao() {
		return userCertificationDao;
	}
	
	public UDFUserDao getUdfDao() {
		return udfDao;
	}
	
	public void setIdcCatalogUDFDao(IDCCatalogUDFDao idcCatalogUDFDao) {
		this.idcCatalogUDFDao = idcCatalogUDFDao;
	}
	
	public IDCCatalogUDFDao getIdcCatalogUDFDao() {
		return idcCatalogUDFDao;
	}
	
	public void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager) {
		this.metaDataDefinitionManager = metaDataDefinitionManager;
	}

	/**
	 * Same lazy lookup as getConfigManager, applied to the metadata definition manager.
	 */
	public MetaDataDefinitionManager getMetaDataDefinitionManager() {
		if (metaDataDefinitionManager == null) {
			metaDataDefinitionManager = Platform.getService(MetaDataDefinitionManager.class);
		}
		return metaDataDefinitionManager;
	}

	public void setIdcRoleDao(IdcRoleDao idcRoleDao) {
		this.idcRoleDao = idcRoleDao;
	}
	
	public void setIdcPolicyDao(IdcPolicyDao idcPolicyDao) {
		this.idcPolicyDao = idcPolicyDao;
	}
	
    public void setUserService(UserService userService) {
    	this.userService  = userService;
    }

    public UserService getUserService() {
    	return this.userService;
    }
	
	public void setCertificationHistoryDao( CertificationHistoryDao certificationHistoryDao) {
		this.certificationHistoryDao = certificationHistoryDao;
	}
	
	public CertificationHistoryDao getCertificationHistoryDao() {
		return this.certificationHistoryDao;
	}
	
	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
	}
	public ApplicationInstanceService getApplicationInstanceService() {
		return applicationInstanceService;
	}

	public int getAccountsBatchSize() {
		return accountsBatchSize;
	}

	public void setEpAttrValDao(EndpointAttrValDao epAttrValDao) {
		this.epAttrValDao = epAttrValDao;
	}
	
	public void setEpUserDao(EndpointUserDao epUserDao) {
		this.epUserDao = epUserDao;
	}

	/**
	 * Returns the user of the current request context; completeCertification records it as the
	 * update user.
	 */
	@Override
	public String whoami() {
		return ContextManager.getOIMUser();
	}

	@Override
	public List<Long> findCertificationsWithoutStatistics() {
		return this.certStatsDao.findCertificationsWithoutStatistics();
	}

	/**
	 * Seeds statistics for a certification: a certification-level row, then line-item rows for its
	 * type, then the counts via updateCertificationUpdateStats at the certification's current
	 * phase. Called from initializeCertification right after the certification insert and from
	 * initializeCertificationStatistics for stored certifications.
	 */
	private void initCertStatsForCert(IdentityCertification idc) {
		
		Long certId = idc.getId();
		Integer certType = idc.getType();
		Integer certPhase = idc.getCertificationState();
		
		certStatsDao.insertCertStats(certId);
		
		certStatsDao.insertLineItemStatsForCert(certId, certType);
		
		updateCertificationUpdateStats(idc);
	}
	
	/**
	 * A null id is ignored; an unknown id raises InvalidArgumentException from getCertification
	 * before any statistics are written.
	 */
	@Override
	public void initializeCertificationStatistics(Long certificationId) {
		if (certificationId == null) return;
		IdentityCertification idc = getCertification(certificationId);
		
		initCertStatsForCert(idc);
	}

	/**
	 * Returns, keyed by policy id, an association for each of the role's policies that has a last
	 * certification decision; policies without one are left out. A null role, a role id that is
	 * null or not positive, or a role without policies gives an empty map without any query. For
	 * example policies 10 and 11 with a stored decision only for 11 give a map holding 11 alone.
	 */
	@Override
	public Map<Long, RolePolicyAssociation> getRolePolicyAssociations(Role role)
	{
		Map<Long, RolePolicyAssociation> rpaMap = new HashMap<Long, RolePolicyAssociation>();
		
		if ( (role == null || role.getId() == null) || (role.getId() <= 0) )
		{
			return rpaMap;
		}

		Long roleId = role.getId(); 
		List<Policy> policies = role.getPolicies();
		if (policies == null || (policies != null && policies.isEmpty()) )
		{
			return rpaMap;
		}
		
		List <LastCertDecision> ldList = this.lastCertDecisionDao.findLastCertificationDecisionsforPolicies(roleId);
		Map <Long, LastCertDecision> ldMap = new HashMap <Long, LastCertDecision> ();
		// Decisions are indexed by IAM policy id; if two share an id, the later one in the DAO
		// list wins.
		for (LastCertDecision ld : ldList) {
			ldMap.put(ld.getIamPolicyId(), ld);
		}
		
		for (Policy pol : policies)
		{
			Long polId = pol.getId();
			
			LastCertDecision ld = ldMap.get(polId);
			if (ld == null) 
			{
				continue;
			}
			
			RolePolicyAssociation rpa = new RolePolicyAssociation();
			rpa.setRoleId(roleId);
			rpa.setPolicyId(pol.getId());
			rpa.setLastCertificationDecision(ld.getLastDecision());
			rpaMap.put(pol.getId(), rpa);
			
		}
		return rpaMap;
		
	}
	/**
	 * Maps each attribute value id under the given role and policy to its last decision. Null or
	 * non-positive ids give an empty map without a query, and a repeated attribute value id keeps
	 * the last decision in DAO order.
	 */
	@Override
	public Map<Long, Integer> getPolicyAttributesLastCertDecisionMap(
			Long roleId, Long policyId) {
		
		Map<Long, Integer> paMap = new HashMap<Long, Integer>();
		
		if (roleId == null || (roleId != null && roleId <= 0) 
				|| policyId == null || (policyId != null && policyId <= 0))
		{
			return paMap;
		}
		
		List <LastCertDecision> ldList = this.lastCertDecisionDao.findLastCertDecisionsForPolicyAttributes(roleId, policyId);
		for(LastCertDecision ld : ldList)
		{
			paMap.put(ld.getIamAttributeValueId(), ld.getLastDecision());
		}
			
		return paMap;
	}
	
}
