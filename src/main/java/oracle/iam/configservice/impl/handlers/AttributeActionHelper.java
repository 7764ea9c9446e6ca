/*
 * Keeps one attribute definition in step across an entity's metadata document, its LDAP sync
 * entity, that entity's RECON profile and the User or Role request datasets. Each public method
 * opens its own MDS session and passes it to saveInMDS, updateReconProfile and
 * updateRequestDatasets. It flushes the session once at the end, or cancels it and rethrows any
 * exception as ConfigManagerException. The static maps turn front-end data types and display types
 * into request dataset types and widgets. The caller's AttributeDefinition is changed for a moment
 * while the LDAP copy is written and is restored before the method continues.
 */
package oracle.iam.configservice.impl.handlers;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants.DisplayType;
import oracle.iam.configservice.api.Constants.Entity;
import oracle.iam.configservice.api.Constants.FrontEndDataType;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.impl.EntityUtil.ChangeType;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.request.api.RequestDataSetInternalService;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.LookupQuery;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestEntityAttribute.TYPE;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;

import org.w3c.dom.Document;

public class AttributeActionHelper {
	
	// singleton pattern using "initialize on demand holder" approach
	private static class AttributeActionHolder {
		/**
		 * The holder class is only initialised on the first getInstance call, so the instance is
		 * built lazily, and JVM class initialisation builds it exactly once.
		 */
		private static final AttributeActionHelper	instance = new AttributeActionHelper();
	}
	private AttributeActionHelper() {
		// to make instantiation of this class not possible from outside
	}
	public static AttributeActionHelper getInstance() {
		return AttributeActionHolder.instance;
	}

	/**
	 * Keys are lower-cased front-end type names and values are request attribute type names; for
	 * example NUMBER gives TYPE.Long and FLOAT gives TYPE.Double, and an unmapped key yields null.
	 */
	private static final Map<String, String>	type_mapping	= new HashMap<String, String>();
	static {
		type_mapping.put(FrontEndDataType.STRING.toString().toLowerCase(), TYPE.String.toString());
		type_mapping.put(FrontEndDataType.DATE.toString().toLowerCase(), TYPE.Date.toString());
		type_mapping.put(FrontEndDataType.NUMBER.toString().toLowerCase(), TYPE.Long.toString());
		type_mapping.put(FrontEndDataType.BOOLEAN.toString().toLowerCase(), TYPE.Boolean.toString());
		type_mapping.put(FrontEndDataType.FLOAT.toString().toLowerCase(), TYPE.Double.toString());
	}
	/**
	 * Several display types share the plain "text" widget; SECRET is told apart by the masked flag
	 * set in toDatasetAttribute, not by its widget.
	 */
	private static final Map<String, String>	widget_mapping	= new HashMap<String, String>();
	static {
		widget_mapping.put(DisplayType.TEXT.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.ENTITY.toString().toLowerCase(), "ENTITY");
		widget_mapping.put(DisplayType.NUMBER.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.TEXTAREA.toString().toLowerCase(), "textarea");
		widget_mapping.put(DisplayType.CHECKBOX.toString().toLowerCase(), "checkbox");
		widget_mapping.put(DisplayType.DOUBLE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.DATE_ONLY.toString().toLowerCase(), "date");
		widget_mapping.put(DisplayType.SECRET.toString().toLowerCase(), "text");  
		widget_mapping.put(DisplayType.LOCALE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.TIME_ZONE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.LOV.toString().toLowerCase(), "lookup");
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// Adds the attribute to the entity metadata and, when LDAP integration is enabled, to the LDAP sync entity and its RECON
	// profile; request datasets are updated for attributes that are not system controlled. All changes are made in one MDS
	// session, which is flushed at the end or cancelled on failure.
	//-------------------------------------------------------------------------------------------------------------------------------
	public String addAttribute(Entity entityType, AttributeDefinition ad) throws NoSuchEntityException, ConfigManagerException {
		EntityUtil util = EntityUtil.getInstance();
		MDSSession session = getMDSSession();
		try {
			// The attribute name is the fallback return value when EntityUtil gives back no
			// document to serialise.
			String oimentityxml = "" + ad.getName();

			// add attribute to underlying entity container
			Document oimentitydoc = util.addAttribute(entityType, ad);
			if (oimentitydoc != null) {
				oimentityxml = util.xMLToString(oimentitydoc);
				// The new document is only staged in the session here; nothing is stored until
				// flushChanges succeeds.
				saveInMDS(session, oimentitydoc, entityType.getConfigPath());
			}

			// add the attribute to the LDAP sync entity
			String ldapName = ad.getLdapName();
			if (ldapName != null && EntityUtil.isLDAPIntegrationEnabled()) {
				Entity ldapentity = entityType.getLDAPSyncEntity();
				if (null != ldapentity) {
					// The backend name is swapped for the LDAP name so that the LDAP entity
					// records the LDAP name as its backend column. It is restored before
					// updateReconProfile, so the profile gets the DB backend name as its staging
					// and OIM column and the LDAP name as its target attribute.
					String dbBackendName = ad.getBackendName();
					ad.setBackendName(ad.getLdapName());
					Document ldapentitydoc = util.addAttribute(ldapentity, ad);
					ad.setBackendName(dbBackendName);
					saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
					updateReconProfile(ldapentity, ad, ChangeType.ADD, session);
				}
			}

			// System-controlled attributes never get a request dataset entry.
			if (!ad.isSystemControlled()) {
				updateRequestDatasets(entityType, ad, ChangeType.ADD, session);
			}

			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}

			return oimentityxml;
		} catch (Exception e) {
			// Cancelling drops every document staged in this session, including the RECON profile
			// and dataset updates that were handed the same session.
			session.cancelChanges();
			if (e instanceof ConfigManagerException) {
				throw (ConfigManagerException) e;
			}
			throw new ConfigManagerException(e);
		}
	}

	/**
	 * Updates the attribute in the entity metadata, the LDAP sync entity, the RECON profile and
	 * the request datasets, all in one MDS session that is flushed at the end. The original
	 * definition is read before the update so that its LDAP name can be compared with the new one.
	 */
	public String updateAttribute(Entity entityType, AttributeDefinition ad) throws NoSuchEntityException, ConfigManagerException {
		EntityUtil util = EntityUtil.getInstance();
		MDSSession session = getMDSSession();
		String oimentityxml = ad.getName();
		try {
			AttributeDefinition origAD = util.getAttribute(entityType, ad.getName());
			Document oimentitydoc = util.updateAttribute(entityType, ad);
			if (oimentitydoc != null) {
				oimentityxml = util.xMLToString(oimentitydoc);
				saveInMDS(session, oimentitydoc, entityType.getConfigPath());
			}

			if (EntityUtil.isLDAPIntegrationEnabled()) {
				Entity ldapentity = entityType.getLDAPSyncEntity();
				if (null != ldapentity) {
					String dbBackendName = ad.getBackendName();
					String ldapBackendName = ad.getLdapName();
					ad.setBackendName(ldapBackendName);

					Document ldapentitydoc = null;
					// Old LDAP name set and new one null deletes the LDAP attribute; null to set
					// adds it; set to set updates it. When both are null the LDAP entity is left
					// alone.
					if (ldapBackendName == null && origAD.getLdapName() != null) {
						ldapentitydoc = util.deleteAttribute(ldapentity, ad.getName());
					} else if (ldapBackendName != null && origAD.getLdapName() == null) {
						ldapentitydoc = util.addAttribute(ldapentity, ad);
					} else if (ldapBackendName != null && origAD.getLdapName() != null) {
						ldapentitydoc = util.updateAttribute(ldapentity, ad);
					}

					ad.setBackendName(dbBackendName);
					if (null != ldapentitydoc) {
						saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
					}
					// The same three cases are repeated for the RECON profile. They run after the
					// backend name is restored, so the profile's staging column uses the DB
					// backend name.
					if (ldapBackendName == null && origAD.getLdapName() != null) {
						updateReconProfile(ldapentity, ad, ChangeType.DELETE, session);
					} else if (ldapBackendName != null && origAD.getLdapName() == null) {
						updateReconProfile(ldapentity, ad, ChangeType.ADD, session);
					} else if (ldapBackendName != null && origAD.getLdapName() != null) {
						updateReconProfile(ldapentity, ad, ChangeType.UPDATE, session);
					}
				}
			}

			if (!ad.isSystemControlled()) {
				updateRequestDatasets(entityType, ad, ChangeType.UPDATE, session);
			}

			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}

			return oimentityxml;
		} catch (Exception e) {
			session.cancelChanges();
			if (e instanceof ConfigManagerException) {
				throw (ConfigManagerException) e;
			}
			throw new ConfigManagerException(e);
		}
	}

	/**
	 * Steps run in the reverse order of addAttribute: datasets first, then the RECON profile and
	 * the LDAP entity, and the main entity last. Only the name is known here, so datasets are
	 * cleaned regardless of whether the attribute is system controlled.
	 */
	public String deleteAttribute(Entity entityType, String name) throws NoSuchEntityException, ConfigManagerException {
		EntityUtil util = EntityUtil.getInstance();
		MDSSession session = getMDSSession();
		try {
			// The definition holds only the name, which is all that the DELETE branches of the
			// helpers read.
			AttributeDefinition ad = new AttributeDefinition(name);
			updateRequestDatasets(entityType, ad, ChangeType.DELETE, session);

			if (EntityUtil.isLDAPIntegrationEnabled()) {
				Entity ldapentity = entityType.getLDAPSyncEntity();
				if (null != ldapentity) {
					updateReconProfile(ldapentity, ad, ChangeType.DELETE, session);

					Document ldapentitydoc = util.deleteAttribute(ldapentity, name);
					saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
				}
			}

			Document oimentitydoc = util.deleteAttribute(entityType, name);
			String oimentityxml = name;
			if (oimentitydoc != null) {
				oimentityxml = util.xMLToString(oimentitydoc);
				saveInMDS(session, oimentitydoc, entityType.getConfigPath());
			}

			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}

			return oimentityxml;
		} catch (Exception e) {
			session.cancelChanges();
			if (e instanceof ConfigManagerException) {
				throw (ConfigManagerException) e;
			}
			throw new ConfigManagerException(e);
		}
	}

	/**
	 * Maps a display type to a RECON data type. All text-like display types, plus checkbox, LOV
	 * and secret, become String; NUMBER, DATE_ONLY and DOUBLE have their own types. Matching
	 * ignores case. Any other value is looked up by name with Type.valueOf.
	 */
	private Type toReconDatatype(String oimType) {
		if (DisplayType.CHECKBOX.toString().equalsIgnoreCase(oimType) || DisplayType.TEXT.toString().equalsIgnoreCase(oimType)
				|| DisplayType.TEXTAREA.toString().equalsIgnoreCase(oimType) || DisplayType.LOCALE.toString().equalsIgnoreCase(oimType)
				|| DisplayType.TIME_ZONE.toString().equalsIgnoreCase(oimType) || DisplayType.LOV.toString().equalsIgnoreCase(oimType)
				|| DisplayType.SECRET.toString().equalsIgnoreCase(oimType)) {
			return Type.String;
		} else if (DisplayType.NUMBER.toString().equalsIgnoreCase(oimType)) {
			return Type.Number;
		} else if (DisplayType.DATE_ONLY.toString().equalsIgnoreCase(oimType)) {
			return Type.Date;
		} else if (DisplayType.DOUBLE.toString().equalsIgnoreCase(oimType)) {
			return Type.Double;
		} else {
			return Type.valueOf(oimType);
		}
	}

	/**
	 * Builds a dataset attribute from the definition. A non-empty name keeps an existing dataset
	 * label on update, while attrRef is always the attribute name. A CHECKBOX display type forces
	 * Boolean whatever the data type, and a missing display type gets the "text" widget.
	 */
	private AttributeReference toDatasetAttribute(AttributeDefinition udf, String name) {
		AttributeReference attrref = new AttributeReference();

		if (name != null && !name.isEmpty()) {
			attrref.setName(name);
		} else {
			attrref.setName(udf.getName());
		}
		attrref.setAttrRef(udf.getName());
		// A null type maps to null, because no null key is ever put in type_mapping; an unmapped
		// type also leaves the type null.
		attrref.setType(type_mapping.get(udf.getType() == null ? null : udf.getType().toLowerCase()));
		String displaytype = udf.getDisplayType();
		if (DisplayType.CHECKBOX.toString().equalsIgnoreCase(displaytype)) {
			attrref.setType(TYPE.Boolean.toString());
		}
		if (displaytype == null) {
			attrref.setWidget("text");
		} else {
			attrref.setWidget(widget_mapping.get(displaytype.toLowerCase()));
		}
		if (DisplayType.SECRET.toString().equalsIgnoreCase(displaytype)) {
			attrref.setMasked(true);
		} else {
			attrref.setMasked(false);
		}
		Integer size = udf.getMaxSize();
		// A missing max size defaults to a length of 4000; a max size of 50 becomes BigInteger 50.
		attrref.setLength(new BigInteger(size == null ? String.valueOf(4000) : size.toString()));
		attrref.setHidden(false);
		attrref.setReadOnly(udf.isReadOnly());
		attrref.setApproverOnly(false);
		attrref.setRequired(udf.isRequired());
		attrref.setAvailableInBulk(udf.isBulkUpdatable());
		// The attribute counts as multilingual when it is either MLS or multi-represented.
		attrref.setMls(udf.isMLS() || udf.isMultiRepresented());
		attrref.setMultiValued(udf.isMultiValued());
		attrref.setEntityType(udf.getEntityType());
		if (DisplayType.LOV.toString().equalsIgnoreCase(displaytype)) {
			String query = udf.getLookupQuery();
			if (null != query) {
				// its a lookup query based LOV
				LookupQuery lookupquery = new LookupQuery();
				try {
					// The stored query is URL-encoded and is decoded as UTF-8 here, so "%20"
					// becomes a space.
					lookupquery.setLookupQuery(URLDecoder.decode(query,"UTF-8"));
				} catch (Exception ex) {
					// a query that cannot be decoded is left unset
				}
				lookupquery.setDisplayField(udf.getLookupQueryDisplayColumn());
				lookupquery.setSaveField(udf.getLookupQuerySaveColumn());
				attrref.setLookupQuery(lookupquery);
			} else {
				// Without a query, the LOV is driven by the lookup code instead.
				attrref.setLookupCode(udf.getLookupCode());
			}
		}
		
		return attrref;
	}

	/**
	 * Every call makes a fresh READ_COMMITTED session, so changes staged by one public operation
	 * are not seen by another until they are flushed.
	 */
	private MDSSession getMDSSession() {
		final MDSInstance mds = Platform.getMDSInstance();
		SessionOptions options = new SessionOptions(IsolationLevel.READ_COMMITTED, null, null);
		return mds.createSession(options, null);
	}

	/**
	 * Replaces the root element of the document at path with the root of doc, inside a mutable
	 * copy held by the session. The old root is removed first because a DOM Document may have only
	 * one document element. adoptNode moves the element out of doc, so doc has no root afterwards.
	 */
	private void saveInMDS(MDSSession session, Document doc, String path) throws ConfigManagerException {
		final String METHOD_NAME = "saveInMDS";

		try {
			MetadataObject mo = session.getMetadataObject(path);
			mo = session.getMutableMO(mo.getReference());
			Document originalDoc = mo.getDocument();
			originalDoc.removeChild(originalDoc.getDocumentElement());
			originalDoc.appendChild(originalDoc.adoptNode(doc.getDocumentElement()));
			HandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "MDS session updated with changed doc @ path " + path
					+ ". Session is still open i.e. neither commited nor cancelled");
		} catch (MetadataNotFoundException e) {
			throw new ConfigManagerException(e);
		} catch (ReferenceException e) {
			throw new ConfigManagerException(e);
		} catch (UnsupportedUpdateException e) {
			throw new ConfigManagerException(e);
		}
	}

	/**
	 * Edits the profile's target attributes in a working list, matched by OIM attribute name. ADD
	 * returns without saving if a match already exists. UPDATE removes the first match and appends
	 * a rebuilt entry, so a changed attribute moves to the end of the array. DELETE removes only
	 * the first match. The profile is configured only when the list changed.
	 */
	private void updateReconProfile(Entity entityType, AttributeDefinition ad, EntityUtil.ChangeType operation, MDSSession session) {
		ProfileManager profileService = Platform.getBean(ProfileManager.class);
		Profile profile = profileService.getProfile(entityType.getValue());

		// Modify the profile model
		Form reconForm = profile.getForm();
		TargetAttribute oldAttributes[] = reconForm.getTargetAttributes();
		List<TargetAttribute> newAttributes = new ArrayList<TargetAttribute>();
		for (TargetAttribute ta : oldAttributes) {
			newAttributes.add(ta);
		}
		boolean isModified = false;
		if (EntityUtil.ChangeType.ADD.equals(operation)) {
			Type type = toReconDatatype(ad.getDisplayType());
			TargetAttribute ta = null;
			Iterator<TargetAttribute> i = newAttributes.iterator();
			while (i.hasNext()) {
				ta = i.next();
				OIMAttribute oima = ta.getOIMAttribute();
				if (oima != null && ad.getName().equals(oima.getName())) {
					HandlerLog.LOGGER.log(Level.INFO, "The attribute '" + ad.getName() + "' is already present in RECON profile - " + profile.getName()
							+ " ... Skipping!");
					return;
				}
			}
			// A new target attribute pairs the LDAP name (the source field) with a staging field
			// and an OIM column, both named after the DB backend name.
			StagingField sf = new StagingField(ad.getBackendName(), type, ad.getMaxSize());
			ta = new TargetAttribute(ad.getLdapName(), type, false, false, false, sf);
			ta.setOIMAttribute(new OIMAttribute(ad.getName(), type, ad.getBackendName(), type));
			newAttributes.add(ta);
			isModified = true;
		} else if (EntityUtil.ChangeType.UPDATE.equals(operation)) {
			Type type = toReconDatatype(ad.getDisplayType());
			TargetAttribute ta = null;
			String reconColumn = null;
			Iterator<TargetAttribute> i = newAttributes.iterator();
			while (i.hasNext()) {
				ta = i.next();
				OIMAttribute oima = ta.getOIMAttribute();
				if (oima != null && ad.getName().equals(oima.getName())) {
					// The existing staging column name is kept so the RECON column already in use
					// stays the same; the backend name is used only when no entry matched.
					reconColumn = ta.getStagingField().getName();
					i.remove();
					break;
				}
			}
			reconColumn = reconColumn == null ? ad.getBackendName() : reconColumn;
			StagingField sf = new StagingField(reconColumn, type, ad.getMaxSize());
			ta = new TargetAttribute(ad.getLdapName(), type, false, false, false, sf);
			ta.setOIMAttribute(new OIMAttribute(ad.getName(), type, ad.getBackendName(), type));
			newAttributes.add(ta);
			isModified = true;
		} else if (EntityUtil.ChangeType.DELETE.equals(operation)) {
			Iterator<TargetAttribute> i = newAttributes.iterator();
			while (i.hasNext()) {
				TargetAttribute ta = i.next();
				OIMAttribute oima = ta.getOIMAttribute();
				if (oima != null && ad.getName().equals(oima.getName())) {
					i.remove();
					isModified = true;
					break;
				}
			}
		}
		if (isModified) {
			reconForm.setTargetAttributes(newAttributes.toArray(new TargetAttribute[] {}));
			profile.setForm(reconForm);

			// Save all the changes
			profileService.configure(session, profile);
		}
	}

	/**
	 * Only USER and ROLE entities have datasets; any other entity leaves the list null and returns
	 * at once. Datasets are matched on attrRef, and only MODIFY, CREATE and SELFREGISTER datasets
	 * are touched. Each changed dataset is saved with the shared session; if a later save fails,
	 * the caller cancels those already staged.
	 */
	private void updateRequestDatasets(Entity entityType, AttributeDefinition ad, ChangeType operation, MDSSession session) throws ConfigManagerException {
		RequestDataSetService rdsService = Platform.getService(RequestDataSetService.class);
		RequestDataSetInternalService rdsiService = Platform.getService(RequestDataSetInternalService.class);

		List<RequestDataSet> datasets = null;
		try {
			switch (entityType) {
			case USER:
				datasets = rdsService.getRequestDataSets(OIMType.User, null);
				break;
			case ROLE:
				datasets = rdsService.getRequestDataSets(OIMType.Role, null);
				break;
			}
		} catch (RequestServiceException e) {
			throw new ConfigManagerException(e);
		}

		if (datasets == null || datasets.isEmpty()) {
			// no action required
			return;
		}

		for (RequestDataSet dataset : datasets) {
			boolean isModified = false;
			String modelOperation = dataset.getOperation();
			if (!"MODIFY".equals(modelOperation) && !"CREATE".equals(modelOperation) && !"SELFREGISTER".equals(modelOperation)) {
				// skip, process only model "Modify", "Create" and Self Registration
				continue;
			}
			if (EntityUtil.ChangeType.ADD.equals(operation)) {
				boolean alreadyPresent = false;
				Iterator<AttributeReference> i = dataset.getAttributeReference().iterator();
				while (i.hasNext()) {
					AttributeReference attr = i.next();
					// A match on attrRef is enough to skip the add, so an existing entry with a
					// different label is left as it is.
					if (attr.getAttrRef().equals(ad.getName())) {
						HandlerLog.LOGGER.log(Level.INFO, "The attribute '" + ad.getName() + "' is already present in Request Dataset - " + dataset.getName()
								+ " ... Skipping!");
						alreadyPresent = true;
						break;
					}
				}
				if (!alreadyPresent) {
					AttributeReference newAttr = toDatasetAttribute(ad, null);
					if ("MODIFY".equals(modelOperation)) {
						// required should be false for models of type modify
						newAttr.setRequired(false);
					}
					dataset.getAttributeReference().add(newAttr);
					isModified = true;
				}
			} else if (EntityUtil.ChangeType.UPDATE.equals(operation)) {
				AttributeReference attrref = null;
				String name = null;
				Iterator<AttributeReference> i = dataset.getAttributeReference().iterator();
				while (i.hasNext()) {
					attrref = i.next();
					if (attrref.getAttrRef().equals(ad.getName())) {
						name = attrref.getName();
						i.remove();
						break;
					}
				}
				// UPDATE always appends, so a dataset that lacked the attribute gains it. A null
				// name, when nothing matched, falls back to the attribute name inside
				// toDatasetAttribute.
				attrref = toDatasetAttribute(ad, name);
				if ("MODIFY".equals(modelOperation)) {
					// required should be false for models of type modify
					attrref.setRequired(false);
				}
				dataset.getAttributeReference().add(attrref);
				isModified = true;
			} else if (EntityUtil.ChangeType.DELETE.equals(operation)) {
				Iterator<AttributeReference> i = dataset.getAttributeReference().iterator();
				while (i.hasNext()) {
					AttributeReference attrref = i.next();
					if (attrref.getAttrRef().equals(ad.getName())) {
						i.remove();
						isModified = true;
						break;
					}
				}
			}
			try {
				if (isModified) {
					rdsiService.updateRequestDataSet(dataset, session);
				}
			} catch (RequestServiceException e) {
				throw new ConfigManagerException(e);
			}
		}
	}
}
