/*
 * Declares the operations of the notification service. It sends an event's notification alone, in
 * bulk or through a named provider, and it manages templates and their per-locale content by id or
 * by name. It also searches templates and reads the events they serve. Each method's throws clause
 * names template, data, resolver, recipient and provider failures as distinct checked exceptions,
 * so callers can handle each one separately.
 */
package oracle.iam.notification.api;

import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.NotificationResolverNotFoundException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.exception.UserDetailsNotFoundException;
import oracle.iam.notification.vo.NotificationEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.LastModifyDateNotSetException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.NotificationProviderException;
import oracle.iam.notification.exception.ProviderNotEnabledException;
import oracle.iam.notification.exception.ProviderNotFoundException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.vo.BulkNotificationEvent;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;

/**
 * Service that sends notifications: the message of an event's template, resolved for each of its
 * recipients.
 */
public interface NotificationService {

    /**
     * Sends the notification of one event. The throws clause separates a bad event, a missing or
     * ambiguous template, template data that cannot be resolved, a missing resolver and unknown
     * recipient details, and also declares the general NotificationException.
     */
    boolean notify(NotificationEvent event) throws EventException, UnresolvedNotificationDataException,
            TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException,
            UserDetailsNotFoundException, NotificationException;

    /**
     * The by-id form leaves MultipleTemplateException out of its throws clause; the by-name form
     * below declares it, because more than one template can answer to a name. The values map
     * carries the content of the new locale.
     */
    long addLocaleToTemplate(long templateid, Locale locale, HashMap<String, Object> values) throws TemplateNotFoundException, NotificationManagementException;

    long addLocaleToTemplate(String templateName, Locale locale, HashMap<String, Object> values) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    /**
     * Declares TemplateAlreadyExistsException for a template whose name is already taken.
     */
    long addTemplate(NotificationTemplate template) throws TemplateAlreadyExistsException, NotificationManagementException;

    /**
     * Builds the template from its event name, name, description and snmpSupported flag rather
     * than from a ready template object.
     */
    long addTemplate(String eventName, String templatename, String description, boolean snmpSupported) throws TemplateAlreadyExistsException, NotificationManagementException;

    /**
     * Both lookups take a locale and declare failure as not found or as ambiguous, even when the
     * template is given by id.
     */
    NotificationTemplate lookupTemplate(long templateid, Locale locale) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    NotificationTemplate lookupTemplate(String templateName, Locale locale) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException;

    /**
     * These names are the values that the providerName overload of notify below can be given.
     */
    Set<String> getListedNotificationProviders();

    /**
     * Sends through the provider of that name. On top of the single-event failures, it declares
     * ProviderNotFoundException and ProviderNotEnabledException for a provider that is not
     * registered or not enabled, and NotificationProviderException for a send the provider itself
     * cannot make.
     */
    boolean notify(NotificationEvent event, String providerName) throws EventException, UnresolvedNotificationDataException, TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException, UserDetailsNotFoundException, NotificationException, ProviderNotFoundException, ProviderNotEnabledException, NotificationProviderException;

    /**
     * A bulk event declares the same failures as a single event.
     */
    boolean notify(BulkNotificationEvent event) throws EventException, UnresolvedNotificationDataException, TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException, UserDetailsNotFoundException, NotificationException;

    /**
     * Like every change below that takes a timestamp, it declares LastModifyDateNotSetException,
     * for a template that carries no last-modify date, and StaleDataException.
     */
    long deleteTemplate(long templateid, Date timestamp) throws TemplateNotFoundException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException, MultipleTemplateException;

    long deleteTemplate(String templateName, Date timestamp) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException;

    /**
     * Takes the locale to remove and the same timestamp and failures as the deletes.
     */
    long removeLocalefromTemplate(long templateid, Locale locale, Date timestamp) throws TemplateNotFoundException, NotificationManagementException, MultipleTemplateException, LastModifyDateNotSetException, StaleDataException;

    long removeLocalefromTemplate(String templateName, Locale locale, Date timestamp) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException;

    /**
     * Applies values for the given locale; the by-name and by-id forms differ only in how the
     * template is named.
     */
    long modifyTemplate(String templateName, HashMap<String, Object> values, Locale locale, Date timestamp) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException;

    long modifyTemplate(long templateId, HashMap<String, Object> values, Locale locale, Date timestamp) throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException, LastModifyDateNotSetException, StaleDataException;

    /**
     * Returns the matches of the criteria that fall between start and end.
     */
    List<SearchResult> searchTemplate(SearchCriteria searchCriteria, long start, long end) throws InvalidSearchOptionException, NotificationManagementException;

    /**
     * Unlike getStaticData, this takes per-call params and so also declares
     * UnresolvedNotificationDataException.
     */
    List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws EventException, UnresolvedNotificationDataException;

    List<NotificationAttribute> getStaticData(String eventType) throws EventException;

    List<String> getEventList();

    EventXMLObject getEventDetails(String eventType) throws EventException;

    /**
     * The second form also takes resBundleMap; both forms declare only
     * InvalidSearchOptionException.
     */
    List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams) throws InvalidSearchOptionException;

    List<SearchResult> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams, Map<String, Object> resBundleMap) throws InvalidSearchOptionException;
}
