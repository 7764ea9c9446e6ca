/*
 * Before a user operation runs, reads the target user's current attributes and stores them in the
 * orchestration's inter-event data under "CURRENT_USER", where later handlers of the same event
 * can read them. The single form skips CREATE and stores one Identity. The bulk form has no
 * operation check and stores an array with one slot per target key. Lookup failures are logged and
 * leave null where a user would be, rather than stopping the event.
 */
package oracle.iam.transUI.impl.handlers;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class GetCurrentUser
  implements PreProcessHandler
{
  /**
   * Both execute methods write this key as a literal, so they must stay equal to it.
   */
  private static final String CURRENT_USER_ATTR = "CURRENT_USER";

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute", "processId : " + processId + ", eventId : " + eventId);

    // For CREATE nothing is looked up or stored; any other operation reads the target's entity id.
    if (!orchestration.getOperation().equals("CREATE")) {
      String userKey = orchestration.getTarget().getEntityId();
      __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute", " userKey : " + userKey);
      if (userKey != null) {
        try {
          Identity u = lookupUser(orchestration, userKey);
          HashMap<String, Serializable> ied = orchestration.getInterEventData();
          // Creates and attaches the map when the orchestration has none yet, so that the put
          // below lands in data that later handlers read.
          if (ied == null) {
            ied = new HashMap<String, Serializable>();
            orchestration.setInterEventData(ied);
          }
          // lookupUser returns null on its own failures, so the value stored here may be null.
          ied.put("CURRENT_USER", u);
        }
        catch (Exception e) {
          String fstack = getStackTrace(e);
          __.LOGGER.log(Level.WARNING, "IAM-4051000", new Object[] { userKey, fstack });
        }
      }

    }

    __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute", "Inter Event Data : " + orchestration.getInterEventData());
    return new EventResult();
  }

  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute Bulk", " processId : " + processId + ", eventId : " + eventId);

    String[] userKeys = orchestration.getTarget().getAllEntityId();
    if ((userKeys != null) && (userKeys.length > 0)) {
      // Slots follow the order of the target keys, and a null from lookupUser fills its slot. An
      // exception caught below leaves i unchanged, so later users move up one slot and the last
      // slot stays null.
      Identity[] users = new Identity[userKeys.length];
      int i = 0;
      for (String userKey : userKeys) {
        __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute Bulk", "userKey : " + userKey);
        try {
          Identity u = lookupUser(orchestration, userKey);
          users[(i++)] = u;
        } catch (Exception e) {
          String fstack = getStackTrace(e);
          __.LOGGER.log(Level.WARNING, "IAM-4051000", new Object[] { userKey, fstack });
        }
      }
      HashMap<String, Serializable> ied = orchestration.getInterEventData();
      if (ied == null) {
        ied = new HashMap<String, Serializable>();
        orchestration.setInterEventData(ied);
      }

      // The whole array is stored under one key, so readers of a bulk event get Identity[] rather
      // than one Identity.
      ied.put("CURRENT_USER", users);
    }

    __.LOGGER.logp(Level.FINEST, getClass().getName(), "execute Bulk", "Inter Event Data : " + orchestration.getInterEventData());
    return new BulkEventResult();
  }

  public void initialize(HashMap<String, String> hashmap)
  {
  }

  /**
   * Renders the full stack trace as text for the warning log; getPrintableStackTrace does the same
   * for the severe log.
   */
  private String getStackTrace(Exception e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Fetches the entity by the target's type and key, asking for every attribute named in the User
   * definition, then copies those attributes onto a new User with the entity's id. A null key or
   * any failure, including a missing definition, gives null after logging.
   */
  private Identity lookupUser(AbstractGenericOrchestration orchestration, String userKey)
  {
    __.LOGGER.logp(Level.FINEST, getClass().getName(), "lookupUser", " userKey : " + userKey);
    User user = null;
    if (userKey != null) {
      try {
        Set<String> userAttributes = getUserAttributes();
        EntityManager entityManager = Platform.getService(EntityManager.class);
        __.LOGGER.logp(Level.FINEST, getClass().getName(), "lookupUser", "targetType : " + orchestration.getTarget().getType() + ", userKey : " + userKey + ", userAttributes : " + userAttributes);

        Entity userEntity = entityManager.findEntity(orchestration.getTarget().getType(), userKey, userAttributes);

        user = new User(userEntity.getID());
        for (String attrName : userAttributes) {
          user.setAttribute(attrName, userEntity.getAttribute(attrName));
        }
      }
      catch (Exception e)
      {
        __.LOGGER.log(Level.SEVERE, "IAM-4051001", new Object[] { userKey, getPrintableStackTrace(e) });
      }
    }

    return user;
  }

  private Set<String> getUserAttributes() {
    EntityDefinition entityDef = null;
    try {
      EntityManager entityManager = Platform.getService(EntityManager.class);
      entityDef = entityManager.getEntityDefinition("User");
    }
    catch (NoSuchEntityException e) {
      __.LOGGER.log(Level.SEVERE, "IAM-4051002");
    }
    // If the definition lookup failed, entityDef is null here and this line throws; lookupUser
    // catches that and returns null.
    Set<String> attrs = entityDef.getAttributeNames();
    // Copied into a new HashSet so the caller's set is kept apart from the definition's own.
    return new HashSet<String>(attrs);
  }

  private String getPrintableStackTrace(Exception e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
