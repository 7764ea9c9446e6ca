/*
 * Manages reconciliation profiles that are stored as XML documents in MDS, along with the staging
 * tables and entity definitions built from each profile's form tree. configure walks the forms
 * twice, once for the main staging tables and once for the optional MLS tables. It writes one
 * entity-definition document per table into an MDS session and diffs each table's columns through
 * the OperationalDB repository, then saves the profile document and flushes the session once at
 * the end. getProfile unmarshals a profile with JAXB, validating it against profile.xsd loaded
 * from MDS. It configures the profile if flagged, wraps it in ExtendedProfile and validates it by
 * resource type. The protected cache methods are hooks: here the cache always misses and
 * putInCache only validates.
 */
package oracle.iam.reconciliation.impl.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaAttribute;
import oracle.iam.platform.entitymgr.vo.SchemaModification;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.exception.ConfigNotFoundException;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.Sys;
import oracle.iam.reconciliation.utils.Utility;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.StreamedObject;

import org.w3c.dom.Document;

public class CoreProfileManagerImpl implements ProfileManager {

	/**
	 * Source of every MDS session; getMDSSession opens a new READ_COMMITTED session from it on
	 * each call.
	 */
	private MDSInstance mdsInstance;

	private final ProfileMarshaller profileMarshaller = new ProfileMarshaller();
	/**
	 * Validators keyed by resource type; validateProfile skips any type missing from this map.
	 */
	private HashMap<ResourceType, ProfileValidator> validatorMap;


	/**
	 * Registers six validators, one per resource type; a profile whose type has no entry passes
	 * validation unchecked.
	 */
	public CoreProfileManagerImpl(MDSInstance mds) {
		mdsInstance = mds;

		validatorMap = new HashMap<ResourceType, ProfileValidator>();

		validatorMap.put(ResourceType.Account, new AccountProfileValidator());
		validatorMap.put(ResourceType.Organization, new OrgProfileValidator());
		validatorMap.put(ResourceType.Role, new RoleProfileValidator());
		validatorMap.put(ResourceType.RoleRole, new HierarchyProfileValidator());
		validatorMap.put(ResourceType.RoleUser, new MembershipProfileValidator());
		validatorMap.put(ResourceType.User, new UserProfileValidator());
	}

	/* (non-Javadoc)
	 * @see oracle.iam.reconciliation.config.api.ProfileManager#configure(oracle.iam.reconciliation.config.vo.Profile)
	 */
	@Override
	public void configure(final Profile profile) {
		// Read before setConfigure(false) below clears the flag, so the cache steps at the end
		// still know this call did configure work.
		final boolean shouldConfigure = profile.shouldConfigure();
		// Inactive profiles are rejected before anything is written, and the profile travels with
		// the exception.
		if(!profile.isActive()) {
			throw new ConfigNotFoundException("Corrupt or Inactive Profile : " + profile.getName(), null, profile);
		}
		// A profile not flagged for configuration is left untouched: nothing is written, cached or
		// validated.
		if(!profile.shouldConfigure()) return;

		final MDSSession session = getMDSSession();
		// Cleared before saving so that the stored document no longer requests configuration on
		// the next read.
		profile.setConfigure(false);
		
		try{
			configure(session, profile);
		}catch(RuntimeException e){
			// On any runtime failure the profile is persisted as inactive. Errors from that save
			// are swallowed so that the original exception is the one rethrown.
			profile.setActive(false);
			try{
				saveProfile(session, profile);
				flushToMDS(session);
			}catch(Exception e1){}
			throw e;
		}
		flushToMDS(session);
		// The active flag can change during configure(session, profile):
		// ProfileMarshaller.marshall sets it false when the profile fails schema validation. So an
		// invalid profile is saved but then dropped from the cache instead of added.
		if(profile.isActive()){
			putInCache(profile);
		}
		
		if(!profile.isActive() && shouldConfigure){
			removeFromCache(profile.getName());
		}
		if(profile.isActive() && shouldConfigure){
            updateReconTables(profile);
		}
	}

	@Override
	public void configure(final MDSSession session, final Profile profile) {
		// Entity definitions are written to the session first (main, then MLS), tables are altered
		// next, and the profile document last. Nothing reaches MDS until the caller flushes.
		profile.setConfigure(false);
		configureStagingEntityDef(session, profile, profile.getForm(), false, false, null);
		configureStagingEntityDef(session, profile, profile.getForm(), false, true, null);
		configureStagingTable(profile, profile.getForm(), false, null);
		configureStagingTable(profile, profile.getForm(), true, null);
		saveProfile(session, profile);		
	}

	/**
	 * Keys are column names, optionally prefixed with "table.", and values are table names. Each
	 * failed CREATE INDEX is logged and the loop moves on, and a connection failure is only
	 * logged, so callers never see an error.
	 */
	public void createIndex(final HashMap<String, String> indexList){
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    try{
	    	con = Platform.getNonXADataSource().getConnection();
	    	stmt = con.createStatement();

	        for(String columnName : indexList.keySet()){

	            boolean isIndexExist = false;
	            StringBuilder sql = new StringBuilder(0);
	            String tableName = indexList.get(columnName);
	            // Strips the owning table prefix, e.g. key "STG_USR.EMAIL" with value "STG_USR"
	            // becomes "EMAIL", giving "CREATE INDEX <name> ON STG_USR(EMAIL)".
	            columnName = columnName.replaceAll(tableName +"\\.", "");

	            String indexName = Utility.getUniqueIndexNameForDB(columnName, "RDX_");

                sql.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName).append("(").append(columnName).append(") ");
                try{
    	            stmt.execute(sql.toString());
                }catch(Exception e){
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "Failed to create index : " + columnName + " on table : " + tableName + " using query: " + sql.toString());
                }
	        }
	    }catch(Exception e){
	        LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
	    }finally{
	        if(null != stmt){
	            try{
	                stmt.close();
	            }catch(SQLException e){
	            }
	        }
	        if(null != con){
	            try{
	                con.close();
	            }catch(SQLException e){
	            }
	        }
	    }
    }

	/**
	 * Drops every index whose name starts with RDX, the prefix createIndex passes to the name
	 * helper, on the tables named in the map's values. Failures are logged, not thrown.
	 */
	public void dropIndex(final HashMap<String, String> indexList){
	    Connection con = null;
	    Statement stmt = null;
	    Statement stmt1 = null;
	    ResultSet rs = null;
	    try{
	    	con = Platform.getNonXADataSource().getConnection();
	    	stmt = con.createStatement();
	    	stmt1 = con.createStatement();

	        HashSet<String> tableNamesSet = new HashSet<String>();
	        for(String tableName : indexList.values()){
	            tableNamesSet.add(tableName);
	        }

	        // Values {"A","B","A"} collapse to {A,B} and join as A','B, which the surrounding
	        // quotes turn into the list in ('A','B').
	        String tableNames = Utility.listToString(new ArrayList<String>(tableNamesSet), "\',\'");

            rs = stmt.executeQuery("select INDEX_NAME from USER_INDEXES where INDEX_NAME like 'RDX%' and TABLE_NAME in (\'" + tableNames + "\') ");
            while(rs.next()){
                StringBuilder sql = new StringBuilder(0);
                String indexName = rs.getString("INDEX_NAME");
                sql.append("Drop Index ").append(indexName);
                try{
    	            // A second statement is used because executing on stmt would close the result
    	            // set still being iterated.
    	            stmt1.execute(sql.toString());
                }catch(Exception e){
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "Failed to drop index : " + indexName + " due to " + e.getMessage());
                }
            }
	    }catch(Exception e){
	        LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
	    }finally{
	    	if(null != rs){
	    		try{
		           rs.close();
	    		}catch(SQLException e){
	    		}
	    	}
	        if(null != stmt){
	            try{
	                stmt.close();
	            }catch(SQLException e){
	            }
	        }
            if(null != stmt1){
                try{
                    stmt1.close();
                }catch(SQLException e){
                }
            }
	        if(null != con){
	            try{
	                con.close();
	            }catch(SQLException e){
	            }
	        }
	    }
    }

	private void flushToMDS(MDSSession session) {
		try {
			// An untouched session is not flushed. On a failed flush the pending changes are
			// discarded before the error is wrapped, so the session holds no half-applied state.
			if (session.hasChanges())
				session.flushChanges();
		} catch (Exception e) {
			session.cancelChanges();
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
			throw new ConfigException(e);
		}
	}

	private void saveProfile(MDSSession session, Profile profile) {
		// Fills a null batch size or change type from the stored copy, so a profile given without
		// them keeps the previous values.
		updateFromOldProfile(profile);
		String path = getAbsoluteProfileName(profile.getName());
		Document doc = profileMarshaller.marshall(profile);

		updateDocInMDS(session, doc , path);
	}
	private void updateFromOldProfile(final Profile profile){

		try{
			// Any failed read surfaces from getProfileFromMDS as a ConfigException, which is taken
			// to mean no stored profile exists yet.
			Profile oldProfile = getProfileFromMDS(profile.getName());
			if(null == profile.getBatchSize()){
				profile.setBatchSize(oldProfile.getBatchSize());
			}
			if(null == profile.getChangeType()){
				profile.setChangeType(oldProfile.getChangeType());
			}
		}catch(ConfigException e){
	          LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "New profile will be created for  :: " + profile.getName());
		}

	}
	/**
	 * Builds one entity definition per staging table and recurses into child forms. A child's
	 * document is written to the session before its parent's, and each parent gains a child-entity
	 * attribute naming the child's main staging table. With mls set, a form without an MLS table,
	 * and its children, is skipped.
	 */
	private void configureStagingEntityDef(MDSSession session, final Profile profile, Form form, boolean isChild, boolean mls, Form parentForm) {

		String stagingTblName = null;
		TargetAttribute[] targetAttribs = null;

		if(mls) {
			stagingTblName = form.getMlsStagingTable();
			targetAttribs = form.getMlsTargetAttributes();
			if(null == stagingTblName){
				return;
			}
		}
		else {
			stagingTblName = form.getStagingTableName();
			targetAttribs = form.getTargetAttributes();
		}

		EntityMetadata emd = new EntityMetadata(stagingTblName, isChild);
		emd.setRepositoryInstance("OperationalDB");
		if(isChild)
			emd.setProviderType("RDBMSChildDataProvider");
		else
			emd.setProviderType("RDBMSDataProvider");

		Map<String, List<String>> dbParams = new HashMap<String, List<String>>();
		dbParams.put("table", Arrays.asList(stagingTblName));
		dbParams.put("optimistic_locking", Arrays.asList("false"));
		// The id sequence name is derived from the table, e.g. table STG_USR uses STG_USR_SEQ.
		dbParams.put("id_sequence", Arrays.asList(stagingTblName + "_SEQ"));
		emd.setProviderParameters(dbParams);
		emd.setContainer(false);
		// Generated attributes (which depend on the parent form) are added before the form's own
		// target attributes. updateMetaData adds id_column and parent_id_column to this same
		// dbParams map after it was passed to the entity.
		updateMetaData(emd, dbParams, form.getGeneratedAttribute(parentForm, mls));
		updateMetaData(emd, dbParams, targetAttribs);
		Form[] forms = form.getForm();
		if (null != forms) {
			for (Form childForm : forms) {
				configureStagingEntityDef(session, profile, childForm, true, mls, form);
				AttributeDefinition fnameAttrDef = new AttributeDefinition(
						childForm.getName(), childForm.getStagingTableName(),
						null, false, true, false, null, "Basic",
						new HashMap());
				emd.addChildEntityAttribute(fnameAttrDef);
			}
		}

		// Stored under the profile's MDS directory as <table>.xml, next to the profile document.
		String path = getProfilePath(profile.getName()) + getEntityDefFileName(stagingTblName);
		Document document;
		try {
			document = emd.toDocument();
			updateDocInMDS(session, document, path);
		} catch (ParserConfigurationException e) {
			throw new ConfigException(e);
		}
	}

	/**
	 * If a document exists at the path, its root element is replaced in a mutable copy. If not
	 * found, a new object is created from newDoc. Any other failure is wrapped with the path.
	 */
	private void updateDocInMDS(MDSSession session, Document newDoc, String path){
		Document orgDoc = null;
		try {
			MetadataObject mo = session.getMetadataObject(path);
			mo = session.getMutableMO(mo.getReference());
			orgDoc = mo.getDocument();
			orgDoc.removeChild(orgDoc.getDocumentElement());

			// adoptNode moves the new root into the existing document's DOM, since a node from
			// another document cannot be appended directly.
			orgDoc.appendChild(orgDoc.adoptNode(newDoc.getDocumentElement()));
		} catch (MetadataNotFoundException e) {
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "Going to create metadataobject :: " + path);
		} catch (Exception e) {
			throw new ConfigException(path, e);
		}

		try {
			if (null == orgDoc)
				session.createMetadataObject(path, newDoc);
		} catch (Exception e) {
			throw new ConfigException(path, e);
		}
	}

	private void updateMetaData(EntityMetadata metadata,
			Map<String, List<String>> dbParams,
			TargetAttribute[] targetAttribs) {
		// The primary attribute becomes only the id_column parameter and gets no attribute, field
		// or mapping. Each other attribute is mapped by its OIM description name to its staging
		// column, always as not required.
		if(null == targetAttribs) return;
		for (TargetAttribute tattr : targetAttribs) {
			String attributeName = tattr.getOIMDescName();
			StagingField sattr = tattr.getStagingField();
			String stagingColumnName = sattr.getName();
			String dataType = sattr.getType().getEMType();

			if (tattr.isPrimary()) {
				dbParams.put("id_column", Arrays.asList(stagingColumnName));
			} else {
				boolean isRequired = false;
				AttributeDefinition attrDef = new AttributeDefinition(
						attributeName, dataType, null, isRequired, true,
						false, null, "Basic", new HashMap());
				metadata.addAttribute(attrDef);
				FieldDefinition fieldDef = new FieldDefinition(stagingColumnName,
						dataType, isRequired);
				try {
					metadata.addField(fieldDef);
					metadata.addAttributeMapping(attributeName, stagingColumnName);
				} catch (Exception e) {
					throw new ConfigException(e);
				}
				if(tattr.isParentRef()) {
					// If several attributes are parent references, the last one processed sets
					// parent_id_column.
					dbParams.put("parent_id_column", Arrays.asList(stagingColumnName));
				}
			}
		}
	}

	/**
	 * Diffs one staging table against the profile and applies it, then recurses into child forms;
	 * unlike the entity definitions, a parent table is handled before its children. With mls set,
	 * forms without an MLS table are skipped.
	 */
	private void configureStagingTable(final Profile profile, final Form form, boolean mls, Form parentForm) {

		String stagingTbl;
		TargetAttribute[] targetAttribs;
		if(mls) {
			stagingTbl = form.getMlsStagingTable();
			targetAttribs = form.getMlsTargetAttributes();
			if(null == stagingTbl){
				return;
			}
		}
		else {
			stagingTbl = form.getStagingTableName();
			targetAttribs = form.getTargetAttributes();
		}
		Schema tblSchema = null;
		try {
			EntityManager em = Platform
					.getService(EntityManager.class);
			Repository repos = em.getRepository("OperationalDB");
			// Any failure to read the schema, including a missing table, leaves tblSchema null,
			// and the table is then created with Add instead of altered with Modify.
			tblSchema = repos.getSchema(stagingTbl);
		} catch (Exception e) {
			LoggerHolder.LOGGER.info("Going to create table :: " + stagingTbl);
		}
		List<SchemaModification> changes = new ArrayList<SchemaModification>();
		final List<TargetAttribute> allAttributes = new ArrayList<TargetAttribute>(Arrays.asList(form.getGeneratedAttribute(parentForm, mls)));
		allAttributes.addAll(Arrays.asList(targetAttribs));

		updateSchema(allAttributes.toArray(new TargetAttribute[0]), changes, tblSchema);
		if(null == tblSchema)
			updateSchema(stagingTbl, Repository.SchemaOperation.Add, changes);
		else
			updateSchema(stagingTbl, Repository.SchemaOperation.Modify, changes);


		Form[] forms = form.getForm();
		if (null != forms) {
			for (Form childForm : forms) {
				configureStagingTable(profile, childForm, mls, form);
			}
		}
	}

	/**
	 * Turns the profile's attributes into column changes against the existing columns. For
	 * example, existing {A,B,C} and profile {A,D} give Modify A, Add D, Remove B and Remove C.
	 * Matching uses the exact staging column name.
	 */
	private void updateSchema(TargetAttribute[] targetAttribs, List<SchemaModification> changes, Schema tblSchema) {
		if(null == targetAttribs) return;
		Map<String, SchemaAttribute> columnMap = new HashMap<String, SchemaAttribute>();
		if(null != tblSchema){
			columnMap = tblSchema.getAllAttributes();
		}

		for (TargetAttribute tattr : targetAttribs) {

			StagingField sattr = tattr.getStagingField();
			SchemaAttribute attr = new SchemaAttribute(sattr.getName(), sattr.getType().getEMType(), null, sattr.getLength(), sattr.getPrecision(), false, tattr.getName());

			SchemaModification mod = null;
			// Removing matched names here leaves only the columns the profile no longer declares
			// in columnMap.
			if(null != columnMap.remove(sattr.getName())){
				mod = new SchemaModification(attr.getName(), SchemaModification.Operation.Modify, attr);
			}else{
				mod = new SchemaModification(attr.getName(), SchemaModification.Operation.Add, attr);
			}

			if(sattr.isIndexed()){
				mod.setIndexed();
			}
			if(tattr.isPrimary()){
				mod.setPrimaryKey();
			}
			changes.add(mod);
		}
		// columns left over no longer exist in the profile and are dropped
		for(String columnName : columnMap.keySet()) {
			SchemaModification mod = new SchemaModification(columnName, SchemaModification.Operation.Remove, columnMap.get(columnName));
			changes.add(mod);
		}
	}

	private void updateSchema(String tableName, Repository.SchemaOperation operation,
			List<SchemaModification> changes) {
		EntityManager em = Platform
				.getService(EntityManager.class);
		try {
			Repository repos = em.getRepository("OperationalDB");
			repos.updateSchema(tableName, operation, changes);
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	@Override
	public void remove(Profile p) {
		MDSSession session = getMDSSession();
		removeStagingEntityDef(session, getProfilePath(p.getName()), p.getForm());
		removeFromMDS(session, getAbsoluteProfileName(p.getName()));
		removeStagingTable(p.getForm());
		try {
			if (session.hasChanges())
				session.flushChanges();
		} catch (Exception e) {
			session.cancelChanges();
			throw new ConfigException("Profile Name :: " + p.getName(), e);
		}
	}

	/**
	 * Children are dropped before their parent, each form's main table first and then its MLS
	 * table if it has one.
	 */
	private void removeStagingTable(Form form) {
		Form[] forms = form.getForm();
		if (null != forms) {
			for (Form childForm : forms) {
				removeStagingTable(childForm);
			}
		}

		String stagingTblName = form.getStagingTableName();
		removeTable(stagingTblName);
		stagingTblName = form.getMlsStagingTable();
		if(null != stagingTblName)
			removeTable(stagingTblName);
	}

	private void removeStagingEntityDef(MDSSession session, String path,
			Form form) {

		Form[] forms = form.getForm();
		if (null != forms) {
			for (Form childForm : forms) {
				removeStagingEntityDef(session, path, childForm);
			}
		}

		String stagingTblName = form.getStagingTableName();
		// Uses the same <table>.xml naming under the profile directory as
		// configureStagingEntityDef, so every definition written there is found again.
		removeFromMDS(session, path + getEntityDefFileName(stagingTblName));
		stagingTblName = form.getMlsStagingTable();
		if(null != stagingTblName)
			removeFromMDS(session, path + getEntityDefFileName(stagingTblName));
	}

	private String getEntityDefFileName(String stagingTblName) {
		return stagingTblName + ".xml";
	}

	private void removeFromMDS(MDSSession session, String mdsPath) {
		try {
			MetadataObject metadataObject = session.getMetadataObject(mdsPath);
			MOReference moRef = metadataObject.getReference();
			session.deleteMetadataObject(moRef);
		} catch (MetadataNotFoundException e) {
			LoggerHolder.LOGGER.log(Level.WARNING, "IAM-5010000","Metadata already deleted :: " + mdsPath);
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
		} catch (Exception e) {
			throw new ConfigException("Path :: " + mdsPath, e);
		}
	}

	private void removeTable(String tableName) {
		EntityManager em = Platform
				.getService(EntityManager.class);
		try {
				Repository repos = em.getRepository("OperationalDB");
				repos.updateSchema(tableName, Repository.SchemaOperation.Remove, null);
		} catch (Exception e) {
			LoggerHolder.LOGGER.log(Level.WARNING, "IAM-5010000", "Table already deleted :: " + tableName);
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", e);
		}
	}

	@Override
	public Profile getProfile(final String profileName) {
		// Null, empty or blank names are rejected before any lookup.
		if(null == profileName || "".equals(profileName.trim()))
			throw new ConfigException(LRB.DEFAULT.getString("IAM-5012200", new Object[]{profileName}));
		
		Profile profile = getProfileFromCache(profileName);
		if(null != profile) return profile;
		
		profile = getProfileFromMDS(profileName);
		// configure acts only when the stored profile is flagged for configuration, but it throws
		// on an inactive profile either way, so an inactive profile can never be returned.
		configure(profile);
		if(!(profile instanceof ExtendedProfile)) {
			profile = new ExtendedProfile(profile);
        }
		putInCache(profile);
		return profile;
	}
	
	/**
	 * Always misses in this class, so every getProfile call reads MDS; subclasses may override it
	 * to cache.
	 */
	protected Profile getProfileFromCache(final String profileName){
		return null;
	}
	
	/**
	 * Here only validation happens; a validator failure therefore aborts both getProfile and
	 * configure.
	 */
	protected void putInCache(final Profile profile){
		validateProfile(profile);
	}

	protected void validateProfile(final Profile profile) {
		ResourceType resType = profile.getResourceType();
		if(null == validatorMap) return;
		ProfileValidator profileValidator = validatorMap.get(resType);
		if(null == profileValidator) return;
		profileValidator.validate(profile);
	}

	protected void removeFromCache(final String profileName){
	}

	protected void updateReconTables(final Profile profile){
	}
	
	private Profile getProfileFromMDS(final String profileName) {
		MDSSession sess = getMDSSession();
		String path = getAbsoluteProfileName(profileName);
		try {
			MetadataObject mobj = sess.getMetadataObject(path);
			// readProfileFromXML may throw a ConfigNotFoundException for an invalid document;
			// either way callers receive a ConfigException.
			return readProfileFromXML(mobj.getDocument());
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	@Override
	public void importProfile(final Source source) {
		final Profile profile = profileMarshaller.unMarshal(source);
		// Imported profiles are always flagged, so configure creates or alters their tables and
		// entity definitions.
		profile.setConfigure(true);
		configure(profile);
	}

	@Override
	public void exportProfile(final String profileName, final Result result) {
		final Profile profile = getProfile(profileName);
		// Validates against profile.xsd while writing; unlike saving, a schema failure is thrown
		// without a fallback.
		profileMarshaller.marshall(profile, result);
	}

	protected Profile readProfileFromXML(Document document) {
		return profileMarshaller.unMarshal(new DOMSource(document.getDocumentElement()));
	}

	protected String getMdsBasePath() {
		return "/db/";
	}

	/**
	 * Returns the directory of the profile's MDS path with forward slashes and a trailing slash,
	 * e.g. "User" gives "/db/" and "x/User" gives "/db/x/". The name is not sanitized here.
	 */
	private String getProfilePath(String profileName) {
		File file = new File(getMdsBasePath(), profileName);
		String path = file.getParent().replace(File.separatorChar, '/') + '/';
		return path;
	}

	// Strips characters not allowed in an MDS path; if any were removed, the
	// hash of the original name is appended to keep the path unique.
	private String getAbsoluteProfileName(String profileName) {
		StringBuilder name = new StringBuilder(new File(getMdsBasePath(), profileName).getPath().replace(File.separatorChar, '/'));
		boolean hasChanges = false;
		// Keeps letters, digits, underscore, space and '/'. The decrement re-examines index i,
		// which now holds the character shifted left by the deletion. For example, "a.b" becomes
		// "/db/ab" followed by the hex hashCode of "a.b", so it does not collide with a profile
		// named "ab".
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && '_' != c && ' ' != c && '/' != c) {
				name.replace(i, i + 1, "");
				--i;
				hasChanges = true;
			}
		}

		if (hasChanges) {
			final String hashCode = Integer.toHexString(profileName.hashCode());
			name.append(hashCode);
		}
		return name.toString();
	}

	private MDSSession getMDSSession() {
		return getMDSSession(mdsInstance);
	}

	/**
	 * Each call yields a new session, so reads through getProfileFromMDS and getXsdDoc use
	 * sessions separate from the one configure or remove flushes.
	 */
	protected MDSSession getMDSSession(MDSInstance mds) {
		MDSSession sess = mds.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);
		return sess;
	}

	/**
	 * Inner class so that loading the schema can use the outer getMDSSession. The JAXB context is
	 * built when the manager is built, so a failure there makes the manager's constructor throw
	 * ConfigException.
	 */
	class ProfileMarshaller {
		private JAXBContext context;
		private javax.xml.validation.Schema schema;

		ProfileMarshaller() {
			try {
				context = JAXBContext.newInstance(Profile.class);
			} catch (Exception e) {
				throw new ConfigException(e);
			}
		}

		/**
		 * Marshals into a fragment and then appends it to an empty document, which inserts the
		 * fragment's root element as the document element.
		 */
		private Document marshall(Profile profile) {
			final Document doc = Sys.getDocumentBuilder(Platform.getDocumentBuilderFactory()).newDocument();
			DOMResult result = new DOMResult(doc.createDocumentFragment());
			try {
				marshall(profile, result, getXMLSchema());
			} catch (MarshalException e) {
				profile.setActive(false);
				try{
					result = new DOMResult(doc.createDocumentFragment());
					marshall(profile, result, null);
				}catch(Exception ex){
					throw new ConfigException("Path :: " + profile.getName(), e);
				}
			} catch (JAXBException e) {
				throw new ConfigException("Path :: " + profile.getName(), e);
			}
			doc.appendChild(result.getNode());
			return doc;
		}

		private void marshall(Profile profile, Result result) {
			try {
				marshall(profile, result, getXMLSchema());
			} catch (JAXBException e) {
				throw new ConfigException("Path :: " + profile.getName(), e);
			}
		}

		private void marshall(Profile profile, Result result,
				javax.xml.validation.Schema schema) throws JAXBException {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// A null schema turns JAXB validation off, which the fallback paths rely on.
			marshaller.setSchema(schema);
			marshaller.marshal(profile, result);
		}

		private Profile unMarshal(Source source) {
			return unMarshal(source, getXMLSchema());
		}

		private Profile unMarshal(Source source, javax.xml.validation.Schema schema) {
			Unmarshaller unmarshaller = null;
			try {
				unmarshaller = context.createUnmarshaller();
				unmarshaller.setSchema(schema);
				return (Profile) unmarshaller.unmarshal(source);
			}catch(UnmarshalException e){
                Profile corruptProfile = null;
                // retry without validation to recover the profile name
                if(null != schema){
                    try{
                        corruptProfile = unMarshal(source, null);
                    }catch(Exception e1){ }
                }

                String profileName = (null == corruptProfile || null == corruptProfile.getName() ? "" : corruptProfile.getName());
				// The partly read profile, possibly null, is attached so that callers can act on
				// it.
				throw new ConfigNotFoundException(LRB.DEFAULT.getString("IAM-5012202", new Object[]{profileName}), e, corruptProfile);
			} catch (Exception e) {
				throw new ConfigException(e);
			}
		}
		private javax.xml.validation.Schema getXMLSchema() {
			// The compiled schema is loaded from MDS on first use and reused for the life of this
			// marshaller.
			if (null != schema)
				return schema;

			try {
				Document doc = getXsdDoc("/file/recon/", "profile.xsd");
				DOMSource source = new DOMSource(doc.getDocumentElement());

				SchemaFactory sfactory = SchemaFactory
						.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				schema = sfactory.newSchema(source);
				return schema;
			} catch (ConfigException e) {
				throw e;
			}catch (Exception e) {
				throw new ConfigException(e);
			}
		}

		/**
		 * Reads the XSD as a streamed object first. On any failure it falls back to the
		 * metadata-object API, and the stream is closed in both cases. Only a failure of the
		 * fallback is thrown.
		 */
		private Document getXsdDoc(final String location, final String xsdName) {
			final String path = location + xsdName;
			MDSSession sess = getMDSSession();
			InputStream sbis = null;
	        try {
	            StreamedObject streamedObj = StreamedObject.getStreamedObject(sess, path);
	            sbis = streamedObj.getContents();
	            DocumentBuilderFactory dbf = Platform.getDocumentBuilderFactory();
	            // Parsed namespace-aware so that the schema's namespaced elements are recognized
	            // when it is compiled.
	            dbf.setNamespaceAware(true);
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            Document doc = db.parse(sbis);
	            return doc;
	        } catch (Exception e) {
	            LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "Unable to load profile.xsd as StreamedObject, trying via getMetadataObject");
	        } finally {
	           if(null != sbis){
	               try{
	                   sbis.close();
	               }catch (IOException e) {}
	           }
	        }
	        try{
    	        MetadataObject mobj = sess.getMetadataObject(path);
    	        Document doc = mobj.getDocument();
    	        return doc;
	        }catch (Exception e) {
	            throw new ConfigException("Failed to load Profile XSD :: " + path, e);
	        }
		}
	}
}
