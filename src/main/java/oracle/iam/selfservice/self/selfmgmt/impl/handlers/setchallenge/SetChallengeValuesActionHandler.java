/*
 * Stores a user's challenge questions and answers for the SELFSETCHALLENGE operation. execute
 * flattens the orchestration parameters, unwrapping ContextAware values, reads the encrypted
 * question-to-answer map, decrypts every key and value with the DBSecretKey key, and hands the
 * result to the User entity's SetChallengeResponse capability for the target entity. Any exception
 * becomes a logged and thrown EventFailedException with code IAM-3042209. Other operations pass
 * through untouched, and bulk orchestrations are not handled.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.resources.LRB;

public class SetChallengeValuesActionHandler
  implements ActionHandler
{
  public SetChallengeValuesActionHandler()
  {
  }

  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    try
    {
      String operation = orchestration.getOperation();
      // The operation name is matched ignoring case; for any other operation execute does nothing
      // and returns null.
      if (operation.equalsIgnoreCase("SELFSETCHALLENGE")) {
        Map<String, Object> quesAnsMapParams = new HashMap<>();
        HashMap<String, Serializable> contextParams = orchestration.getParameters();

        if (contextParams != null)
        {
          for (String name : contextParams.keySet())
          {
            Object value = contextParams.get(name);
            if ((value instanceof ContextAware)) {
              value = ((ContextAware)value).getObjectValue();
            }
            quesAnsMapParams.put(name, value);
          }

        }

        // Questions and answers arrive encrypted; store them decrypted
        Map<String, Object> qaMap = (Map)quesAnsMapParams.get("Challenge Questions Answers");
        Map<String, Object> qaMapNew = new HashMap<>();
        for (String question : qaMap.keySet()) {
          // Questions and answers are decrypted with the same key and UTF-8 charset; two questions
          // that decrypt to the same text leave only the later answer in qaMapNew.
          qaMapNew.put(CryptoUtil.decrypt(question, "DBSecretKey", "UTF-8"), CryptoUtil.decrypt((String)qaMap.get(question), "DBSecretKey", "UTF-8"));
        }

        EntityManager entityMgr = Platform.getService(EntityManager.class);
        String entityType = "User";
        // The capability is looked up for the fixed "User" entity type, whatever type the
        // orchestration target has.
        SetChallengeResponse setChallengeResponse = (SetChallengeResponse)entityMgr.getEntityCapability(entityType, SetChallengeResponse.class);

        setChallengeResponse.setChallengeValues(orchestration.getTarget().getEntityId(), qaMapNew);
        // Drops the local reference to the decrypted answers once they have been handed over.
        qaMapNew = null;
        UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
      }
    } catch (Exception e) {
      // Also covers a missing answer map or a decryption failure above; the message carries the
      // original exception's text.
      String message = LRB.DEFAULT.getString(
        "IAM-3042209", new Object[] {
        e.getMessage()
      });
      EventFailedException ee = Utils.createEventFailedException(LRB.DEFAULT, e, "SET_CHALLENGES", "IAM-3042209", new Object[] { e.getMessage() });

      Log.LOGGER.log(Level.SEVERE, message, ee); throw ee;
    }

    return null;
  }

  /**
   * Returns null for bulk orchestrations.
   */
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    return null;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void initialize(HashMap<String, String> args)
  {
  }
}
