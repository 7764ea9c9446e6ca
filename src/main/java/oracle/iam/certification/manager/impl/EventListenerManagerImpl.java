/*
 * Passes each event listener operation one-to-one to an EventListenerDao, which must be injected
 * through setEventListenerDao before use. Listeners are addressed by name or by rule set name.
 * Listing is available either all at once or filtered and paged through SearchCriteria and
 * PaginationContext.
 */
package oracle.iam.certification.manager.impl;

import java.util.List;

import oracle.iam.certification.dao.EventListenerDao;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class EventListenerManagerImpl implements EventListenerManager {
  /**
   * Has no default value; any call made before setEventListenerDao throws a NullPointerException.
   */
  private EventListenerDao eventListenerDao;

  public EventListenerManagerImpl() {
    super();
  }

  @Override
  public void insertEventListener(EventListener eventLstnr) {
    eventListenerDao.insertEventListener(eventLstnr);
  }

  @Override
  public void updateEventListener(EventListener eventLstnr) {
    eventListenerDao.updateEventListener(eventLstnr);
  }

  @Override
  public void deleteEventListener(String eventLstrnName) {
    eventListenerDao.deleteEventListener(eventLstrnName);
  }

  @Override
  public EventListener getEventListener(String eventLstnrName) {
    return eventListenerDao.getEventListener(eventLstnrName);
  }

  @Override
  public EventListener getEventListenerByRuleSetName(String ruleSetName) {
    return eventListenerDao.getEventListenerByRuleSetName(ruleSetName);
  }


  @Override
  @Deprecated
  public List<EventListener> getAllEventListeners() {
    return eventListenerDao.getAllEventListeners();
  }
  
  @Override
  public List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context) {
	return eventListenerDao.getAllEventListeners(searchCriteria, context);
  }
  
  @Override
  public Long getEventListenerCount() {
	// This no-argument count is separate from the per-name count that eventListenerExist uses.
	return eventListenerDao.getEventListenerCount();
  }

  @Override
  public List<EventListener> getActiveEventListeners() {
    return eventListenerDao.getActiveEventListeners();
  }

  public void setEventListenerDao(EventListenerDao eventLstnrDao) {
    this.eventListenerDao = eventLstnrDao;
  }

  @Override
  public boolean eventListenerExist(String eventLstnrName) {
    // Existence is derived from a per-name count: a count of 1 or more, for example 2 for a
    // duplicated name, yields true, and 0 yields false.
    long cnt = eventListenerDao.getEventListenerCount(eventLstnrName);
    return cnt > 0;
  }

  @Override
  public List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName) {        
    return eventListenerDao.getEventListenerNamesByCertificationDefinition(certificationDefinitionName);
  }
}
