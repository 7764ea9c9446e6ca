package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines all of the business functions and operations that an Access Certification Application Instance Data Access Object should implement.
 */
public interface ApplicationInstanceDao extends BaseDao {

    /**
     * Returns a Map of Application Instance Keys to Resource Type Names.
     * @return a Map of Application Instance Keys to Resource Type Names.
     * @see Long , String
     */
    public Map<Long, String> getAppInstanceResourceTypeMap();

    /**
     * Finds a list of Application Instance attribute ids which are changing their item risk values.
     * @param attributeIds  users whose item risk has changed within a given range.
     * @param riskValue  whether the item risk value is changing from private to public or public to private.
     * @return     a List of Attribute Definition Ids.
     * @see Long
     */
    public Set<Long> filterAppInstanceIdsByItemRisk(Set<Long> attributeIds, Integer riskValue);


    /**
     * This method returns a map where key is application instance id and value being a list of all the
     * entitlement ids which have the resources belonging to that application instance.
     * @param entitlementIds
     */
    public Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds);
}
