/*
 * Reads PolicyType entities through EntityTypeManagerHelper, parsing each one's metadata with
 * Utils, and answers path element queries by loading a policy type and handing the work to a
 * schema object. The schema is the default one unless the type names a class, which is then built
 * by reflection. getDetails first checks a static cache shared by all instances. Lookup failures
 * in the path element methods surface as PolicyTypeManagerException, while getDetails and search
 * throw the entity manager's exceptions.
 */
package oracle.iam.policyengine.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.PolicyTypeSchema;

/**
 *         Implementation of PolicyTypeManager for reading PolicyType
 *         objects and their path elements.
 * 
 */
public class PolicyTypeManagerImpl implements PolicyTypeManager {
	private static String CLASSNAME = PolicyTypeManagerImpl.class.getName();
	private static PolicyTypeManagerInternal policyTypeManagerInternal = null;
	/**
	 * Keyed by policy type id. This class only reads it; being protected and static, it can be
	 * filled by subclasses or other code in the package.
	 */
	protected static Map<String, PolicyType> ptCache = new HashMap<String, PolicyType>();

  @Override
  public PolicyType getDetails(String entityId, Set<String> retAttrs)
    throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException
  {
    String method = "getDetails";
    // The cache is used only when no particular attributes are requested, that is, for a null or
    // empty set; getPolicyType passes an empty set, so a cached id never reaches the entity store.
    if ((ptCache.containsKey(entityId)) && (
      (retAttrs == null) || (retAttrs.size() == 0))) {
      return ptCache.get(entityId);
    }
    AbstractEntity entity = EntityTypeManagerHelper.getEntity("PolicyType", entityId, retAttrs);
    try
    {
      // A JAXBException from metadata parsing becomes a validation failure carrying code
      // IAM-1090401 and the parser's message.
      Utils.parseMetaData(entity);
    }
    catch (JAXBException e)
    {
      String[] errData = { e.getMessage() };
      throw Utils.getValidationFailedException(CLASSNAME, method, "IAM-1090401", errData);
    }
    // The entity is cast without a check, so a non-PolicyType entity would throw
    // ClassCastException here.
    return (PolicyType)entity;
  }
  
  @Override
  public List<PolicyType> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config)
    throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException
  {
    String method = "search";
    // Search always goes to the entity store and neither reads nor fills the cache.
    List<? extends AbstractEntity> entities = EntityTypeManagerHelper.getEntities("PolicyType", sc, retAttrs, config);
    for (Object oEntity : entities)
    {
      AbstractEntity entity = (AbstractEntity)oEntity;
      try
      {
        // The first entity whose metadata fails to parse aborts the whole search; no partial list
        // is returned.
        Utils.parseMetaData(entity);
      }
      catch (JAXBException e)
      {
        String[] errData = { e.getMessage() };
        throw Utils.getValidationFailedException(CLASSNAME, method, "IAM-1090401", errData);
      }
    }
    return (List<PolicyType>) entities;
  }
	
	@Override
	public List<PathElement> getAllowedAttributePathElements(String policyTypeId)
			throws PolicyTypeManagerException {
		// Every path element method follows the same two steps: resolve the policy type, then
		// build a fresh schema for it and delegate.
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedTopPathElements(pt);
	}

	@Override
	public List<PathElement> getAllowedReturnAttributePathElements(String policyTypeId)
			throws PolicyTypeManagerException {
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedReturnPathElements(pt);
	}

	@Override
	public List<PathElement> getAllowedAttributePathElements(String policyTypeId,
			List<PathElement> pathElements, Map<String, Object> controls)
			throws PolicyTypeManagerException {
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedPathElements(pathElements, controls, pt);
	}

	@Override
	public List<PathElement> getAllowedReturnAttributePathElements(String policyTypeId,
			List<PathElement> pathElements, Map<String, Object> controls)
			throws PolicyTypeManagerException {
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedReturnPathElements(pathElements, controls, pt);
	}

	@Override
	public List<PathElement> getAllowedAttributeValuePathElements(String policyTypeId,
			List<PathElement> pathElements, SearchCriteria searchCriteria,
			Map<String, Object> controls) throws PolicyTypeManagerException {
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedPathElementValues(pathElements, searchCriteria,
				controls, pt);
	}

	@Override
	public List<PathElement> getAllowedReturnAttributeValuePathElements(String policyTypeId,
			List<PathElement> pathElements, SearchCriteria searchCriteria,
			Map<String, Object> controls) throws PolicyTypeManagerException {
		PolicyType pt = getPolicyType(policyTypeId);
		return getPolicyTypeSchema(pt).getAllowedReturnPathElementValues(pathElements,
				searchCriteria, controls, pt);
	}

	@Override
	public List<PathElement> getPathElements(String policyTypeId, String path)
	      throws PolicyTypeManagerException
	  {
	    PolicyType pt = getPolicyType(policyTypeId);
	    return getPolicyTypeSchema(pt).getPathElements(pt, path);
	  }
	  
	  @Override
	  public List<PathElement> getReturnPathElements(String policyTypeId, String path)
	      throws PolicyTypeManagerException
	  {
	    PolicyType pt = getPolicyType(policyTypeId);
	    return getPolicyTypeSchema(pt).getReturnPathElements(pt, path);
	  }

	private PolicyTypeSchema getPolicyTypeSchema(PolicyType pt)
			throws PolicyTypeManagerException {
		PolicyTypeSchema schema = null;
		String methodName = "getPolicyTypeSchema";
		// A type with no default class path uses DefaultPolicyTypeSchema; otherwise the trimmed
		// name, e.g. " oracle.iam.policyengine.impl.HomeOrgSchema " becoming the name without
		// spaces, is loaded and needs a public no-argument constructor.
		if (pt.getDefaultClassPath() == null) {
			schema = new DefaultPolicyTypeSchema();
		} else {
			String className = pt.getDefaultClassPath().trim();
			try {
				Class<?> c = Class.forName(className);
				Constructor<?> cons = c.getConstructor(new Class[] {});
				// ClassCastException is outside the catch list, so a class that is not a
				// PolicyTypeSchema escapes as a runtime exception.
				schema = (PolicyTypeSchema) cons.newInstance(new Object[] {});
			} catch (IllegalAccessException | InstantiationException
					| InvocationTargetException | NoSuchMethodException
					| ClassNotFoundException e) {
				// The error data pairs the configured class name with the reflection error's
				// message under code IAM-1090402.
				String[] errData = { className, e.getMessage() };
				throw Utils.getPolicyTypeManagerException(CLASSNAME, methodName, "IAM-1090402",
						errData);
			}
		}
		return schema;
	}

	private PolicyType getPolicyType(String pid) throws PolicyTypeManagerException {
		String methodName = "getPolicyType";
		try {
			// Any exception from getDetails, checked or runtime, is rewrapped with code
			// IAM-1090400 and the requested id.
			PolicyType pt = getDetails(pid, Collections.<String> emptySet());
			return pt;
		} catch (Exception e) {
			String[] errData = { pid, e.getMessage() };
			throw Utils.getPolicyTypeManagerException(CLASSNAME, methodName, "IAM-1090400",
					errData);
		}
	}

	/**
	 * The internal service is looked up on first use and kept in the static field, so later calls
	 * reuse it.
	 */
	protected static PolicyTypeManagerInternal getPolicyTypeManagerInternal() {
		if (policyTypeManagerInternal == null)
			policyTypeManagerInternal = Platform
					.getService(PolicyTypeManagerInternal.class);
		return policyTypeManagerInternal;
	}
}
