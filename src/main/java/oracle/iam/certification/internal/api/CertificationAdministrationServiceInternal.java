/*
 * Declares internal operations added on top of the public certification administration service, in
 * two groups. The first group creates certifications. Each creator takes a
 * CertificationDefinition, a population (users, business units, roles, organizations, or
 * data-owner data keyed by application instance or endpoint attribute value), a direct business
 * manager key and a CertificationCreationContext, and returns a list of Long ids. The second group
 * works on event-driven data keyed by rule set name, handles a ModifiedUser, and fills in
 * statistics. findCertificationsWithoutStatistics returns Long ids of the type that
 * initializeCertificationStatistics accepts one at a time.
 */
package oracle.iam.certification.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.identity.usermgmt.vo.User;

/**
 * An implementation must also provide every operation of CertificationAdministrationService. All
 * creator methods here take the creation context explicitly rather than through another call.
 */
public interface CertificationAdministrationServiceInternal extends CertificationAdministrationService{
    
    /*  Application certifications  */
    public List<Long> createApplicationCertificationsBySelectedUsers(CertificationDefinition certDef, 
                                                                     List<Long> userIds,
                                                                     List<Long> applicationInstanceIds,
                                                                     String directBusinessManagerKey,
                                                                     CertificationCreationContext context)
                                                                     throws InvalidArgumentException , AlreadyExistsException;

    /**
     * Unlike the selected-users variant above it, this one takes an excludedIds set alongside the
     * business unit and application instance id lists. Both declare InvalidArgumentException and
     * AlreadyExistsException.
     */
    public List<Long> createApplicationCertificationsByBusinessUnits(CertificationDefinition certDef, 
                                                                     List<Long> businessunitIds,
                                                                     List<Long> applicationInstanceIds,
                                                                     String directBusinessManagerKey,
                                                                     Set<Long> excludedIds,
                                                                     CertificationCreationContext context)
                                                                     throws InvalidArgumentException , AlreadyExistsException;

    /**
     * Takes a map from Long keys to Long lists together with a separate list of application
     * instance ids. It is the only application-side creator here that also declares
     * CertificationEngineException.
     */
    public List<Long> createDataOwnerCertifications(CertificationDefinition certDef,
                                                   Map<Long, List<Long>> applicationInstanceDataOwnersMap, 
                                                   List<Long> applicationInstanceIds,
                                                   String directBusinessManagerKey,
                                                   Set<Long> excludedIds,
                                                   CertificationCreationContext context)
                                                   throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException;
    
    /**
     * Despite the singular name, it returns a List of Long ids. It pairs each
     * IDCEndPointAttributeValue with its IDCEndPointUser list through endpointMap, and it declares
     * CertificationServiceException rather than the engine exception.
     */
    public List<Long> createDataOwnerCertification(CertificationDefinition certDef, 
                                                   List<IDCEndPointAttributeValue> endPointIComponentDefs,
                                                   Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> endpointMap, 
                                                   String directBusinessManagerKey,
                                                   Set<Long> excludedIds,
                                                   CertificationCreationContext context)
                                                   throws InvalidArgumentException, AlreadyExistsException, CertificationServiceException;

    /**
     * Same inputs as the singular variant above minus the endpoint-to-user map, and only the two
     * checked exceptions InvalidArgumentException and AlreadyExistsException.
     */
    public List<Long> createDataOwnerCertifications(CertificationDefinition certDef, List<IDCEndPointAttributeValue> endPointIComponentDefs,
                                                   String directBusinessManagerKey,
                                                   Set<Long> excludedIds,
                                                   CertificationCreationContext context)
                                                   throws InvalidArgumentException, AlreadyExistsException;

    /**
     * The role creators put excludedIds before directBusinessManagerKey, the reverse of the
     * business-unit creators, so positional arguments cannot be copied between them unchanged.
     * They declare only CertificationServiceException.
     */
    public List<Long> createRoleCertificationsBySelectedRoles(CertificationDefinition certDef, 
                                                              List<Long> roleIds, 
                                                              Set<Long> excludedIds, 
                                                              String directBusinessManagerKey,
                                                              CertificationCreationContext context)
                                                              throws CertificationServiceException;

    /**
     * Same parameter order and exception as the selected-roles variant, with organization ids in
     * place of role ids.
     */
    public List<Long> createRoleCertificationsByOrganizations(CertificationDefinition certDef, 
                                                              List<Long> orgIds, 
                                                              Set<Long> excludedIds, 
                                                              String directBusinessManagerKey,
                                                              CertificationCreationContext context)
                                                              throws CertificationServiceException;
    
    /**
     * The user population is given by business unit ids, with an exclusion set, and it declares
     * the same two checked exceptions as the application creators.
     */
    public List<Long> createUserCertificationsByBusinessUnits(CertificationDefinition certDef,
                                                              List<Long> businessUnitIds,
                                                              String directBusinessManagerKey,
                                                              Set<Long> excludedIds,
                                                              CertificationCreationContext context)
                           throws InvalidArgumentException, AlreadyExistsException;

    /**
     * Takes full User objects rather than ids, and it has no exclusion set.
     */
    public List<Long> createUserCertificationsBySelectedUsers(CertificationDefinition certDef,
                                                              List<User> userList,  
                                                              String directBusinessManagerKey,
                                                              CertificationCreationContext context)
                           throws InvalidArgumentException, AlreadyExistsException;

	/**
	 * Looks up a single EventListener by rule set name.
	 */
	public EventListener loadEventListenerByRuleSetName(String ruleSetName)
                           throws CertificationEngineException;

	/**
	 * Returns nothing, so failures surface to the caller only as CertificationEngineException.
	 */
	public void processModifiedUser(ModifiedUser modifiedUser)
                           throws CertificationEngineException;

	/**
	 * The count comes back as a boxed Integer, not a primitive.
	 */
	public Integer getTriggerDataCountByRuleSetName(String ruleSetName)
                           throws CertificationEngineException;

    /**
     * Reads the EventTriggerData records stored under one rule set name.
     */
    public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName)
                           throws CertificationEngineException;

	/**
	 * Yields the rule set names that the count, fetch and delete methods around it accept.
	 */
	public List<String> getRuleSetNamesFromTriggerData()
                           throws CertificationEngineException;

	/**
	 * Removes trigger data for one rule set name and returns nothing.
	 */
	public void deleteTriggerDataByRuleSetName(String ruleSetName)
                           throws CertificationEngineException;

	public List<Long> findCertificationsWithoutStatistics()
                           throws CertificationEngineException;

	public void initializeCertificationStatistics(Long certificationId)
                           throws CertificationEngineException;
}
