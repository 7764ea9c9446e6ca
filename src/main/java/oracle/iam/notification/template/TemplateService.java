package oracle.iam.notification.template;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The store of notification templates and their local (per-locale) templates, behind the
 * notification service.
 */
public interface TemplateService {

    /**
     * Gives back the id that the store assigns to the new template.
     */
    long addTemplate(NotificationTemplate template);

    /**
     * Builds a template from the fields and adds it; gives back its id.
     */
    long addTemplate(String eventName, String templatename, String description, boolean snmpSupported);

    /**
     * Adds a local template for the locale to the template with that id; gives back the local
     * template's id.
     */
    long addLocaletoTemplate(long templateid, Locale locale, String subject, String shortMessage, String longMessage,
            String contentType, String encoding) throws TemplateNotFoundException;

    /**
     * The name form throws MultipleTemplateException when several templates share the name.
     */
    long addLocaletoTemplate(String templateName, Locale locale, String subject, String shortMessage,
            String longMessage, String contentType, String encoding)
            throws TemplateNotFoundException, MultipleTemplateException;

    /** The template; with a locale, only when it has a local template for that locale. */
    NotificationTemplate lookupTemplate(long templateid, Locale locale) throws TemplateNotFoundException;

    NotificationTemplate lookupTemplate(String templateName, Locale locale)
            throws TemplateNotFoundException, MultipleTemplateException;

    /** Deletes the template or local template (by type) of that id; gives back the id. */
    long deleteTemplate(long id, Class<?> type);

    /** Sets the values on the template or local template (by type) of that id; gives back the id. */
    long modifyTemplate(long id, HashMap<String, Object> values, Class<?> type) throws NotificationManagementException;

    /** The templates whose name and event match (null matches any) and that have the locale, if given. */
    List<NotificationTemplate> searchTemplates(String templateName, String eventName, Locale locale);

    /**
     * start and end pick the rows of the matches, counted from 1.
     */
    List<SearchResult> searchTemplates(SearchCriteria criteria, long start, long end) throws InvalidSearchOptionException;

    /**
     * retAttrs limits the attributes returned; configParams carries the sort and paging settings.
     */
    List<SearchResult> searchTemplates(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
            Map<String, Object> resBundleMap) throws InvalidSearchOptionException;
}
