/*
 * Reads and edits the configuration metadata of entity types through the entity manager: custom
 * attributes, categories, derived attributes, search form sections and the entity key. It also
 * converts between the platform's attribute definitions and the configuration service's
 * AttributeDefinition. Most reads go through a shared cache keyed by data provider mode, entity
 * type and item, and each method here that calls save flushes that cache category afterwards, so
 * later reads rebuild from the entity manager. Ordered lists such as category order, category
 * members and result columns are stored as maps keyed "1".."n" and renumbered after removals. The
 * single-attribute add, updateAttribute and deleteAttribute only edit the loaded metadata and
 * return its XML without saving, while static helpers report LDAP and SSO integration settings
 * from an MDS query and an MBean.
 */
package oracle.iam.configservice.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.Operations.tcLookupOperationsIntf;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.ConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.MDSOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.mds.core.MDSInstance;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;

import org.w3c.dom.Document;

/**
 * Utility class that provides helper methods to Configuration Service implementation.
 */
public class EntityUtil implements Serializable {

    /**
     * Assigned by initSSOIntegrationMXBeanName, which then takes the privileged MBean server from
     * this factory; all three static fields are shared by every SSO helper in the class.
     */
    private static PortableMBeanFactory mbeanFactory = null;

    /**
     * The MBean server that the SSO helpers invoke operations and read attributes on; while it is
     * null, a helper's call fails inside its own try block and the helper falls back to its
     * default result.
     */
    private static MBeanServer mbeanServer = null;

    /**
     * Serves as the lazy-initialization flag: each SSO helper calls initSSOIntegrationMXBeanName
     * while this is null. It is assigned last in that method, so if getting the server or building
     * the name throws, it stays null and the next helper call retries the whole setup.
     */
    private static ObjectName ssoIntegrationMXBeanName = null;

    /**
     * Builds the factory, takes the privileged MBean server from it, then builds the fixed MBean
     * name, in that order; any exception is logged at SEVERE with the message key and swallowed,
     * and fields not yet reached keep their earlier values.
     */
    private static void initSSOIntegrationMXBeanName() {
        try {
            mbeanFactory = new PortableMBeanFactory();
            mbeanServer = mbeanFactory.getPrivilegedMBeanServer();
            ssoIntegrationMXBeanName =
                    new ObjectName("oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim");
        } catch (Exception e) {
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "", "IAM-3023004", e);
        }
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the single instance,
     * only on the first call to getInstance, and class initialization runs once even when several
     * threads call at the same time.
     */
    private static class EntityUtilHolder {

        private static EntityUtil instance = new EntityUtil();
    }

    /**
     * Singleton
     * @return
     */
    public static EntityUtil getInstance() {
        // All callers share this one instance; it has no instance fields, so its behavior depends
        // only on the static MBean fields and on the services looked up on each call.
        return EntityUtilHolder.instance;
    }

    /**
     * Enumeration with allowed ChangeType values.
     */
    public enum ChangeType {

        ADD, UPDATE, DELETE;

        private static final long serialVersionUID = 1L;
    };

    /**
     * Private constructor for singleton object
     */
    private EntityUtil() {
    }

    /**
     * Helper method that converts an <code>AttributeDefinition</code> object to <code>EntityMetadata</code> attribute and
     * backend field.
     * @param ad {@link AttributeDefinition} object
     * @param entityMetadata Object representing the entity metadata object.
     * @throws NoSuchEntityException
     */
    private void toEntityAttribute(AttributeDefinition ad, EntityMetadata entityMetadata) throws NoSuchEntityException {

        // The ConfigurationUtil call runs before any getter below is read, so whatever it sets on
        // the definition is what gets copied into the entity attribute, the properties and the
        // backend field.
        ConfigurationUtil.fixValues(ad);

        // Build the entity attribute
        String name = ad.getName();
        // The type is stored lower-cased; getType must return a value here, since calling
        // toLowerCase on null throws NullPointerException.
        String type = ad.getType().toLowerCase();

        String desc = ad.getDescription();
        boolean required = ad.isRequired();
        boolean searchable = ad.isUserSearchable();
        Object defaultValue = ad.getDefaultValue();
        boolean systemControlled = ad.isSystemControlled();
        boolean isCustom = ad.isCustomAttribute();
        boolean isMultiValued = ad.isMultiValued();
        boolean isMls = ad.isMLS();
        boolean isMultiRep = ad.isMultiRepresented();
        // Every attribute built by this method goes into the attribute group named Extended,
        // whatever the incoming definition holds.
        String attrGroupName = "Extended";

        // Special properties - comply with all the expected properties
        Map<String, Map<String, String>> metaAttachments = new HashMap<String, Map<String, String>>();
        Map<String, String> propMap = new HashMap<String, String>();
        metaAttachments.put("properties", propMap);

        // For the LDAP user and LDAP role entity types the property map stays empty; for every
        // other entity type all the configuration properties below are written as strings.
        if (!Constants.Entity.LDAP_USER.getValue().equals(entityMetadata.getEntityType())
            && !Constants.Entity.LDAP_ROLE.getValue().equals(entityMetadata.getEntityType())) {
            propMap.put(Constants.Properties.BULK_UPDATABLE.getValue(), String.valueOf(ad.isBulkUpdatable()));
            propMap.put(Constants.Properties.CATEGORY.getValue(), ad.getCategory());
            propMap.put(Constants.Properties.DISPLAY_TYPE.getValue(), ad.getDisplayType());
            propMap.put(Constants.Properties.ENTITY_TYPE.getValue(), ad.getEntityType());
            propMap.put(Constants.Properties.SUMMARY_ATTRS.getValue(), ad.getSummaryAttrsStr());
            propMap.put(Constants.Properties.ENCRYPTION.getValue(), ad.getEncryption());
            propMap.put(Constants.Properties.VISIBLE.getValue(), String.valueOf(ad.isVisible()));
            // A null max size is stored as a null value, not as text, so toAttributeDefinition
            // later reads it back as no limit.
            propMap.put(Constants.Properties.MAX_SIZE.getValue(),
                        ad.getMaxSize() == null ? null : String.valueOf(ad.getMaxSize()));
            propMap.put(Constants.Properties.CERTIFIABLE.getValue(), String.valueOf(ad.isCertifiable()));
            // String.valueOf turns a null lookup code into the four-letter text null;
            // toAttributeDefinition checks for exactly that text and treats it as an attribute
            // without a lookup.
            propMap.put(Constants.Properties.POSSIBLE_VALUES_CODE.getValue(), String.valueOf(ad.getLookupCode()));
            propMap.put(Constants.Properties.READ_ONLY.getValue(), String.valueOf(ad.isReadOnly()));
            propMap.put(Constants.Properties.USER_SEARCHABLE.getValue(), String.valueOf(searchable));
            propMap.put(Constants.Properties.SYSTEM_CONTROLLED.getValue(), String.valueOf(systemControlled));
            propMap.put(Constants.Properties.CUSTOM.getValue(), String.valueOf(isCustom));
            // The three lookup-query properties are written only when a lookup query is set, so an
            // attribute without one has no such keys at all rather than keys holding the text
            // null.
            if (ad.getLookupQuery() != null) {
                propMap.put(Constants.Properties.LOOKUP_QUERY.getValue(), String.valueOf(ad.getLookupQuery()));
                propMap.put(Constants.Properties.LOOKUP_QUERY_DISPLAY_COLUMN.getValue(),
                            String.valueOf(ad.getLookupQueryDisplayColumn()));
                propMap.put(Constants.Properties.LOOKUP_QUERY_SAVE_COLUMN.getValue(),
                            String.valueOf(ad.getLookupQuerySaveColumn()));
            }

            // The SCIM name, possibly generated just before by setScimProperty, is stored like the
            // other properties and, like them, only for non-LDAP entity types.
            propMap.put(Constants.Properties.SCIM.getValue(), ad.getScimAttribute());
        }

        // The fifth constructor argument is always true here; metaAttachments carries the property
        // map built above as the attribute's attached metadata.
        oracle.iam.platform.entitymgr.vo.AttributeDefinition attrDefn =
            new oracle.iam.platform.entitymgr.vo.AttributeDefinition(name, type, desc, required, true, isMultiValued,
                                                                     isMls, defaultValue, attrGroupName, metaAttachments, isMultiRep);
        // Put by name, so an attribute of the same name already in the metadata is replaced.
        entityMetadata.getAttributes().put(name, attrDefn);

        // Build the DB related part

        String backendName = null;
        // Without an explicit backend name the column is derived from the attribute name: an
        // attribute named Badge maps to usr_udf_badge. An explicit backend name is lower-cased as
        // well.
        if (ad.getBackendName() != null) {
            backendName = ad.getBackendName().toLowerCase();
        } else {
            backendName = "usr_udf_" + ad.getName().toLowerCase();
        }
        String backendType = ad.getBackendType();
        boolean backendRequired = ad.isBackendRequired();
        FieldDefinition fieldDef = new FieldDefinition(backendName, backendType, backendRequired);
        // The attribute, the backend field and the name-to-field mapping are all added here;
        // toAttributeDefinition needs all three, since it finds the field by the mapped backend
        // name.
        entityMetadata.addField(fieldDef);

        // Cache related part
        Map<String, String> attrMap = entityMetadata.getAttributeMap();
        // This mapping is what getAttribute and deleteAttribute later use to find an attribute's
        // backend field.
        attrMap.put(name, backendName);
    }

    /**
     * Adds the user defined attribute for the given entity type using {@link EntityManager} and returns the XML representation of
     * metadata for that entity type
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param ad {@link AttributeDefinition} object
     * @return {@link Document} object that represents the XML representation of the metadata for input entity type.
     * @throws NoSuchEntityException
     * @throws ConfigManagerException
     *
     */
    public Document addAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException,
                                                                                             ConfigManagerException {
        // Unlike the list version, this one creates the lookup code before touching the metadata
        // and only returns generated XML; save is not called, so nothing is persisted by this
        // method.
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        // Creates the lookup code and its values when the definition carries a code and at least
        // one possible value; a failure there aborts before the metadata is changed.
        addLookUpCode(ad);
        // Every attribute added through this class is marked custom, and setScimProperty may fill
        // in an SCIM name, before toEntityAttribute writes the property map, so both end up in it.
        ad.setCustomAttribute(true);
        setScimProperty(entityType, ad);
        EntityMetadata entityMetadata;
        try {
            // A missing entity type is rethrown as the configuration service's
            // NoSuchEntityException with code IAM-3020000 and the entity value as error data;
            // every method here that loads metadata or a definition does the same.
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        // Read from the loaded metadata before getCategory, so the next free position reflects the
        // order map held in this copy.
        Map<String, String> catAttrs =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." + ad.getCategory());
        CategoryDefinition cd = getCategory(entityType, ad.getCategory());
        // The attribute gets a category position only when its category exists; otherwise it is
        // added with no entry in any category order.
        if (cd != null) {
            int order = 1;
            // A name already listed in the category keeps its one-based position; a new name goes
            // after the last entry. For a category whose order map holds 1 and 2, a new attribute
            // gets 3; with no order map yet it gets 1.
            if (cd.getAttributes().indexOf(ad.getName()) >= 0) {
                order = cd.getAttributes().indexOf(ad.getName()) + 1;
            } else {
                order = catAttrs == null ? 1 : catAttrs.keySet().size() + 1;
            }
            entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES.getCategoryName() + "." + ad.getCategory(),
                                                 String.valueOf(order), ad.getName());
        }
        // Called after the category position is recorded, so both changes appear in the XML
        // generated below.
        toEntityAttribute(ad, entityMetadata);

        try {
            // Any failure while generating the XML is rethrown as ConfigManagerException carrying
            // the same message.
            return entityMetadata.generateXml();
        } catch (Exception e) {
            throw new ConfigManagerException(e.getMessage(), e);
        }
    }

    /**
     * Updates the user defined attribute for the given entity type using {@link EntityManager} and returns the XML values.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param ad {@link AttributeDefinition} object
     * @return {@link Document} object that represents the XML representation of the metadata for input entity type.
     * @throws NoSuchEntityException
     * @throws ConfigManagerException
     */
    public Document updateAttribute(Constants.Entity entityType, AttributeDefinition ad) throws NoSuchEntityException,
                                                                                                ConfigManagerException {
        // Like deleteAttribute, this only edits the loaded metadata and returns its generated XML;
        // it does not call save.
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        String name = ad.getName();
        // Reads the stored property map of the attribute to learn which category it was in before
        // this update; getAttribute(name) is dereferenced directly, so the attribute must already
        // exist in the metadata.
        Map<String, String> metadata =
            entityMetadata.getAttribute(name).getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
        String oldCategory = null;
        if (metadata != null && !metadata.isEmpty()) {
            oldCategory = metadata.get(Constants.Properties.CATEGORY.getValue());
            // if the category is same, then the order need not change
            if (!oldCategory.equals(ad.getCategory())) {
                // Moving between categories removes the name from the old category's numbered
                // order map, closes the gap, and then appends the name to the new category's order
                // map.
                Map<String, String> oldCatOrder =
                    entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." + oldCategory);
                if (oldCatOrder != null) {
                    // Only the first entry whose value equals the attribute name is removed; the
                    // loop stops there.
                    Iterator<Map.Entry<String, String>> it = oldCatOrder.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = it.next();
                        if (pair.getValue().equals(name)) {
                            it.remove();
                            break;
                        }
                    }
                    // Closes the gap by shifting each later entry down one key. With {1:a, 2:b,
                    // 3:c} and b removed, the size is 2; at i=2 the key is missing, so c moves
                    // from 3 to 2, giving {1:a, 2:c}.
                    for (int i = 1; i <= oldCatOrder.keySet().size(); i++) {
                        if (oldCatOrder.get(String.valueOf(i)) == null) {
                            String value = oldCatOrder.get(String.valueOf(i + 1));
                            oldCatOrder.put(String.valueOf(i), value);
                            oldCatOrder.remove(String.valueOf(i + 1));
                        }
                    }
                    Map<String, String> newCatOrder =
                        entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                           ad.getCategory());
                    // A new empty map is used only for its size of 0, so the attribute gets
                    // position 1 in a category that has no order map yet.
                    if (newCatOrder == null) {
                        newCatOrder = new HashMap<String, String>();
                    }
                    // Appends at size plus one: a new category already holding three ordered
                    // attributes places this one at 4.
                    entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                         ad.getCategory(), String.valueOf(newCatOrder.keySet().size() + 1),
                                                         ad.getName());
                }
            }
        }
        // The old attribute, its name-to-field mapping and its backend field are removed before
        // toEntityAttribute rebuilds all three from the new definition; the field is removed using
        // the backend name on the incoming definition.
        entityMetadata.getAttributes().remove(name);
        entityMetadata.getAttributeMap().remove(name);
        entityMetadata.getFields().remove(ad.getBackendName());
        toEntityAttribute(ad, entityMetadata);

        try {
            return entityMetadata.generateXml();
        } catch (Exception e) {
            throw new ConfigManagerException(e.getMessage(), e);
        }
    }

    /**
     * Deletes the user defined attribute for the provided entity type using {@link EntityManager} and returns the XML
     * representation of metadata for that entity type
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param name String with the attribute name
     * @return {@link Document} object that represents the XML representation of the metadata for input entity type.
     * @throws NoSuchEntityException
     * @throws ConfigManagerException
     */
    public Document deleteAttribute(Constants.Entity entityType, String name) throws NoSuchEntityException,
                                                                                     ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        // An attribute unknown to the metadata skips the category cleanup but still goes through
        // the search-section cleanup and the removals below.
        oracle.iam.platform.entitymgr.vo.AttributeDefinition ad = entityMetadata.getAttribute(name);
        if (ad != null) {
            Map<String, String> metadata =
                entityMetadata.getAttribute(name).getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
            String categoryName = null;
            if (metadata != null && !metadata.isEmpty()) {
                categoryName = metadata.get(Constants.Properties.CATEGORY.getValue());
                // The category is found from the attribute's stored category property, and that
                // category's numbered order map is edited in place.
                Map<String, String> categoryOrder =
                    entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." + categoryName);
                if (categoryOrder != null) {
                    Iterator<Map.Entry<String, String>> it = categoryOrder.entrySet().iterator();
                    // i stays -1 when the name is not in the order map, which makes the
                    // renumbering loop below do nothing.
                    int i = -1;
                    while (it.hasNext()) {
                        Map.Entry<String, String> pair = it.next();
                        if (pair.getValue().equals(name)) {
                            it.remove();
                            // Keeps the removed entry's position so renumbering starts there
                            // rather than at 1.
                            i = Integer.parseInt(pair.getKey());
                            break;
                        }
                    }
                    // Shifts every later entry down by one starting at the freed position:
                    // removing position 2 of {1:a, 2:b, 3:c} moves c to 2 and leaves {1:a, 2:c}.
                    for (; i > 0 && i <= categoryOrder.keySet().size(); i++) {
                        if (categoryOrder.get(String.valueOf(i)) == null) {
                            String value = categoryOrder.get(String.valueOf(i + 1));
                            categoryOrder.put(String.valueOf(i), value);
                            categoryOrder.remove(String.valueOf(i + 1));
                        }
                    }
                }
            }
        }

        // The search sections are attached at entity level; each is edited in place so the removal
        // appears in the XML generated at the end.
        Map<String, Map<String, String>> globalMetadata = entityMetadata.getAttachedMetadata();
        if (globalMetadata != null && !globalMetadata.isEmpty()) {
            // A missing results-table, simple or advanced search section is treated as empty.
            Map<String, String> resultsAttrs = globalMetadata.get(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues());
            if (resultsAttrs == null) {
                resultsAttrs = new HashMap<String, String>();
            }
            // The results table is numbered like a category order, so it gets the same find,
            // remove and shift steps; when the section is missing, the new empty map lets those
            // steps run with no effect.
            Iterator<Map.Entry<String, String>> it = resultsAttrs.entrySet().iterator();
            int i = -1;
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                if (pair.getValue().equals(name)) {
                    it.remove();
                    i = Integer.parseInt(pair.getKey());
                    break;
                }
            }
            for (; i > 0 && i <= resultsAttrs.keySet().size(); i++) {
                if (resultsAttrs.get(String.valueOf(i)) == null) {
                    String value = resultsAttrs.get(String.valueOf(i + 1));
                    resultsAttrs.put(String.valueOf(i), value);
                    resultsAttrs.remove(String.valueOf(i + 1));
                }
            }
            // The simple and advanced search sections are keyed by attribute name, so a single
            // remove by name is enough.
            Map<String, String> simpleAttrs = globalMetadata.get(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes());
            if (simpleAttrs != null) {
                simpleAttrs.remove(name);
            }
            Map<String, String> advancedAttrs = globalMetadata.get(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
            if (advancedAttrs != null) {
                advancedAttrs.remove(name);
            }
        }
        // The attribute entry itself is removed last; removing the mapping returns the backend
        // field name, which then identifies the field to drop.
        entityMetadata.getAttributes().remove(name);

        String backendName = entityMetadata.getAttributeMap().remove(name); // Delete the mapping between the entity attribute
                                                                            // and the backend field
        entityMetadata.getFields().remove(backendName); // Delete the backend field

        try {
            return entityMetadata.generateXml();
        } catch (Exception e) {
            throw new ConfigManagerException(e.getMessage(), e);
        }
    }

    /**
     * Returns the cache key prefix for the provided entity type. The cache key prefix is used in various methods for
     * retrieving the data from cache.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @return {@link String} with the cache key prefix
     */
    private String getCacheKeyPrefix(Constants.Entity entityType) {
        // Prefixes every cache key with the data provider mode, so the same entity type read under
        // a different mode uses separate entries. Example: mode M and entity value User give
        // M.User, to which callers append a cache item name and sometimes an attribute or category
        // name, joined by dots.
        StringBuffer cachePrefix = new StringBuffer(OIMEnv.getDataProviderMode());
        return cachePrefix.append(".").append(entityType.getValue()).toString();
    }

    /**
     * Returns an instance of {@link AttributeDefinition} for the provided attribute of an entity type.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param name String with the attribute name
     * @return {@link AttributeDefinition} object with all the metadata attributes of attribute.
     * @throws ConfigManagerException
     * @throws NoSuchEntityException
     * @throws NoSuchAttributeException
     * @throws InvalidLookupException
     */
    public AttributeDefinition getAttribute(Constants.Entity entityType, String name) throws ConfigManagerException,
                                                                                             NoSuchEntityException,
                                                                                             NoSuchAttributeException,
                                                                                             InvalidLookupException {
        Cache cache = Cache.getInstance();
        // The cache is checked first with the prefix, the attributes cache item and the attribute
        // name; a hit returns without contacting the entity manager.
        AttributeDefinition ad =
            (AttributeDefinition)cache.getFromCache(getCacheKeyPrefix(entityType) + "." +
                                                    Constants.Cache.ATTRIBUTES.getValue() + "." + name);
        if (ad == null) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

            EntityDefinition entityDefinition;
            EntityMetadata entityMetadata;
            try {
                // Both are needed: the definition supplies the attribute and its properties, and
                // the metadata supplies the attribute-to-backend mapping and the field.
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
                entityMetadata = entityMgr.getEntityMetadata(entityType.getValue()); // Need this to get the backend
                                                                                     // attribute name
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }

            // A name not defined on the entity type throws NoSuchAttributeException from
            // toAttributeDefinition, so nothing is cached for it and the next call repeats the
            // lookups.
            ad = toAttributeDefinition(entityType, name, entityDefinition.getAttributeDefinition(name), entityMetadata);

            // Stored under the cache category that the write methods flush, so any save through
            // this class makes the next call rebuild the definition.
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ATTRIBUTES.getValue() + "." + name,
                             ad, Constants.Cache.CACHE_CATEGORY.getValue());
        }

        return ad;
    }

    /**
     * The attribute definition of the configuration service of an attribute of the entity type, as
     * the entity attribute and the metadata given hold it.
     */
    private AttributeDefinition toAttributeDefinition(Constants.Entity entityType, String name,
                                                      oracle.iam.platform.entitymgr.vo.AttributeDefinition entityAd,
                                                      EntityMetadata entityMetadata) throws ConfigManagerException,
                                                                                            NoSuchEntityException,
                                                                                            NoSuchAttributeException,
                                                                                            InvalidLookupException {
        // Builds a new definition on each call; getAttribute caches the result, while
        // getAttributeForSourceSystem does not.
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        AttributeDefinition ad = new AttributeDefinition(name);

        // Checked before anything else is read, so a missing attribute always surfaces as
        // NoSuchAttributeException with code IAM-3020003 and the name as error data.
        if (entityAd == null) {
            String message = LRB.DEFAULT.getString("IAM-3020003", new Object[] { name });
            NoSuchAttributeException nsee = new NoSuchAttributeException(message);
            nsee.setErrorCode("IAM-3020003");
            nsee.setErrorData(new Serializable[] { name });
            throw nsee;
        }


        // May be null when the attribute has no backend mapping; then no field is found below and
        // the backend name, type and required flag stay unset.
        String backendName = entityMetadata.getAttributeMap().get(name);

        // Add LDAP syncronization integration if enabled and applicable
        String ldapBackendName = null;
        // Runs an MDS query on every conversion. When it reports LDAP sync and the entity type has
        // an LDAP counterpart, the LDAP entity's own attribute-to-backend mapping supplies the
        // LDAP name; an entity type without one leaves the LDAP name unset.
        if (EntityUtil.isLDAPSyncIntegrationEnabled()) {
            Constants.Entity ldapEntity = entityType.getLDAPSyncEntity();
            try {
                if (null != ldapEntity) {
                    EntityMetadata ldapMetadata = entityMgr.getEntityMetadata(ldapEntity.getValue());
                    ldapBackendName = ldapMetadata.getAttributeMap().get(name);
                    ad.setLdapName(ldapBackendName);
                }
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
        }

        // The platform attribute's own fields are copied first; everything from the configuration
        // service comes from the string-valued property map.
        Map<String, Map<String, String>> metadata = entityAd.getAttachedMetadata();
        Map<String, String> properties = metadata.get(Constants.Categories.PROPERTIES.getCategoryName());
        FieldDefinition fd = entityMetadata.getField(backendName);

        ad.setDefaultValue((Object)entityAd.getDefaultValue());
        ad.setDescription(entityAd.getDescription());
        ad.setType(entityAd.getType());
        ad.setRequired(entityAd.isRequired());
        ad.setMultiValued(entityAd.isMultiValued());
        ad.setMLS(entityAd.isMLS());
        ad.setMultiRepresented(entityAd.isMultiRepresented());

        if (fd != null) {
            ad.setBackendName(backendName);
            ad.setBackendType(fd.getType());
            ad.setBackendRequired(fd.isRequired());
        }


        // Boolean properties share one rule: a missing or empty value means false, otherwise
        // Boolean.valueOf decides, which is true only for the text true in any letter case. A
        // stored value of yes therefore reads as false.
        if (properties != null) {
            String custom = properties.get(Constants.Properties.CUSTOM.getValue());
            ad.setCustomAttribute((custom == null || custom.equals("")) ? false : Boolean.valueOf(custom));
            String bulkUpdatable = properties.get(Constants.Properties.BULK_UPDATABLE.getValue());
            ad.setBulkUpdatable((bulkUpdatable == null || bulkUpdatable.equals("")) ? false :
                                Boolean.valueOf(bulkUpdatable));
            ad.setCategory(properties.get(Constants.Properties.CATEGORY.getValue()));
            ad.setDisplayType(properties.get(Constants.Properties.DISPLAY_TYPE.getValue()));
            ad.setEntityType(properties.get(Constants.Properties.ENTITY_TYPE.getValue()));
            ad.setSummaryAttrs(properties.get(Constants.Properties.SUMMARY_ATTRS.getValue()));
            ad.setLookupQuery(properties.get(Constants.Properties.LOOKUP_QUERY.getValue()));
            ad.setLookupQueryDisplayColumn(properties.get(Constants.Properties.
                                                          LOOKUP_QUERY_DISPLAY_COLUMN.getValue()));
            ad.setLookupQuerySaveColumn(properties.get(Constants.Properties.
                                                       LOOKUP_QUERY_SAVE_COLUMN.getValue()));
            // The searchable flag here and the user-searchable flag below are both read from the
            // same USER_SEARCHABLE property.
            String searchable = properties.get(Constants.Properties.USER_SEARCHABLE.getValue());
            ad.setSearchable((searchable == null || searchable.equals("")) ? false : Boolean.valueOf(searchable));
            // A missing or empty encryption value defaults to CLEAR; any other text is upper-cased
            // and must name a Constants.Encryption constant, or Enum.valueOf throws
            // IllegalArgumentException. A stored value of clear becomes CLEAR.
            String encryption = properties.get(Constants.Properties.ENCRYPTION.getValue());
            encryption =
                    (encryption == null || encryption.equals("")) ? Constants.Encryption.CLEAR.name() : encryption;
            ad.setEncryption(Constants.Encryption.valueOf(encryption.toUpperCase()));
            // An empty or missing max size means no limit (null); a non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of this method.
            String maxSize = properties.get(Constants.Properties.MAX_SIZE.getValue());
            ad.setMaxSize((maxSize == null || maxSize.equals("")) ? null : Integer.valueOf(Integer.parseInt(maxSize)));
            String userSearchable = properties.get(Constants.Properties.USER_SEARCHABLE.getValue());
            ad.setUserSearchable((userSearchable == null ||
                                  userSearchable.equals("")) ? false : Boolean.valueOf(userSearchable));
            String visible = properties.get(Constants.Properties.VISIBLE.getValue());
            ad.setVisible((visible == null || visible.equals("")) ? false : Boolean.valueOf(visible));
            String certifiable = properties.get(Constants.Properties.CERTIFIABLE.getValue());
            ad.setCertifiable((certifiable == null ||
                               certifiable.equals("")) ? false : Boolean.valueOf(certifiable));
            String readOnly = properties.get(Constants.Properties.READ_ONLY.getValue());
            ad.setReadOnly((readOnly == null || readOnly.equals("")) ? false : Boolean.valueOf(readOnly));
            String systemControlled = properties.get(Constants.Properties.SYSTEM_CONTROLLED.getValue());
            ad.setSystemControlled((systemControlled == null ||
                                    systemControlled.equals("")) ? false : Boolean.valueOf(systemControlled));

            // Unlike the other flags, the rule condition defaults to true: missing, empty, or true
            // in any case gives true, and any other text, such as false or no, gives false.
            String ruleCondition = properties.get(Constants.Properties.RULE_CONDITION.getValue());


            if (ruleCondition == null ||
                ("".equalsIgnoreCase(ruleCondition) || Boolean.valueOf(ruleCondition))) {
                ad.setRuleCondition(true);
            } else
                ad.setRuleCondition(false);

            String possibleValuesCode = properties.get(Constants.Properties.POSSIBLE_VALUES_CODE.getValue());

            // No lookup is loaded when the code is missing, blank or the literal text null, which
            // is what toEntityAttribute stores for an attribute without a lookup code; such
            // attributes get a null code and an empty value map.
            if (possibleValuesCode != null && !possibleValuesCode.equals("null") &&
                !possibleValuesCode.trim().equals("")) {
                InputStream queriesIS = null;
                try {
                    // Load the properties file that contains all the SQLs required for Configuration service
                    final String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";
                    // The SQL text comes from a properties resource found through this class's
                    // class loader, keyed by the SqlScripts constant names.
                    queriesIS = EntityUtil.class.getClassLoader().getResourceAsStream(CONFIG_SERVICE_QUERIES);
                    Properties queries = new Properties();
                    queries.load(queriesIS);

                    PreparedStatementUtil pstmt = new PreparedStatementUtil();
                    // First query: finds the lookup's key from its code, bound as the only
                    // parameter.
                    pstmt.setStatement(XLDatabase.getInstance(),
                                       queries.getProperty(Constants.SqlScripts.GET_LKU_KEY.toString()));
                    pstmt.setString(1, possibleValuesCode);
                    pstmt.execute();
                    tcDataSet lkuDS = pstmt.getDataSet();
                    // This exception is thrown inside the try, so the catch below wraps it again:
                    // callers receive IAM-3020006, whose error data is this not-found message, not
                    // IAM-3020010.
                    if (lkuDS.getRowCount() == 0) {
                        String message = LRB.DEFAULT.getString("IAM-3020010", new Object[] { possibleValuesCode });
                        InvalidLookupException nsee = new InvalidLookupException(message);
                        nsee.setErrorCode("IAM-3020010");
                        nsee.setErrorData(new Serializable[] { possibleValuesCode });
                        throw nsee;
                    }
                    // Second query: every encoded and decoded value for that key, gathered into a
                    // map from encoded to decoded text; a repeated encoded value keeps the last
                    // row read.
                    Long lkuKey = lkuDS.getLong(Constants.TableColumns.LKU_KEY.toString());

                    pstmt = new PreparedStatementUtil();
                    pstmt.setStatement(XLDatabase.getInstance(),
                                       queries.getProperty(Constants.SqlScripts.GET_LKV_VALUES.toString()));
                    pstmt.setLong(1, lkuKey);
                    pstmt.execute();
                    tcDataSet lkvDS = pstmt.getDataSet();
                    Map<String, String> lookupValues = new HashMap<String, String>();
                    if (lkvDS.getRowCount() > 0) {
                        int rowCount = lkvDS.getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            lkvDS.goToRow(i);
                            String encoded = lkvDS.getString(Constants.TableColumns.LKV_ENCODED.toString());
                            String decoded = lkvDS.getString(Constants.TableColumns.LKV_DECODED.toString());
                            lookupValues.put(encoded, decoded);
                        }
                    }
                    ad.setPossibleValues(possibleValuesCode, lookupValues);
                } catch (Exception e) {
                    // Every failure in the block, including a missing queries resource
                    // (Properties.load rejects a null stream), a database error or the not-found
                    // case above, becomes InvalidLookupException IAM-3020006 carrying the original
                    // message.
                    String message = LRB.DEFAULT.getString("IAM-3020006", new Object[] { e.getMessage() });
                    InvalidLookupException nsee = new InvalidLookupException(message, e);
                    nsee.setErrorCode("IAM-3020006");
                    nsee.setErrorData(new Serializable[] { e.getMessage() });
                    throw nsee;
                } finally {
                    // The stream is closed whatever happened, and an error while closing is
                    // ignored so it cannot replace the exception thrown from the block.
                    try {
                        if (queriesIS != null) {
                            queriesIS.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                ad.setPossibleValues(null, new HashMap<String, String>());
            }
            ad.setScimAttribute(properties.get(Constants.Properties.SCIM.getValue()));
        } else {
            // Without any property map the definition keeps only the platform fields and any
            // backend details, and is marked not visible.
            ad.setVisible(false);
        }
        return ad;
    }

    /** The attribute of a source system's user definition (an imported entity metadata), read as getAttribute reads it. */
    public AttributeDefinition getAttributeForSourceSystem(Constants.Entity entityType, String name,
                                                           EntityMetadata entityMetadata) throws ConfigManagerException,
                                                                                                 NoSuchEntityException,
                                                                                                 NoSuchAttributeException,
                                                                                                 InvalidLookupException {
        // Reads the attribute and its backend mapping from the supplied metadata instead of the
        // entity manager, and the result is not cached; the LDAP lookup inside the conversion
        // still goes to the entity manager.
        return toAttributeDefinition(entityType, name, entityMetadata.getAttribute(name), entityMetadata);
    }

    /**
     * Returns a {@link Map} with values:
     * <li>Key: attribute name
     * <li>Value: {@link AttributeDefinition} object
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @return {@link Map} of attribute names to their {@link AttributeDefinition} objects.
     * @throws NoSuchEntityException
     * @throws InvalidLookupException
     * @throws ConfigManagerException
     */
    public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws NoSuchEntityException,
                                                                                              InvalidLookupException,
                                                                                              ConfigManagerException {
        Cache cache = Cache.getInstance();
        // A cached map that is empty is treated like a miss, so an entity type with no readable
        // attributes is rebuilt on every call.
        HashMap<String, AttributeDefinition> attrs =
            (HashMap)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ATTRIBUTES.getValue());
        if (attrs == null || attrs.size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            attrs = new HashMap<String, AttributeDefinition>();
            Map<String, oracle.iam.platform.entitymgr.vo.AttributeDefinition> entityAttrs =
                entityDefinition.getAttributeDefinitions();
            // Each attribute goes through getAttribute, so the per-attribute cache entries are
            // filled as a side effect; names failing with NoSuchAttributeException are left out,
            // while lookup or configuration errors abort the whole call.
            for (String name : entityAttrs.keySet()) {
                try {
                    LogConfig.LOGGER.logp(Level.FINE, "oracle.iam.configservice.impl.EntityUtil", "getAttributes",
                                   "Fetching attribue " + name);
                    AttributeDefinition ad = getAttribute(entityType, name);
                    attrs.put(name, ad);
                } catch (NoSuchAttributeException e) {
                    // the attribute is skipped
                }
            }
            // The whole map is cached under the prefix and the attributes cache item with no name
            // suffix, separate from the per-attribute keys.
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ATTRIBUTES.getValue(), attrs,
                             Constants.Cache.CACHE_CATEGORY.getValue());
        }

        return attrs;
    }


    /**
     * Returns a {@link Map} with values:
     * <li>Key: attribute name
     * <li>Value: {@link AttributeDefinition} object that has a value for the {@link Constants.Properties} name set to the value
     * sent in value parameter
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param property The property name from {@link Constants.Properties}
     * @param value The property value to match against
     * @return Map<String, AttributeDefinition>
     * @throws NoSuchEntityException
     * @throws InvalidLookupException
     * @throws ConfigManagerException
     */
    public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType, Constants.Properties property,
                                                         Object value) throws NoSuchEntityException,
                                                                              InvalidLookupException,
                                                                              ConfigManagerException {
        // Loads the full map first, then still fetches each attribute again through getAttribute,
        // which is normally answered from the per-attribute cache.
        Map<String, AttributeDefinition> allAttrs = getAttributes(entityType);
        Map<String, AttributeDefinition> attrs = new HashMap();

        for (String name : allAttrs.keySet()) {
            try {
                LogConfig.LOGGER.logp(Level.FINE, "oracle.iam.configservice.impl.EntityUtil", "getAttributes",
                               "Fetching attribue " + name);
                AttributeDefinition ad = getAttribute(entityType, name);
                Object val = getAttributeProperty(ad, property);

                // Matching rule: a null property value matches only a null filter value; otherwise
                // equals decides. getAttributeProperty boxes flags as Boolean, so
                // getSearchableAttributes passes Boolean.valueOf(true), which equals a true flag,
                // while the text true matches nothing. A property without a case there is always
                // null, so a null filter on it returns every attribute.
                if (val == null && value == null) {
                    attrs.put(name, ad);
                } else if (val != null) {
                    if (val.equals(value)) {
                        attrs.put(name, ad);
                    }
                }
            } catch (NoSuchAttributeException e) {
                // the attribute is skipped
            }
        }

        return attrs;
    }

    /**
     * Adds a new category using {@link EntityManager}
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param cd {@link CategoryDefinition} object that represents a category.
     * @return {@link String} with the XML representation of the metadata for input entity type.
     * @throws NoSuchEntityException
     * @throws ConfigManagerException
     */
    public String addCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException,
                                                                                         ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

        String entityXML = null;
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }
        // Both maps are edited in place in the loaded metadata: the new name is appended to the
        // category order and mapped to its display name.
        Map<String, String> categories =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName());
        Map<String, String> orderedCategories =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER.getCategoryName());
        // The position is the current count plus one: with categories at 1, 2 and 3, the new one
        // goes to 4.
        orderedCategories.put(String.valueOf(orderedCategories.keySet().size() + 1), cd.getName());
        categories.put(cd.getName(), cd.getDisplayName());

        List<String> attrs = cd.getAttributes();

        Map<String, String> catAttrsMap = new HashMap<String, String>();
        int i = 1;
        // Each listed attribute gets its category property set to the new category and the next
        // number in the new category's order, starting at 1 in list order; every listed name must
        // exist in the metadata, since its attribute is dereferenced directly.
        for (String attrName : attrs) {
            Map<String, String> propMap =
                entityMetadata.getAttribute(attrName).getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
            propMap.put(Constants.Properties.CATEGORY.getValue(), cd.getName());
            catAttrsMap.put(String.valueOf(i++), attrName);
        }

        Map<String, Map<String, String>> metadataMap = entityMetadata.getAttachedMetadata();
        // The numbered member map is stored under the categories name, a dot and the category
        // name, the same key getCategory reads back.
        metadataMap.put(Constants.Categories.CATEGORIES.getCategoryName() + "." + cd.getName(), catAttrsMap);

        // The cache flush below runs only when save returns normally; a failed orchestration
        // throws before it.
        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Validates the category that has to be deleted.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param categoryName category to be deleted
     * @throws NoSuchEntityException
     * @throws NoSuchCategoryException
     * @throws DeleteCategoryException
     */
    private void validateDeleteCategory(Constants.Entity entityType,
                                        String categoryName) throws NoSuchEntityException, NoSuchCategoryException,
                                                                    DeleteCategoryException {
        // Uses getCategory, so the existence check may be answered from the cache.
        CategoryDefinition cd = getCategory(entityType, categoryName);
        if (cd == null) { // Category doesn't exist so no need of this delete...
            String message = LRB.DEFAULT.getString("IAM-3020022", new Object[] { categoryName });
            NoSuchCategoryException nsee = new NoSuchCategoryException(message);
            nsee.setErrorCode("IAM-3020022");
            nsee.setErrorData(new Serializable[] { categoryName });
            throw nsee;
        }

        // Only an empty category may be deleted; otherwise DeleteCategoryException IAM-3020021
        // reports the remaining attribute names.
        List<String> attrs = cd.getAttributes();
        if (attrs.size() > 0) {
            String message = LRB.DEFAULT.getString("IAM-3020021", new Object[] { attrs });
            DeleteCategoryException nsee = new DeleteCategoryException(message);
            nsee.setErrorCode("IAM-3020021");
            nsee.setErrorData(new Serializable[] { attrs.toArray() });
            throw nsee;
        }
    }

    /**
     * Deletes a category from the {@link EntityMetadata}
     * @param entityType
     * @param categoryName
     * @return
     * @throws NoSuchEntityException
     * @throws DeleteCategoryException
     * @throws ConfigManagerException
     *
     */
    public String deleteCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException,
                                                                                         DeleteCategoryException,
                                                                                         ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }
        // Validation runs after the metadata is loaded, so a missing entity type is reported
        // before a missing or non-empty category.
        validateDeleteCategory(entityType, categoryName);
        Map<String, String> categories =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName());
        categories.remove(categoryName);

        Map<String, String> orderedCategories =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER.getCategoryName());
        // The order map is rebuilt rather than patched: positions 1..n are read into a list, the
        // name is removed, and the map is cleared and renumbered. Deleting B from {1:A, 2:B, 3:C}
        // leaves {1:A, 2:C}.
        List<String> categoriesList = new ArrayList<String>();
        for (int count = 1; count <= orderedCategories.keySet().size(); count++) {
            String catName = orderedCategories.get(String.valueOf(count));
            categoriesList.add(catName);
        }
        // List.remove(Object) removes only the first occurrence of the name.
        categoriesList.remove(categoryName);
        orderedCategories.clear();
        for (int count = 1; count <= categoriesList.size(); count++) {
            orderedCategories.put(String.valueOf(count), categoriesList.get(count - 1));
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Updates the provided category
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param cd {@link CategoryDefinition}
     * @return String
     * @throws NoSuchEntityException
     * @throws NoSuchCategoryException
     * @throws ConfigManagerException
     */
    public String updateCategory(Constants.Entity entityType, CategoryDefinition cd) throws NoSuchEntityException,
                                                                                            NoSuchCategoryException,
                                                                                            ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        // An unknown category fails with NoSuchCategoryException IAM-3020022 before anything is
        // changed.
        if (getCategory(entityType, cd.getName()) == null) {
            String message = LRB.DEFAULT.getString("IAM-3020022", new Object[] { cd.getName() });
            NoSuchCategoryException nsee = new NoSuchCategoryException(message);
            nsee.setErrorCode("IAM-3020022");
            nsee.setErrorData(new Serializable[] { cd.getName() });
            throw nsee;
        }
        Map<String, String> categories =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName());
        // put replaces the display name of the existing entry.
        categories.put(cd.getName(), cd.getDisplayName());

        List<String> attrs = cd.getAttributes();

        // Only attributes named in the new list get their category property set, and each such
        // name must exist in the metadata.
        for (String attrName : attrs) {
            Map<String, String> propMap =
                entityMetadata.getAttribute(attrName).getAttachedMetadata(Constants.Categories.PROPERTIES.getCategoryName());
            propMap.put(Constants.Properties.CATEGORY.getValue(), cd.getName());
        }

        Map<String, String> catAttrs =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." + cd.getName());
        // When the category has no member map yet, an entry with empty key and value is attached
        // only to create the map; the clear below removes that entry again.
        if (catAttrs == null) {
            entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES.getCategoryName() + "." + cd.getName(),
                                                 "", "");
            catAttrs =
                    entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                       cd.getName());
        }
        // The member order is replaced entirely by the list order, numbered from 1.
        catAttrs.clear();
        for (int i = 0; i < attrs.size(); i++) {
            catAttrs.put(String.valueOf(i + 1), attrs.get(i));
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Returns the {@link CategoryDefinition} object corresponding to the entity type and category name.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param categoryName String
     * @return {@link CategoryDefinition} of the category, or null if the category doesn't exist.
     * @throws NoSuchEntityException
     */
    public CategoryDefinition getCategory(Constants.Entity entityType, String categoryName) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        CategoryDefinition cd =
            (CategoryDefinition)cache.getFromCache(getCacheKeyPrefix(entityType) + "." +
                                                   Constants.Cache.CATEGORIES.getValue() + "." + categoryName);
        // On a cache miss the category is built from the entity definition.
        if (cd == null) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }

            Map<String, String> categories =
                entityDefinition.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName());
            // A missing category returns null, and null is not cached, so repeated lookups of an
            // unknown name go to the entity manager each time.
            if (categories == null || categories.get(categoryName) == null) {
                return cd;
            }
            cd = new CategoryDefinition(categoryName);
            Map<String, String> catAttrs =
                entityDefinition.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                     categoryName);
            if (catAttrs != null) {
                // Members are read by position 1..size; with a gap such as {1:a, 3:c}, position 2
                // adds a null and c is never read.
                for (int i = 1; i <= catAttrs.keySet().size(); i++) {
                    String attrName = catAttrs.get(String.valueOf(i));
                    cd.addAttribute(attrName);
                }
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.CATEGORIES.getValue() + "." +
                             categoryName, cd, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return cd;
    }

    /**
     * Return a {@link Map} where:
     * <li>Key - category name
     * <li>Value - {@link CategoryDefinition}
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @return {@link Map} of category names to their {@link CategoryDefinition} objects, in category order.
     * @throws NoSuchEntityException
     */
    public Map<String, CategoryDefinition> getCategories(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        Map<String, CategoryDefinition> categories =
            (Map)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.CATEGORIES.getValue());
        // An empty cached map counts as a miss, like in the other cached readers here.
        if (categories == null || categories.keySet().size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service

            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            Map<String, String> orderedCategories =
                entityDefinition.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER.getCategoryName());
            // A LinkedHashMap keeps the categories in stored order, positions 1 to n; each value
            // comes from getCategory and is null for a name that has no entry in the categories
            // section.
            categories = new LinkedHashMap<String, CategoryDefinition>();
            for (int count = 1; count <= orderedCategories.keySet().size(); count++) {
                String categoryName = orderedCategories.get(String.valueOf(count));
                categories.put(categoryName, getCategory(entityType, categoryName));
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.CATEGORIES.getValue(), categories,
                             Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return categories;
    }

    /**
     * Records, for each source attribute, the attributes derived from it: the source name goes
     * into the derived-attributes section with a null value, and its list goes into a section
     * named after it, numbered from 1 in list order. The result is saved, the cache flushed, and
     * the saved XML returned.
     */
    public String addDerivedAttributes(Constants.Entity entityType,
                                       Map<String, List<String>> derivedAttributesMap) throws NoSuchEntityException,
                                                                                              ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        for (String attrName : derivedAttributesMap.keySet()) {
            entityMetadata.addMetadataAttachment(Constants.Operation.DERIVED_ATTRIBUTES.getKeyForFormAttributes(), attrName,
                                                 null);

            int count = 1;
            List<String> derivedAttributes = derivedAttributesMap.get(attrName);
            // Example: {title: [dept, grade]} adds title to the section and then dept at 1 and
            // grade at 2 under the section key, a dot and title.
            for (String derivedAttribute : derivedAttributes) {
                entityMetadata.addMetadataAttachment(Constants.Operation.DERIVED_ATTRIBUTES.getKeyForFormAttributes() + "." +
                                                     attrName, String.valueOf(count++), derivedAttribute);
            }
        }

        String entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Rebuilt on a miss or an empty cached map: every source name in the derived-attributes
     * section is read with its numbered list, and only names whose list is non-empty are kept.
     */
    public Map<String, List<String>> getDerivedAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        Map<String, List<String>> allDerivedAttributes =
            (Map)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue());
        if (allDerivedAttributes == null || allDerivedAttributes.keySet().size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            allDerivedAttributes = new HashMap<String, List<String>>();
            Map<String, String> derivedAttributesMap =
                entityDefinition.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES.getKeyForFormAttributes());
            if (derivedAttributesMap != null) {
                for (String attrName : derivedAttributesMap.keySet()) {

                    Map<String, String> derivedAttributeMap =
                        entityDefinition.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES.getKeyForFormAttributes() +
                                                             "." + attrName);
                    List<String> derivedAttributes = new ArrayList<String>();
                    if (derivedAttributeMap != null) {
                        for (int i = 1; i <= derivedAttributeMap.keySet().size(); i++) {
                            derivedAttributes.add(derivedAttributeMap.get(String.valueOf(i)));
                        }
                    }
                    if (derivedAttributes.size() > 0) {
                        allDerivedAttributes.put(attrName, derivedAttributes);
                    }
                }
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue(),
                             allDerivedAttributes, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return allDerivedAttributes;
    }

    /**
     * Reads one source attribute's numbered list; an unknown name gives an empty list, which is
     * cached but, being empty, is rebuilt on the next call.
     */
    public List<String> getDerivedAttribute(Constants.Entity entityType,
                                            String attrName) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        List<String> derivedAttributes =
            (List)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue() +
                                     "." + attrName);
        if (derivedAttributes == null || derivedAttributes.size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }

            Map<String, String> derivedAttributesMap =
                entityDefinition.getAttachedMetadata(Constants.Operation.DERIVED_ATTRIBUTES.getKeyForFormAttributes() +
                                                     "." + attrName);
            derivedAttributes = new ArrayList<String>();
            if (derivedAttributesMap != null) {
                for (int i = 1; i <= derivedAttributesMap.keySet().size(); i++) {
                    derivedAttributes.add(derivedAttributesMap.get(String.valueOf(i)));
                }
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.DERIVED_ATTRIBUTES.getValue() + "." +
                             attrName, derivedAttributes, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return derivedAttributes;
    }

    /**
     * Names of attributes whose user-searchable flag is true, found through the filtered
     * getAttributes; the order follows a HashMap key set, so it is unspecified.
     */
    public List<String> getSearchableAttributes(Constants.Entity entityType) throws NoSuchEntityException,
                                                                                    ConfigManagerException {
        Cache cache = Cache.getInstance();
        List<String> searchableAttrs =
            (List)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.SEARCHABLE_ATTRIBUTES.getValue());
        if (searchableAttrs == null || searchableAttrs.size() == 0) {
            Map<String, AttributeDefinition> attrs =
                getAttributes(entityType, Constants.Properties.USER_SEARCHABLE, Boolean.valueOf(true));
            searchableAttrs = new ArrayList<String>();
            if (attrs != null) {
                searchableAttrs.addAll(attrs.keySet());
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.SEARCHABLE_ATTRIBUTES.getValue(),
                             searchableAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return searchableAttrs;
    }

    /**
     * Replaces all three search sections in one save. Each section is removed first and put back
     * only when its list is non-empty, so an empty list clears that section. Simple and advanced
     * lists become maps keyed by attribute name with empty values, so duplicates collapse, while
     * the results list is numbered from 1 in list order.
     */
    public String setSearchAttributes(Constants.Entity entityType, List<String> simpleAttrs,
                                      List<String> advancedAttrs,
                                      List<String> resultsTableAttrs) throws NoSuchEntityException,
                                                                             ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        Map<String, Map<String, String>> simpleSearchAttrsMap = entityMetadata.getAttachedMetadata();
        simpleSearchAttrsMap.remove(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes());
        Map<String, String> simpleAttrMap = new HashMap<String, String>();
        for (String attr : simpleAttrs) {
            simpleAttrMap.put(attr, "");
        }
        if (simpleAttrs.size() > 0) {
            simpleSearchAttrsMap.put(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes(), simpleAttrMap);
        }

        // Unlike setAdvancedSearchAttributes, values already stored for advanced search attributes
        // are replaced by empty strings here.
        Map<String, Map<String, String>> advSearchAttrsMap = entityMetadata.getAttachedMetadata();
        advSearchAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
        Map<String, String> advancedAttrMap = new HashMap<String, String>();
        for (String attr : advancedAttrs) {
            advancedAttrMap.put(attr, "");
        }
        if (advancedAttrs.size() > 0) {
            advSearchAttrsMap.put(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes(), advancedAttrMap);
        }

        Map<String, Map<String, String>> searchResultsAttrsMap = entityMetadata.getAttachedMetadata();
        searchResultsAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues());
        Map<String, String> resultsAttrMap = new HashMap<String, String>();
        int i = 1;
        for (String attr : resultsTableAttrs) {
            resultsAttrMap.put(String.valueOf(i++), attr);
        }
        if (resultsTableAttrs.size() > 0) {
            searchResultsAttrsMap.put(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues(), resultsAttrMap);
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Returns the key set of the simple search section in the map's iteration order; the section's
     * values are not used.
     */
    public List<String> getSimpleSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        List<String> searchAttrs =
            (List)cache.getFromCache(getCacheKeyPrefix(entityType) + "." +
                                     Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue());
        if (searchAttrs == null || searchAttrs.size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            Map<String, String> searchAttrsMap =
                entityDefinition.getAttachedMetadata(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes());
            searchAttrs = new ArrayList<String>();
            if (searchAttrsMap != null) {
                searchAttrs.addAll(searchAttrsMap.keySet());
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue(),
                             searchAttrs, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return searchAttrs;
    }

    public String setSimpleSearchAttributes(Constants.Entity entityType,
                                            List<String> attrs) throws NoSuchEntityException,
                                                                       ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;

        // Make sure the simple search attributes are also advanced search attributes.
        List<String> currentAdvancedSearchAttribs = new ArrayList<String>();
        // removeAll then addAll keeps each name once and moves the simple ones to the end:
        // advanced [a, b] with simple [b, c] becomes [a, b, c]. setAdvancedSearchAttributes saves
        // and flushes on its own, so this method performs two saves.
        currentAdvancedSearchAttribs.addAll(getAdvancedSearchAttributes(entityType).keySet());
        currentAdvancedSearchAttribs.removeAll(attrs);
        currentAdvancedSearchAttribs.addAll(attrs);
        setAdvancedSearchAttributes(entityType, currentAdvancedSearchAttribs);

        EntityMetadata entityMetadata;
        try {
            // The metadata is read only after the advanced-search save above has completed, and
            // the second save writes this copy.
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        Map<String, Map<String, String>> searchAttrsMap = entityMetadata.getAttachedMetadata();
        searchAttrsMap.remove(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes());
        Map<String, String> attrsMap = new HashMap<String, String>();
        for (String attr : attrs) {
            attrsMap.put(attr, "");
        }
        // An empty list leaves the simple search section removed.
        if (attrs.size() > 0) {
            searchAttrsMap.put(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes(), attrsMap);
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Returns attribute names mapped to their stored values. When the section exists, the map
     * returned by getAttachedMetadata is cached and returned as is rather than copied into the new
     * HashMap.
     */
    public Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        Map<String, String> searchAttrs =
            (Map)cache.getFromCache(getCacheKeyPrefix(entityType) + "." +
                                    Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue());
        if (searchAttrs == null || searchAttrs.size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            Map<String, String> searchAttrsMap =
                entityDefinition.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
            searchAttrs = new HashMap<String, String>();
            if (searchAttrsMap != null) {
                searchAttrs = searchAttrsMap;
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." +
                             Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue(), searchAttrs,
                             Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return searchAttrs;
    }

    public String setAdvancedSearchAttributes(Constants.Entity entityType,
                                              List<String> attrs) throws NoSuchEntityException,
                                                                         ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        // Keeps the value already stored for a name that was an advanced search attribute and
        // gives new names an empty value; names missing from the list are dropped, and an empty
        // list removes the section.
        Map<String, Map<String, String>> searchAttrsMap = entityMetadata.getAttachedMetadata();
        Map<String, String> advancedSearchAttrsMap = new HashMap<String, String>();
        advancedSearchAttrsMap = searchAttrsMap.get(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
        searchAttrsMap.remove(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes());
        Map<String, String> attrsMap = new HashMap<String, String>();
        for (String attr : attrs) {
            if (advancedSearchAttrsMap != null && advancedSearchAttrsMap.containsKey(attr)) {
                attrsMap.put(attr, advancedSearchAttrsMap.get(attr));
            } else {
                attrsMap.put(attr, "");
            }
        }
        if (attrs.size() > 0) {
            searchAttrsMap.put(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes(), attrsMap);
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    /**
     * Reads the results section by position 1..size, so the list comes back in column order.
     */
    public List<String> getSearchResultsTableAttributes(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        List<String> searchResultsAttrs =
            (List)cache.getFromCache(getCacheKeyPrefix(entityType) + "." +
                                     Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue());
        if (searchResultsAttrs == null || searchResultsAttrs.size() == 0) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityDefinition entityDefinition;
            try {
                entityDefinition = entityMgr.getEntityDefinition(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            Map<String, String> searchResultsAttrsMap =
                entityDefinition.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues());
            searchResultsAttrs = new ArrayList<String>();
            if (searchResultsAttrsMap != null) {
                for (int i = 1; i <= searchResultsAttrsMap.keySet().size(); i++) {
                    searchResultsAttrs.add(searchResultsAttrsMap.get(String.valueOf(i)));
                }
            }
            cache.putInCache(getCacheKeyPrefix(entityType) + "." +
                             Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue(), searchResultsAttrs,
                             Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return searchResultsAttrs;
    }

    public String setSearchResultsTableAttributes(Constants.Entity entityType,
                                                  List<String> attrs) throws NoSuchEntityException,
                                                                             ConfigManagerException {
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        String entityXML = null;

        // Result columns are made advanced search attributes first, the same way
        // setSimpleSearchAttributes does it, which adds one save before the one below.
        List<String> currentAdvancedSearchAttribs = new ArrayList<String>();
        currentAdvancedSearchAttribs.addAll(getAdvancedSearchAttributes(entityType).keySet());
        currentAdvancedSearchAttribs.removeAll(attrs);
        currentAdvancedSearchAttribs.addAll(attrs);
        setAdvancedSearchAttributes(entityType, currentAdvancedSearchAttribs);


        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }

        Map<String, Map<String, String>> metadata = entityMetadata.getAttachedMetadata();
        metadata.remove(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues());
        Map<String, String> attrsMap = new HashMap<String, String>();
        // Columns are numbered from 1 in list order; an empty list removes the section.
        int i = 1;
        for (String attr : attrs) {
            attrsMap.put(String.valueOf(i++), attr);
        }
        if (attrs.size() > 0) {
            metadata.put(Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues(), attrsMap);
        }

        entityXML = save(entityType, entityMetadata);

        // Need to flush the category cache so that the changes are "seen" from other pages.
        Cache cache = Cache.getInstance(); // Flush the cache...
        cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        return entityXML;
    }

    public String getEntityKey(Constants.Entity entityType) throws NoSuchEntityException {
        Cache cache = Cache.getInstance();
        // The cache key includes the entity type, so each entity caches its own key.
        String entityKey = (String)cache.getFromCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ENTITY_KEY.getValue());
        if (entityKey == null) {
            EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
            EntityMetadata entityMetadata;
            try {
                entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
            } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
                String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
                NoSuchEntityException nsee = new NoSuchEntityException(message, e);
                nsee.setErrorCode("IAM-3020000");
                nsee.setErrorData(new Serializable[] { entityType.getValue() });
                throw nsee;
            }
            // The key column is the first value of the id_column provider parameter; it is cached
            // per entity type in the same flushable cache category.
            Map<String, List<String>> providerParams = entityMetadata.getProviderParameters();
            entityKey = providerParams.get("id_column").get(0);
            cache.putInCache(getCacheKeyPrefix(entityType) + "." + Constants.Cache.ENTITY_KEY.getValue(), entityKey, Constants.Cache.CACHE_CATEGORY.getValue());
        }
        return entityKey;
    }

    /**
     * Helper method that saves the entity XML using {@link OrchestrationEngine}
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param em {@link EntityMetadata}
     * @return {@link String} of metadata entity XML
     * @throws ConfigManagerException
     */
    public String save(Constants.Entity entityType, EntityMetadata em) throws ConfigManagerException {
        // Targets the entity type's configuration path with a MODIFY orchestration; the second
        // constructor argument is always true here.
        MDSOrchestration orchTarget = new MDSOrchestration(EntityMetadata.class, entityType.getConfigPath());
        Orchestration orchChange = new Orchestration("MODIFY", true, orchTarget); //$NON-NLS-1$
        String entityXML = null;

        try {
            // The metadata is turned into text and passed as the xmlInput parameter; errors here
            // become ConfigManagerException before the engine is called.
            entityXML = xMLToString(em.generateXml());
            orchChange.addParameter("xmlInput", new ContextAwareString(entityXML)); //$NON-NLS-1$
        } catch (Exception e) {
            throw new ConfigManagerException(e.getMessage(), e);
        }

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // The result status is checked: FAILED fetches the failure reason by process id and
        // rethrows it as ConfigManagerException, so callers skip their cache flush; any other
        // status returns the XML that was submitted.
        OrchestrationResult result = engine.orchestrate(orchChange);
        LogConfig.LOGGER.logp(Level.FINE, getClass().getName(), "save", "OrchestrationResult: " + result.getResult());
        // Throw exception if orchestration was not successful.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = engine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }
        return entityXML;
    }

    /**
     * Maps a property constant to the matching getter; flags come back boxed as Boolean. Constants
     * without a case, such as POSSIBLE_VALUES_CODE, SCIM and RULE_CONDITION used elsewhere in this
     * file, return null through the default branch.
     */
    public Object getAttributeProperty(AttributeDefinition ad, Constants.Properties property) {
        Object val = null;
        switch (property) {
        case BACKEND_NAME:
            val = ad.getBackendName();
            break;
        case BACKEND_REQUIRED:
            val = ad.isBackendRequired();
            break;
        case BACKEND_TYPE:
            val = ad.getBackendType();
            break;
        case BULK_UPDATABLE:
            val = ad.isBulkUpdatable();
            break;
        case CATEGORY:
            val = ad.getCategory();
            break;
        case CUSTOM:
            val = ad.isCustomAttribute();
            break;
        case DEFAULT_VALUE:
            val = ad.getDefaultValue();
            break;
        case MLS:
            val = ad.isMLS();
            break;
        case MULTI_REPRESENTED:
            val = ad.isMultiRepresented();
            break;
        case VISIBLE:
            val = ad.isVisible();
            break;
        case DESCRIPTION:
            val = ad.getDescription();
            break;
        case DISPLAY_TYPE:
            val = ad.getDisplayType();
            break;
        case ENTITY_TYPE:
            val = ad.getEntityType();
            break;
        case SUMMARY_ATTRS:
            val = ad.getSummaryAttrs();
            break;
        // Returns the Constants.Encryption constant, so a filter in getAttributes must pass that
        // constant, not its name as text.
        case ENCRYPTION:
            val = ad.getEncryption();
            break;
        case MAX_SIZE:
            // Stays null when unset and is otherwise returned as an Integer, so a filter value
            // must be an Integer to match; a Long never equals it.
            val = ad.getMaxSize() == null ? null : ad.getMaxSize().intValue();
            break;

        case MULTI_VALUED:
            val = ad.isMultiValued();
            break;
        case READ_ONLY:
            val = ad.isReadOnly();
            break;
        case REQUIRED:
            val = ad.isRequired();
            break;
        case USER_SEARCHABLE:
            val = ad.isUserSearchable();
            break;
        case SYSTEM_CONTROLLED:
            val = ad.isSystemControlled();
            break;
        case TYPE:
            val = ad.getType();
            break;
        case LOOKUP_QUERY:
            val = ad.getLookupQuery();
            break;
        case LOOKUP_QUERY_DISPLAY_COLUMN:
            val = ad.getLookupQueryDisplayColumn();
            break;
        case LOOKUP_QUERY_SAVE_COLUMN:
            val = ad.getLookupQuerySaveColumn();
            break;
        case CERTIFIABLE:
            val = ad.isCertifiable();
            break;

        default:
            val = null;
        }

        return val;
    }

    /**
     * Serializes with an identity transformer, without the XML declaration and with indentation.
     * Any failure is logged at SEVERE and null is returned instead of thrown.
     */
    public String xMLToString(Document doc) {
        String xmlString = null;

        try {
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString = sw.toString();

        } catch (Exception e) {
            LogConfig.LOGGER.logp(Level.SEVERE, getClass().getName(), "xMLToString", e.getMessage(), e);
        }
        return xmlString;
    }

    /**
     * Adds the user defined attributes for the given entity type using {@link EntityManager} and saves the metadata
     * after each attribute.
     * @param entityType Enum with name of the entity type ({@link Constants.Entity})
     * @param attributeDefinitionList {@link AttributeDefinition} objects
     * @throws NoSuchEntityException
     * @throws ConfigManagerException
     */

    public void addAttribute(Constants.Entity entityType,
                             List<AttributeDefinition> attributeDefinitionList) throws NoSuchEntityException,
                                                                                       ConfigManagerException {

        // Loads the metadata once and adds the attributes to that same object one at a time,
        // saving the cumulative metadata after each; an exception stops the loop with the earlier
        // attributes already saved.
        EntityManager entityMgr = Platform.getService(EntityManager.class); // only 1 service
        EntityMetadata entityMetadata;
        try {
            entityMetadata = entityMgr.getEntityMetadata(entityType.getValue());
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            String message = LRB.DEFAULT.getString("IAM-3020000", new Object[] { entityType.getValue() });
            NoSuchEntityException nsee = new NoSuchEntityException(message, e);
            nsee.setErrorCode("IAM-3020000");
            nsee.setErrorData(new Serializable[] { entityType.getValue() });
            throw nsee;
        }
        Iterator<AttributeDefinition> iterator = attributeDefinitionList.iterator();
        while (iterator.hasNext()) {
            AttributeDefinition ad = iterator.next();
            ad.setCustomAttribute(true);
            setScimProperty(entityType, ad);
            // Here the entity attribute is built before the category position is chosen, and the
            // lookup code is created afterwards, just before the save, unlike the single-attribute
            // addAttribute.
            toEntityAttribute(ad, entityMetadata);
            // The order map lives in the shared metadata, so attributes added to one category in a
            // single call get consecutive positions: with two existing members, the first new
            // attribute gets 3 and the next one 4.
            Map<String, String> catAttrs =
                entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                   ad.getCategory());
            // getCategory must find the category, since its result is dereferenced; the flush
            // after each save means this call does not reuse a category cached before the previous
            // save.
            CategoryDefinition cd = getCategory(entityType, ad.getCategory());

            int order = 1;
            if (cd.getAttributes().indexOf(ad.getName()) >= 0) {
                order = cd.getAttributes().indexOf(ad.getName()) + 1;
            } else {
                order = catAttrs == null ? 1 : catAttrs.keySet().size() + 1;
            }
            entityMetadata.addMetadataAttachment(Constants.Categories.CATEGORIES.getCategoryName() + "." +
                                                 ad.getCategory(), String.valueOf(order), ad.getName());

            addLookUpCode(ad);
            save(entityType, entityMetadata);

            // Need to flush the category cache so that the changes are "seen" from other pages.
            Cache cache = Cache.getInstance(); // Flush the cache...
            cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
        }
    }

    /**
     * Adds the user defined attributes of an import: first the categories given (without
     * attributes), then the attributes, each in its category, then the search attributes given
     * after the ones the entity type has.
     */
    public void addAttribute(Constants.Entity entityType, List<AttributeDefinition> attributeDefinitionList,
                             List<CategoryDefinition> categories, List<String> simpleSearchAttrs,
                             List<String> advancedSearchAttrs, List<String> searchResultsAttrs)
        throws NoSuchEntityException, ConfigManagerException {
        // Each category is added from a new definition copying only the name and display name, so
        // any attribute list on the given definitions is not passed on; each addCategory saves and
        // flushes.
        for (CategoryDefinition cd : categories) {
            CategoryDefinition category = new CategoryDefinition(cd.getName());
            category.setDisplayName(cd.getDisplayName());
            addCategory(entityType, category);
        }
        addAttribute(entityType, attributeDefinitionList);
        // Each non-empty search list is appended to what the entity type already has and written
        // back; the simple and advanced setters key by name, so a name in both the old and new
        // lists is kept once, and the simple setter also extends the advanced attributes.
        if (!simpleSearchAttrs.isEmpty()) {
            List<String> attrs = new ArrayList<String>(getSimpleSearchAttributes(entityType));
            attrs.addAll(simpleSearchAttrs);
            setSimpleSearchAttributes(entityType, attrs);
        }
        if (!advancedSearchAttrs.isEmpty()) {
            List<String> attrs = new ArrayList<String>(getAdvancedSearchAttributes(entityType).keySet());
            attrs.addAll(advancedSearchAttrs);
            setAdvancedSearchAttributes(entityType, attrs);
        }
        // Result columns are appended after the existing ones and numbered in that combined order.
        if (!searchResultsAttrs.isEmpty()) {
            List<String> attrs = new ArrayList<String>(getSearchResultsTableAttributes(entityType));
            attrs.addAll(searchResultsAttrs);
            setSearchResultsTableAttributes(entityType, attrs);
        }
    }

    /** The categories of a source system's definition (an imported entity metadata), in their order, with their attributes. */
    public Map<String, CategoryDefinition> getCategoriesForSourceSystem(Constants.Entity entityType,
                                                                       EntityMetadata entityMetadata) {
        // Reads everything from the given metadata, without the entity manager or the cache. A
        // category with no display name entry keeps the definition's default, and its members come
        // from its numbered section through getOrderedValues, which gives an empty list when the
        // section is missing.
        Map<String, CategoryDefinition> categories = new LinkedHashMap<String, CategoryDefinition>();
        Map<String, String> ordered =
            entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES_ORDER.getCategoryName());
        Map<String, String> names = entityMetadata.getAttachedMetadata(Constants.Categories.CATEGORIES.getCategoryName());
        // A missing order section yields an empty map, since the null check is part of the loop
        // condition.
        for (int i = 1; ordered != null && i <= ordered.size(); i++) {
            String categoryName = ordered.get(String.valueOf(i));
            CategoryDefinition cd = new CategoryDefinition(categoryName);
            if (names != null && names.get(categoryName) != null) {
                cd.setDisplayName(names.get(categoryName));
            }
            cd.getAttributes().addAll(getOrderedValues(entityMetadata.getAttachedMetadata(
                Constants.Categories.CATEGORIES.getCategoryName() + "." + categoryName)));
            categories.put(categoryName, cd);
        }
        return categories;
    }

    /** The simple search attributes of a source system's definition. */
    public List<String> getSimpleSearchAttributesForSourceSystem(Constants.Entity entityType,
                                                                 EntityMetadata entityMetadata) {
        // Only the names, the keys of the simple search section, are returned; a missing section
        // gives an empty list.
        return getKeys(entityMetadata.getAttachedMetadata(Constants.Operation.SIMPLE_SEARCH.getKeyForFormAttributes()));
    }

    /** The advanced search attributes of a source system's definition. */
    public List<String> getAdvancedSearchAttributesForSourceSystem(Constants.Entity entityType,
                                                                   EntityMetadata entityMetadata) {
        // Names of the advanced search section, without their stored values; a missing section
        // gives an empty list.
        return getKeys(entityMetadata.getAttachedMetadata(Constants.Operation.ADVANCED_SEARCH.getKeyForFormAttributes()));
    }

    /** The search results table attributes of a source system's definition, in their order. */
    public List<String> getSearchResultsTableAttributesForSourceSystem(Constants.Entity entityType,
                                                                       EntityMetadata entityMetadata) {
        // Returned in column order by reading positions 1..n.
        return getOrderedValues(entityMetadata.getAttachedMetadata(
            Constants.Operation.ADVANCED_SEARCH.getKeyForResultFormAttribues()));
    }

    private static List<String> getKeys(Map<String, String> map) {
        // A null map gives a new empty list; otherwise the keys are copied in the map's iteration
        // order.
        return map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
    }

    /** The values of a map numbered "1".."n", in that order. */
    private static List<String> getOrderedValues(Map<String, String> map) {
        List<String> values = new ArrayList<String>();
        // Reads keys "1" up to the map's size, so keys must be contiguous: {1:a, 3:c} has size 2,
        // giving [a, null] with c never read. A null map gives an empty list.
        for (int i = 1; map != null && i <= map.size(); i++) {
            values.add(map.get(String.valueOf(i)));
        }
        return values;
    }

    /**
     * Get the Lookup code values using the Lookup code key
     * @param lookupCode
     * @return
     */
    private Map<String, String> getLookUpValues(String lookupCode) throws InvalidLookupException {
        // Runs the same two queries as toAttributeDefinition: the lookup key for the code, then
        // its encoded-to-decoded values.
        Map<String, String> lookupValues = new HashMap<String, String>();
        InputStream queriesIS = null;
        try {

            final String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";
            queriesIS = EntityUtil.class.getClassLoader().getResourceAsStream(CONFIG_SERVICE_QUERIES);
            Properties queries = new Properties();
            queries.load(queriesIS);
            queriesIS.close();

            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(XLDatabase.getInstance(),
                               queries.getProperty(Constants.SqlScripts.GET_LKU_KEY.toString()));
            pstmt.setString(1, lookupCode);
            pstmt.execute();
            tcDataSet lkuDS = pstmt.getDataSet();

            // As in toAttributeDefinition, this not-found exception is caught below and rethrown
            // as IAM-3020006; addLookUpCode treats either outcome the same way.
            if (lkuDS.getRowCount() == 0) {
                String message =
                    LRB.DEFAULT.getString("IAM-3020010", new Object[] { lookupCode });
                InvalidLookupException nsee = new InvalidLookupException(message);
                nsee.setErrorCode("IAM-3020010");
                nsee.setErrorData(new Serializable[] { lookupCode });
                throw nsee;
            }
            
            Long lkuKey = lkuDS.getLong(Constants.TableColumns.LKU_KEY.toString());
            pstmt = new PreparedStatementUtil();
            pstmt.setStatement(XLDatabase.getInstance(),
                               queries.getProperty(Constants.SqlScripts.GET_LKV_VALUES.toString()));
            pstmt.setLong(1, lkuKey);
            pstmt.execute();
            tcDataSet lkvDS = pstmt.getDataSet();

            // A lookup with no values returns an empty map rather than failing.
            if (lkvDS.getRowCount() > 0) {
                int rowCount = lkvDS.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    lkvDS.goToRow(i);
                    String encoded = lkvDS.getString(Constants.TableColumns.LKV_ENCODED.toString());
                    String decoded = lkvDS.getString(Constants.TableColumns.LKV_DECODED.toString());
                    lookupValues.put(encoded, decoded);
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing queries resource or a database error, becomes
            // InvalidLookupException IAM-3020006 with the original message.
            String message = LRB.DEFAULT.getString("IAM-3020006", new Object[] { e.getMessage() });
            InvalidLookupException nsee = new InvalidLookupException(message, e);
            nsee.setErrorCode("IAM-3020006");
            nsee.setErrorData(new Serializable[] { e.getMessage() });
            throw nsee;
        } finally {
            try {
                if (queriesIS != null) {
                    queriesIS.close();
                }
            } catch (Exception e) {
            }
        }

        return lookupValues;
    }


    /**
     * Add lookup code
     */
    private void addLookUpCode(AttributeDefinition ad) throws ConfigManagerException {
        tcLookupOperationsIntf lookupOperations =
            Platform.getService(tcLookupOperationsIntf.class);
        Map<String, String> possibleValues = ad.getPossibleValues();
        try {
            String lookupCode = ad.getLookupCode();
            // Acts only when the definition names a lookup code and has at least one possible
            // value.
            if (lookupCode != null && possibleValues.keySet().size() > 0) {
                boolean codeAlreadyExist = true;
                Map<String, String> existingCodeValues = null;
                try {
                    // Existence is tested by loading the values: any InvalidLookupException,
                    // whether the code is absent or the query failed, counts as not existing. An
                    // existing code is left as it is; its values are neither compared with nor
                    // merged with the new ones.
                    existingCodeValues = getLookUpValues(lookupCode);
                } catch (InvalidLookupException e) {
                    codeAlreadyExist = false;
                }
                if (!codeAlreadyExist) {
                    // Creates the code, then adds each possible value with its map key as the
                    // encoded value and its mapped text as the decoded value, passing null for the
                    // last two arguments; a failure part way leaves the code with the values added
                    // so far.
                    lookupOperations.addLookupCode(lookupCode);
                    for (String value : possibleValues.keySet()) {
                        lookupOperations.addLookupValue(lookupCode, value, possibleValues.get(value), null, null);
                    }
                }
            }
        } catch (tcAPIException e) {
            // Each lookup API exception is rethrown as AttributeCreateException with the same
            // message.
            throw new AttributeCreateException(e.getMessage(), e);
        } catch (tcDuplicateLookupCodeException e) {
            throw new AttributeCreateException(e.getMessage(), e);
        } catch (tcInvalidLookupException e) {
            throw new AttributeCreateException(e.getMessage(), e);
        } catch (tcInvalidValueException e) {
            throw new AttributeCreateException(e.getMessage(), e);
        }
    }

    /** 
     * Determines if LDAP integration is enabled/disabled.
     * 
     * @return
     */
    public static boolean isLDAPIntegrationEnabled(){
       // True if either LDAP sync or a connector-based OAM integration is on; the second check
       // runs only when the first is false, and it can make several MBean calls.
       return isLDAPSyncIntegrationEnabled() || isConnectorBasedOAMIntegration();
    }
    
    /** 
     * Determines if LDAP synchronization integration is enabled/disabled.
     * 
     * @return
     */
    public static boolean isLDAPSyncIntegrationEnabled(){
        boolean isEnabled = false;

        // Enabled exactly when the MDS query finds a document named EventHandlers.xml under
        // /db/ldapMetadata; nothing is cached, so each call queries again, including once per
        // attribute conversion in toAttributeDefinition.
        MDSInstance mdsInstance = Platform.getMDSInstance();
        NameCondition nameCondition = ConditionFactory.createNameCondition("/db/ldapMetadata", "EventHandlers.xml", true);
        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, nameCondition);

        Iterator<DocumentResult> docResults = docQuery.execute();
        if (docResults != null && docResults.hasNext()){            
            isEnabled = true;
        }else{
            isEnabled = false;
        }
        
        return isEnabled;
       
    }
    
    public static boolean isSSOEnabled(){
        boolean isSSOEnabled=false;        
        try{
            // Sets up the MBean fields on first use, or again after an earlier setup failed.
            if ( ssoIntegrationMXBeanName == null){
                initSSOIntegrationMXBeanName();
            }
            
            // Invokes the MBean operation isSsoEnabled with no arguments. Any failure, including
            // an unset server or a null result being unboxed, is logged at SEVERE and reported as
            // false.
            isSSOEnabled =
                    (Boolean)mbeanServer.invoke(ssoIntegrationMXBeanName, "isSsoEnabled", null,
                                                null);
            
            LogConfig.LOGGER.fine("EntityUtil.isSSOEnabled():: ssoEnabled = " + isSSOEnabled);
        }catch (Exception e){
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "isSSOEnabled",
                           "IAM-3023004", new Object[] { "SsoEnabled" ,e});
        }
        
        return isSSOEnabled;
    }
    

    /**
     * Reads TargetAppInstanceName from the SSO MBean; unlike the other attribute getters here it
     * does not check isSSOEnabled first. Returns null on any failure.
     */
    public static String getSSOApplicationName(){
        String applicationName = null;
        try{
            if (ssoIntegrationMXBeanName == null){
                initSSOIntegrationMXBeanName();
            }
            applicationName = (String)mbeanServer.getAttribute(ssoIntegrationMXBeanName, "TargetAppInstanceName");            
            LogConfig.LOGGER.fine("EntityUtil.getSSOApplicationName():: applicationName = " + applicationName);
        }catch (Exception e){
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "getSSOApplicationName",
                           "IAM-3023004", new Object[] { "TargetAppInstanceName" ,e});
        }

        return applicationName;
    }
    
    public static boolean isOneTimePinBasedIntegration() {
        boolean isOneTimePinBasedIntegration = false;
        // Returns false without reading the mode when SSO is off; a successful isSSOEnabled has
        // already set up the MBean fields, so the null check below then does nothing.
        if (!isSSOEnabled()) {
            return false;
        }
        try {
            if (ssoIntegrationMXBeanName == null) {
                initSSOIntegrationMXBeanName();
            }

            String integrationMode =
                (String)mbeanServer.getAttribute(ssoIntegrationMXBeanName, "IntegrationMode");
            LogConfig.LOGGER.fine("EntityUtil.isOneTimePinBasedIntegration():: integrationMode = " +
                           integrationMode);

            // True only for a non-empty mode equal, ignoring case, to the OTP mode value; read
            // failures are logged and give false.
            if (integrationMode != null && !integrationMode.isEmpty() &&
                integrationMode.equalsIgnoreCase(SSOIntegrationConstants.IntegrationMode.OTP.getValue())) {
                isOneTimePinBasedIntegration = true;
            }
        } catch (Exception e) {
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(),
                           "isOneTimePinBasedIntegration", "IAM-3023004",
                           new Object[] { "IntegrationMode", e });
        }

        return isOneTimePinBasedIntegration;
    }
    
    public static boolean isChallengeQuestionResponseBasedIntegration() {
        boolean isCQRBasedIntegration = false;
        if (!isSSOEnabled()) {
            return false;
        }
        try {
            if (ssoIntegrationMXBeanName == null) {
                initSSOIntegrationMXBeanName();
            }

            String integrationMode =
                (String)mbeanServer.getAttribute(ssoIntegrationMXBeanName, "IntegrationMode");
            LogConfig.LOGGER.fine("EntityUtil.isChallengeQuestionResponseBasedIntegration():: integrationMode = " +
                           integrationMode);

            // Same as the one-time-pin check but compared with the CQR mode value; each call makes
            // one MBean invoke through isSSOEnabled and one attribute read.
            if (integrationMode != null && !integrationMode.isEmpty() &&
                integrationMode.equalsIgnoreCase(SSOIntegrationConstants.IntegrationMode.CQR.getValue())) {
                isCQRBasedIntegration = true;
            }
        } catch (Exception e) {
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "isCQRBasedIntegration",
                           "IAM-3023004", new Object[] { "IntegrationMode", e });
        }

        return isCQRBasedIntegration;
    }

    public static boolean isConnectorBasedOAMIntegration() {
        // Up to four MBean calls: each check asks isSSOEnabled before reading the integration
        // mode, and the second check runs only when the first is false.
        return isOneTimePinBasedIntegration() || isChallengeQuestionResponseBasedIntegration();
    }

    public static String getTargetITResourceNameForGroup(){
        String targetITResourceNameForGroup = null;
        // Null when SSO is off or when the attribute read fails.
        if (!isSSOEnabled()){
            return targetITResourceNameForGroup;
        }
        try{
            if (ssoIntegrationMXBeanName == null){
                initSSOIntegrationMXBeanName();
            }
            
            targetITResourceNameForGroup = (String)mbeanServer.getAttribute(ssoIntegrationMXBeanName, "TargetITResourceNameForGroup");
            
            LogConfig.LOGGER.fine("EntityUtil.getTargetITResourceNameForGroup():: targetITResourceNameForGroup = " + targetITResourceNameForGroup);
        }catch (Exception e){
            LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "getTargetITResourceNameForGroup",  "IAM-3023004", 
                           new Object[]{"targetITResourceNameForGroup" ,e});
        }
        
        return targetITResourceNameForGroup;
    }

    public static String getDirectoryType(){        
        String directoryType = null;
        // Null when SSO is off or the read fails; failures are logged with an empty method name.
        if (!isSSOEnabled()){
            return directoryType;
        }
        
        try{
            if (ssoIntegrationMXBeanName == null){
                initSSOIntegrationMXBeanName();
            }
            
            directoryType = (String)mbeanServer.getAttribute(ssoIntegrationMXBeanName, "DirectoryType");

            LogConfig.LOGGER.fine("EntityUtil.getDirectoryType():: directoryType = " + directoryType);
        }catch (Exception e){
                LogConfig.LOGGER.logp(Level.SEVERE, EntityUtil.class.toString(), "", "IAM-3023004",
                               new Object[] { "directoryType", e });
        }
        return directoryType;
    }
    /**
     * Sets a generated SCIM attribute name on the attribute definition when none is set yet. Only attributes with
     * display type TEXT, CHECKBOX, DATE_ONLY or NUMBER of the User, Role and Organization entities get one; the name
     * is built from the OIG extension namespace, the SCIM entity name and the attribute name.
     * 
     * @param entityType
     * @param ad
     */
    private void setScimProperty(Constants.Entity entityType, AttributeDefinition ad){
        //1.  Get the attribute name and scim attribute of the AttributeDefinition.        
        String attrName = ad.getName();
        String scimName = ad.getScimAttribute();
        
        if (null == attrName){
            return;
        }
        //2.  If scim attribute is set return        
        if (scimName != null)
        {
            return;
        }
        
        //3. If the display type is other than TEXT, CHECKBOX, DATE_ONLY and NUMBER then return.
        String displayType = ad.getDisplayType();
        // Matching ignores case, and a null display type matches none of the four, so such an
        // attribute gets no SCIM name.
        if (!Constants.DisplayType.TEXT.toString().equalsIgnoreCase(displayType) && 
            !Constants.DisplayType.CHECKBOX.toString().equalsIgnoreCase(displayType) && 
            !Constants.DisplayType.DATE_ONLY.toString().equalsIgnoreCase(displayType) && 
            !Constants.DisplayType.NUMBER.toString().equalsIgnoreCase(displayType))         
        {
            return;
        }
        
        StringBuilder scimAttrName = new
            StringBuilder("urn:ietf:params:scim:schemas:extension:oracle:2.0:OIG:"); 
        String entityName = null;
        // Role maps to the SCIM name Group; any entity type other than user, role and organization
        // leaves entityName null and the definition unchanged.
        switch (entityType) {
        case USER:
            entityName = "User";
            break;
        case ROLE:
            entityName = "Group";
            break;
        case ORGANIZATION:
            entityName = "Organization";
            break;
        default:
            break;
        }
            
        if (null != entityName){
            // Example: a TEXT attribute named badge on the user entity gets the fixed prefix
            // followed by User:badge.
            scimAttrName.append(entityName + ":" + attrName);            
            ad.setScimAttribute(scimAttrName.toString());
        }
    }
}
