/*
 * Provides the notification service, which has two jobs: managing message templates and sending
 * notifications rendered from them. Template operations first check the caller's access rights,
 * then validate their input and hand the work to a replaceable TemplateService. Sending flows from
 * notify(event) to notify(event, providerName), then to getMessageContent and processContentTags,
 * which render the text through a resolver plugin and Velocity, and finally to
 * sendEmailNotification, which passes an EmailPayload to a provider. getStatus and
 * getMessageContent share one Cache region, and a template that getStatus loads is reused by
 * getMessageContent. The file also builds attribute trees that describe an event's data, drawing
 * on entity definitions, a SQL query and metadata documents.
 */
package oracle.iam.notification.impl;

import com.thortech.util.VelocityUtils;
import com.thortech.xl.util.ESAPIPlatformUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.i18n.util.OraLocaleInfo;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.LastModifyDateNotSetException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.NotificationProviderException;
import oracle.iam.notification.exception.NotificationResolverNotFoundException;
import oracle.iam.notification.exception.ProviderNotEnabledException;
import oracle.iam.notification.exception.ProviderNotFoundException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.exception.UserDetailsNotFoundException;
import oracle.iam.notification.impl.util.NotificationUtil;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.notification.provider.NotificationProvider;
import oracle.iam.notification.provider.NotificationProviderFactory;
import oracle.iam.notification.resolver.GenericNotificationResolver;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.template.TemplateService;
import oracle.iam.notification.template.TemplateServiceImpl;
import oracle.iam.notification.utils.AccessUtils;
import oracle.iam.notification.vo.BulkNotificationEvent;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.MessageContent;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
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

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds two replaceable collaborators. Every template read or write goes through templateService,
 * and every delivery goes through providers obtained from notificationProviderFactory.
 */
public class NotificationServiceImpl implements NotificationService {
	/**
	 * Target of every template lookup, add, modify, delete and search in this class. The setter
	 * can replace it, for example with a different TemplateService.
	 */
	private TemplateService templateService;
	/**
	 * Only notify(event) and notify(BulkNotificationEvent) check this field for null before using
	 * it. The other methods call it directly.
	 */
	private NotificationProviderFactory notificationProviderFactory;
	private final String X2Entity = "X2-Entity";
	private final String Nine1Entity = "91-Entity";
	private final String DATASET = "X2-DataSet";
	private final String Resource = "Resource";
	private final String UGP = "User Group";
	/**
	 * Parameter key whose List value gives recipient addresses directly. Those recipients override
	 * the event's user ids, and the value is never HTML-encoded.
	 */
	private final String SEND_TO = "SendNotificationTo";
	/**
	 * Parameter key that getMessageContent passes through unencoded, like SEND_TO.
	 */
	private final String USER_EMAIL = "userEmail";
	/**
	 * Parameter key that getMessageContent passes through unencoded, like SEND_TO.
	 */
	private final String USER_MANAGER_EMAIL = "userManagerEmail";
	/**
	 * Parameter key that gets special handling. A char[] value under it is HTML-encoded one
	 * character at a time, and its resolved value is left out of the FINE log in
	 * processContentTags.
	 */
	private final String PASSWORD="password";

	/**
	 * Uses a TemplateServiceImpl and the factory instance returned by getInstance(). The setters
	 * can swap either one later.
	 */
	public NotificationServiceImpl() {
		this.templateService = new TemplateServiceImpl();
		this.notificationProviderFactory = NotificationProviderFactory.getInstance();
	}

	public TemplateService getTemplateService() {
		return templateService;
	}

	public void setTemplateService(TemplateService templateService) {
		this.templateService = templateService;
	}

	public NotificationProviderFactory getNotificationProviderFactory() {
		return notificationProviderFactory;
	}

	public void setNotificationProviderFactory(NotificationProviderFactory notificationProviderFactory) {
		this.notificationProviderFactory = notificationProviderFactory;
	}

	/**
	 * Adds a locale to a template chosen by id. The access check runs first, then the value map is
	 * validated, then five values are read out and passed on. The return value is whatever
	 * templateService.addLocaletoTemplate returns.
	 */
	@Override
	public long addLocaleToTemplate(long templateid, Locale locale, HashMap<String, Object> values)
			throws TemplateNotFoundException, NotificationManagementException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "addLocaleToTemplate",
				new Object[] { Long.valueOf(templateid), locale, values });
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.ADD_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "ADDLOCALE", ContextManager.getOIMUser() }));
		}
		// Validation runs after the access check, so a caller without ADD_LOCALE rights gets the
		// access error even when the input is also invalid.
		NotificationUtil.validateLocaleTemplateInputsInAddOperation(values);
		// Keys are looked up through getAttributeID, so the map must be keyed by attribute IDs
		// rather than plain names. A non-String value fails the cast with ClassCastException.
		String subject = (String) values.get(NotificationUtil.getAttributeID("Subject"));
		String content_type = (String) values.get(NotificationUtil.getAttributeID("Contenttype"));
		String shortMessage = (String) values.get(NotificationUtil.getAttributeID("Shortmessage"));
		String longMessage = (String) values.get(NotificationUtil.getAttributeID("Longmessage"));
		String content_encoding = (String) values.get(NotificationUtil.getAttributeID("Encoding"));
		return this.templateService.addLocaletoTemplate(templateid, locale, subject, shortMessage, longMessage,
				content_type, content_encoding);
	}

	/**
	 * Does the same as the id overload but finds the template by name. The delegate may throw
	 * MultipleTemplateException when a name is ambiguous.
	 */
	@Override
	public long addLocaleToTemplate(String templateName, Locale locale, HashMap<String, Object> values)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "addLocaleToTemplate",
				new Object[] { templateName, locale, values });
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.ADD_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "ADDLOCALE", ContextManager.getOIMUser() }));
		}
		NotificationUtil.validateLocaleTemplateInputsInAddOperation(values);
		String subject = (String) values.get(NotificationUtil.getAttributeID("Subject"));
		String content_type = (String) values.get(NotificationUtil.getAttributeID("Contenttype"));
		String shortMessage = (String) values.get(NotificationUtil.getAttributeID("Shortmessage"));
		String longMessage = (String) values.get(NotificationUtil.getAttributeID("Longmessage"));
		String content_encoding = (String) values.get(NotificationUtil.getAttributeID("Encoding"));
		return this.templateService.addLocaletoTemplate(templateName, locale, subject, shortMessage, longMessage,
				content_type, content_encoding);
	}

	/**
	 * Checks run in this order: event name, template name, template existence, event existence,
	 * and access. Input errors are therefore reported before an access denial.
	 */
	@Override
	public long addTemplate(NotificationTemplate template)
			throws TemplateAlreadyExistsException, NotificationManagementException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "addTemplate", new Object[] { template });
		String eventName = template.getEventname();
		String templateName = template.getTemplatename();
		if ((null == eventName) || (eventName.isEmpty())) {
			throw new NotificationManagementException(
					LRB.DEFAULT.getString("IAM-1080066", new Object[] { "CREATE" }));
		}
		if ((null == templateName) || (templateName.isEmpty())) {
			throw new NotificationManagementException(
					LRB.DEFAULT.getString("IAM-1080067", new Object[] { "CREATE" }));
		}
		// The return value is ignored, so an existing template name can only be rejected here by
		// the TemplateAlreadyExistsException this call declares.
		NotificationUtil.checkTemplateExists(this.templateService, templateName);
		// Only this overload checks that the named event exists. The four-argument addTemplate
		// skips this check.
		if (!NotificationUtil.checkEventExists(eventName)) {
			throw new NotificationManagementException(
					LRB.DEFAULT.getString("IAM-1080035", new Object[] { eventName }));
		}
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.CREATE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "CREATE", ContextManager.getOIMUser() }));
		}
		return this.templateService.addTemplate(template);
	}

	/**
	 * Runs the same empty-name, duplicate-name and access checks as
	 * addTemplate(NotificationTemplate), but never checks that eventName refers to a known event.
	 */
	@Override
	public long addTemplate(String eventName, String templatename, String description, boolean snmpSupported)
			throws TemplateAlreadyExistsException, NotificationManagementException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "addTemplate",
				new Object[] { eventName, templatename, description, Boolean.valueOf(snmpSupported) });

		if ((null == eventName) || (eventName.isEmpty())) {
			throw new NotificationManagementException(
					LRB.DEFAULT.getString("IAM-1080066", new Object[] { "CREATE" }));
		}
		if ((null == templatename) || (templatename.isEmpty())) {
			throw new NotificationManagementException(
					LRB.DEFAULT.getString("IAM-1080067", new Object[] { "CREATE" }));
		}
		NotificationUtil.checkTemplateExists(this.templateService, templatename);
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.CREATE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "CREATE", ContextManager.getOIMUser() }));
		}
		return this.templateService.addTemplate(eventName, templatename, description, snmpSupported);
	}

	@Override
	public NotificationTemplate lookupTemplate(long templateid, Locale locale) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException {
		// Needs the LOOKUP right. The private delete, remove-locale and modify paths call this
		// method too, so they need LOOKUP as well as their own right.
		NotificationLogs.LOGGER.entering(getClass().getName(), "lookupTemplate", new Object[] { Long.valueOf(templateid), locale });

		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.LOOKUP)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "LOOKUP", ContextManager.getOIMUser() }));
		}
		return this.templateService.lookupTemplate(templateid, locale);
	}

	@Override
	public NotificationTemplate lookupTemplate(String templateName, Locale locale) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException {
		// Same as the id lookup. A name that matches more than one template surfaces as
		// MultipleTemplateException from the delegate.
		NotificationLogs.LOGGER.entering(getClass().getName(), "lookupTemplate", new Object[] { templateName, locale });

		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.LOOKUP)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "LOOKUP", ContextManager.getOIMUser() }));
		}
		return this.templateService.lookupTemplate(templateName, locale);
	}

	/**
	 * Reads the template status through the cache, keyed as templateName +
	 * "_Status_NotificationTemplateDetails". On a miss it loads the template with a null locale
	 * and stores both the status and the whole template. The template goes under templateName +
	 * "NotificationTemplateDetails", the same key getMessageContent reads, so a status check also
	 * fills the template cache. No access check is made here.
	 */
	private String getStatus(String templateName) throws MultipleTemplateException, TemplateNotFoundException {

		Cache cache = Cache.getInstance();
		String status = (String) cache.getFromCache(templateName + "_" + "Status_" + "NotificationTemplateDetails");

		if (null == status) {
			NotificationTemplate template = this.templateService.lookupTemplate(templateName, null);
			status = template.getStatus();
			cache.putInCache(templateName + "_" + "Status_" + "NotificationTemplateDetails", status,
					"NotificationTemplateDetails");
			cache.putInCache(templateName + "NotificationTemplateDetails", template, "NotificationTemplateDetails");
		}
		return status;
	}

	/**
	 * Returns false without sending when notifications are switched off globally or the template's
	 * status is "Disabled" (compared ignoring case). Otherwise it calls notify(event,
	 * providerName) once for each listed provider that exists and is enabled. It returns true
	 * after the loop however many providers were used, including none.
	 */
	@Override
	public boolean notify(NotificationEvent event) throws EventException, UnresolvedNotificationDataException,
			TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException,
			UserDetailsNotFoundException, NotificationException {

		long lStartTime = System.currentTimeMillis();
		NotificationLogs.LOGGER.entering(getClass().getName(), "notify", new Object[] { event });

		// The global switch is tested before the null check, so a null event still returns false
		// while notifications are disabled.
		if (NotificationUtil.isNotificationDisabled()) {
			NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080061");
			return false;
		}

		String templateName = null;
		String status = null;

		if (null == event) {
			throw new NotificationException(LRB.DEFAULT.getString("IAM-1080039"));
		}
		templateName = event.getTemplateName();

		try {
			// getStatus fills the cache here, so the repeated status check inside notify(event,
			// providerName) is a cache hit.
			status = getStatus(templateName);
		} catch (MultipleTemplateException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e; // Do not continue
		}

		if (status.equalsIgnoreCase("Disabled")) {
			NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080062", templateName);
			return false;
		}

		if (this.notificationProviderFactory != null) {
			Set<String> providerList = this.notificationProviderFactory.getListedNotificationProviders();

			for (String providerName : providerList) {
				NotificationProvider provider = this.notificationProviderFactory
						.getNotificationProviderByName(providerName);

				if ((null != provider) && (provider.isEnabled())) {
					// Most failures are logged and rethrown, which stops the remaining providers.
					// ProviderNotFoundException is logged and ProviderNotEnabledException is
					// ignored silently. NotificationProviderException, raised when delivery fails,
					// is logged together with its cause and the loop moves on to the next
					// provider.
					try
					{
						notify(event, providerName);
					}
					catch (EventException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (UnresolvedNotificationDataException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (TemplateNotFoundException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (MultipleTemplateException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (NotificationResolverNotFoundException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (NotificationException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (ProviderNotFoundException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
					} catch (ProviderNotEnabledException e) {
					} catch (UserDetailsNotFoundException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						throw e;
					} catch (NotificationProviderException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " has encountered exception : " + e.getMessage());
						NotificationLogs.LOGGER.log(Level.SEVERE, "Sending notification with Provider " + providerName
								+ " detailed exception : " + e.getCause().getMessage());
					}
				}
			}
			NotificationLogs.LOGGER.exiting(getClass().getName(), "notify", new Object[] { event });

			long lEndTime = System.currentTimeMillis();
			long difference = lEndTime - lStartTime;
			NotificationLogs.LOGGER.log(Level.INFO, "Elapsed milliseconds in notify(event): " + difference);

			// The elapsed time covers every provider call, and the method reports success no
			// matter how many providers were enabled.
			return true;
		}
		// Reached only when no provider factory is set. The status checks above have already run
		// by this point.
		throw new NotificationException("Notification Factory not initialized");
	}

	/**
	 * Builds the rendered MessageContent for one recipient. It loads the template (cached), picks
	 * the local template for the locale, and loads the event's resolver name and type (cached). It
	 * HTML-encodes the parameters for html templates, renders through processContentTags, and runs
	 * the generic resolver when that applies.
	 */
	private MessageContent getMessageContent(String templateName, Map<String, Object> params, Locale userLocale,
			Locale defaultLocale, Map<String, String> inputs)
					throws UnresolvedNotificationDataException, TemplateNotFoundException, MultipleTemplateException,
					NotificationResolverNotFoundException {

		long lStartTime = System.currentTimeMillis();
		Cache cache = Cache.getInstance();
		NotificationTemplate notificationTemplate = (NotificationTemplate) cache
				.getFromCache(templateName + "NotificationTemplateDetails");

		// On a cache miss the lookup uses userLocale. If that throws TemplateNotFoundException and
		// a default locale exists, the lookup is retried with the default locale, and userLocale
		// becomes the default for the rest of the method.
		if (null == notificationTemplate) {

			try {
				notificationTemplate = this.templateService.lookupTemplate(templateName, userLocale);

				cache.putInCache(templateName + "NotificationTemplateDetails", notificationTemplate,
						"NotificationTemplateDetails");
			} catch (TemplateNotFoundException e) {

				if (defaultLocale != null) {
					notificationTemplate = this.templateService.lookupTemplate(templateName, defaultLocale);

					cache.putInCache(templateName + "NotificationTemplateDetails", notificationTemplate,
							"NotificationTemplateDetails");
					userLocale = defaultLocale;
				}
			}
		}

		// Local templates are keyed by Locale.toString(), for example "en_US". The cached entry is
		// keyed by the template name plus that string.
		LocalTemplate localTemplate = (LocalTemplate) cache
				.getFromCache(templateName + "_" + userLocale.toString() + "NotificationTemplateDetails");

		if (null == localTemplate) {
			localTemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection()
					.get(userLocale.toString());
			// If the template has no text for the user's locale, the default locale's text is used
			// instead. For example, a user locale of fr_FR with only en_US text stored switches to
			// en_US. The entry is then cached under the en_US key, so the next fr_FR request
			// misses the cache and falls back again.
			if (null == localTemplate) {
				NotificationLogs.LOGGER.log(Level.WARNING, "IAM-1080077", userLocale.toString());
				userLocale = defaultLocale;
				localTemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection()
						.get(userLocale.toString());
			}
			cache.putInCache(templateName + "_" + userLocale.toString() + "NotificationTemplateDetails",
					localTemplate, "NotificationTemplateDetails");
		}

		EventXMLObject eventData = null;
		String eventName = notificationTemplate.getEventname();
		String resolverClassName = (String) cache
				.getFromCache(eventName + "_" + "ResolverClassName_" + "NotificationTemplateDetails");
		String eventType = (String) cache.getFromCache(eventName + "_" + "EventType_" + "NotificationTemplateDetails");

		// The resolver class name and event type are cached per event name, and both must be
		// present. If either one is missing, the event definition is reloaded and both are stored
		// again.
		if ((null == resolverClassName) || (null == eventType)) {
			try {
				eventData = NotificationUtil.getEvent(eventName);
				eventType = eventData.getEventType();
				resolverClassName = eventData.getResolverName();

				cache.putInCache(eventName + "_" + "ResolverClassName_" + "NotificationTemplateDetails",
						resolverClassName, "NotificationTemplateDetails");
				cache.putInCache(eventName + "_" + "EventType_" + "NotificationTemplateDetails", eventType,
						"NotificationTemplateDetails");
			} catch (EventException e) {
				NotificationLogs.LOGGER.log(Level.FINE, "IAM-1081018");
				throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
			}

		}

		// This holds the raw template text. isHtml is true when the content type equals "html" in
		// any case.
		MessageContent content = new MessageContent(localTemplate.getSubject(), localTemplate.getShortmessage(),
				localTemplate.getLongmessage(), localTemplate.getContenttype().equalsIgnoreCase("html"),
				localTemplate.getEncoding());

		// Encoding the native parameters for being used in email notification.
		Map<String, Object> htmlEncodedMap = new HashMap<String, Object>();

		if(localTemplate.getContenttype().equalsIgnoreCase("html")) {

			for (Map.Entry<String, Object> paramsEntry : params.entrySet()) {

				// Password being a character array the encoding should have been done differently
				if(paramsEntry.getKey().equals(PASSWORD) && paramsEntry.getValue() instanceof char[]) {

					// A password kept as char[] is encoded one character at a time with
					// encodeForHTMLAttribute. The pieces are joined and turned back into a char[],
					// so the value keeps its array type.
					String htmlEncodedCharsBuilder = "";
					char[] password = (char[]) paramsEntry.getValue();

					for(int i = 0 ; i < password.length ; i++)
					{
						htmlEncodedCharsBuilder += ESAPIPlatformUtil.encodeForHTMLAttribute(Character.toString(password[i]));
					}

					htmlEncodedMap.put(paramsEntry.getKey(), htmlEncodedCharsBuilder.toCharArray());
				}

				// Recipient address parameters are passed through unencoded.
				else if(paramsEntry.getKey().equals(SEND_TO) || paramsEntry.getKey().equals(USER_EMAIL) || paramsEntry.getKey().equals(USER_MANAGER_EMAIL))
				{
					htmlEncodedMap.put(paramsEntry.getKey(), paramsEntry.getValue());
				}
				else
				{
					// Only String values are HTML-encoded. Any other value, such as a List or a
					// Date, is copied into the new map unchanged.
					if(paramsEntry.getValue() instanceof String)
					{
						htmlEncodedMap.put(paramsEntry.getKey(), (ESAPIPlatformUtil
								.encodeForHTML((String) paramsEntry.getValue())));
					}
					else
					{
						htmlEncodedMap.put(paramsEntry.getKey(), paramsEntry.getValue());
					}
				}
			}
		}

		// Only HTML content uses the encoded parameters; other formats keep the original params.
		if(localTemplate.getContenttype().equalsIgnoreCase("html")) {
			// The encoded copy replaces params only for html templates, so plain-text templates
			// see the caller's values exactly as given.
			params = htmlEncodedMap;
		}
		
		// The parameters are rendered first, and the generic-resolver check below looks at the
		// already rendered content.
		content = processContentTags(params, content, null, resolverClassName, eventType);

		// The flag is computed once for each template and locale, and cached under their key.
		// Later calls of the same template reuse the cached value.
		String isGenericResolverKey = "IsGenericResolver_" + templateName + "_" + userLocale.toString() + "NotificationTemplateDetails";
		// The key uses the effective locale, which is the default locale after a fallback, so one
		// template can have a separate flag for each locale.
		Boolean isGenericResolverApplicableObject = (Boolean) cache.getFromCache(isGenericResolverKey);
		boolean isGenericResolverApplicable = false;
		if (null == isGenericResolverApplicableObject) {
			isGenericResolverApplicable = GenericNotificationResolver.isGenericResolverApplicable(content);

			cache.putInCache(isGenericResolverKey,
					Boolean.valueOf(isGenericResolverApplicable), "NotificationTemplateDetails");
		} else {
			isGenericResolverApplicable = isGenericResolverApplicableObject
					.booleanValue();
		}
		// When the flag is set, a second pass goes over the rendered content. It uses the same
		// parameters plus the inputs map, which carries "recieverLogin".
		if (isGenericResolverApplicable) {
			content = GenericNotificationResolver.processContentTagsWithGenericResolver(params, content, inputs);
		}
		long lEndTime = System.currentTimeMillis();
		long difference = lEndTime - lStartTime;
		NotificationLogs.LOGGER.log(Level.FINE, "Elapsed milliseconds in getMessageContent: " + difference);

		return content;
	}

	/**
	 * Fetches the NotificationEventResolver plugin named by resolverClassName and asks it to turn
	 * the parameters into replacement values for eventType. It loads those values into a Velocity
	 * context and renders the subject, short message and long message. The result is a new
	 * MessageContent that keeps the original html flag and encoding.
	 */
	private MessageContent processContentTags(Map<String, Object> map, MessageContent content, String templateName,
			String resolverClassName, String eventType)
					throws UnresolvedNotificationDataException, NotificationResolverNotFoundException {

		VelocityContext ctx = new VelocityContext();
		Map<String, Object> eventParams = new HashMap<String, Object>();
		try {
			NotificationEventResolver notificationEventResolver = (NotificationEventResolver) PluginFramework
					.getPluginRegistry().getPluginInstance(NotificationEventResolver.class.getName(),
							resolverClassName);

			eventParams = notificationEventResolver.getReplacedData(eventType, map);
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1081017", resolverClassName);
			throw new NotificationResolverNotFoundException(LRB.DEFAULT.getString("IAM-1081017"), e);
		}

		for (String key : eventParams.keySet()) {
			// The log is skipped only for the exact key "password". Every other resolved value is
			// logged at FINE.
			if (!key.equals(PASSWORD))
				NotificationLogs.LOGGER.log(Level.FINE, "Resolved Value for " + key + " is " + eventParams.get(key));
			ctx.put(key, eventParams.get(key));
		}

		String subjectTemplate = content.getSubject();
		String shortMessageTemplate = content.getShortMessage();
		String longMessageTemplate = content.getLongMessage();
		StringWriter subject = new StringWriter();
		StringWriter shortMessage = new StringWriter();
		StringWriter longMessage = new StringWriter();
		try {

			VelocityEngine vEngine = VelocityUtils.getVelocityEngine();

			// "LOG" is the tag Velocity attaches to log and error messages for this evaluation.
			// The subject is always rendered.
			vEngine.evaluate(ctx, subject, "LOG", subjectTemplate);

			// An empty or null message template is not evaluated, so its writer stays empty and
			// the result holds "" for that message.
			if ((null != shortMessageTemplate) && (!shortMessageTemplate.equals(""))) {
				vEngine.evaluate(ctx, shortMessage, "LOG", shortMessageTemplate);
			}
			if ((null != longMessageTemplate) && (!longMessageTemplate.equals(""))) {
				vEngine.evaluate(ctx, longMessage, "LOG", longMessageTemplate);
			}
		} catch (ParseErrorException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (MethodInvocationException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (ResourceNotFoundException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (IOException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		} finally {
			// Closing a StringWriter does not discard its buffer, so the toString() calls after
			// the finally block still return the rendered text.
			try {
				subject.close();
				shortMessage.close();
				longMessage.close();
			} catch (IOException e) {
				NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081018");
				throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
			}
		}
		return new MessageContent(subject.toString(), shortMessage.toString(), longMessage.toString(),
				content.isHtml(), content.getEncoding());
	}

	@Override
	public Set<String> getListedNotificationProviders() {
		return notificationProviderFactory.getListedNotificationProviders();
	}

	/*
	 * Sends the event's notification to its recipients through the named provider.
	 */
	@Override
	public boolean notify(NotificationEvent event, String providerName)
			throws EventException, UnresolvedNotificationDataException, TemplateNotFoundException,
			MultipleTemplateException, NotificationResolverNotFoundException, UserDetailsNotFoundException,
			NotificationException, ProviderNotFoundException, ProviderNotEnabledException,
			NotificationProviderException {

		// Sends through one named provider. Its recipients come, in order of precedence, from the
		// SEND_TO list, then the event's user keys, then its user logins. Content is rendered
		// separately for each recipient because the locale and the receiver-login input can differ
		// per recipient.
		long lStartTime = System.currentTimeMillis();
		NotificationLogs.LOGGER.entering(getClass().getName(), "notify", new Object[] { event, providerName });
		NotificationProvider provider = null;
		String senderEmailId = null;
		Locale defaultLocale = null;
		String localeKey = null;
		String eMail = null;
		Locale userLocale = null;
		String userEmail = null;
		String[] allUserIds = null;
		String[] allUserKeys = null;
		boolean isUserLogin = false;
		String templateName = null;
		NotificationTemplate template = null;
		String status = null;

		// A null event throws EventException here, whereas notify(event) throws
		// NotificationException for the same case.
		if (event == null) {
			throw new EventException(LRB.DEFAULT.getString("IAM-1080039"));
		}
		templateName = event.getTemplateName();

		// Repeats the status check because this method is public and can be called without going
		// through notify(event).
		try {
			status = getStatus(templateName);
		} catch (MultipleTemplateException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e; // Do not continue
		}

		if (status.equalsIgnoreCase("Disabled")) {
			NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080062", templateName);
			return false;
		}
		// An unknown provider throws ProviderNotFoundException and a disabled one throws
		// ProviderNotEnabledException. notify(event) handles both without failing.
		provider = notificationProviderFactory.getNotificationProviderByName(providerName);
		if (provider != null) {
			if (provider.isEnabled()) {
				try {
					// Resolve the default locale and the user detail keys
					defaultLocale = NotificationUtil.getDefualtLocale();
					// The default locale is rebuilt from its string form through OraLocaleInfo, as
					// user locales are at the bottom of this method, so cache keys and
					// local-template keys use the same form.
					defaultLocale = OraLocaleInfo.getLocaleFromString(defaultLocale.toString());
					localeKey = ContextManager.USERDETAILS.LOCALE.getKey();
					eMail = ContextManager.USERDETAILS.EMAIL.getKey();

					// populate recipient list and sender details, before
					// computing the message content
					allUserKeys = event.getUserKeys();
					// User keys win when they are present. For example, keys {"101"} are looked up
					// as keys with isUserLogin false, while null or empty keys make the event's
					// user ids be treated as logins.
					if ((null != allUserKeys) && (allUserKeys.length != 0)) {
						allUserIds = allUserKeys;
					} else {
						allUserIds = event.getUserIds();
						isUserLogin = true;
					}

					// compute the subject, short and long message content using
					// template
					Map<String, String> inputs = null;
					// If the sender is not specified the sender email stays null.
					if ((null != event.getSender()) && (!event.getSender().equals("")))
					{ //senderEmail = from address. 
						// The sender address comes from the sender's own preferences. With no
						// sender, senderEmailId stays null and the payload carries no sender.
						senderEmailId = (String) NotificationUtil.getUserPreferences(event.getSender()).get(eMail); 
					} 

					// Recipients given directly in the 'SendNotificationTo' parameter take precedence.
					if (event.getParams() != null && event.getParams().get(SEND_TO) != null) {
						// The SEND_TO value must be a List. Each element's toString() is used as
						// the address, and the content is rendered with the default locale for
						// every address.
						List sendTo = (List) event.getParams().get(SEND_TO);
						for (Object email : sendTo) {
							String userLogin = NotificationUtil.getUserLogin(email.toString());
							// Pass the receiver login on to the generic resolver
							inputs = new HashMap<String, String>();
							// The login matched to each address is handed to the generic resolver
							// under "recieverLogin".
							inputs.put("recieverLogin", userLogin);

							MessageContent content = getMessageContent(event.getTemplateName(), event.getParams(),
									defaultLocale, defaultLocale, inputs);
							sendEmailNotification(email.toString(), content, senderEmailId, provider);
						}
					}
					else if (allUserIds != null)
					{
						for (int i = 0; i < allUserIds.length; i++) {
							Map<String, Object> userDet = new HashMap<String, Object>();
							userDet = (HashMap<String, Object>) NotificationUtil.getUserPreferences(allUserIds[i],
									isUserLogin);
							// A user with no locale preference gets the default locale. A locale
							// that is present is rebuilt through OraLocaleInfo, like the default.
							userLocale = (Locale) userDet.get(localeKey);
							if (null == userLocale) {
								NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080030", event.getSender());
								userLocale = defaultLocale;
							}
							else {
								userLocale = OraLocaleInfo.getLocaleFromString(userLocale.toString());
							}
							userEmail = (String) userDet.get(eMail);
							// A user with no email, or only blanks, is skipped with a FINE log and
							// does not stop the other recipients.
							if (userEmail == null || userLocale == null || "".equals(userEmail.trim())) {
								NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080032", event.getSender());
								continue;
							}

							// Pass the receiver login on to the generic resolver
							inputs = new HashMap<String, String>();
							// The id is passed exactly as given, which is a user key when the
							// event supplied keys and a login otherwise.
							inputs.put("recieverLogin", allUserIds[i]);

							// Loop through each user receiving the notification
							MessageContent content = getMessageContent(event.getTemplateName(), event.getParams(),
									userLocale, defaultLocale, inputs);
							sendEmailNotification(userEmail, content, senderEmailId, provider);
						}
					} else {
						// No recipients at all is logged at FINE and still ends with a true
						// result.
						NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080038");
					}
				} catch (UnresolvedNotificationDataException e) {
					throw e;
				}

				catch (TemplateNotFoundException e) {
					throw e;
				}

				catch (MultipleTemplateException e) {
					throw e;
				}

				catch (NotificationResolverNotFoundException e) {
					throw e;
				}
				catch (NotificationProviderException e) {
					throw e;
				}
				long lEndTime = System.currentTimeMillis();
				long difference = lEndTime - lStartTime;
				NotificationLogs.LOGGER.log(Level.FINE, "Elapsed milliseconds in notify(event, provider): " + difference);
				// True means the recipient loop finished, even if every user was skipped for lack
				// of an email address.
				return true;
			} else {
				throw new ProviderNotEnabledException("Provider " + providerName + "is disabled.");
			}
		} else {
			throw new ProviderNotFoundException("No Provider " + providerName + "exists.");
		}
	}

	@Override
	public boolean notify(BulkNotificationEvent event)
			throws EventException, UnresolvedNotificationDataException, TemplateNotFoundException,
			MultipleTemplateException, NotificationResolverNotFoundException, UserDetailsNotFoundException,
			NotificationException {

		// Here the null check comes before the global-disable check, the reverse of notify(event),
		// so a null event fails even when notifications are off.
		if (event == null) {
			throw new NotificationException(LRB.DEFAULT.getString("IAM-1080039"));
		}

		// Sends one message built with the default locale to resolved To, Cc and Bcc lists,
		// through every enabled provider. Delivery failures are logged per provider and the loop
		// goes on, while failures in rendering and status checks are logged and rethrown.
		NotificationLogs.LOGGER.entering(getClass().getName(), "bulkNotify", new Object[] { event.toString() });

		// Checking if notification is disabled or not
		if (NotificationUtil.isNotificationDisabled()) {
			NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080061");
			NotificationLogs.LOGGER.exiting(getClass().getName(), "bulkNotify", new Object[] { event.toString() });
			return false;
		}

		String templateName = event.getTemplateName();
		MessageContent content = null;
		Locale defaultLocale = NotificationUtil.getDefualtLocale();

		defaultLocale = OraLocaleInfo.getLocaleFromString(defaultLocale.toString());

		// Checking the template is disabled or not
		try {
			String status = getStatus(templateName);
			if (status.equalsIgnoreCase("Disabled")) {
				NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080062", templateName);
				NotificationLogs.LOGGER.exiting(getClass().getName(), "bulkNotify", new Object[] { event });
				return false;
			}
			// The message is rendered once, before any address is resolved, with an empty inputs
			// map. Every recipient therefore gets identical text and no receiver login is
			// available to the generic resolver.
			content = getMessageContent(templateName, event.getParams(), defaultLocale, defaultLocale,
					new HashMap());
		} catch (UnresolvedNotificationDataException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}

		catch (TemplateNotFoundException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}

		catch (MultipleTemplateException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}

		catch (NotificationResolverNotFoundException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}

		String eMail = ContextManager.USERDETAILS.EMAIL.getKey();
		String senderEmailId = null;
		// As in the single-event path, the sender address comes from the sender's preferences and
		// stays null for an empty sender.
		if ((null != event.getSender()) && (!event.getSender().equals(""))) {
			senderEmailId = (String) NotificationUtil.getUserPreferences(event.getSender()).get(eMail);
		}

		List<String> toMailIds = new ArrayList<String>();
		List<String> ccMailIds = new ArrayList<String>();
		List<String> bccMailIds = new ArrayList<String>();

		// One info type governs all three lists, so To, Cc and Bcc ids must all be of the same
		// kind: logins, role names or raw addresses.
		BulkNotificationEvent.Type type = event.getInfoType();

		// Fetching mail ids for to, cc and bcc addresses
		setEmailIdsList(type, toMailIds, eMail, event.getToIds());

		setEmailIdsList(type, ccMailIds, eMail, event.getCcIds());

		setEmailIdsList(type, bccMailIds, eMail, event.getBccIds());

		// If no to addressess are found, return false
		if (toMailIds.size() == 0) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080047");
			return false;
		}

		// A null factory is detected only after the content has been rendered and the addresses
		// resolved.
		if (this.notificationProviderFactory != null) {

			Set<String> providerList = this.notificationProviderFactory.getListedNotificationProviders();

			for (String providerName : providerList) {

				NotificationProvider provider = this.notificationProviderFactory
						.getNotificationProviderByName(providerName);

				if ((null != provider) && (provider.isEnabled())) {

					try {
						// The same lists and content go to each enabled provider, so with two
						// enabled providers every recipient is sent the message twice.
						sendEmailNotification(toMailIds, ccMailIds, bccMailIds, content, senderEmailId, provider);
					} catch (NotificationProviderException e) {
						NotificationLogs.LOGGER.log(Level.SEVERE,
								LRB.DEFAULT.getString("IAM-1080046", new Object[] { providerName, e.getMessage() }));
						NotificationLogs.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080047",
								new Object[] { providerName, e.getCause().getMessage() }));
					}
				}
			}
		} else {
			throw new NotificationException(LRB.DEFAULT.getString("IAM-1080045"));
		}

		NotificationLogs.LOGGER.exiting(getClass().getName(), "bulkNotify", new Object[] { event });
		return true;
	}

	/*
	 * Sends the bulk notification through the given provider only.
	 */
	private boolean notify(BulkNotificationEvent event, NotificationProvider provider)
			throws EventException, UnresolvedNotificationDataException, NotificationResolverNotFoundException,
			UserDetailsNotFoundException, NotificationProviderException, TemplateNotFoundException,
			MultipleTemplateException {

		// Works like bulk notify but for one given provider, and it checks neither the global
		// switch nor the template status. When no To address resolves, it logs and still returns
		// true.
		NotificationLogs.LOGGER.entering(getClass().getName(), "bulkNotify", new Object[] { event.toString(), provider.getName() });
		String templateName = event.getTemplateName();

		try {
			Locale defaultLocale = NotificationUtil.getDefualtLocale();
			defaultLocale = OraLocaleInfo.getLocaleFromString(defaultLocale.toString());
			String eMail = ContextManager.USERDETAILS.EMAIL.getKey();
			String senderEmailId = null;

			if ((null != event.getSender()) && (!event.getSender().equals(""))) {
				senderEmailId = (String) NotificationUtil.getUserPreferences(event.getSender()).get(eMail);
			}

			// Renders with the default locale and an empty inputs map, the same as the public bulk
			// method.
			MessageContent content = getMessageContent(templateName, event.getParams(), defaultLocale, defaultLocale,
					new HashMap());

			List<String> toMailIds = new ArrayList<String>();
			List<String> ccMailIds = new ArrayList<String>();
			List<String> bccMailIds = new ArrayList<String>();

			BulkNotificationEvent.Type type = event.getInfoType();

			// Fetching mail ids for to, cc and bcc addresses
			setEmailIdsList(type, toMailIds, eMail, event.getToIds());

			setEmailIdsList(type, ccMailIds, eMail, event.getCcIds());

			setEmailIdsList(type, bccMailIds, eMail, event.getBccIds());

			if (toMailIds.size() == 0) { // No to addresses found, nothing is sent
				NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080047");
			} else {
				sendEmailNotification(toMailIds, ccMailIds, bccMailIds, content, senderEmailId, provider);
			}
		} catch (UnresolvedNotificationDataException e) {
			throw e;
		}

		catch (TemplateNotFoundException e) {
			throw e;
		}

		catch (MultipleTemplateException e) {
			throw e;
		}

		catch (NotificationResolverNotFoundException e) {
			throw e;
		}
		catch (NotificationProviderException e) {
			throw e;
		}

		NotificationLogs.LOGGER.exiting(getClass().getName(), "bulkNotify", new Object[] { event.toString(), provider.getName() });
		return true;
	}

	/**
	 * Appends one address per id to mailIdsList, keeping the id order. USER_LOGIN reads the user's
	 * email preference, ROLE_NAME asks for the role's email, and EMAIL uses the id as it is. A
	 * null or empty array adds nothing.
	 */
	private void setEmailIdsList(BulkNotificationEvent.Type type, List<String> mailIdsList, String eMail,
			String[] idsArray) {

		if (idsArray != null && idsArray.length > 0) {
			for (int i = 0; i < idsArray.length; i++) {
				String toMailId = null;
				switch (type) {
				case USER_LOGIN: {
					toMailId = (String) NotificationUtil.getUserPreferences(idsArray[i], true).get(eMail);
					break;
				}
				case ROLE_NAME:
					toMailId = NotificationUtil.getRoleEmail(idsArray[i]);
					break;
				case EMAIL:
					toMailId = idsArray[i];
					break;
				// Any other info type resolves no address, so every id of that type is dropped.
				default:
					break;
				}
				// Null or empty results are dropped silently, while duplicate addresses are kept.
				if (toMailId != null && !toMailId.isEmpty())
					mailIdsList.add(toMailId);
			}
		}
	}

	/**
	 * Builds an EmailPayload from the address lists, the sender, the html flag, the encoding and
	 * the three rendered texts, then hands it to the provider. Any exception on the way, including
	 * one from the provider, becomes a NotificationProviderException naming the provider.
	 */
	private void sendEmailNotification(List<String> toEmailIds, List<String> ccEmailIds, List<String> bccEmailIds,
			MessageContent content, String sendermailid, NotificationProvider provider)
					throws NotificationProviderException {

		long lStartTime = System.currentTimeMillis();
		NotificationLogs.LOGGER.entering(getClass().getName(), "sendEmailNotification",
				new Object[] { toEmailIds, ccEmailIds, bccEmailIds, sendermailid });
		EmailPayload payload = null;
		String providerName = provider.getName();

		try {
			// Cc and Bcc may be null here when called from the single-address overload.
			payload = new EmailPayload(toEmailIds, ccEmailIds, bccEmailIds, sendermailid,
					Boolean.valueOf(content.isHtml()), content.getEncoding());

			payload.setSubject(content.getSubject());
			payload.setShortMessage(content.getShortMessage());
			payload.setLongMessage(content.getLongMessage());
			payload.setSenderEmailID(sendermailid);

			if (provider != null) {
				provider.sendNotification(payload);
			} else {
				NotificationLogs.LOGGER.log(Level.FINE, "Provider object is null");
			}
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "Provider " + providerName + " has encountered exception : " + e.getMessage());
			throw new NotificationProviderException(
					"Error occured while Sending Notification through Provider " + providerName + " : " + e.getMessage(),
					e);
		}
		NotificationLogs.LOGGER.exiting(getClass().getName(), "sendEmailNotification");
		long lEndTime = System.currentTimeMillis();
		long difference = lEndTime - lStartTime;
		NotificationLogs.LOGGER.log(Level.FINE, "Elapsed milliseconds in sendEmailNotification: " + difference);
	}

	/**
	 * Wraps one address in a one-element To list with null Cc and Bcc, and reuses the list
	 * version, so failures surface the same way.
	 */
	private void sendEmailNotification(String emailId, MessageContent content, String sendermailid,
			NotificationProvider provider) throws NotificationProviderException {

		long lStartTime = System.currentTimeMillis();

		NotificationLogs.LOGGER.entering(getClass().getName(), "sendEmailNotification", new Object[] { emailId, sendermailid });
		List<String> toMail = new ArrayList<String>();
		toMail.add(emailId);
		sendEmailNotification(toMail, null, null, content, sendermailid, provider);
		NotificationLogs.LOGGER.exiting(getClass().getName(), "sendEmailNotification");
	}

	@Override
	public long deleteTemplate(long templateid, Date timestamp)
			throws TemplateNotFoundException, NotificationManagementException, LastModifyDateNotSetException,
			StaleDataException, MultipleTemplateException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "deleteTemplate", new Object[] { Long.valueOf(templateid), timestamp });
		// Passes a null name so the private method looks the template up by this id.
		return deleteTemplate(templateid, null, timestamp);
	}

	@Override
	public long deleteTemplate(String templateName, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "deleteTemplate", new Object[] { templateName, timestamp });
		// -1 is the marker that tells the private method to look the template up by name rather
		// than by id.
		return deleteTemplate(-1L, templateName, timestamp);
	}

	private long deleteTemplate(long templateid, String templateName, Date timestamp) throws TemplateNotFoundException,
			MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException,
			StaleDataException {
		// Deletes with optimistic concurrency: the caller's timestamp must match the template's
		// last-update time exactly, in milliseconds. For example, a stored 1000 against a supplied
		// 999 throws StaleDataException.
		NotificationLogs.LOGGER.entering(getClass().getName(), "deleteTemplate", new Object[] { Long.valueOf(templateid), timestamp });
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.DELETE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "DELETE", ContextManager.getOIMUser() }));
		}
		// A timestamp is required even when the template has no last-update time recorded.
		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString("IAM-1080021"));
		}
		NotificationTemplate notificationTemplate = null;
		if (templateid == -1L) {
			notificationTemplate = lookupTemplate(templateName, null);
		} else {
			notificationTemplate = lookupTemplate(templateid, null);
		}
		// The staleness check is skipped when the template has no last-update time.
		if ((notificationTemplate.getLastupdated() != null)
				&& (notificationTemplate.getLastupdated().getTime() != timestamp.getTime())) {
			throw new StaleDataException(LRB.DEFAULT.getString("IAM-1080022",
					new Object[] { notificationTemplate.getTemplatename() }));
		}
		// Out-of-the-box templates cannot be deleted, even with a current timestamp.
		if (notificationTemplate.isOOTBTemplate()) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080036",
					new Object[] { notificationTemplate.getTemplatename() }));
		}
		// The delete uses the id of the fetched template, so deletion by name still removes the
		// record by id.
		return this.templateService.deleteTemplate(notificationTemplate.getId(), NotificationTemplate.class);
	}

	@Override
	public long removeLocalefromTemplate(long templateid, Locale locale, Date timestamp)
			throws TemplateNotFoundException, NotificationManagementException, MultipleTemplateException,
			LastModifyDateNotSetException, StaleDataException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "removeLocalefromTemplate",
				new Object[] { Long.valueOf(templateid), locale, timestamp });
		// A null name together with a real id selects the id lookup in the private method.
		return removeLocalefromTemplate(templateid, null, locale, timestamp);
	}

	@Override
	public long removeLocalefromTemplate(String templateName, Locale locale, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "removeLocalefromTemplate",
				new Object[] { templateName, locale, timestamp });
		// -1 selects the lookup by name in the private method.
		return removeLocalefromTemplate(-1L, templateName, locale, timestamp);
	}

	private long removeLocalefromTemplate(long templateid, String templateName, Locale locale, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException {
		// Needs REMOVE_LOCALE and a non-null timestamp, and then removes the local template stored
		// under the locale's string key.
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.REMOVE_LOCALE)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "REMOVELOCALE", ContextManager.getOIMUser() }));
		}
		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString("IAM-1080021"));
		}
		NotificationTemplate notificationTemplate = null;
		if (templateid == -1L) {
			notificationTemplate = lookupTemplate(templateName, null);
		}
		if (templateid != -1L) {
			notificationTemplate = lookupTemplate(templateid, null);
		}
		// The locale is matched by Locale.toString(), for example "en_US" for Locale.US.
		LocalTemplate localtemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection()
				.get(locale.toString());
		return this.templateService.deleteTemplate(localtemplate.getId(), LocalTemplate.class);
	}

	@Override
	public long modifyTemplate(String templateName, HashMap<String, Object> values, Locale locale, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "modifyTemplate", new Object[] { templateName, values, locale, timestamp });
		// -1 selects the lookup by name in the private method.
		return modifyTemplate(-1L, templateName, values, locale, timestamp);
	}

	@Override
	public long modifyTemplate(long templateId, HashMap<String, Object> values, Locale locale, Date timestamp)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException,
			LastModifyDateNotSetException, StaleDataException {
		NotificationLogs.LOGGER.entering(getClass().getName(), "modifyTemplate", new Object[] { Long.valueOf(templateId), values, locale, timestamp });
		// A null name selects the id lookup. That null name is also what the attribute access
		// checks receive.
		return modifyTemplate(templateId, null, values, locale, timestamp);
	}

	private long modifyTemplate(long templateid, String templateName, HashMap<String, Object> values, Locale locale,
			Date timestamp) throws TemplateNotFoundException, MultipleTemplateException,
			NotificationManagementException, LastModifyDateNotSetException, StaleDataException {
		// Needs MODIFY access on the resource, then access to each editable attribute. Entries for
		// attributes the caller may not change are removed from the caller's own map before
		// validation.
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.MODIFY)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "MODIFY", ContextManager.getOIMUser() }));
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Subject"))) {
			values.remove("Subject");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Shortmessage"))) {
			values.remove("Shortmessage");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Longmessage"))) {
			values.remove("Longmessage");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Description"))) {
			values.remove("Description");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Eventname"))) {
			values.remove("Eventname");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Encoding"))) {
			values.remove("Encoding");
		}
		if (!AccessUtils.checkAttributeAccess(ContextManager.getOIMUser(), "NOTIFICATION", templateName, "MODIFY",
				NotificationUtil.getAttributeID("Contenttype"))) {
			values.remove("Contenttype");
		}
		NotificationUtil.validateLocaleTemplateInputsInModifyOperation(values);
		// The timestamp is checked only after the map has been pruned and validated.
		if (timestamp == null) {
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString("IAM-1080021"));
		}
		NotificationTemplate notificationTemplate = null;
		if (templateid == -1L) {
			// The lookup uses the requested locale, which is the same locale that selects the
			// local template below.
			notificationTemplate = lookupTemplate(templateName, locale);
		}
		if (templateid != -1L) {
			notificationTemplate = lookupTemplate(templateid, locale);
		}

		// A status change clears the cached status, so getStatus, and through it notify, reads the
		// new value rather than the cached one.
		if (values.containsKey("Status")) {
			NotificationUtil.flushStatusCacheForTemplate(notificationTemplate.getTemplatename());
		}
		// With a locale given, only that local template is updated, and its own last-update time
		// is the one compared with the timestamp.
		if (locale != null) {
			LocalTemplate localtemplate = (LocalTemplate) notificationTemplate.getLocaltemplateCollection()
					.get(locale.toString());
			// A local template with no last-update time skips the staleness check.
			if ((localtemplate != null) && (localtemplate.getLastupdated() != null)
					&& (localtemplate.getLastupdated().getTime() != timestamp.getTime())) {
				throw new StaleDataException(
						LRB.DEFAULT.getString("IAM-1080022", new Object[] { localtemplate.getLocale() }));
			}
			return this.templateService.modifyTemplate(localtemplate.getId(), values, LocalTemplate.class);
		}
		// Without a locale, the template itself is checked for staleness and updated.
		if ((notificationTemplate != null) && (notificationTemplate.getLastupdated() != null)
				&& (notificationTemplate.getLastupdated().getTime() != timestamp.getTime())) {
			throw new StaleDataException(
					LRB.DEFAULT.getString("IAM-1080022", new Object[] { notificationTemplate.getTemplatename() }));
		}
		return this.templateService.modifyTemplate(notificationTemplate.getId(), values, NotificationTemplate.class);
	}

	public List<NotificationTemplate> searchTemplate(String templateName, String eventName, Locale locale)
			throws NotificationManagementException {
		// Needs VIEW_SEARCH, and the denial message names the action "SEARCH". The filtering is
		// done by the template service.
		NotificationLogs.LOGGER.entering(getClass().getName(), "searchTemplate", new Object[] { templateName, eventName, locale });
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.VIEW_SEARCH)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "SEARCH", ContextManager.getOIMUser() }));
		}
		return this.templateService.searchTemplates(templateName, eventName, locale);
	}

	@Override
	public List<SearchResult> searchTemplate(SearchCriteria searchCriteria, long start, long end)
			throws InvalidSearchOptionException, NotificationManagementException {
		// The paging bounds start and end are passed unchanged to the template service.
		NotificationLogs.LOGGER.entering(getClass().getName(), "searchTemplate",
				new Object[] { searchCriteria, Long.valueOf(start), Long.valueOf(end) });
		if (!AccessUtils.checkOperationAccess(PolicyConstants.Resources.NOTIFICATION,
				PolicyConstants.NotificationActions.VIEW_SEARCH)) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080014",
					new Object[] { "SEARCH", ContextManager.getOIMUser() }));
		}
		return this.templateService.searchTemplates(searchCriteria, start, end);
	}

	@Override
	public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params)
			throws EventException, UnresolvedNotificationDataException {
		// Loads the event definition, instantiates its resolver plugin and asks it for the data
		// available for these parameters. Plugin lookup failures become EventException, and
		// failures inside the resolver become UnresolvedNotificationDataException.
		NotificationLogs.LOGGER.entering(getClass().getName(), "getAvailableData", new Object[] { eventType, params });
		EventXMLObject event = NotificationUtil.getEvent(eventType);
		String resolverClass = event.getResolverName();
		List<NotificationAttribute> dynamicData = null;

		// An event with no resolver name is rejected before any plugin lookup.
		if ((null == resolverClass) || ("".equals(resolverClass))) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080005", resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005", new Object[] { resolverClass }), null);
		}

		NotificationEventResolver notificationEventResolver = null;

		try {
			notificationEventResolver = (NotificationEventResolver) PluginFramework.getPluginRegistry()
					.getPluginInstance(NotificationEventResolver.class.getName(), resolverClass);
		} catch (PluginStoreException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080005", resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005", new Object[] { resolverClass }), null);
		} catch (PluginException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080005", resolverClass);
			throw new EventException(LRB.DEFAULT.getString("IAM-1080005", new Object[] { resolverClass }), null);
		}
		try {
			dynamicData = notificationEventResolver.getAvailableData(eventType, params);
		} catch (Exception e) {
			NotificationLogs.LOGGER.log(Level.FINE, "IAM-1081018");
			throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1081018"), e);
		}
		// Both branches return the resolver's list as it is, so a null result from the resolver
		// comes back as null.
		if (dynamicData != null) {
			return dynamicData;
		}
		return null;
	}

	@Override
	public List<NotificationAttribute> getStaticData(String eventType) throws EventException {
		// Builds one entry for each static-data attribute of a known type, with a subtree of child
		// attributes. X2-Entity subtrees come from entity definitions, 91-Entity subtrees from
		// lookup91EntityMeta, and X2-DataSet subtrees from lookupDataSet. Attributes of any other
		// type are left out.
		NotificationLogs.LOGGER.entering(getClass().getName(), "getStaticData", new Object[] { eventType });
		List<NotificationAttribute> list = new ArrayList();
		List<NotificationAttribute> returnlist = new ArrayList();
		EventXMLObject event = NotificationUtil.getEvent(eventType);
		list = event.getStaticData();
		for (NotificationAttribute na : list) {
			// Type matching here is case-sensitive, while the parameter loop below ignores case.
			if (na.getType().equals("X2-Entity")) {
				NotificationAttribute subatr = new NotificationAttribute();
				subatr.setName(na.getName());
				subatr.setType(na.getType());
				subatr.setEntityName(na.getEntityName());
				subatr.setRequired(na.isRequired());
				subatr.setSearchable(na.isSearchable());
				try {
					subatr.setSubtree(lookupEntityMeta(na.getEntityName()));
				} catch (NoSuchEntityException e) {
					NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080005", na.getName());
					throw new EventException(LRB.DEFAULT.getString("IAM-1080006", new Object[] { na.getEntityName() }),
							e);
				}
				returnlist.add(subatr);
			}
			if (na.getType().equals("91-Entity")) {
				NotificationAttribute subatr = new NotificationAttribute();
				subatr.setName(na.getName());
				subatr.setType(na.getType());
				subatr.setEntityName(na.getEntityName());
				subatr.setRequired(na.isRequired());
				subatr.setSearchable(na.isSearchable());
				// This subtree is null for entity names other than "Resource" and "User Group".
				subatr.setSubtree(lookup91EntityMeta(na.getEntityName()));
				returnlist.add(subatr);
			}
			if (na.getType().equals("X2-DataSet")) {
				NotificationAttribute subatr = new NotificationAttribute();
				subatr.setName(na.getName());
				subatr.setType(na.getType());
				subatr.setEntityName(na.getEntityName());
				subatr.setRequired(na.isRequired());
				subatr.setSearchable(na.isSearchable());
				subatr.setSubtree(lookupDataSet(na.getEntityName()));
				returnlist.add(subatr);
			}

		}
		// From the event's parameters, only 91-Entity attributes for the "Resource" entity are
		// added. Each gets the fixed three-field Resource subtree.
		List<NotificationAttribute> staticparams = event.getParams();
		for (NotificationAttribute na : staticparams) {
			if ((na.getType().equalsIgnoreCase("91-Entity")) && (na.getEntityName().equalsIgnoreCase("Resource"))) {
				NotificationAttribute subatr = new NotificationAttribute();
				subatr.setName(na.getName());
				subatr.setType(na.getType());
				subatr.setEntityName(na.getEntityName());
				subatr.setRequired(na.isRequired());
				subatr.setSearchable(na.isSearchable());
				subatr.setSubtree(lookup91EntityMeta(na.getEntityName()));
				returnlist.add(subatr);
			}
		}
		return returnlist;
	}

	/**
	 * Returns a fixed attribute list for "Resource". For "User Group" it returns three fixed
	 * attributes plus one per row of a SQL query. Any other type gives null, and the names are
	 * matched ignoring case.
	 */
	private List<NotificationAttribute> lookup91EntityMeta(String type) throws EventException {
		if (type.equalsIgnoreCase("Resource")) {
			List<NotificationAttribute> list = new ArrayList();
			NotificationAttribute na = new NotificationAttribute();
			na.setEntityName("91-Entity");
			na.setName("Objects.Type");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("91-Entity");
			na.setName("Objects.Name");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("91-Entity");
			na.setName("Objects.Order For");
			na.setSubtree(null);
			na.setType("string");
			list.add(na);
			return list;
		}else if (type.equalsIgnoreCase("User Group")) {
			List<NotificationAttribute> list = new ArrayList();
			NotificationAttribute na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_KEY");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_VIEWSET");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			na = new NotificationAttribute();
			na.setEntityName("UGP");
			na.setName("UGP_EMAIL");
			na.setType("xs:string");
			na.setSubtree(null);
			list.add(na);

			Connection cs = null;
			try {
				// The connection comes from the operational data source and is closed in finally.
				// An error while closing is logged and printed but not rethrown.
				cs = Platform.getOperationalDS().getConnection();
				Statement statement  =cs.createStatement();
				// Selects the sdc rows that join to the sdk row named 'UGP', have version 0 and
				// have sdc_default null or '0'. They are ordered by sdc_order, then sdc_key, so
				// the added attributes follow that order.
				final String udf_for_ugp =  "SELECT sdc.sdc_key, sdc.sdk_key, sdc_name, sdc_variant_type, sdc_sql_length,  sdc_label, sdc_field_type, SDC_DEFAULT_VALUE, " +
						" sdc_order, sdc_profile_enabled, sdc_encrypted,  sdc_rowver,sdc_version, sdpv.sdp_property_value as Editable, "+
						" sdpr.sdp_property_value as Optional, sdpv.sdp_property_value as Visible , sdplkv.sdp_property_value as LookupCode " +
						"  FROM sdk, sdc  LEFT OUTER JOIN sdp_visible_v sdpv on sdc.sdc_key=sdpv.sdc_key  " +
						" LEFT OUTER JOIN sdp_required_v sdpr on sdc.sdc_key=sdpr.sdc_key  " +
						" LEFT OUTER JOIN sdp_lookupcode_v sdplkv on sdc.sdc_key=sdplkv.sdc_key  " +
						" WHERE sdc.sdk_key=sdk.sdk_key and (sdc.sdc_default is null or sdc.sdc_default='0') and " +
						" sdc.sdc_version=0 and  sdk.sdk_name='UGP' " +
						" ORDER BY sdc_order asc, sdc.sdc_key asc ";

				ResultSet rset = statement.executeQuery(udf_for_ugp);
				while (rset.next()) {
					na = new NotificationAttribute();
					na.setEntityName("UGP");
					// Each row becomes an attribute named by sdc_name and typed by
					// sdc_variant_type.
					na.setName(rset.getString("sdc_name"));
					na.setType(rset.getString("sdc_variant_type"));
					na.setSubtree(null);
					list.add(na);
				}
			} catch (SQLException e) {
				// The log records the name of the attribute created last, and the query failure is
				// rethrown as EventException.
				NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080008",na.getName());
				throw new EventException(LRB.DEFAULT.getString("IAM-1080008"), e);

			} finally{
				try
				{
					if(cs != null)
					{
						cs.close();
					}
				}catch(Exception e)
				{
					NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080033");
					e.printStackTrace();
				}
			}

			return list;
		}
		else {
			return null;
		}
	}

	/**
	 * Makes one attribute for each entry in the entity definition's attribute map, copying its
	 * type, searchable and required flags. The order follows the map's key set.
	 */
	private List<NotificationAttribute> lookupEntityMeta(String dataType) throws NoSuchEntityException {
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		// An unknown entity type surfaces as NoSuchEntityException, which getStaticData turns into
		// EventException.
		EntityDefinition em = entityMgr.getEntityDefinition(dataType);
		List<NotificationAttribute> list = new ArrayList();
		for (String attrName : em.getAttributeDefinitions().keySet()) {
			NotificationAttribute na = new NotificationAttribute();
			na.setName(attrName);
			na.setType(((AttributeDefinition) em.getAttributeDefinitions().get(attrName)).getType());
			na.setSearchable(((AttributeDefinition) em.getAttributeDefinitions().get(attrName)).isSearchable());
			na.setRequired(((AttributeDefinition) em.getAttributeDefinitions().get(attrName)).isRequired());
			na.setSubtree(null);
			list.add(na);
		}
		return list;
	}

	public Entity lookupEntity(String entityType, String entityId) throws EventException {
		// Finds one entity through the entity manager and maps each of its failure types to
		// EventException. InvalidDataTypeException uses message IAM-1080007, and the other
		// failures use IAM-1080006.
		NotificationLogs.LOGGER.entering(getClass().getName(), "lookupEntity", new Object[] { entityType, entityId });
		EntityManager em = Platform.getService(EntityManager.class);
		try {
			Entity e = em.findEntity(entityType, entityId);
			return e;
		} catch (NoSuchEntityException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", new Object[] { entityId }), e);
		} catch (InvalidDataTypeException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080007", new Object[] { entityId }), e);
		} catch (InvalidDataFormatException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", new Object[] { entityId }), e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", new Object[] { entityId }), e);
		} catch (ProviderException e) {
			NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1080007");
			throw new EventException(LRB.DEFAULT.getString("IAM-1080006", new Object[] { entityId }), e);
		}
	}

	public List<NotificationAttribute> lookupDataSet(String dataSetType) {
		// Searches the metadata store under "/metadata" for documents that contain a
		// request-data-set element. From every document whose root "name" attribute equals
		// dataSetType, it collects the text of the AttributeReference elements and then of the
		// Attribute elements.
		NotificationLogs.LOGGER.entering(getClass().getName(), "lookupDataSet", new Object[] { dataSetType });
		List<String> list = new ArrayList();
		MDSInstance mdsInstance = Platform.getMDSInstance();
		// The session uses READ_COMMITTED isolation, and only getMetadataObject uses it. The query
		// itself runs against the instance.
		MDSSession session = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null),
				null);
		QueryItem tag = new QueryItem("http://www.example.org", "request-data-set");
		ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
		NameCondition filecondition = ConditionFactory.createNameCondition("/metadata", "%", true);
		Condition condition = filecondition.and(elementcondition);
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
		Iterator<DocumentResult> results = docQuery.execute();
		while (results.hasNext()) {
			DocumentResult result = results.next();
			MOReference moref = result.getMOName().getMDSReference().getMOReference();
			MetadataObject mobj = null;
			moref.getMOName().getAbsoluteName();
			try {
				mobj = session.getMetadataObject(moref);
			} catch (MetadataNotFoundException e) {
				NotificationLogs.LOGGER.log(Level.SEVERE, "IAM-1081019");
				e.printErrorMessage();
				continue;
			}
			Document doc = mobj.getDocument();
			
			// normalize merges adjacent text nodes, so each element's text is read as one node.
			doc.getDocumentElement().normalize();

			String name = doc.getDocumentElement().getAttribute("name");

			// Matching is exact and case-sensitive. Several matching documents all add their names
			// to the same list, in result order.
			if (name.equals(dataSetType)) {
				NodeList nl = doc.getElementsByTagName("AttributeReference");
				NodeList nl2 = doc.getElementsByTagName("Attribute");

				for (int k = 0; k < nl.getLength(); k++) {
					String text = nl.item(k).getTextContent();
					list.add(text);
				}
				for (int k = 0; k < nl2.getLength(); k++) {
					String text = nl2.item(k).getTextContent();
					list.add(text);
				}
			}
		}
		List<NotificationAttribute> retlist = new ArrayList();
		// Every collected name becomes a required, non-searchable X2-DataSet attribute whose
		// entity name is the data set type.
		for (String attrName : list) {
			NotificationAttribute na = new NotificationAttribute();
			na.setEntityName(dataSetType);
			na.setName(attrName);
			na.setSubtree(null);
			na.setType("X2-DataSet");
			na.setRequired(true);
			na.setSearchable(false);
			retlist.add(na);
		}

		return retlist;
	}

	@Override
	public List<String> getEventList() {
		// Passes straight to NotificationUtil, with no access check.
		return NotificationUtil.getEventList();
	}

	@Override
	public EventXMLObject getEventDetails(String eventType) throws EventException {
		// Passes straight to NotificationUtil, with no access check. Unknown events surface as the
		// EventException it declares.
		return NotificationUtil.getEvent(eventType);
	}

	@Override
	public List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams) throws InvalidSearchOptionException {
		// Passes a null resource bundle map. Neither search overload makes an access check.
		return this.templateService.searchTemplates(criteria, retAttrs, configParams, null);
	}
	
	@Override
	public List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resBundleMap) throws InvalidSearchOptionException {
		// Passes the resource bundle map through unchanged to the template service.
		return this.templateService.searchTemplates(criteria, retAttrs, configParams, resBundleMap);
	}
}
