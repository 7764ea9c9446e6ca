/*
 * Provides static helpers for the notification subsystem: mapping template field names to
 * attribute keys and validating template inputs, looking up user and role contact details, reading
 * event definitions, and reading system switches and cache entries. Event definitions come from
 * two sources: Events XML documents shipped by plugins registered for NotificationEventResolver,
 * and Events documents stored in MDS. getEvent searches the plugins first and then MDS, while
 * getEventList gathers names from MDS and then from the plugins. Both paths go through the private
 * plugin helpers, which turn registry and document-read failures into empty lists. The only shared
 * state is the lazily filled default locale; the cache helpers act on the platform Cache category
 * NotificationTemplateDetails.
 */
package oracle.iam.notification.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.transform.dom.DOMSource;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.impl.XMLValidator;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.template.TemplateService;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 *
 * This class has utility methods for the Notification implementation
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class NotificationUtil {
	
	// Element and attribute names read from event-definition XML. An EventType element with a name
	// attribute holds StaticData and Resolver children. The Resolver's class attribute names the
	// resolver, and its Attribute and Param elements each carry Name, DataType and EntityName
	// attributes.
	public static final String StaticNode = "StaticData";
	public static final String EventType = "EventType";
	public static final String EventTypeName = "name";
    public static final String AttributesNode = "Attribute";
    public static final String AttributesName = "Name";
    public static final String DataType = "DataType";
    public static final String ResolverNode = "Resolver";
    public static final String ResolverClass = "class";
    public static final String ParamNode ="Param";
    public static final String EntityName = "EntityName";

	// Filled by getDefualtLocale on its first successful call and reused afterwards. It stays null
	// while the configuration lookup fails, so a later call tries again.
	private static Locale defaultLocale = null;
	
	private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";
	// Events documents in MDS are matched both in this namespace and with no namespace, so either
	// form of the element is found.
	public static final String NOTIFICATION_MDS_NAMESPACE = "http://xmlns.oracle.com/oim/notificationevent";
	
	/**
	 * Maps a template field name to its attribute key, or null if unknown
	 */
	public static String getAttributeID(String name){
		// The checks are independent ifs on exact, case-sensitive names, so Subject gives
		// MESSAGESUBJECT while subject matches nothing and the method returns null. A null name
		// throws NullPointerException at the first equals call.
		String attributeName = null;
		if(name.equals("Shortmessage"))
			attributeName = "SHORTMESSAGEBODY";
		if(name.equals("Longmessage"))
			attributeName = "LONGMESSAGEBODY";
		if(name.equals("Subject"))
			attributeName = "MESSAGESUBJECT";
		if(name.equals("Description"))
			attributeName = "DESCRIPTIONTEXT";
		if(name.equals("Eventname"))
			attributeName = "EVENTNAME";
		if(name.equals("Encoding"))
			attributeName = "ENCODING";
		if(name.equals("Contenttype"))
			attributeName = "TYPE";
		return attributeName;
	}
	
	/**
     * Checks that subject, content type, long message and encoding are all set for a new locale template
     */
    public static void validateLocaleTemplateInputsInAddOperation(HashMap<String,Object> values) throws NotificationManagementException {

        // The checks run in the order subject, content type, long message, encoding, and the first
        // absent, null or empty value throws. A map lacking both subject and encoding therefore
        // reports only the subject error. Each value is cast to String, so a non-string value
        // fails with ClassCastException. The event name is not checked here.
        String subject = (String) values.get(getAttributeID("Subject"));
        if (null == subject || subject.isEmpty()) {
            throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080069",new Object[] {"CREATE"}));
        }
        
        String content_type = (String) values.get( getAttributeID("Contenttype"));
        if (null == content_type || content_type.isEmpty()) {
            throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080070",new Object[] {"CREATE"}));
        }
        
        String longMessage = (String) values.get( getAttributeID("Longmessage"));
        if (null == longMessage || longMessage.isEmpty()) {
            throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080071",new Object[] {"CREATE"}));
        }
        
        String content_encoding = (String) values.get(getAttributeID("Encoding"));
        if (null == content_encoding || content_encoding.isEmpty()) {
            throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080068",new Object[] {"CREATE"}));
        }
    }
    
	/**
     * Checks that the fields present in a locale template modification are not empty
     */
    public static void validateLocaleTemplateInputsInModifyOperation(HashMap<String,Object> values) throws NotificationManagementException {

        // Unlike the add check, a key left out of the map means the field is not being changed,
        // and it passes. Only a key that is present with a null or empty value is rejected. The
        // event name is checked here as well, under its own message.
        if (values.containsKey(getAttributeID("Subject"))) {
            String subject = (String) values.get(getAttributeID("Subject"));
            if (null == subject || subject.isEmpty()) {
                throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080069",new Object[] {"MODIFY"}));
            }
        }
        
        if (values.containsKey(getAttributeID("Contenttype"))) {
            String content_type = (String) values.get( getAttributeID("Contenttype"));
            if (null == content_type || content_type.isEmpty()) {
                throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080070",new Object[] {"MODIFY"}));
            }
        }
        
        if (values.containsKey(getAttributeID("Longmessage"))) {	        
            String longMessage = (String) values.get( getAttributeID("Longmessage"));
            if (null == longMessage || longMessage.isEmpty()) {
                throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080071",new Object[] {"MODIFY"}));
            }
        }
        
        if (values.containsKey(getAttributeID("Encoding"))) {
            String content_encoding = (String) values.get(getAttributeID("Encoding"));
            if (null == content_encoding || content_encoding.isEmpty()) {
                throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080068",new Object[] {"MODIFY"}));
            }
        }
        
        if (values.containsKey(getAttributeID("Eventname"))) {
            String eventName = (String) values.get(getAttributeID("Eventname"));
            if (null == eventName || eventName.isEmpty()) {
                throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080066",new Object[] {"MODIFY"}));
            }
        }
    }

	/**
	 * This method checks whether the template exists by looking it up
	 * if a template is found, it throws a TemplateAlreadyExists exception 
	 * @param templateService - The template service instance
	 * @param templateName -- The name of the template to look for
	 * @throws TemplateAlreadyExistsException
	 */
	public static void checkTemplateExists(TemplateService templateService, String templateName) throws TemplateAlreadyExistsException{
		NotificationTemplate tempFound = null;
		// A lookup that throws TemplateNotFoundException leaves tempFound null, and the method
		// returns normally. A found template, or several matching ones, makes the name
		// unavailable.
		try{
			tempFound = templateService.lookupTemplate(templateName,null);
		}catch(TemplateNotFoundException e){
			// not found means the name is free
		}catch(MultipleTemplateException mte){
			// Several templates under this name count as already existing. The exception is logged
			// and kept as the cause of the new one.
			NotificationLogs.LOGGER.log(Level.SEVERE, mte.getMessage(), mte);
			throw new TemplateAlreadyExistsException(mte.getMessage(), mte);
		}
		
		if(null != tempFound){
			throw new TemplateAlreadyExistsException(LRB.DEFAULT.getString("IAM-1080026"));
		}
	}
	
	/**
     * Obtain the e-mail and locale of the given user login
     * 
     */
    public static Map<String, Object> getUserPreferences(String oimuser){
    	// Treats the argument as a user login by passing true to the two-argument form.
    	return getUserPreferences(oimuser,true);
    }
	
	/**
	 * Obtain the e-mail and locale of the given user from the user manager
	 * @param oimuser
	 * @return
	 */
	public static Map<String, Object> getUserPreferences(String oimuser, boolean isUserLogin){
		// Only Email and the locale attribute are requested. Each goes into the result only when
		// the user has a non-null value, so callers must expect either key to be missing. Any
		// failure is logged and the map, possibly empty, is still returned, with the elapsed time
		// logged at FINE level.
		long lStartTime = System.currentTimeMillis();
        UserManagerInternal m_userManager = null;
        Map<String, Object> userdetails = new HashMap<String, Object>();
        try {
            m_userManager = Platform.getService(UserManagerInternal.class);
            Set<String> retAttr = new HashSet<String>();
            retAttr.add("Email");
            
            String locale = UserManagerConstants.AttributeName.LOCALE.getName();
            retAttr.add(locale);
            User user = m_userManager.getDetails(oimuser, retAttr, isUserLogin);
            if (null != user) {
                
            	if(null != user.getAttribute("Email"))
            		userdetails.put("Email", (String) user.getAttribute("Email"));
            	
            	// The whole stored string becomes the language part of the Locale; it is not split
            	// into language and region.
            	if(null != user.getAttribute(locale))
            		userdetails.put(locale , new Locale((String) user.getAttribute(locale)));            	
            }
        } catch (Exception e) {
            NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080044","error");
        }
        long lEndTime = System.currentTimeMillis();
        long difference = lEndTime - lStartTime;
        NotificationLogs.LOGGER.log(Level.FINE, "Elapsed milliseconds in getUserPreferences: " + difference);
        return userdetails;
	}
	
	/**
     * Returns the e-mail of the given role, or null if it cannot be read
     */
    public static String getRoleEmail(String roleName) {
        // Looks the role up by its name and reads only its e-mail attribute. Any exception,
        // including a failed service lookup, is logged, and null is returned instead of being
        // thrown.
        try {
            RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
            
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(RoleManagerConstants.ROLE_EMAIL);
            Role role = roleManager.getDetails(RoleManagerConstants.ROLE_NAME, roleName, retAttrs);
            return (String) role.getAttribute(RoleManagerConstants.ROLE_EMAIL);
        } catch (Exception e) {
            NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }
	
	// Finds the user whose Email attribute equals the given address and returns that user's User
	// Login value. It returns null when no user comes back or the lookup throws; in that case the
	// error is logged with the address.
	public static String getUserLogin(String userEmail) {
	    UserManagerInternal m_userManager = null;
	    String userLogin = null;
	    try {
	        m_userManager = Platform.getService(UserManagerInternal.class);
	        User user = m_userManager.getDetails("Email", userEmail, null);
	        if (null != user) {
	            userLogin =  (String) user.getAttribute("User Login");
	        }
	    } catch (Exception e) {
	        NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
	        NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080044", userEmail);
	    }
	    return userLogin;
	}
	
	
	// Plugin definitions are searched first and MDS only when no plugin defines the event, so a
	// plugin definition wins over an MDS one with the same name. When neither source has the
	// event, the returned object is still non-null but its fields are left unset, which is what
	// checkEventExists relies on.
	public static EventXMLObject getEvent(String eventType) throws EventException{
		EventXMLObject eventXMLObject = new EventXMLObject();
		boolean flag_not_found = findEventFromPlugin(eventType, eventXMLObject);	
		if(flag_not_found){
			flag_not_found = findEventFromMDS(eventType, eventXMLObject);
		}				
		return eventXMLObject;	
	}

	// Queries MDS for Events documents, then loads them one by one until an EventType with the
	// wanted name is found. A document whose metadata cannot be loaded is logged and skipped.
	// Returns true while the event is still not found.
	private static boolean findEventFromMDS(String eventType,
			EventXMLObject eventXMLObject) {
		boolean flag_not_found = true;
		MDSInstance mdsInstance = Platform.getMDSInstance();
		MDSSession session = mdsInstance.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);
		// Two query items cover an Events element with no namespace and one in the notification
		// namespace. The or-condition accepts either, and the and-condition adds the name
		// condition on the root path with a wildcard pattern.
		QueryItem tagWithoutNS = new QueryItem("", "Events");
		QueryItem tagWithNS = new QueryItem(NOTIFICATION_MDS_NAMESPACE, "Events");

		ElementCondition elementconditionWithoutNS = ConditionFactory
		.createElementCondition(tagWithoutNS);
		ElementCondition elementconditionWithNS = ConditionFactory
		.createElementCondition(tagWithNS);

		NameCondition filecondition = ConditionFactory.createNameCondition(
				"/", "%", true);
		Condition elementcondition = elementconditionWithoutNS.or(elementconditionWithNS);
		Condition condition = filecondition.and(elementcondition);
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(
				mdsInstance, condition);

		Iterator<DocumentResult> results = docQuery.execute();
		// The loop stops at the first document that defines the event, so later documents are
		// never loaded.
		while (results.hasNext() && flag_not_found) {
			DocumentResult er = results.next();
			MOReference moref = er.getMOName().getMDSReference()
			.getMOReference();
			MetadataObject mobj = null;
			try {
				mobj = session.getMetadataObject(moref);
			} catch (MetadataNotFoundException e) {
				NotificationLogs.LOGGER.log(Level.SEVERE,"IAM-1081019");
				e.printStackTrace();
			continue;
			}
			Document doc = mobj.getDocument();
			doc.getDocumentElement().normalize();
			NodeList nl = doc.getElementsByTagName(NotificationUtil.EventType);
			flag_not_found = findEventFromXML(eventType, eventXMLObject, nl,
					flag_not_found);
		}
		return flag_not_found;
	}

	// getEventDocsFromPlugins does not return null here. getNotificationPlugins yields an empty
	// list when the registry lookup fails, so the for-each simply finds nothing.
	private static boolean findEventFromPlugin(String eventType,
			EventXMLObject eventXMLObject) {
		// Walks the plugin Events documents in order and stops after the first one that contains
		// the event. Returns true when none did.
		boolean flag_not_found = true;		
		for(Document plugindoc : getEventDocsFromPlugins()){
			if(flag_not_found){
				plugindoc.getDocumentElement().normalize();
				NodeList nl1 = plugindoc.getElementsByTagName(NotificationUtil.EventType);
				flag_not_found = findEventFromXML(eventType, eventXMLObject, nl1,
						flag_not_found);
			}else{
				break;
			}
		}
		return flag_not_found;
	}

	private static boolean findEventFromXML(String eventType,
			EventXMLObject eventXMLObject, NodeList nl, boolean flag_not_found) {
		// Scans EventType elements in order and fills eventXMLObject from the first one whose name
		// attribute equals eventType exactly; the loop condition on flag_not_found ignores later
		// matches. Only direct children are examined: Attribute elements inside StaticData become
		// static data and Param elements inside Resolver become params, each with a null subtree.
		// Every element read must carry the expected attributes, since getNamedItem returns null
		// for a missing one and the chained getNodeValue then throws.
		for (int k = 0; k < nl.getLength() && flag_not_found ; k++) {
			String eventName = nl.item(k).getAttributes().getNamedItem(NotificationUtil.EventTypeName).getNodeValue();
			if(eventName.equals(eventType)){
				flag_not_found = false;				
				String resolverName = null;
				List<NotificationAttribute> staticDataList = new ArrayList<NotificationAttribute>();
				List<NotificationAttribute> paramDataList = new ArrayList<NotificationAttribute>();
				NodeList childnl = nl.item(k).getChildNodes();
				for(int i=0;i<childnl.getLength();i++){
					if(childnl.item(i).getNodeName().equals(NotificationUtil.StaticNode)){
						NodeList staticNodes = childnl.item(i).getChildNodes();
						for(int j=0;j<staticNodes.getLength();j++){
							if(staticNodes.item(j).getNodeName().equals(NotificationUtil.AttributesNode)){
								NotificationAttribute na = new NotificationAttribute();
								na.setName(staticNodes.item(j).getAttributes().getNamedItem(NotificationUtil.AttributesName).getNodeValue());
								na.setType(staticNodes.item(j).getAttributes().getNamedItem(NotificationUtil.DataType).getNodeValue());
								na.setEntityName(staticNodes.item(j).getAttributes().getNamedItem( NotificationUtil.EntityName).getNodeValue());
								na.setSubtree(null);
								staticDataList.add(na);
							}
						}
					}
					// If an event has more than one Resolver child, the class of the last one is
					// kept while the params of all of them are collected into one list.
					if(childnl.item(i).getNodeName().equals(NotificationUtil.ResolverNode)){
						resolverName = childnl.item(i).getAttributes().getNamedItem(NotificationUtil.ResolverClass).getNodeValue();
						NodeList paramNodes = childnl.item(i).getChildNodes();
						for(int j=0;j<paramNodes.getLength();j++){
							if(paramNodes.item(j).getNodeName().equals(NotificationUtil.ParamNode)){
								NotificationAttribute na = new NotificationAttribute();
								na.setName(paramNodes.item(j).getAttributes().getNamedItem(NotificationUtil.AttributesName).getNodeValue());
								na.setType(paramNodes.item(j).getAttributes().getNamedItem(NotificationUtil.DataType).getNodeValue());
								na.setEntityName(paramNodes.item(j).getAttributes().getNamedItem(NotificationUtil.EntityName).getNodeValue());
								na.setSubtree(null);
								paramDataList.add(na);
							}
						}
					}
				}
			    
				// The object is written only on a match, so a caller whose search finds nothing
				// gets its fields unchanged.
				eventXMLObject.setEventType(eventName);
				eventXMLObject.setParams(paramDataList);				
				eventXMLObject.setResolverName(resolverName);
				eventXMLObject.setStaticData(staticDataList);
			}
		}
		return flag_not_found;
	}
	
	/**
	 * Fetch all the Spring bean definition documents from MDS
	 * @return List of Documents
	 */
	public static List<Document> getProviderDefinitionsFromMDS(){
		// Selects MDS documents containing a beans element in the Spring beans schema namespace
		// and returns each loaded document in query order. Unlike the event lookups, a document
		// that cannot be loaded aborts the whole call with a RuntimeException rather than being
		// skipped.
		NotificationLogs.LOGGER.entering("NotificationUtil", "getProviderDefinitionsFromMDS");
		List<Document> providerDefinitions = new ArrayList<Document>();
		/**
		 * Read the metadata documents from MDS 
		 */
		MDSInstance mdsInstance = Platform.getMDSInstance();
		MDSSession mdsSession = mdsInstance.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);
		
		QueryItem tag = new QueryItem("http://www.springframework.org/schema/beans","beans");
		ElementCondition elem_condition = ConditionFactory.createElementCondition(tag);
		NameCondition filecondition = ConditionFactory.createNameCondition("/", "%", true);
		Condition condition = filecondition.and(elem_condition);
		
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(
				mdsInstance, condition);
		Iterator<DocumentResult> results = docQuery.execute();
		DocumentResult providerDocumentResult = null;
		while (results.hasNext()) {
			providerDocumentResult = results
					.next();
			// The absolute name is used only in log and error messages.
			String xmlFile = providerDocumentResult.getAbsoluteName();
			NotificationLogs.LOGGER.log(Level.INFO,"Loading document --> " + xmlFile);
			MOReference mdsObjRef = providerDocumentResult.getMOName()
					.getMDSReference().getMOReference();
			MetadataObject mdsObj = null;
			try {
				mdsObj = mdsSession.getMetadataObject(mdsObjRef);
			} catch (Exception e) {
				NotificationLogs.LOGGER.log(Level.SEVERE, "Could not load metadata for " + xmlFile + e.getMessage());
				throw new RuntimeException("Metadata not found for " + xmlFile,e);
			}
			providerDefinitions.add(mdsObj.getDocument());
		}
		NotificationLogs.LOGGER.exiting("NotificationUtil", "getProviderDefinitionsFromMDS",providerDefinitions);
		return providerDefinitions;
	}
	
	/**
	 * This method fetches the names of all events defined in MDS and in plugins
	 *
	 * @return List<String>
	 */
	public final static List<String> getEventList()
	{
	// Collects every EventType name from the MDS Events documents, then appends the names from
	// plugins. Names are not deduplicated, so an event defined in both places appears twice. A
	// document with missing metadata is logged and skipped, but nothing here catches an exception
	// from validation, so one would end the call.
	MDSInstance mdsInstance = Platform.getMDSInstance();
	MDSSession session = mdsInstance.createSession(new SessionOptions(
			IsolationLevel.READ_COMMITTED, null, null), null);
	QueryItem tagWithoutNS = new QueryItem("", "Events");
	QueryItem tagWithNS = new QueryItem(NotificationUtil.NOTIFICATION_MDS_NAMESPACE, "Events");
	
	ElementCondition elementconditionWithoutNS = ConditionFactory
			.createElementCondition(tagWithoutNS);
	ElementCondition elementconditionWithNS = ConditionFactory
	.createElementCondition(tagWithNS);
	
	
	NameCondition filecondition = ConditionFactory.createNameCondition(
			"/", "%", true);
	Condition elementcondition = elementconditionWithoutNS.or(elementconditionWithNS);
	Condition condition = filecondition.and(elementcondition);
	DocumentQuery docQuery = QueryFactory.createDocumentQuery(
			mdsInstance, condition);
	
	Iterator<DocumentResult> results = docQuery.execute();
	List<String> events = new ArrayList<String>();
	XMLValidator validator = new XMLValidator();
	while (results.hasNext())
	{
		DocumentResult er = results.next();
		MOReference moref = er.getMOName().getMDSReference()
				.getMOReference();
		MetadataObject mobj = null;
		try {
			mobj = session.getMetadataObject(moref);
		} catch (MetadataNotFoundException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE,"IAM-1081019");
			e.printStackTrace();
		continue;
		}
		Document doc = mobj.getDocument();
		doc.getDocumentElement().normalize();
		NodeList nl = doc.getElementsByTagName(NotificationUtil.EventType);
		
		// Validate the XML.
		validator.validate(new DOMSource(doc.getDocumentElement()));

		// Names are added in document order from nl, which was gathered before validation ran.
		for (int k = 0; k < nl.getLength(); k++)
		{
			String eventName = nl.item(k).getAttributes().getNamedItem(NotificationUtil.EventTypeName).getNodeValue();
			events.add(eventName);
		}
		
	}

	events.addAll(getEventListFromPlugins());
	return events;
	}
	
	// Lists the name of each EventType in every plugin document whose root tag is Events, compared
	// without regard to case. Each document is read inside its own try. An exception while reading
	// or validating one document is logged at SEVERE, with the stack trace at FINE, and that
	// document is abandoned where it failed; other documents and plugins are still read.
	private static ArrayList<String> getEventListFromPlugins() {
		ArrayList<String> names = new ArrayList<String>();
		XMLValidator validator = new XMLValidator();
		List<Plugin> plugins = getNotificationPlugins();
		for (Plugin plugin : plugins) {
			List<Document> docsLocal = getNotificationPluginDocument(plugin);
			for (Document doc : docsLocal) {
				try {
					if (doc.getDocumentElement().getTagName()
							.equalsIgnoreCase("Events")) {
						doc.getDocumentElement().normalize();
						NodeList nl = doc.getElementsByTagName(NotificationUtil.EventType);
						// Validate the XML.
						validator.validate(new DOMSource(doc.getDocumentElement()));
						for (int k = 0; k < nl.getLength(); k++) {
							String eventName = nl.item(k).getAttributes().getNamedItem(
									NotificationUtil.EventTypeName).getNodeValue();
							names.add(eventName);
						}
					}
				} catch (Exception e) {
					NotificationLogs.LOGGER.log(
							Level.SEVERE,
							LRB.DEFAULT.getString("IAM-1080065", new Object[] {
									plugin.toString(), e.getMessage() }));
					NotificationLogs.LOGGER.log(
							Level.FINE,
							LRB.DEFAULT.getString("IAM-1080065", new Object[] {
									plugin.toString(), e.getMessage() }), e);

				}
			}
		}
		return names;
	}
	
	// Returns the plugin documents whose root tag is Events, ignoring case, without validating
	// them; getEvent searches these before MDS. A document whose root cannot be read is logged and
	// left out.
	private static ArrayList<Document> getEventDocsFromPlugins() {
		ArrayList<Document> docs = new ArrayList<Document>();
		List<Plugin> plugins = getNotificationPlugins();
		for (Plugin plugin : plugins) {
			List<Document> docsLocal = getNotificationPluginDocument(plugin);
			for (Document doc : docsLocal) {
				try {
					if (doc.getDocumentElement().getTagName()
							.equalsIgnoreCase("Events")) {						
						docs.add(doc);						
					}
				} catch (Exception e) {
					NotificationLogs.LOGGER.log(
							Level.SEVERE,
							LRB.DEFAULT.getString("IAM-1080065", new Object[] {
									plugin.toString(), e.getMessage() }));
					NotificationLogs.LOGGER.log(
							Level.FINE,
							LRB.DEFAULT.getString("IAM-1080065", new Object[] {
									plugin.toString(), e.getMessage() }), e);

				}
			}
		}
		return docs;
	}
	

	// Returns an empty list, not null, when the plugin registry lookup fails.
	private static List<Plugin> getNotificationPlugins() {
		// Asks the plugin registry for the plugins registered under the NotificationEventResolver
		// class name.
		List<Plugin> plugins = new ArrayList<Plugin>();
		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			plugins = pluginRegistry.getPlugins(
					NotificationEventResolver.class.getName());
			
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080063", e.getMessage());
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080063", e);
		}
		return plugins;
	}
	
	// Returns an empty list when reading a plugin's META-INF documents fails. The loops in the callers
	// iterate over this result directly.
	private static List<Document> getNotificationPluginDocument(Plugin plugin) {
		// The empty list is the fallback kept when getMETAINFDocuments throws. The error is logged
		// at SEVERE with the plugin and message, and again at FINE with the stack trace.
		List<Document> docsLocal = new ArrayList<Document>();
		try {
			docsLocal = plugin.getMETAINFDocuments();
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(
					Level.SEVERE,
					LRB.DEFAULT.getString("IAM-1080064", new Object[] {
							plugin.toString(), e.getMessage() }));
			NotificationLogs.LOGGER.log(
					Level.FINE,
					LRB.DEFAULT.getString("IAM-1080064", new Object[] {
							plugin.toString(), e.getMessage() }), e);
		}
		return docsLocal;
	}

	/**
     * Determines whether workflows are enabled or not
     * @return true if workflows are enabled, otherwise false
     */
	public static boolean getWorkflowEnabled() {
		// Defaults to enabled. The result is false only when the Workflows Enabled property exists
		// and its trimmed value is not true, ignoring case. So yes or an empty value disables
		// workflows, while a missing property or failed lookup leaves them on.
		String propertyName = "Workflows Enabled";
		boolean isWorkflowEnabled = true;
		SystemConfigurationService sysConf;
		try {
			sysConf = Platform
					.getService(SystemConfigurationService.class);
			SystemProperty workflowEnabled = sysConf
					.getSystemProperty(propertyName);

			if (null != workflowEnabled) {
				String value = workflowEnabled.getPtyValue();

				if (null != value) {
					value = value.trim();
					isWorkflowEnabled = Boolean.parseBoolean(value);
				}

			}
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080060", propertyName);
		}
		return isWorkflowEnabled;
    }
    /**
     * Determines whether email notification is disabled or not
     * @return true if disabled, otherwise false
     */
	public static boolean isNotificationDisabled() {
		// Defaults to false, so notifications stay on unless XL.DisableAllNotifications holds
		// true, ignoring case, after trimming. For example, TRUE with a trailing space disables
		// them, while yes, a missing property or a failed lookup does not.
		boolean isNotificationDisabled = false;
		String propertyName = "XL.DisableAllNotifications";
		SystemConfigurationService sysConf;
		try {
			sysConf = Platform
					.getService(SystemConfigurationService.class);
			SystemProperty isNotificationDisableSysProp = sysConf
					.getSystemProperty(propertyName);

			if (null != isNotificationDisableSysProp) {
				String value = isNotificationDisableSysProp.getPtyValue();

				if (null != value) {
					value = value.trim();
					isNotificationDisabled = Boolean.parseBoolean(value);
				}

			}
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080060", propertyName);
		}
		return isNotificationDisabled;
    }
	
	// Builds the locale once from the user.language and user.region system properties,
	// upper-casing the region, and caches it in defaultLocale. A missing property contributes an
	// empty string, so a language alone gives a locale with no country. Any exception, such as a
	// property present with a null value, is logged at FINE, and the cached value, possibly null,
	// is returned.
	public static Locale getDefualtLocale(){
		try{
			if(defaultLocale==null){
				SystemConfigurationService sysConf = Platform
						.getService(SystemConfigurationService.class);
				
				SystemProperty languageSysProp = sysConf
						.getSystemProperty("user.language");
				SystemProperty regionSysProp = sysConf
						.getSystemProperty("user.region");
				
				String language="";
				if (null != languageSysProp) {
					language = languageSysProp.getPtyValue();  
				}
				
				String region="";
				if (null != regionSysProp) {
					region = regionSysProp.getPtyValue().toUpperCase();
				}
				defaultLocale = new Locale(language, region);
			}
		}
		catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080031");
		}
		return defaultLocale;
	}	
	
	// The event counts as existing when getEvent filled in its event type, which happens only on a
	// name match. An EventException is rethrown as NotificationManagementException.
	public static boolean checkEventExists(String eventname) throws NotificationManagementException {
		boolean eventExists = false;
		EventXMLObject eventData = null;
		try{
			eventData = NotificationUtil.getEvent(eventname);
		}catch(EventException e){
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1081018"),e);
		}
		if(null != eventData && null != eventData.getEventType()){
			eventExists = true;
		}
		return eventExists;
	}
	
	// Clears every entry of the NotificationTemplateDetails category, not just one template's.
	public static void flushCacheCategory() {
		Cache cache = Cache.getInstance();
		cache.flushCategory("NotificationTemplateDetails");
    }
    // Removes a single status entry whose key is the template name followed by _Status_ and the
    // category. For example, Welcome gives Welcome_Status_NotificationTemplateDetails.
    public static void flushStatusCacheForTemplate(String templateName) {
        Cache cache = Cache.getInstance();
        cache.flushEntry(templateName + "_Status_" + "NotificationTemplateDetails");
    }

   // Follows getCause links until one is null or points back to the same throwable, and returns
   // the last one reached. For A caused by B caused by C it returns C, and a throwable with no
   // cause is returned as is. A null argument throws NullPointerException.
   public static Throwable getRootCause(Throwable e) {
      Throwable result;
      Throwable cause = null;
      for (result = e; ((cause = result.getCause()) != null) && (result != cause); result = cause)  ;

      return result;
    }
}
