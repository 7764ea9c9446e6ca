/*
 * Runs a modified user through an Oracle Business Rules decision function and records one event
 * trigger row for each certification the rules ask for. processModifiedUser calls
 * checkModifiedUser, which gets a DecisionPoint from getDecisionPoint; that calls getDictionary,
 * which loads the custom dictionary from an MDS-backed RuleRepository that getRepo creates lazily.
 * The repository, dictionary and decision point are cached in fields across calls. The test
 * constructor injects a dictionary and sets testingMode, so no repository is touched unless that
 * dictionary is null. The remaining methods pass trigger data queries and deletes straight to
 * EventTriggerDataDao.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.EventTriggerDataDao;
import oracle.iam.certification.impl.BaseMDSRuleDictionaryFinder;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.vo.CertRequired;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.rules.rl.exceptions.RLException;
import oracle.rules.sdk2.decisionpoint.DecisionPoint;
import oracle.rules.sdk2.decisionpoint.DecisionPointBuilder;
import oracle.rules.sdk2.decisionpoint.DecisionPointDictionaryFinder;
import oracle.rules.sdk2.decisionpoint.DecisionPointInstance;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.repository.DictionaryFQN;
import oracle.rules.sdk2.repository.RepositoryContext;
import oracle.rules.sdk2.repository.RepositoryManager;
import oracle.rules.sdk2.repository.RuleRepository;

public class OBRManagerImpl implements OBRManager {
  private EventTriggerDataDao eventTriggerDataDao;
  /**
   * Created on the first getRepo call and reused afterwards.
   */
  private RuleRepository repo = null;
  /**
   * Loaded from the repository when null, or in non-test mode whenever either dictionary is
   * reported stale; in test mode it holds the injected dictionary.
   */
  private RuleDictionary dictionary = null;
  /**
   * Rebuilt on every getDecisionPoint call while a dictionary is available.
   */
  private DecisionPoint decisionPoint = null;

  /**
   * Only the custom dictionary is loaded; the base dictionary is checked only for staleness, so a
   * change to either one causes the custom one to be reloaded.
   */
  DictionaryFQN OBR_MANAGER_CUSTOM_DICT_FQN =
      new DictionaryFQN("oracle.iam.certification.rules", "EventListenerCustom");
  DictionaryFQN OBR_MANAGER_BASE_DICT_FQN =
      new DictionaryFQN("oracle.iam.certification.rules", "EventListenerBase");


  boolean testingMode = false;
  private String testDFName = null;


  /**
   * Test constructor: stores the given dictionary and enables testingMode, which makes
   * getDecisionPoint build from the dictionary object instead of from its repository name; a null
   * function name falls back to a default.
   */
  public OBRManagerImpl(RuleDictionary testDictionary, String testDecisionFunctionName) {
    dictionary = testDictionary;
    if (testDecisionFunctionName!= null){
        testDFName = testDecisionFunctionName;
    }
    else{
        testDFName = "UserModDecisionFunction"; // default decision function name
    }
    testingMode = true;
  }

  /**
   * Production constructor: leaves dictionary null and testingMode false, so the first rule
   * evaluation creates the repository and loads the dictionary.
   */
  public OBRManagerImpl() {
    super();
  }

  /**
   * Stores trigger data for user modifications that require certification
   * based on Oracle Business Rules.
   */
  @Override
  public void processModifiedUser(ModifiedUser modifiedUser) throws RLException, SDKException {
    List<CertRequired> certificationsRequired = checkModifiedUser(modifiedUser);
    // Skips the DAO entirely when the rules return no certifications.
    if (certificationsRequired.size() > 0) {
      storeTriggerData(certificationsRequired);
    }
  }


  private void storeTriggerData(List<CertRequired> certificationsRequired) {
    List<EventTriggerData> triggers = new ArrayList<EventTriggerData>();
    for (CertRequired certRequired : certificationsRequired) {
      EventTriggerData trigger = new EventTriggerData();
      trigger.setObjectId(certRequired.getEntityId());
      // Each trigger is tagged with object type User and takes the listener name from the rule
      // result as its rule set name; for example, two CertRequired results become two
      // EventTriggerData rows sent in one insertTriggerData call.
      trigger.setObjectType("User");
      trigger.setRuleSetName(certRequired.getListenerName());
      triggers.add(trigger);
    }

    if (triggers.size() > 0) {
      eventTriggerDataDao.insertTriggerData(triggers);
    }
  }

  /**
    * Evaluates the decision function for the modified user and returns
    * the certifications that need to be generated.
    */
  private List<CertRequired> checkModifiedUser(ModifiedUser modifiedUser) throws RLException,
                                                                                 SDKException {
    List<CertRequired> certsRequired = new ArrayList<CertRequired>();
    List<Object> inputs = new ArrayList<Object>();
    List<Object> outputs = new ArrayList<Object>();
    // Each evaluation gets a fresh DecisionPointInstance with the modified user as its only input.
    DecisionPointInstance dfInstance = getDecisionPoint().getInstance();
    inputs.add(modifiedUser);
    dfInstance.setInputs(inputs);
    outputs = dfInstance.invoke();
    // Only the first output is read, and it is cast to a list of CertRequired; with no outputs,
    // the empty list created above is returned.
    if (!outputs.isEmpty()) {
      certsRequired = (List<CertRequired>)outputs.get(0);
    }
    return certsRequired;
  }

  private DecisionPoint getDecisionPoint() throws SDKException {
    // getDictionary is called here both for its reload side effect and for the null test; in
    // non-test mode the builder gets the custom dictionary name, not the loaded object. If
    // getDictionary returns null, the cached decisionPoint is returned unchanged, and it may still
    // be null.
    if (getDictionary()!= null){
        if(testingMode){
            decisionPoint = new DecisionPointBuilder().with("UserModDecisionFunction")
                                            .with(dictionary)
                                            .build();            
        }
        else{
            decisionPoint = new DecisionPointBuilder().with("UserModDecisionFunction")
                                            .with(OBR_MANAGER_CUSTOM_DICT_FQN)
                                            .build();
        }
    }
    
    return decisionPoint;
  }  

  private RuleDictionary getDictionary() throws RepositoryException, SDKException {
    // Short-circuit order matters here: in test mode with a dictionary present, getRepo is never
    // called, so tests need no MDS repository.
    if (dictionary == null ||
        ((!testingMode) && 
        (getRepo().isStale(OBR_MANAGER_CUSTOM_DICT_FQN) || getRepo().isStale(OBR_MANAGER_BASE_DICT_FQN)))) {
      dictionary = getRepo().load(OBR_MANAGER_CUSTOM_DICT_FQN);
    }
    return dictionary;
  }

  private RuleRepository getRepo() throws RepositoryException {
    if (repo == null) {
      // point repo at mds
      RepositoryContext repoCtx = new RepositoryContext();

      // The base finder wraps a decision point finder and is pointed at the MDS path below, so
      // dictionaries are resolved from that location.
      DecisionPointDictionaryFinder dpDictionaryFinder = new DecisionPointDictionaryFinder(null);
      BaseMDSRuleDictionaryFinder baseDictionaryFinder = new BaseMDSRuleDictionaryFinder(dpDictionaryFinder);

      String baseDictionaryLocation = "/oracle/rules/oracle/iam/certification/rules";

      // set base dictionary location
      baseDictionaryFinder.setDictionaryLocation(baseDictionaryLocation);

      repoCtx.setDictionaryFinder(baseDictionaryFinder);

      // The repository type is looked up by its registered MDS store name, and the repository is
      // then initialised with the context that carries the finder.
      repo = RepositoryManager.createRuleRepositoryInstance(RepositoryManager.getRegisteredRepositoryType("oracle.rules.sdk2.store.mds"));
      repo.init(repoCtx);
    }

    return repo;
  }


  @Override
  public Integer getTriggerDataCountByRuleSetName(String ruleSetName) {
    return eventTriggerDataDao.getTriggerDataCountByRuleSetName(ruleSetName);
  }

  @Override
  public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName) {
    return eventTriggerDataDao.getTriggerDataByRuleSetName(ruleSetName);
  }

  @Override
  public List<String> getRuleSetNamesFromTriggerData() {
    return eventTriggerDataDao.getRuleSetNamesFromTriggerData();
  }

  @Override
  public void deleteTriggerDataByObjectId(String objectId) {
    eventTriggerDataDao.deleteTriggerDataByObjectId(objectId);
  }

  @Override
  public void deleteTriggerDataByRuleSetName(String ruleSetName) {
    eventTriggerDataDao.deleteTriggerDataByRuleSetName(ruleSetName);
  }

  @Override
  public void deleteAllTriggerData() {
    eventTriggerDataDao.deleteAllTriggerData();
  }

  public void setEventTriggerDataDao(EventTriggerDataDao eventTriggerDao) {
    this.eventTriggerDataDao = eventTriggerDao;
  }
}
