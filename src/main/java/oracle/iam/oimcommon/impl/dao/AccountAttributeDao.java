package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

/**
 * This interface defines all of the functions and operations that an Access Certification Account Attribute Data
 * Access Object should implement.
 * @see oracle.iam.oimcommon.vo.AccountAttributeValue
 */
public interface AccountAttributeDao extends BaseDao {
    /**
     * Returns a map of Account Ids to a list of AccountAttributeValue objects representing account attributes which are maintained by the
     * application instance's resource form.
     * @param accountIds a list of account Ids
     * @return a Map of Account IDs to a List of the account's GenericAttribute instances for name value pairs for the
     *         attribute, the field to display the value, and the value.
     */
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap (List<Long> accountIds);

    /**
     * Returns a map of Account Ids to a list of AccountAttributeValue objects representing account attributes which are maintained by the
     * application instance's resource form and optionally only those which are certifiable.
     * @param accountIds    the list of account IDs
     * @param certifiableOnly certifiable ony account attributes
     * @return a Map of Account IDs to a List of the account's GenericAttribute instances for name value pairs for the
     *         attribute, the field to display the value, and the value.
     */
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap (List<Long> accountIds, boolean certifiableOnly);

    /**
     * Implements the same logic and functionality as getAccountIdCertifiableAttributesMap
     * but does so using JDBC.
     * @see #getAccountIdCertifiableAccountAttributesMap
     * @param accountIds a list of account Ids
     * @return a Map of Account IDs to a List of the account's GenericAttribute instances for name value pairs for the
     *         attribute, the field to display the value, and the value.
     */
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC (List<Long> accountIds );

    /**
     * Implements the same logic and functionality as getAccountIdCertifiableAttributesMap
     * but does so using JDBC.
     * @see #getAccountIdCertifiableAccountAttributesMap
     * @param accountIds    the list of account IDs
     * @param certifiableOnly certifiable ony account attributes
     * @return a Map of Account IDs to a List of the account's GenericAttribute instances for name value pairs for the
     *         attribute, the field to display the value, and the value.
     */
    public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC(List<Long> accountIds, boolean certifiableOnly);

    /**
     * Updates all AccountAttributeValue instances associated with provided changeIds with the values fetched from the AttributeDefinitions.
     *
     * @param accountAttributes A list of AccountAttributeValue instances.
     */
    public void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributes);

    /**
     * Method to fetch attributes based on accountId, attributeId and appInstanceId
     * @param accountId
     * @param attributeId
     * @param appInstanceId
     * @return Map<Long accountId, AccountAttributeValue>
     */
    Map<Long, AccountAttributeValue> getAccountAttributes(Long accountId, Long attributeId, Long appInstanceId);

    /**
     * @param accountAttributeIds users whose item risk has changed within a given range.
     * @return a Map of Account Attribute Ids and attribute Ids
     * @see Long , Long
     */
    @Deprecated
    Map<Long, Long> getAttributeIdMap(List<Long> accountAttributeIds);

    /**
     * @param accountAttributeIds users whose item risk has changed within a given range.
     * @return a Map of Long account Attribute Ids and AccountAttributeValue
     * @see Long , AccountAttributeValue
     */
    Map<Long, AccountAttributeValue> getAttributesMap(List<Long> accountAttributeIds);

    /**
     * @param accountIds users whose item risk has changed within a given range.
     * @return a Map of Long Account ID and Long application Instance Ids
     * @see Long
     */
    Map<Long, Long> getAppInstanceMap(List<Long> accountIds);
}
