/*
 * Static helpers for reconciliation profiles. They find child forms and target attributes, filter
 * attributes by flag, map attributes to OIM or staging column names, and resolve OIM table names
 * and entity metadata through EntityManager. Missing child forms cause a ConfigException, while
 * missing attributes return null. Column positions over a form's mapped attributes are 1-based:
 * indexOf and getTargetAttributeAtIndex use the same numbering.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.exception.ConfigException;

public class ProfileUtil {

	/**
	 * Looks through the child forms of the profile's top-level form by exact name and throws
	 * ConfigException when none matches.
	 */
	public static Form getChildForm(Profile profile, String name) {
		for (Form f : profile.getForm().getForm()) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		throw new ConfigException("No such child form :: " + name + " in Profile " + profile.getName());
	}

	public static TargetAttribute getParentRefAttribute(Profile profile, String multiValFldName) {

		// The multi-valued field name doubles as the child form name.
		Form form = getChildForm(profile, multiValFldName);
		
		// Generated attributes are computed relative to the parent form, non-MLS; the first one
		// flagged as parent reference is returned, or null.
		TargetAttribute[] genAttribs = form.getGeneratedAttribute(profile.getForm(), false);

		for (TargetAttribute ta : genAttribs) {
			if (ta.isParentRef()) {
				return ta;
			}
		}

		return null;
	}

	public static List<TargetAttribute> getRequiredTargetAttributes(TargetAttribute[] targetAttribs) {

		// Keeps the input order.
		List<TargetAttribute> requiredTargetAttribs = new ArrayList<TargetAttribute>();

		for (TargetAttribute ta : targetAttribs) {
			if (ta.isRequired()) {
				requiredTargetAttribs.add(ta);
			}
		}
		return requiredTargetAttribs;
	}

	/**
	 * 1-based index
	 */
	public static int indexOf(Form form, TargetAttribute targetAttrib) {

		// Matches on the OIM descriptive name. The third mapped attribute yields 3, and no match
		// yields -1.
		List<TargetAttribute> tas = form.getMappedAttributes();

		int index = 1;

		for (TargetAttribute ta : tas) {
			if (ta.getOIMDescName().equals(targetAttrib.getOIMDescName())) {
				return index;
			}
			index++;
		}

		return -1;
	}

	public static List<TargetAttribute> getKeyAttributes(List<TargetAttribute> targetAttribs) {

		List<TargetAttribute> keyTargetAttribs = new ArrayList<TargetAttribute>();

		// Keeps the input order, with key fields only.
		for (TargetAttribute ta : targetAttribs) {
			if (ta.isKeyField()) {
				keyTargetAttribs.add(ta);
			}
		}
		return keyTargetAttribs;
	}

	public static List<String> getOIMColumnNames(List<TargetAttribute> targetAttribs) {

		List<String> oimColumnNames = new ArrayList<String>();

		for (TargetAttribute ta : targetAttribs) {
			OIMAttribute oimAttrib = ta.getOIMAttribute();
			if (null != oimAttrib) {
				oimColumnNames.add(oimAttrib.getFieldName());
			} else {
				// Fails on the first unmapped attribute; no partial list is returned.
				throw new ConfigException("Not a mapped TargetAttribute : " + ta.getName());
			}
		}
		return oimColumnNames;
	}

	public static Map<String, TargetAttribute> getTargetAttribDescNameMapping(TargetAttribute[] targetAttribs) {

		Map<String, TargetAttribute> descAttribMap = new HashMap<String, TargetAttribute>();

		for (TargetAttribute ta : targetAttribs) {
			// A duplicate descriptive name overwrites the earlier entry, so the last one wins.
			descAttribMap.put(ta.getOIMDescName(), ta);
		}
		return descAttribMap;
	}

	/**
	 * 1-based index
	 */
	public static TargetAttribute getTargetAttributeAtIndex(Form form, int colIndex) {

		List<TargetAttribute> targetAttribs = form.getMappedAttributes();

		// Converts to a 0-based index: 1 becomes element 0, and 0 or negatives are rejected. An
		// index past the end makes List.get throw IndexOutOfBoundsException.
		--colIndex;

		if (colIndex < 0) {
			throw new ConfigException("TargetAttribute index not allowed :" + (colIndex + 1));
		}
		return targetAttribs.get(colIndex);
	}

	public static String listToString(List<TargetAttribute> attribList, String separator) {

		// Joins staging field names with the separator only between items. With [A, B, C] and ","
		// it gives "A,B,C"; a null or empty list gives "".
		StringBuffer buf = new StringBuffer(0);
		if (attribList != null) {
			Iterator<TargetAttribute> attribItr = attribList.iterator();
			boolean hasNext = attribItr.hasNext();
			while (hasNext) {
				buf.append(attribItr.next().getStagingField().getName());
				hasNext = attribItr.hasNext();
				if (hasNext) {
					buf.append(separator);
				}
			}
		}

		return buf.toString();
	}

	public static String getOIMTableName(ResourceType resourceType) {

		// Account is rejected before any metadata lookup.
		if (ResourceType.Account == resourceType) {
			throw new ConfigException("OIM table name cannot be determined for resource type " + resourceType);
		}

		EntityManager entityMgr = Platform.getService(EntityManager.class);
		EntityMetadata entityMetadata;
		try {
			entityMetadata = entityMgr.getEntityMetadata(resourceType.toString());
		} catch (NoSuchEntityException e) {
			throw new ConfigException(e);
		}

		// Takes the first entry of the entity's "table" provider parameter and upper-cases it.
		String oimTblName = (String) ((List) entityMetadata.getProviderParameters().get("table")).get(0);

		return oimTblName.toUpperCase();
	}

	public static Form getChildFormForOIMTable(Profile profile, String oimTableName) {

		for (Form f : profile.getForm().getForm()) {
			// Exact, case-sensitive comparison against each child form's OIM table name.
			if (oimTableName.equals(f.getOimTableName())) {
				return f;
			}
		}

		throw new ConfigException("No child form for OIM Table name " + oimTableName);
	}

	public static TargetAttribute getTargetAttributeForOIMDescName(TargetAttribute[] targetAttribs, String oimDescName) {

		// Builds a fresh map on each call, so among duplicate descriptive names the last one is
		// returned.
		Map<String, TargetAttribute> map = getTargetAttribDescNameMapping(targetAttribs);

		return map.get(oimDescName);
	}

	public static List<String> getStagingColumnNames(List<TargetAttribute> targetAttribs) {
		List<String> stagingColNames = new ArrayList<String>();
		for (TargetAttribute ta : targetAttribs) {
			stagingColNames.add(ta.getStagingField().getName());
		}
		return stagingColNames;
	}

	public static TargetAttribute getTargetAttribute(TargetAttribute[] targetAttribs, String name) {

		for (TargetAttribute ta : targetAttribs) {
			// Matches on the attribute name and returns the first match, or null.
			if (ta.getName().equals(name)) {
				return ta;
			}
		}
		return null;
	}

	public static TargetAttribute getTargetAttributeFromMappedField(List<TargetAttribute> mappedAttributes, String name) {

		for (TargetAttribute ta : mappedAttributes) {
			// Matches on the OIM descriptive name, not on the attribute name.
			if (ta.getOIMDescName().equals(name)) {
				return ta;
			}
		}
		return null;
	}

	public static Long getOSTKey(Profile profile) {
		// Passes the literal "Revoked" and the profile name to the DAO lookup.
		return new ReconActionDao().getOSTKey("Revoked", profile.getName());
	}
	
	public static EntityMetadata getEntityMetadata(String entityType) {
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		try {
			EntityMetadata entityMetadata = entityMgr.getEntityMetadata(entityType);
			return entityMetadata;
		} catch (NoSuchEntityException e) {
			// A missing entity type surfaces as ConfigException.
			throw new ConfigException(e);
		}
	}
	
	public static List<TargetAttribute> getAllAttributes(Form parentForm, Form form, boolean isMls) {
		
		// Generated attributes come first, then the form's declared target attributes.
		List<TargetAttribute> allAttribList = new ArrayList<TargetAttribute>
		(Arrays.asList( form.getGeneratedAttribute(parentForm, isMls) ));
		allAttribList.addAll(Arrays.asList( form.getTargetAttributes() ));
		
		return allAttribList;
	}
}
