/*
 * Declares the storage operations for EventListener records: writing, reading and deleting them by
 * listener name, looking one up by rule set name, and reading lists that may be filtered by
 * SearchCriteria and paged by a PaginationContext.
 */
package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * EventListenerDao.
 */
public interface EventListenerDao {

    void insertEventListener(EventListener eventListener);

    void updateEventListener(EventListener eventListener);

    void deleteEventListener(String eventListenerName);

    EventListener getEventListener(String eventListenerName);

    EventListener getEventListenerByRuleSetName(String ruleSetName);

    List<EventListener> getAllEventListeners();

    List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context);

    Long getEventListenerCount();

    /**
     * Unlike the no-argument overload, this returns a primitive long and so never hands back null;
     * it counts against a given listener name.
     */
    long getEventListenerCount(String eventListenerName);

    List<EventListener> getActiveEventListeners();

    List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName);
}
