/*
 * Fetches users' accounts through AccountDao, keeps those whose application instance is
 * certifiable, groups them by user id, and fills in their attribute values with entitlement
 * catalog items and UDF values. Certifiable app instance ids come from the
 * CertificationCreationContext when one is given, otherwise from IDCCatalogUtil. Phases are timed
 * with named stopwatches from a RiskContext, which is created fresh when the caller passes none.
 * The remaining methods delegate to AccountDao, AccountAttributeDao, CatalogDaoImpl or
 * IDCCatalogUtil, matching catalog items to ids by their numeric entity keys. The DAOs and the
 * util are injected through setters and must be set before any lookup method runs.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.impl.dao.AccountAttributeDao;
import oracle.iam.oimcommon.impl.dao.AccountDao;
import oracle.iam.oimcommon.impl.dao.jpa.CatalogDaoImpl;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * This is default implementation of AccountService interface.
 * 
 */
public class AccountServiceImpl implements AccountService {

    /** Account DAO */
    private AccountDao accountDao;

    /** Account Attribute DAO */
    private AccountAttributeDao accountAttributeDao;

    /** Catalog DAO */
    private CatalogDaoImpl catalogDao;

    /** IDCCatalogUtil instance variable */
    private IDCCatalogUtil idcCatalogUtil;

    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags,
            CertificationCreationContext certCreationContext) {
        // Defaults to no application instance catalogs and account status 1, and goes through the
        // overload that passes a null risk context.
        return getUserAccountsMap(userIds, requiredAttributeFlags, false, certCreationContext, 1);

    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags,
            boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus) {
        // A null risk context reaches the private overload, which then times into a fresh
        // RiskContext; catalogs are attached only if includeAppInstanceCatalogs is true.
        return getUserAccountsMap(userIds, requiredAttributeFlags, null, includeAppInstanceCatalogs, certCreationContext,
                accountStatus);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags,
            RiskContext context, int accountStatus, CertificationCreationContext certCreationContext) {
        // Without a caller context, a fresh RiskContext keeps the stopwatch calls below from
        // failing on null; its timings are then not seen by the caller.
        if (context == null)
            context = new RiskContext();
        // The stopwatch resumes before the DAO call and is suspended after grouping with the
        // number of certifiable accounts, or 0 when userIds is null or empty and no query ran.
        SRMStopWatch getAccountsSW = context.getMTSRMStopWatches().getStopWatch("04-Get Accounts");
        getAccountsSW.resume();
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        List<Account> certifiableAccounts = null;
        if (userIds != null && !userIds.isEmpty()) {
            List<Account> accounts = accountDao.getAccountsByUserIdsJDBC(userIds, accountStatus, certCreationContext);
            // Certifiable app instance ids come from the creation context when one is given,
            // otherwise from IDCCatalogUtil; unlike the private overload, this path never attaches
            // application instance catalogs.
            if (certCreationContext != null) {
                certifiableAccounts = getCertifiableAccounts(accounts, certCreationContext.getCertifiableAppInstanceIds());
            } else {
                certifiableAccounts = getCertifiableAccounts(accounts, idcCatalogUtil.getCertifiableAppInstanceIds());
            }

            /** We want userAccountsMap only for users who have certifiable accounts */
            for (Account account : certifiableAccounts) {
                // Grouping keeps DAO order within each user: accounts A (user 1), B (user 2), C
                // (user 1) give {1: [A, C], 2: [B]}. A user whose accounts are all on
                // non-certifiable instances gets no key.
                List<Account> userAccounts = userAccountsMap.get(account.getUserId());
                if (userAccounts == null) {
                    userAccounts = new ArrayList<Account>();
                    userAccountsMap.put(account.getUserId(), userAccounts);
                }

                userAccounts.add(account);
            }
        }
        /** Get Accounts Ends */
        getAccountsSW.suspend(certifiableAccounts != null ? certifiableAccounts.size() : 0);

        /** Get Account attributes */
        setAttributesOnAccounts(userAccountsMap, context, certCreationContext);

        return userAccountsMap;
    }

    /**
     * riskContext is typed Object; only a RiskContext instance is used for timing, and anything
     * else, including null, is replaced by a fresh one in the private overload.
     */
    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext) {
        // default is false;
        return getUserAccountsMap(userIds, requiredAttributeFlags, riskContext, false, null, 1);
    }

    /**
     * Builds the user to certifiable accounts map; riskContext is used for timing when it is a RiskContext.
     */
    private Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext,
            boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus) {
        // Returns the empty map without touching stopwatches or attribute lookups when userIds is
        // null or empty, unlike the public RiskContext overload, which always calls
        // setAttributesOnAccounts.
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        if (userIds != null && !userIds.isEmpty()) {
            RiskContext context = null;
            List<Account> certifiableAccounts = null;
            // instanceof is false for null, so both null and objects of other types fall through
            // to a new RiskContext.
            if (riskContext instanceof RiskContext) {
                context = (RiskContext) riskContext;
            }
            if (context == null)
                context = new RiskContext();
            SRMStopWatch getAccountsSW = context.getMTSRMStopWatches().getStopWatch("04-Get Accounts");
            getAccountsSW.resume();
            List<Account> accounts = accountDao.getAccountsByUserIdsJDBC(userIds, accountStatus, certCreationContext);
            if (certCreationContext != null) {
                certifiableAccounts = getCertifiableAccounts(accounts, certCreationContext.getCertifiableAppInstanceIds());
            } else {
                certifiableAccounts = getCertifiableAccounts(accounts, idcCatalogUtil.getCertifiableAppInstanceIds());
            }

            // Catalogs are set on the accounts' application instance objects before grouping; the
            // map holds the same Account objects, so the catalogs are reachable through it.
            if (includeAppInstanceCatalogs)
                setAppInstanceAndCatalogs(certifiableAccounts);

            /** We want userAccountsMap only for users who have certifiable accounts */
            for (Account account : certifiableAccounts) {
                List<Account> userAccounts = userAccountsMap.get(account.getUserId());
                if (userAccounts == null) {
                    userAccounts = new ArrayList<Account>();
                    userAccountsMap.put(account.getUserId(), userAccounts);
                }

                userAccounts.add(account);
            }
            /** Get Accounts Ends */
            getAccountsSW.suspend(certifiableAccounts != null ? certifiableAccounts.size() : 0);

            /** Get Account attributes */
            setAttributesOnAccounts(userAccountsMap, context, certCreationContext);

            return userAccountsMap;
        }
        return userAccountsMap;
    }

    @Override
    public List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId,
            CertificationCreationContext context) {
        return accountDao.getAccountsByAttributeValue(attributeValueId, endPointId, context);
    }

    @Override
    public Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId) {
        return accountAttributeDao.getAccountAttributes(attributeId, attributeValueId, endPointId);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMapByResource(List<Long> userIds, List<Long> resourceIds,
            int requiredAttributeFlags) {
        return null;
    }

    @Override
    public List<Account> getAccountsByEntitlementDefinition(Long entitlementDefinitionId) {
        return null;
    }

    @Override
    public List<Account> getAccountsByDataOwner(Long ownerId) {
        return null;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds,
            List<Long> certifiableResourceTypeIds, int attributeType) {
        return getUserAccountsByResourceTypes(userIds, certifiableResourceTypeIds, attributeType, false);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds,
            List<Long> certifiableResourceTypeIds, int attributeType, final boolean includeAppInstanceCatalogs) {
        return Collections.emptyMap();
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds,
            int requiredAttributeFlags, CertificationCreationContext certCreationContext, int accountStatus) {
        // Defaults includeAppInstanceCatalogs to false.
        return getUserAccountsMapByAppInstanceIds(userIds, appInstanceIds, requiredAttributeFlags, false, certCreationContext,
                accountStatus);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds,
            int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext,
            int accountStatus) {
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        if (userIds != null && !userIds.isEmpty()) {
            /**
             * 1. Get Accounts by User IDs and appIntsances Ids.
             * 2. Get Account attributes for selected appInstances
             */
            final List<Long> certifiableSelectedAppInstIds = new ArrayList<Long>();
            List<Long> certifiableAppInstIds = null;
            if (certCreationContext != null) {
                certifiableAppInstIds = certCreationContext.getCertifiableAppInstanceIds();
            } else {
                certifiableAppInstIds = idcCatalogUtil.getCertifiableAppInstanceIds();
            }

            // Intersects requested ids with certifiable ids, keeping request order and any
            // duplicates: certifiable [10, 20] and requested [20, 30, 20] give [20, 20].
            // appInstanceIds is iterated directly, so a null list throws NullPointerException; an
            // empty intersection is still passed to the DAO.
            for (Long appInstId : appInstanceIds) {
                if (certifiableAppInstIds.contains(appInstId))
                    certifiableSelectedAppInstIds.add(appInstId);
            }

            // Here the app instance filter goes into the DAO query, instead of
            // getCertifiableAccounts filtering an already fetched list.
            List<Account> certifiableAccounts = accountDao.getAccountsByUserIdsAndAppInstanceIdsJDBC(userIds,
                    certifiableSelectedAppInstIds, certCreationContext, accountStatus);
            // A null or empty result leaves the map empty, and the attribute step below is
            // skipped.
            if (certifiableAccounts != null && certifiableAccounts.size() > 0) {
                if (includeAppInstanceCatalogs)
                    setAppInstanceAndCatalogs(certifiableAccounts);

                /** We want userAccountsMap only for users who have certifiable accounts */
                for (Account account : certifiableAccounts) {
                    List<Account> userAccounts = userAccountsMap.get(account.getUserId());
                    if (userAccounts == null) {
                        userAccounts = new ArrayList<Account>();
                        userAccountsMap.put(account.getUserId(), userAccounts);
                    }
                    userAccounts.add(account);
                }
            }
        }

        /** Get Account attributes */
        if (!userAccountsMap.isEmpty())
            setAttributesOnAccounts(userAccountsMap, null, certCreationContext);

        return userAccountsMap;
    }

    /**
     * Loads attribute values for all accounts in the map in one DAO call, attaches each value's
     * entitlement catalog item and certifiable UDF values, then sets the lists on the accounts.
     * Stopwatch 05 covers the attribute query and 15 covers the catalog lookup; a null context is
     * replaced so both can run.
     */
    private void setAttributesOnAccounts(Map<Long, List<Account>> userAccountsMap, RiskContext context,
            CertificationCreationContext certCreationContext) {
        if (context == null)
            context = new RiskContext();

        /** Get Account attributes Starts */
        SRMStopWatch getAccountAttributesSW = context.getMTSRMStopWatches().getStopWatch("05-Get Account Attributes");
        getAccountAttributesSW.resume();
        // Indexing by account id removes duplicates: if two users' lists hold Accounts with the
        // same id, the later one wins and only it receives the attribute list in the last loop.
        Map<Long, Account> accountIdAccountMap = new HashMap<Long, Account>();
        for (Map.Entry<Long, List<Account>> entry : userAccountsMap.entrySet()) {
            for (Account account : entry.getValue()) {
                accountIdAccountMap.put(account.getId(), account);
            }
        }

        List<Long> accountIds = new ArrayList<Long>(accountIdAccountMap.keySet());
        Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = accountAttributeDao
                .getAccountIdCertifiableAccountAttributesMapJDBC(accountIds, (certCreationContext != null ? true : false));

        int aaCount = 0;
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            aaCount += entry.getValue().size();
        }
        /** Get Account attributes Ends */
        getAccountAttributesSW.suspend();

        // A set gathers distinct attribute value ids across all accounts, so each entitlement
        // catalog item is requested once.
        Set<Long> entityIds = new HashSet<Long>();
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            for (AccountAttributeValue aa : entry.getValue()) {
                entityIds.add(aa.getAttributeValueId());
            }
        }

        SRMStopWatch getAACatalogsSW = context.getMTSRMStopWatches().getStopWatch("15-Find Entitlement Catatalog Items");
        getAACatalogsSW.resume();
        List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.Entitlement, new ArrayList<Long>(entityIds));
        getAACatalogsSW.suspend(catalogs != null ? catalogs.size() : 0);
        Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {

                // Catalog entity keys are strings matched against Long attribute value ids;
                // Long.parseLong throws NumberFormatException on a non-numeric key, which ends the
                // whole load.
                catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
            }
        }
        // Set UDFMap for Account Attribute Values.
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            for (AccountAttributeValue aa : entry.getValue()) {
                Map<String, Object> attributeValueUDFMap = new HashMap<String, Object>();
                // A value without a matching catalog gets its catalog set to null and keeps its
                // existing UDF map; only values with a catalog get a new map, possibly empty.
                Catalog entCatalog = catalogMap.get(aa.getAttributeValueId());
                aa.setCatalog(entCatalog);

                if (entCatalog != null) {
                    for (MetaData metadata : entCatalog.getMetadata()) {
                        // Only metadata whose definition is both a UDF and certifiable, with a
                        // non-null value, is kept, keyed by the definition's DB column name, so
                        // definitions sharing a column keep the last value.
                        if (metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable()
                                && metadata.getValue() != null) {
                            attributeValueUDFMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
                        }
                    }
                    aa.setUdfAttributeMap(attributeValueUDFMap);
                }
            }
        }

        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            // Lists for account ids not in the index are skipped, and accounts with no attribute
            // entry are never touched, so they keep whatever attribute values they had.
            Account account = accountIdAccountMap.get(entry.getKey());
            if (account != null)
                account.setAttributeValues(entry.getValue());
        }
    }

    @Override
    public void updateAccountsRiskAttributes(List<Account> accountsAttributeValuesToUpdate) {
        accountDao.updateAccountsRiskAttributes(accountsAttributeValuesToUpdate);
    }

    @Override
    public void updateAccountOpenSod(long userId, long acctId, boolean openSod) {
        accountDao.updateAccountOpenSod(userId, acctId, openSod);

    }

    @Override
    public void updateEntAsgnOpenSod(long userId, long acctId, long entAsgnId, boolean openSod) {
        accountDao.updateEntAsgnOpenSod(userId, acctId, entAsgnId, openSod);
    }

    @Override
    public void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate) {
        accountAttributeDao.updateAccountsAttributeValueRiskAttributes(accountAttributeValuesToUpdate);
    }

    /**
     * To find catalogs for listed application instances.
     * 
     * @param appInstancesIds the appInstancesIds
     * @return the Catalog List
     */
    @Override
    public List<Catalog> findCatalogs(List<Long> appInstancesIds) {
        return idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, appInstancesIds);
    }

    /**
     * Get the Application Instance mapped to an Entitlement ID.
     * 
     * @param id the entitlement id.
     * @return the application instance id.
     */
    @Override
    public Long getAppInstanceIDByEntityId(Long id) {
        return catalogDao.getAppInstanceIDByEntityId(id);
    }

    /**
     * @param accountDao the accountDao to set
     */
    public void setAccountDao(AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    /**
     * @param accountAttributeDao the accountAttributeDao to set
     */
    public void setAccountAttributeDao(AccountAttributeDao accountAttributeDao) {
        this.accountAttributeDao = accountAttributeDao;
    }

    /**
     * @param catalogDao the catalogDao to set
     */
    public void setCatalogDao(CatalogDaoImpl catalogDao) {
        this.catalogDao = catalogDao;
    }

    /**
     * @return the catalogDao
     */
    public CatalogDaoImpl getCatalogDao() {
        return catalogDao;
    }

    /**
     * Get the display name of the entitlement catalog item.
     * 
     * @param id the entitlement id.
     * @return the display name, or null if not exactly one catalog item is found.
     */
    @Override
    public String getAttributeValueByEntityId(Long id) {
        List<Long> entityKeys = new LinkedList<Long>();
        entityKeys.add(id);
        List<Catalog> entList = idcCatalogUtil.findCatalogs(OIMType.Entitlement, entityKeys);
        // Exactly one catalog item is required; none or several give null rather than picking one.
        if (entList.size() == 1) {
            return (entList.get(0).getEntityDisplayName());
        } else {
            return null;
        }
    }

    /**
     * Get Attribute associated with the Entitlement.
     * 
     * @param id the entitlement id.
     * @return the attribute id.
     */
    @Override
    public Long getAttributeIdByEntityId(Long id) {
        return catalogDao.getAttributeIdByEntityId(id);
    }

    @Override
    public Integer getItemRiskByEntityId(Long id) {
        return catalogDao.getItemRiskByEntityId(id);
    }

    @Override
    public List<IDCEndPointAttributeValue> filterHighItemAttributeValueIds(List<IDCEndPointAttributeValue> values) {
        // Indexes values by IAM attribute value id, so for duplicate ids only the last value can
        // be returned. Each entitlement catalog item with risk RISK_LEVEL_HIGH adds the value for
        // its entity key, in catalog order. Null input or a null catalog list yields the empty
        // list below.
        if (values != null) {
            Map<Long, IDCEndPointAttributeValue> valueIdObjectMap = new HashMap<Long, IDCEndPointAttributeValue>();
            for (IDCEndPointAttributeValue value : values) {
                valueIdObjectMap.put(value.getIamAttributeValueId(), value);
            }
            List<Catalog> catalogs = findCatalogsByEntitlementIds(new ArrayList<Long>(valueIdObjectMap.keySet()));
            if (catalogs != null) {
                List<IDCEndPointAttributeValue> highRiskValues = new ArrayList<IDCEndPointAttributeValue>();
                for (Catalog catalog : catalogs) {
                    // Calling equals on the constant keeps a null item risk from throwing.
                    if (RiskConstants.RISK_LEVEL_HIGH.equals(catalog.getItemRisk())) {
                        highRiskValues.add(valueIdObjectMap.get(Long.valueOf(catalog.getEntityKey())));
                    }
                }
                return highRiskValues;
            }

        }
        // Collections.emptyList is immutable, so callers must not add to this result.
        return Collections.<IDCEndPointAttributeValue> emptyList();
    }

    /**
     * Get Entitlements associated with Data Owner.
     * 
     * @param id the user id.
     * @return the list of entitlement ids.
     */
    @Override
    public List<Long> getEntityIdsByDataOwnerId(Long id) {
        return catalogDao.getEntityIdsByDataOwnerId(id);
    }

    /**
     * Get dataOwner Id associated with the Entitlement.
     * 
     * @param id the entitlement id.
     * @return the dataowner id.
     */

    @Override
    public Long getDataOwnerIdByEntityId(Long id) {
        return catalogDao.getDataOwnerIdByEntityId(id);
    }

    @Override
    public List<Catalog> findCatalogsByEntitlementIds(List<Long> entitlementIds) {
        return idcCatalogUtil.findCatalogs(OIMType.Entitlement, entitlementIds);
    }

    /**
     * Gathers each account's application instance and passes them on, so the catalogs are set on
     * the same objects the accounts reference.
     */
    private void setAppInstanceAndCatalogs(List<Account> accounts) {
        if (accounts != null) {
            List<ApplicationInstance> appInstances = new ArrayList<ApplicationInstance>();
            for (Account account : accounts) {
                appInstances.add(account.getAppInstance());
            }
            setCatalogOnApplicationInstances(appInstances);
        }
    }

    /**
     * Keeps accounts whose app instance id is in the certifiable list, in DAO order. An empty
     * certifiable list returns an empty list without reading accounts; otherwise List.contains
     * scans linearly, so cost grows with accounts times certifiable ids.
     */
    private List<Account> getCertifiableAccounts(List<Account> accounts, List<Long> certifiableAppInstanceIds) {
        List<Account> certifiableAccounts = new ArrayList<Account>();

        if (!certifiableAppInstanceIds.isEmpty()) {
            for (Account account : accounts) {
                if (certifiableAppInstanceIds.contains(account.getAppInstanceId())) {
                    certifiableAccounts.add(account);
                }
            }
        }
        return certifiableAccounts;
    }

    private void setCatalogOnApplicationInstances(List<ApplicationInstance> applicationInstances) {
        if (applicationInstances != null) {
            // The id map removes duplicates so each app instance id is looked up once, but the
            // final loop walks the original list, so every entry, including repeats, gets the
            // catalog for its id, or null when none matched.
            Map<Long, ApplicationInstance> appInstanceIdAppInstanceMap = new HashMap<Long, ApplicationInstance>();
            for (ApplicationInstance appInstance : applicationInstances) {
                appInstanceIdAppInstanceMap.put(appInstance.getId(), appInstance);
            }

            List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance,
                    new ArrayList<Long>(appInstanceIdAppInstanceMap.keySet()));
            Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();
            if (catalogs != null) {
                for (Catalog catalog : catalogs) {
                    // As with entitlements, a non-numeric entity key makes Long.parseLong throw.
                    catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
                }
            }

            for (ApplicationInstance appInstance : applicationInstances) {
                appInstance.setCatalog(catalogMap.get(appInstance.getId()));
            }
        }
    }

    @Override
    public void setDefaultItemRisksInCatalog(Integer appRisk, Integer entRisk) {
        // Risk defaults are written per catalog item type, using the numeric values of the catalog
        // OIMType, not the platform utils OIMType imported above.
        catalogDao.setItemRisks(appRisk, oracle.iam.catalog.vo.OIMType.ApplicationInstance.getValue());
        catalogDao.setItemRisks(entRisk, oracle.iam.catalog.vo.OIMType.Entitlement.getValue());

    }

    @Override
    @Deprecated
    public Map<Long, Long> getAttributeMapByEntitlementIds(List<Long> entitlementIds) {
        Map<Long, Long> attributeMap = new HashMap<Long, Long>();
        // Null or empty input returns a new empty HashMap without a query; otherwise the DAO's map
        // is returned as-is.
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountAttributeDao.getAttributeIdMap(entitlementIds);
        }
        return attributeMap;
    }

    @Override
    public Map<Long, AccountAttributeValue> getAttributesByEntitlementIds(List<Long> entitlementIds) {
        Map<Long, AccountAttributeValue> attributeMap = new HashMap<Long, AccountAttributeValue>();
        // Same guard as above: no query for null or empty ids.
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountAttributeDao.getAttributesMap(entitlementIds);
        }
        return attributeMap;
    }

    @Override
    public Map<Long, Long> getAppInstanceMapByEntitlementIds(List<Long> entitlementIds) {
        Map<Long, Long> attributeMap = new HashMap<Long, Long>();
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountAttributeDao.getAppInstanceMap(entitlementIds);
        }
        return attributeMap;
    }

    @Override
    public Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId,
            int accountStatus, CertificationCreationContext context) {
        // Delegates with null for setOfUserIds.
        return getAccountsMapByEntitlementIds(entitlementIds, appInstanceId, accountStatus, null, context);
    }

    @Override
    public Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId,
            int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext certCreationContext) {
        Map<String, List<Account>> attributeMap = new HashMap<String, List<Account>>();
        boolean isAppInstanceCertifiable = false;
        // The DAO is queried only when the app instance is certifiable, checked against the
        // context's list if given or else IDCCatalogUtil's, and the entitlement list is non-empty;
        // otherwise an empty HashMap is returned.
        if (certCreationContext != null) {
            isAppInstanceCertifiable = certCreationContext.getCertifiableAppInstanceIds().contains(appInstanceId);
        } else {
            isAppInstanceCertifiable = idcCatalogUtil.getCertifiableAppInstanceIds().contains(appInstanceId);
        }

        if (isAppInstanceCertifiable && entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountDao.getAccountsMap(entitlementIds, appInstanceId, accountStatus, setOfUserIds,
                    certCreationContext);
        }
        return attributeMap;
    }

    /**
     * @param idcCatalogUtil the idcCatalogUtil to set
     */
    public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
        this.idcCatalogUtil = idcCatalogUtil;
    }

    /**
     * @return the idcCatalogUtil
     */
    public IDCCatalogUtil getIdcCatalogUtil() {
        return idcCatalogUtil;
    }
}
