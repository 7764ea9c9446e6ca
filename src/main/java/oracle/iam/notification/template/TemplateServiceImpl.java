/*
 * Keeps notification templates in one static, insertion-ordered map shared by every instance. The
 * map is filled at class load from the shipped db/templates.xml and then changed through the add,
 * modify and delete methods. Templates and their per-locale local templates draw ids from a single
 * counter, and every access to the map or the counter holds the map's lock. Lookups by name go
 * through the name, event and locale search. The criteria searches build a fresh attribute map per
 * template, filter it with the rule evaluator, then sort, trim and page the results. Returned
 * templates are the stored objects themselves, so caller changes to them change the store.
 */
package oracle.iam.notification.template;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.identity.ruleengine.impl.SearchRuleEvaluator;
import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.impl.util.Constants;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The notification templates, kept for the life of the server: each template with its local
 * templates keyed by locale, ids given out in order.
 */
public class TemplateServiceImpl implements TemplateService {

    /**
     * Shared by every instance and by the static loader. Insertion order makes both kinds of
     * search return templates in the order they were added.
     */
    private static final Map<Long, NotificationTemplate> TEMPLATES = new LinkedHashMap<Long, NotificationTemplate>();
    /**
     * One counter serves templates and local templates alike, so no id repeats across the two
     * kinds. It only changes inside synchronized (TEMPLATES), and the first id given out is 1.
     */
    private static long lastId;

    static {
        // the templates that the program ships (db/templates.xml), each with one locale
        try {
            // Each template element supplies event, name, locale, subject and body attributes. The
            // subject doubles as the short message, and content type and encoding are fixed to
            // text/plain and UTF-8.
            InputStream in = TemplateServiceImpl.class.getClassLoader().getResourceAsStream("db/templates.xml");
            NodeList shipped = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("template");
            in.close();
            // A local instance is enough because all state is static, so the loaded templates are
            // seen by every later instance.
            TemplateServiceImpl service = new TemplateServiceImpl();
            for (int i = 0; i < shipped.getLength(); i++) {
                Element t = (Element) shipped.item(i);
                NotificationTemplate template = new NotificationTemplate();
                template.setEventname(t.getAttribute("event"));
                template.setTemplatename(t.getAttribute("name"));
                service.addTemplate(template);
                // A locale such as en_US becomes new Locale("en", "US") and is stored under its
                // toString key, en_US. A value without an underscore throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a class-loading
                // failure.
                String[] locale = t.getAttribute("locale").split("_");
                service.addLocale(template, new Locale(locale[0], locale[1]), t.getAttribute("subject"),
                        t.getAttribute("subject"), t.getAttribute("body"), "text/plain", "UTF-8");
            }
        } catch (Exception e) {
            // Any exception while reading or parsing the resource or building the templates makes
            // the class initializer fail, so the class cannot be used.
            throw new ExceptionInInitializerError(e);
        }
    }

    public long addTemplate(NotificationTemplate template) {
        synchronized (TEMPLATES) {
            // The template id is drawn before the local ids. With lastId at 4, a template carrying
            // two local templates gets 5 and the local templates get 6 and 7. Any id the objects
            // already had is overwritten.
            template.setId(++lastId);
            // A template added without a status starts enabled.
            if (template.getStatus() == null) {
                template.setStatus(Constants.ENABLED);
            }
            // Guarantees a collection, so addLocale, withLocale and the searches can use it
            // without a null check.
            if (template.getLocaltemplateCollection() == null) {
                template.setLocaltemplateCollection(new HashMap<String, LocalTemplate>());
            }
            for (LocalTemplate local : template.getLocaltemplateCollection().values()) {
                local.setId(++lastId);
                local.setLastupdated(new Date());
            }
            template.setLastupdated(new Date());
            // Stored under the fresh id; the caller's own object is kept in the map.
            TEMPLATES.put(template.getId(), template);
            return template.getId();
        }
    }

    /**
     * Builds a bare template with no local templates, adds it like any other and returns the new
     * template id.
     */
    public long addTemplate(String eventName, String templatename, String description, boolean snmpSupported) {
        NotificationTemplate template = new NotificationTemplate();
        template.setEventname(eventName);
        template.setTemplatename(templatename);
        template.setDescription(description);
        return addTemplate(template);
    }

    public long addLocaletoTemplate(long templateid, Locale locale, String subject, String shortMessage,
            String longMessage, String contentType, String encoding) throws TemplateNotFoundException {
        // Looks up without a locale, so any template of that id qualifies; an unknown id raises
        // TemplateNotFoundException before anything is added.
        return addLocale(lookupTemplate(templateid, null), locale, subject, shortMessage, longMessage, contentType, encoding);
    }

    public long addLocaletoTemplate(String templateName, Locale locale, String subject, String shortMessage,
            String longMessage, String contentType, String encoding)
            throws TemplateNotFoundException, MultipleTemplateException {
        // Fails with MultipleTemplateException when two or more templates share the name, before
        // any locale is added.
        return addLocale(lookupTemplate(templateName, null), locale, subject, shortMessage, longMessage, contentType, encoding);
    }

    private long addLocale(NotificationTemplate template, Locale locale, String subject, String shortMessage,
            String longMessage, String contentType, String encoding) {
        LocalTemplate local = new LocalTemplate();
        // The key is locale.toString(). Adding a locale the template already has therefore
        // replaces that local template, which gets a new id.
        local.setLocale(locale.toString());
        local.setSubject(subject);
        local.setShortmessage(shortMessage);
        local.setLongmessage(longMessage);
        local.setContenttype(contentType);
        local.setEncoding(encoding);
        local.setLastupdated(new Date());
        // Only drawing the id and inserting need the lock; the new object is fully filled before
        // the map can reach it.
        synchronized (TEMPLATES) {
            local.setId(++lastId);
            template.getLocaltemplateCollection().put(local.getLocale(), local);
            template.setLastupdated(new Date());
        }
        // Returns the local template's id, not the template's.
        return local.getId();
    }

    public NotificationTemplate lookupTemplate(long templateid, Locale locale) throws TemplateNotFoundException {
        NotificationTemplate template;
        synchronized (TEMPLATES) {
            template = TEMPLATES.get(templateid);
        }
        // The id's string form names the missing template in the exception message.
        return withLocale(template, String.valueOf(templateid), locale);
    }

    public NotificationTemplate lookupTemplate(String templateName, Locale locale)
            throws TemplateNotFoundException, MultipleTemplateException {
        List<NotificationTemplate> found = searchTemplates(templateName, null, null);
        // Ambiguity is checked before the locale. If two templates share a name and only one has
        // fr_FR, the lookup still throws MultipleTemplateException.
        if (found.size() > 1) {
            throw new MultipleTemplateException(templateName);
        }
        return withLocale(found.isEmpty() ? null : found.get(0), templateName, locale);
    }

    private static NotificationTemplate withLocale(NotificationTemplate template, String name, Locale locale)
            throws TemplateNotFoundException {
        // An unknown template and a missing locale both give TemplateNotFoundException. Its
        // message is the name alone or the name and locale, for example 12 fr_FR.
        if (template == null || (locale != null && !template.getLocaltemplateCollection().containsKey(locale.toString()))) {
            throw new TemplateNotFoundException(locale == null ? name : name + " " + locale);
        }
        return template;
    }

    public long deleteTemplate(long id, Class<?> type) {
        synchronized (TEMPLATES) {
            // Only the exact NotificationTemplate class removes a template, together with its
            // local templates. Any other type, null included, is treated as a local template id
            // and searched in every template. An unknown id changes nothing and is still returned.
            if (NotificationTemplate.class.equals(type)) {
                TEMPLATES.remove(id);
            } else {
                for (NotificationTemplate template : TEMPLATES.values()) {
                    LocalTemplate local = local(template, id);
                    if (local != null) {
                        // Removal is from the inner local map, not from TEMPLATES, so iterating
                        // TEMPLATES.values() stays valid.
                        template.getLocaltemplateCollection().remove(local.getLocale());
                        template.setLastupdated(new Date());
                    }
                }
            }
        }
        return id;
    }

    private static LocalTemplate local(NotificationTemplate template, long id) {
        for (LocalTemplate local : template.getLocaltemplateCollection().values()) {
            // Local templates without an id are skipped; the Long id is unboxed and compared by
            // value.
            if (local.getId() != null && local.getId() == id) {
                return local;
            }
        }
        return null;
    }

    /**
     * Each value goes to the setter of its name ("Status" to setStatus), or of the property that
     * its attribute id stands for (MESSAGESUBJECT to setSubject).
     */
    public long modifyTemplate(long id, HashMap<String, Object> values, Class<?> type) throws NotificationManagementException {
        synchronized (TEMPLATES) {
            // Starts from the template of that id. For any other type, the target is replaced by
            // the local template with that id, searched across all templates.
            Object target = TEMPLATES.get(id);
            if (!NotificationTemplate.class.equals(type)) {
                target = null;
                for (NotificationTemplate template : TEMPLATES.values()) {
                    if (local(template, id) != null) {
                        target = local(template, id);
                    }
                }
            }
            if (target == null) {
                // An id that is unknown for the given type raises NotificationManagementException
                // carrying the id.
                throw new NotificationManagementException(String.valueOf(id));
            }
            for (Map.Entry<String, Object> value : values.entrySet()) {
                // Null values are skipped, so no property can be cleared this way. Values are
                // applied in the map's order, and one that fails leaves the values already set in
                // place. After all values, the last-updated time is set to now through the same
                // reflective setter.
                if (value.getValue() != null) {
                    set(target, property(value.getKey()), value.getValue());
                }
            }
            set(target, Constants.NOTIFICAITON_TEMPLATE_LASTUPDATED, new Date());
        }
        return id;
    }

    private static String property(String key) {
        // Pairs an attribute id with the property whose setter it reaches; the table is rebuilt on
        // each call.
        String[][] ids = { { Constants.MESSAGESUBJECT, Constants.SUBJECTKEY }, { Constants.SHORTMESSAGEBODY, Constants.SHORTMESSAGEKEY },
            { Constants.LONGMESSAGEBODY, Constants.LONGMESSAGEKEY }, { Constants.DESCRIPTIONTEXT, Constants.DESCRIPTIONKEY },
            { Constants.EVENTNAME, Constants.EVENTNAMEKEY }, { Constants.ENCODING, Constants.ENCODINGKEY },
            { Constants.TYPE, Constants.CONTENTTYPE }, { Constants.STATUS, "Status" }, { Constants.TEMPLATENAME, "Templatename" } };
        for (String[] id : ids) {
            if (id[0].equals(key)) {
                return id[1];
            }
        }
        // Keys missing from the table pass through unchanged, so a caller may also give the
        // property name itself, such as Status.
        return key;
    }

    private static void set(Object target, String property, Object value) throws NotificationManagementException {
        // The property status and the property Status both give setStatus.
        String setter = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
        try {
            // getMethod needs a setter whose parameter type is exactly the value's runtime class.
            // A subclass value, such as a java.sql.Timestamp for a Date setter, finds no method.
            // That failure, and any exception the setter throws, becomes a
            // NotificationManagementException naming the property.
            Method method = target.getClass().getMethod(setter, value.getClass());
            method.invoke(target, value);
        } catch (Exception e) {
            throw new NotificationManagementException(property, e);
        }
    }

    public List<NotificationTemplate> searchTemplates(String templateName, String eventName, Locale locale) {
        List<NotificationTemplate> found = new ArrayList<NotificationTemplate>();
        synchronized (TEMPLATES) {
            for (NotificationTemplate t : TEMPLATES.values()) {
                // A null name, event or locale matches every template; the locale is matched by
                // its toString key.
                if ((templateName == null || templateName.equals(t.getTemplatename()))
                        && (eventName == null || eventName.equals(t.getEventname()))
                        && (locale == null || t.getLocaltemplateCollection().containsKey(locale.toString()))) {
                    found.add(t);
                }
            }
        }
        // The list holds the stored template objects, in the order they were added.
        return found;
    }

    /** The matches, from row start to row end (1-based, both included; end below 1 for all). */
    public List<SearchResult> searchTemplates(SearchCriteria criteria, long start, long end) throws InvalidSearchOptionException {
        // All matches are found first, then the requested rows are cut out.
        return page(search(criteria), start, end);
    }

    private static List<SearchResult> page(List<SearchResult> found, long start, long end) throws InvalidSearchOptionException {
        // A negative start, or a positive end below start, is rejected; start 3 with end 2 fails
        // with the message 3-2.
        if (start < 0 || (end > 0 && end < start)) {
            throw new InvalidSearchOptionException(start + "-" + end);
        }
        // Worked for five matches: start 2 and end 3 give subList(1, 3), the second and third
        // rows. Start 0 counts as 1, start 7 gives from 5 and an empty list, and end 0 returns
        // every row from start on.
        int from = (int) Math.min(Math.max(start, 1) - 1, found.size());
        // Copied so the page is not a view over the full match list.
        return new ArrayList<SearchResult>(found.subList(from, end < 1 ? found.size() : (int) Math.min(end, found.size())));
    }

    private static List<SearchResult> search(SearchCriteria criteria) {
        List<SearchResult> found = new ArrayList<SearchResult>();
        synchronized (TEMPLATES) {
            for (NotificationTemplate t : TEMPLATES.values()) {
                // A fresh attribute map is built per template, so the rule evaluator and the later
                // trimming never touch the stored templates.
                HashMap<String, Object> attributes = attributes(t);
                // A null criteria matches every template.
                if (criteria == null || SearchRuleEvaluator.evaluateSearchRule(criteria, attributes)) {
                    found.add(new SearchResult(attributes));
                }
            }
        }
        return found;
    }

    /**
     * The matches with the asked attributes (all when retAttrs is null), sorted by the configured
     * attribute (SORTEDBY, SORTORDER "desc" for descending) and paged (SEARCH_STARTROW, SEARCH_ENDROW).
     */
    public List<SearchResult> searchTemplates(SearchCriteria criteria, Set<String> retAttrs,
            HashMap<String, Object> configParams, Map<String, Object> resBundleMap) throws InvalidSearchOptionException {
        // With no configParams, nothing is sorted and every row is returned.
        Map<String, Object> config = configParams == null ? new HashMap<String, Object>() : configParams;
        List<SearchResult> found = search(criteria);
        final String sortedBy = (String) config.get(Constants.SEARCH_SORTEDBY);
        if (sortedBy != null) {
            // Any sort order other than desc, in any letter case and including none, sorts
            // ascending.
            final boolean descending = "desc".equalsIgnoreCase(String.valueOf(config.get(Constants.SEARCH_SORTORDER)));
            Collections.sort(found, new java.util.Comparator<SearchResult>() {
                public int compare(SearchResult a, SearchResult b) {
                    Object va = a.getAttributes().get(sortedBy);
                    Object vb = b.getAttributes().get(sortedBy);
                    // Two dates compare by time; anything else compares by its string form.
                    // Numbers therefore sort as text (10 before 9), and a missing value sorts as
                    // the text null. Collections.sort is stable, so equal values keep insertion
                    // order.
                    int c = va instanceof Date && vb instanceof Date ? ((Date) va).compareTo((Date) vb)
                            : String.valueOf(va).compareTo(String.valueOf(vb));
                    return descending ? -c : c;
                }
            });
        }
        if (retAttrs != null) {
            for (SearchResult r : found) {
                // Trimming runs after sorting, so results can be sorted by an attribute that is
                // not returned. retainAll on the key set drops every other entry from each
                // result's map.
                r.getAttributes().keySet().retainAll(retAttrs);
            }
        }
        Object startRow = config.get(Constants.SEARCH_STARTROW);
        Object endRow = config.get(Constants.SEARCH_ENDROW);
        // Rows are parsed from the string form of the configured values, so a non-numeric value
        // throws NumberFormatException. Absent rows default to start 1 and end 0, which means all
        // rows.
        return page(found, startRow == null ? 1 : Long.parseLong(startRow.toString()),
                    endRow == null ? 0 : Long.parseLong(endRow.toString()));
    }

    private static HashMap<String, Object> attributes(NotificationTemplate t) {
        HashMap<String, Object> a = new HashMap<String, Object>();
        a.put(Constants.TEMPLATENAME, t.getTemplatename());
        a.put(Constants.EVENTNAME, t.getEventname());
        a.put(Constants.DESCRIPTIONTEXT, t.getDescription());
        a.put(Constants.STATUS, t.getStatus());
        a.put(Constants.LASTUPDATED, t.getLastupdated());
        // The locale keys are copied into a new list, so results do not share the template's key
        // set.
        a.put(Constants.LOCALE_NAME, new ArrayList<String>(t.getLocaltemplateCollection().keySet()));
        return a;
    }
}
