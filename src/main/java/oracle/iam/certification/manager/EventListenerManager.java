/*
 * Declares how event listener records are kept and found. Listeners are written, and removed by
 * name. They are looked up by name, by rule set or by certification definition, and read as a
 * filtered page, as the active subset, or as a count.
 */
package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * EventListenerManager.
 */
public interface EventListenerManager {

    void insertEventListener(EventListener eventLstnr);

    void updateEventListener(EventListener eventLstnr);

    void deleteEventListener(String eventLstrnName);

    EventListener getEventListener(String eventLstnrName);

    EventListener getEventListenerByRuleSetName(String ruleSetName);

    /**
     * Marked deprecated; the overload below reads only the page that matches the given search
     * criteria and pagination context.
     */
    @Deprecated List<EventListener> getAllEventListeners();

    List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context);

    Long getEventListenerCount();

    List<EventListener> getActiveEventListeners();

    boolean eventListenerExist(String eventLstnrName);

    List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName);
}
