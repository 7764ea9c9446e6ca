package oracle.iam.policyengine.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;

/**
 * Workflow policy type schema that adds workflow-specific attributes to the path element lists.
 */
public class WorkflowPolicyTypeSchema extends DefaultPolicyTypeSchema
{

	private static final String CLASSNAME = WorkflowPolicyTypeSchema.class.getName();

	public static final Logger logger = SuperLogger.getLogger();

	public static final String NAME = "name";

	@Override
	public List<PathElement> postProcessPathElements(String entityType,
			List<PathElement> baseElements, List<PathElement> pathElements,
			Map<String, Object> controls, PolicyType pt)
			throws PolicyTypeManagerException
	{
		String method = "postProcessPathElements";

		// The decision rests on the last non-value element of the path, which must exist and have
		// a name.
		PathElement pe = Utils.getLastNonValuePathElement(pathElements);
		if (pe.getName().equalsIgnoreCase("requester"))
		{
			// Custom logic - add roles attribute and adminRoles attribute to the list.
			baseElements
					.add(Utils.getPathElement("roles",
							oracle.iam.configservice.api.Constants.Entity.ROLE.getValue(), "roles",
							PolicyConstants.OperatorType.LIST,
							PolicyConstants.PathElemType.ATTRIBUTE));
			
			baseElements
			.add(Utils.getPathElement("adminRoles",
					oracle.iam.configservice.api.Constants.Entity.ROLE.getValue(), "adminRoles",
					PolicyConstants.OperatorType.LIST,
					PolicyConstants.PathElemType.ATTRIBUTE));

		}
		
		// Catalog is added for "role" only in the role create, modify and delete workflows.
		if (pe.getName().equalsIgnoreCase("role") && 
				(pt.getName().equalsIgnoreCase(PolicyConstants.WorkflowPolicyType.ROLE_CREATE_WORKFLOW.getName()) || 
						pt.getName().equalsIgnoreCase(PolicyConstants.WorkflowPolicyType.ROLE_MODIFY_WORKFLOW.getName()) ||
						pt.getName().equalsIgnoreCase(PolicyConstants.WorkflowPolicyType.ROLE_DELETE_WORKFLOW.getName())))
		{
			// Custom logic - if the workflow is for catalog roles add the catalog to the list.
			baseElements
					.add(Utils.getPathElement("catalog", 
							"catalog", "catalog",
							PolicyConstants.OperatorType.LIST,
							PolicyConstants.PathElemType.ENTITY));
		}
		
		// "existingRole" gets the same catalog entity, but only for modify and delete, since a
		// create has no existing role.
		if (pe.getName().equalsIgnoreCase("existingRole") && 
				(pt.getName().equalsIgnoreCase(PolicyConstants.WorkflowPolicyType.ROLE_MODIFY_WORKFLOW.getName()) ||
						pt.getName().equalsIgnoreCase(PolicyConstants.WorkflowPolicyType.ROLE_DELETE_WORKFLOW.getName())))
		{
			// Custom logic - if the workflow is for catalog roles add the catalog to the list.
			baseElements
					.add(Utils.getPathElement("catalog", 
							"catalog", "catalog",
							PolicyConstants.OperatorType.LIST,
							PolicyConstants.PathElemType.ENTITY));
		}

		// Failures while adding Request attributes surface as error IAM-1090401 carrying the
		// original message.
		try
		{
			// Custom logic - populate sub attributes for the Request entity.
			if ("Request".equalsIgnoreCase(entityType))
				populateRequestEntitySubAttributes(baseElements);
		}
		catch (Exception e)
		{
			String[] errData =
			{ e.getMessage() };
			throw Utils.getPolicyTypeManagerException(CLASSNAME, method,
					"IAM-1090401", errData);
		}
		
		// True when the path starts from an appType entity, which is the case for attribute
		// lookups made from appType.
		boolean isAppTypeTopLevelAttribute = (pathElements != null && !pathElements.isEmpty() && "appType".equalsIgnoreCase(pathElements.get(0).getEntityType()));		
		//In case of attribute lookup for appType, we do not want to display the catalog attribute
		if (isAppTypeTopLevelAttribute && baseElements != null && !baseElements.isEmpty())
		{
			// Remove catalog lookup attribute for the following entities while doing
			// Attribute Lookup for appType.
			if ("appInstance".equals(entityType) || "complexAttribute".equals(entityType))
			{				
				// Catalog elements are removed through the iterator so the list can change while
				// it is walked.
				Iterator<PathElement> it = baseElements.iterator();
				while (it.hasNext())
				{
					PathElement elem = it.next();
					if ("catalog".equalsIgnoreCase(elem.getEntityType()))
					{
						it.remove();
					}
				}
				// Add appInstanceName and displayName attribute of appInstance for Attribute Lookup ,
				// this is to facilitate the user and account attribute lookup for appInstance.
				baseElements.add(Utils.getPathElement("appInstanceName", 
						"appInstance", "appInstanceName",
						PolicyConstants.OperatorType.STRING,
						PolicyConstants.PathElemType.ATTRIBUTE));
				baseElements.add(Utils.getPathElement("displayName", 
						"appInstance", "displayName",
						PolicyConstants.OperatorType.STRING,
						PolicyConstants.PathElemType.ATTRIBUTE));				
			}
			
			// The appType entity is given an explicit name attribute for its own lookup.
			if ("appType".equals(entityType))
			{
				// Add name attribute for APPTYPE Attribute Lookup , to facilitate APPTYPE name attribute lookup.
				baseElements.add(Utils.getPathElement("name", 
						"appType", "name",
						PolicyConstants.OperatorType.STRING,
						PolicyConstants.PathElemType.ATTRIBUTE));
			}
			
			// Account and complex attribute lists drop any element whose name is a key in the
			// fixed-attribute map.
			if ("account".equalsIgnoreCase(entityType) || "complexAttribute".equals(entityType))
			{
				Iterator<PathElement> it = baseElements.iterator();
				while (it.hasNext())
				{
					PathElement elem = it.next();
					// Remove key and audit attributes from account.
					if (DOBProvisioningUtil.fixedAttribtues.containsKey(elem.getName()))
						it.remove();
				}
			}
		}		
		return baseElements;
	}
	
/**
 * Appends one Request attribute per constant, in enum order, keeping each constant's display name
 * and operator.
 */
private void populateRequestEntitySubAttributes(List<PathElement> pathElems) {
		
		for (PolicyConstants.RequestPathElementAttribute elem : PolicyConstants.RequestPathElementAttribute.values()) {
			pathElems.add(Utils.getPathElement(elem.getName(), 
					"Request", elem.getDisplayName(), elem.getOperatorType(),
					PolicyConstants.PathElemType.ATTRIBUTE));
		}
	}

}
