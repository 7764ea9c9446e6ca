// Stand-in for the host platform's context manager (oracle.iam.platform.context.ContextManager).
package oracle.iam.platform.context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps, per thread, a stack of contexts. Each context has a key, a type and a sub-type, the
 * user it runs for, and named values; reads look from the newest context down.
 */
public class ContextManager {

    /** The user name that a context runs for when none is set. */
    public static final String ANONYMOUSUSER = "ANONYMOUS";

    /** Why a context was pushed. */
    public enum ContextTypes {
        ADMIN, BULKLOAD, CERTIFICATION, POLICY, RECON, REQUEST, SELF
    }

    /** The keys of the logged-in user's details. */
    public enum USERDETAILS {
        KEY("usr_key"), DN("usr_dn"), EMAIL("Email"), HASHKEY("usr_hashkey"), LOCALE("usr_locale"),
        ROLES("usr_roles"), TIMEZONE("usr_timezone");

        private final String key;

        USERDETAILS(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static final class Context {
        String key;
        ContextTypes type;
        String subType;
        String oimUser;
        String jaasUser;
        Map<String, Object> userDetails;
        final Map<String, Object> values = new HashMap<String, Object>();
    }

    private static final ThreadLocal<Deque<Context>> STACK = new ThreadLocal<Deque<Context>>() {
        @Override
        protected Deque<Context> initialValue() {
            return new ArrayDeque<Context>();
        }
    };

    private static final ThreadLocal<Boolean> RUN_AS_ADMIN = new ThreadLocal<Boolean>();

    private ContextManager() {
    }

    public static void pushContext() {
        pushContext(null, null, null);
    }

    public static void pushContext(String contextKey, ContextTypes type, String subType) {
        Context c = new Context();
        c.key = contextKey;
        c.type = type;
        c.subType = subType;
        STACK.get().push(c);
    }

    /** Pushes a context whose values are those of the given map (when it is one). */
    public static void pushContext(Object values, ContextTypes type, String subType) {
        pushContext((String) null, type, subType);
        if (values instanceof Map) {
            for (Object e : ((Map<?, ?>) values).entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                STACK.get().peek().values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public static void popContext() {
        Deque<Context> stack = STACK.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    public static void clearContext() {
        STACK.get().clear();
    }

    /** A copy of this thread's contexts, to carry them into work that runs on another thread. */
    public static Object copyContexts() {
        return new ArrayDeque<Context>(STACK.get());
    }

    /** Puts the contexts of copyContexts under this thread's, with a new context on top for the work's own values. */
    @SuppressWarnings("unchecked")
    public static void pushContexts(Object contexts) {
        STACK.get().addAll((Deque<Context>) contexts);
        pushContext();
    }

    private static Context top() {
        Context c = STACK.get().peek();
        if (c == null) {
            throw new NoContextException("No context");
        }
        return c;
    }

    public static String getContextKey() {
        Context c = STACK.get().peek();
        return c == null ? null : c.key;
    }

    public static ContextTypes getContextType() {
        Context c = STACK.get().peek();
        return c == null ? null : c.type;
    }

    public static String getContextSubType() {
        Context c = STACK.get().peek();
        return c == null ? null : c.subType;
    }

    /** The value of the name in the newest context that holds it, in its plain form. */
    public static Object getValue(String name) {
        for (Context c : STACK.get()) {
            if (c.values.containsKey(name)) {
                Object value = c.values.get(name);
                return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
            }
        }
        return null;
    }

    /** The value of the name in the newest context, or, when asked, in the newest that holds it. */
    public static Object getValue(String name, boolean searchAllContexts) {
        if (searchAllContexts) {
            return getValue(name);
        }
        Context c = STACK.get().peek();
        Object value = c == null ? null : c.values.get(name);
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    public static void setValue(String name, ContextAware value) {
        setValue(name, value, false);
    }

    /** Sets the value in the newest context; an existing value is replaced only when asked. */
    public static void setValue(String name, ContextAware value, boolean replace) {
        Context c = top();
        if (!replace && c.values.containsKey(name)) {
            throw new DuplicateContextValueException("Context value already set: " + name);
        }
        c.values.put(name, value);
    }

    public static String getOIMUser() {
        for (Context c : STACK.get()) {
            if (c.oimUser != null) {
                return c.oimUser;
            }
        }
        return ANONYMOUSUSER;
    }

    public static void setOIMUser(String user) {
        top().oimUser = user;
    }

    public static String getJAASUser() {
        for (Context c : STACK.get()) {
            if (c.jaasUser != null) {
                return c.jaasUser;
            }
        }
        return null;
    }

    public static void setJAASUser(String user) {
        top().jaasUser = user;
    }

    /** The user of the oldest context that names one: who started the call. */
    public static String getOrigUser() {
        String user = null;
        for (Iterator<Context> it = STACK.get().descendingIterator(); it.hasNext() && user == null;) {
            user = it.next().oimUser;
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    public static void setUserDetails(Map userDetails) {
        top().userDetails = userDetails;
    }

    /** A detail of the logged-in user (see USERDETAILS). */
    public static Object getUserPreference(String key) {
        for (Context c : STACK.get()) {
            if (c.userDetails != null && c.userDetails.containsKey(key)) {
                return c.userDetails.get(key);
            }
        }
        return null;
    }

    /** The logged-in user's locale, else the server's. */
    public static Locale getResolvedLocale() {
        Object locale = getUserPreference(USERDETAILS.LOCALE.getKey());
        if (locale instanceof Locale) {
            return (Locale) locale;
        }
        return locale == null ? Locale.getDefault() : new Locale(String.valueOf(locale));
    }

    /** Makes the calls of this thread run as the administrator until reset. */
    public static void runAsAdmin() {
        RUN_AS_ADMIN.set(Boolean.TRUE);
    }

    public static boolean getAndResetRunAsAdmin() {
        boolean was = Boolean.TRUE.equals(RUN_AS_ADMIN.get());
        RUN_AS_ADMIN.remove();
        return was;
    }
}
