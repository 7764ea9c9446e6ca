/*
 * Looks up application instances through the provisioning service and converts them to this
 * module's value objects. It then enriches them in two passes: catalog entries and certifiable UDF
 * values from idcCatalogUtil, then resource types from applicationInstanceDao. The catalog pass
 * also filters: only instances with a matching catalog entry are returned, and by default only
 * certifiable ones. The provisioning service is looked up lazily from Platform unless a setter
 * injected one. The DAO and catalog utility must be set before the lookup methods run. Risk and
 * entitlement-id queries go straight to the DAO.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.impl.dao.ApplicationInstanceDao;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;

/**
 * Application Instance API implementation
 * 
 */
@SuppressWarnings("unchecked")
public class ApplicationInstanceServiceImpl implements ApplicationInstanceService {

    private Logger logger = SuperLogger.getLogger();

    /**
     * Cached provisioning-side service. It stays null until getApplicationInstanceService resolves
     * it or setApplicationInstanceService supplies it.
     */
    private oracle.iam.provisioning.api.ApplicationInstanceService applicationInstanceService;

    private CatalogDao catalogDao;

    private ApplicationInstanceDao applicationInstanceDao;
    /**
     * Source of catalog entries for setCatalogOnApplicationInstances. It is dereferenced without a
     * null check, so it must be set before any lookup.
     */
    private IDCCatalogUtil idcCatalogUtil;

    /**
     * Delegates to the DAO with the high risk level, so only ids whose item risk matches
     * RiskConstants.RISK_LEVEL_HIGH are kept.
     */
    public Set<Long> filterHighItemRiskEndpointIds(Set<Long> appInstanceIds) {
        return this.applicationInstanceDao.filterAppInstanceIdsByItemRisk(appInstanceIds, RiskConstants.RISK_LEVEL_HIGH);
    }

    /**
     * Pure delegation to the DAO; no filtering or conversion happens here.
     */
    public Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds) {
        return this.applicationInstanceDao.getApplicationInstanceEntitlementIdsMap(entitlementIds);
    }
    
    public Set<Long> filterHighItemRiskEntitlementEndpointIds(Set<Long> appInstanceIds) {
        return Collections.emptySet();
    }

    /**
     * Defaults onlyCertifiable to true, so instances whose catalog entry is not certifiable are
     * dropped.
     */
    public List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds) {
        return getApplicationInstancesByIds(appInstanceIds, true);
    }
    
    public List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds, boolean onlyCertifiable) {
        List<ApplicationInstance> applicationInstances = new ArrayList<ApplicationInstance>();

        // Null or empty input returns an empty list without calling the provisioning service.
        if (appInstanceIds != null && appInstanceIds.size() > 0) {

            SearchCriteria sc;
            // Stays null until the first id is seen, then becomes the root of the growing OR
            // chain.
            SearchCriteria lastSearchCriteria = null;

            // Chains one EQUAL criterion per id with OR, newest on the left. For example, ids [5,
            // 7, 9] become (9 OR (7 OR 5)). Duplicate ids only add repeated terms.
            for (Long appInstanceId : appInstanceIds) {

                if (lastSearchCriteria != null) {
                    sc = new SearchCriteria("appInstanceKey", appInstanceId, SearchCriteria.Operator.EQUAL);
                    lastSearchCriteria = new SearchCriteria(sc, lastSearchCriteria, SearchCriteria.Operator.OR);
                }
                else {
                    lastSearchCriteria = new SearchCriteria("appInstanceKey", appInstanceId, SearchCriteria.Operator.EQUAL);
                }
            }
            try {
                // If either exception below is caught, the result stays the empty list created
                // above. Callers therefore cannot tell a denied or failed search from one with no
                // matches.
                List<oracle.iam.provisioning.vo.ApplicationInstance> oimAppInstances = this.getApplicationInstanceService().findApplicationInstance(lastSearchCriteria, null);
                // Conversion runs before catalog enrichment, which may shrink the list. Resource
                // types are then set only on the instances that remain.
                applicationInstances = setCatalogOnApplicationInstances(ValueObjectsConverter.convertApplicationInstances(oimAppInstances), onlyCertifiable);

                setResourceTypeOnApplicationInstances(applicationInstances);
            }
            catch (AccessDeniedException e) {
                logger.fine(" AccessDeniedException : while trying to find app instances: ");
            }
            catch (GenericAppInstanceServiceException e) {
                logger.fine(" GenericAppInstanceServiceException : while trying to find app instances: ");
            }
        }
        return applicationInstances;
    }

    public List<ApplicationInstance> findAllApplicationInstances() {
        List<ApplicationInstance> applicationInstances = new ArrayList<ApplicationInstance>();

        SearchCriteria sc;

        // A NOT_EQUAL test against "-1" serves as a match-all criterion. The results always go
        // through the certifiable-only catalog filter.
        sc = new SearchCriteria("appInstanceKey", "-1", SearchCriteria.Operator.NOT_EQUAL);

        try {
            List<oracle.iam.provisioning.vo.ApplicationInstance> oimAppInstances = this.getApplicationInstanceService().findApplicationInstance(sc, null);
            applicationInstances = setCatalogOnApplicationInstances(ValueObjectsConverter.convertApplicationInstances(oimAppInstances), true);

            setResourceTypeOnApplicationInstances(applicationInstances);
        }
        catch (AccessDeniedException e) {
            logger.fine(" AccessDeniedException : while trying to find app instances: ");
        }
        catch (GenericAppInstanceServiceException e) {
            logger.fine(" GenericAppInstanceServiceException : while trying to find app instances: ");
        }
        return applicationInstances;

    }

    /**
     * Retrieves and set the catalog on incoming ApplicationInstance list
     * 
     * @param applicationInstances
     */
    private List<ApplicationInstance> setCatalogOnApplicationInstances(List<ApplicationInstance> applicationInstances, boolean onlyCertifiable) {
        // The result is built by walking the catalog entries, not the input list. An instance with
        // no catalog entry is dropped, and output order follows the order findCatalogs returns.
        List<ApplicationInstance> newAppinst = new ArrayList<ApplicationInstance>();

        if (applicationInstances != null) {
            Map<Long, ApplicationInstance> appInstanceIdAppInstanceMap = new HashMap<Long, ApplicationInstance>();

            // add the incoming appinstances in map indexed by key
            for (ApplicationInstance appInstance : applicationInstances) {
                // Indexing by id collapses duplicate instances to the last one seen, so each id is
                // sent to findCatalogs once.
                appInstanceIdAppInstanceMap.put(appInstance.getId(), appInstance);
            }

            // get the catalog entries for given appinstance
            List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, new ArrayList<>(appInstanceIdAppInstanceMap.keySet()));

            if (catalogs != null) {
                for (Catalog catalog : catalogs) {
                    // Entity keys are parsed as longs, and a non-numeric key throws
                    // NumberFormatException, which is not caught in this class. A key that matches
                    // no input id yields null and the entry is skipped.
                    ApplicationInstance appInstance = appInstanceIdAppInstanceMap.get(Long.parseLong(catalog.getEntityKey()));
                    logger.log(Level.FINE, "-----------> Name of the Catalog   " +  catalog.getEntityDisplayName());
                    logger.log(Level.FINE, "-----------> return onlyCertifiable? : " + onlyCertifiable);
                    // With onlyCertifiable true, only certifiable catalogs are attached; with
                    // false, every matched catalog is attached. Both branches build the UDF map
                    // the same way.
                    if (appInstance != null && onlyCertifiable && catalog.isCertifiable()) { //if onlyCertifiable and catalog.isCertifiable then add the catalogs
                        logger.log(Level.FINE, "-----------> Checking whether catalog is cerifiable or not-----> catalog.isCertifiable()   " + catalog.isCertifiable());
                        //adding the UDF values to UDFAttributeMap
                        Map<String,Object> udfMap= new HashMap<String,Object>();
                        // The UDF map is keyed by database column name. It keeps only metadata
                        // whose definition is a certifiable UDF and whose value is non-null, and
                        // it replaces any map already on the instance.
                        for(MetaData metadata : catalog.getMetadata()){
                            if( metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable() && metadata.getValue() != null)
                                udfMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
                        }
                        appInstance.setUdfAttributeMap(udfMap);
                        
                        appInstance.setCatalog(catalog);
                        newAppinst.add(appInstance);
                    }
                    else if (appInstance != null && !onlyCertifiable) { //if !onlyCertifiable then add the catalogs
                        //adding the UDF values to UDFAttributeMap
                        Map<String,Object> udfMap= new HashMap<String,Object>();
                        for(MetaData metadata : catalog.getMetadata()){
                            if( metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable() && metadata.getValue() != null)
                                udfMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
                        }
                        appInstance.setUdfAttributeMap(udfMap);
                        
                        appInstance.setCatalog(catalog);
                        newAppinst.add(appInstance);
                    }
                }
            }
        }
        return newAppinst;
    }

    private void setResourceTypeOnApplicationInstances(List<ApplicationInstance> applicationInstances) {
        if (applicationInstances != null) {
            // Loads resource types for all instances, not just those in the list. A null map
            // leaves every instance unchanged.
            Map<Long, String> appInstanceResourceTypeMap = this.applicationInstanceDao.getAppInstanceResourceTypeMap();
            if (appInstanceResourceTypeMap != null) {
                for (ApplicationInstance appInstance : applicationInstances) {
                    // Instances whose id is absent from the map get a null resource type.
                    appInstance.setResourceType(appInstanceResourceTypeMap.get(appInstance.getId()));
                }
            }
        }

    }

    /**
     * The first call resolves the service through Platform and caches it; later calls reuse the
     * cached instance.
     */
    public oracle.iam.provisioning.api.ApplicationInstanceService getApplicationInstanceService() {
        if (this.applicationInstanceService == null) {
            this.applicationInstanceService = Platform.getService(oracle.iam.provisioning.api.ApplicationInstanceService.class);
        }
        return applicationInstanceService;
    }

    /**
     * Lets a caller inject the provisioning service, bypassing the Platform lookup.
     */
    public void setApplicationInstanceService(oracle.iam.provisioning.api.ApplicationInstanceService appInstanceService) {
        this.applicationInstanceService = appInstanceService;
    }

    public void setCatalogDao(CatalogDao catalogDao) {
        this.catalogDao = catalogDao;
    }

    public CatalogDao getCatalogDao() {
        return this.catalogDao;
    }

    public void setApplicationInstanceDao(ApplicationInstanceDao applicationInstaceDao) {
        this.applicationInstanceDao = applicationInstaceDao;
    }

    public ApplicationInstanceDao getApplicationInstanceDao() {
        return this.applicationInstanceDao;
    }

	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}

	public IDCCatalogUtil getIdcCatalogUtil() {
		return idcCatalogUtil;
	}
}
