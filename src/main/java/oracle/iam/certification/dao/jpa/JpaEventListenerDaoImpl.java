/*
 * Reads and writes certification event listeners through Spring's JdbcTemplate, one CERT_EVT_LSNR
 * row per listener, keyed by its name. All reads share one row mapper, and the WHERE_NAME suffix
 * ties the single-row operations to the name. The searched listing builds its SQL through DaoUtils
 * and places the resolved bind values by their positions. It then runs the query once and cuts the
 * requested page from the result.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.iam.certification.dao.EventListenerDao;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaEventListenerDaoImpl</code> keeps the certification event listeners in CERT_EVT_LSNR,
 * one row a listener, keyed by its name. A listener's rule set bears the listener's name: the
 * rules name the listener of each certification they ask for, and its events are stored under it.
 */
public class JpaEventListenerDaoImpl extends BaseJpaDao implements EventListenerDao {

    /**
     * Appended straight after the base queries, so those must carry no WHERE clause of their own.
     */
    private static final String WHERE_NAME = " WHERE LSNR_NAME = ?";

    /**
     * Holds no state, so one instance serves every query.
     */
    private static final RowMapper<EventListener> MAPPER = new RowMapper<EventListener>() {
        public EventListener mapRow(ResultSet rs, int rowNum) throws SQLException {
            EventListener listener = new EventListener();
            listener.setListenerName(rs.getString("LSNR_NAME"));
            listener.setStatus(DaoUtils.getNullableInteger(rs, "LSNR_STATUS"));
            listener.setDefinition(rs.getString("CERT_DEFN_NAME"));
            listener.setMaxEvents(DaoUtils.getNullableInteger(rs, "MAX_EVENTS"));
            return listener;
        }
    };

    @Override
    public void insertEventListener(EventListener listener) {
        getJdbcTemplate().update("INSERT INTO CERT_EVT_LSNR (LSNR_NAME, LSNR_STATUS, CERT_DEFN_NAME, MAX_EVENTS) VALUES (?, ?, ?, ?)",
            listener.getListenerName(), listener.getStatus(), listener.getDefinition(), listener.getMaxEvents());
    }

    @Override
    public void updateEventListener(EventListener listener) {
        // The name is bound last to meet the WHERE placeholder; an unknown name updates no row and
        // raises no error.
        getJdbcTemplate().update("UPDATE CERT_EVT_LSNR SET LSNR_STATUS = ?, CERT_DEFN_NAME = ?, MAX_EVENTS = ?" + WHERE_NAME,
            listener.getStatus(), listener.getDefinition(), listener.getMaxEvents(), listener.getListenerName());
    }

    @Override
    public void deleteEventListener(String eventListenerName) {
        getJdbcTemplate().update("DELETE FROM CERT_EVT_LSNR" + WHERE_NAME, eventListenerName);
    }

    @Override
    public EventListener getEventListener(String eventListenerName) {
        List<EventListener> listeners = getJdbcTemplate().query(DaoQueries.QUERY_GET_EVENT_LISTENERS + WHERE_NAME, MAPPER, eventListenerName);
        // Returns null when no listener has the name.
        return listeners.isEmpty() ? null : listeners.get(0);
    }

    @Override
    public EventListener getEventListenerByRuleSetName(String ruleSetName) {
        return getEventListener(ruleSetName);
    }

    @Override
    public List<EventListener> getAllEventListeners() {
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_EVENT_LISTENERS, MAPPER);
    }

    @Override
    public List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context) {
        List<ResolvedQueryParam> resolved = new LinkedList<ResolvedQueryParam>();
        // The 1=1 condition gives the builder a WHERE clause to extend whether or not any filter
        // applies.
        String query = DaoQueries.QUERY_GET_EVENT_LISTENERS + " WHERE 1=1 ";
        if (searchCriteria != null) {
            query = DaoUtils.getQueryString(query, null, null, searchCriteria,
                DaoQueries.EVENT_LISTENER_FILTER_PARAM_MAP_NEW, resolved, null, null);
        }
        if (context != null) {
            // A null sort order is passed as 0.
            query = query + DaoUtils.getSortClause(context.getSortAttribute(),
                context.getSortOrder() == null ? 0 : context.getSortOrder(), DaoQueries.EVENT_LISTENER_SORT_PARAM_MAP_NEW);
        }
        // Positions are 1-based, so a parameter at position 2 lands in values[1]; the array holds
        // exactly as many slots as there are resolved parameters.
        Object[] values = new Object[resolved.size()];
        for (ResolvedQueryParam param : resolved) {
            values[param.getPosition() - 1] = param.getValue();
        }
        List<EventListener> listeners = getJdbcTemplate().query(query, MAPPER, values);
        // Without a context every matching listener is returned.
        if (context == null) {
            return listeners;
        }
        Integer skip = context.getRowsToSkip();
        Integer fetch = context.getRowsToFetch();
        // Both ends are clamped to the list size: with 12 listeners, skip 10 and fetch 5 give rows
        // 10 to 12, and skip 20 gives an empty page. A null or non-positive fetch runs to the end.
        int from = skip == null ? 0 : Math.min(skip, listeners.size());
        int to = fetch == null || fetch <= 0 ? listeners.size() : Math.min(from + fetch, listeners.size());
        // Copied so that the page does not depend on the full result list.
        return new ArrayList<EventListener>(listeners.subList(from, to));
    }

    @Override
    public Long getEventListenerCount() {
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_COUNT_OF_EVENT_LISTENERS, Long.class);
    }

    @Override
    public long getEventListenerCount(String eventListenerName) {
        // Counts the rows with this name, giving 0 when the name is unused.
        return getJdbcTemplate().queryForObject(DaoQueries.QUERY_GET_COUNT_OF_EVENT_LISTENERS + WHERE_NAME, Long.class, eventListenerName);
    }

    @Override
    public List<EventListener> getActiveEventListeners() {
        // Returns only listeners whose status equals EventListener.STATUS_ENABLED.
        return getJdbcTemplate().query(DaoQueries.QUERY_GET_EVENT_LISTENERS + " WHERE LSNR_STATUS = ?", MAPPER,
            EventListener.STATUS_ENABLED);
    }

    @Override
    public List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName) {
        // Returns the names of every listener tied to the definition, or an empty list when none
        // is.
        return getJdbcTemplate().queryForList("SELECT LSNR_NAME FROM CERT_EVT_LSNR WHERE CERT_DEFN_NAME = ?", String.class,
            certificationDefinitionName);
    }
}
