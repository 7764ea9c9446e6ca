/*
 * Decides when challenge-question validation applies and checks the submitted questions and
 * answers before a self-set or user-create operation proceeds. isApplicable chooses the cases from
 * the operation and the initiator values held in ContextManager. validate gathers the
 * question-to-answer map from the parameters; it arrives as a map for SELFSETCHALLENGE and as a
 * list of child-table records for CREATE. The map then passes a decrypted length check, is
 * rejected if challenge questions are disabled, and otherwise goes to
 * UnauthenticatedSelfServiceHelper. Failures reach the caller as ValidationFailedException.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.exception.IdentityPasswordException;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.IpfLRB;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChallengePolicyDisableException;
import oracle.iam.selfservice.self.resources.LRB;
import oracle.iam.selfservice.uself.uselfmgmt.impl.UnauthenticatedSelfServiceHelper;

public class SetChallengeValuesValidationHandler
  implements ValidationHandler, ConditionalEventHandler
{
  public SetChallengeValuesValidationHandler()
  {
  }

  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    String operation = orchestration.getOperation();
    String createuserinitiator = (String)ContextManager.getValue("createuserinitiator");
    String setchallengeinitiator = (String)ContextManager.getValue("setchallengeinitiator");

    // SELFSETCHALLENGE applies unless an Admin initiated it with no answers; CREATE applies when
    // the create initiator is Self or any challenge records are present. Example: CREATE by
    // initiator "Admin" with an empty list returns false.
    if ("SELFSETCHALLENGE".equals(operation)) {
      if ("Admin".equals(setchallengeinitiator)) {
        HashMap qaMap = (HashMap)orchestration.getParameters().get("Challenge Questions Answers");

        if ((qaMap == null) || (qaMap.isEmpty())) {
          return false;
        }

      }

      return true;
    }

    if (UserManagerConstants.Operations.CREATE.toString().equals(operation)) {
      if ("Self".equals(createuserinitiator))
      {
        return true;
      }if (isChallengeQuestionProvided(orchestration))
      {
        return true;
      }return false;
    }

    return false;
  }

  /**
   * For CREATE the parameter is a list of records, so a value that is not an ArrayList would throw
   * ClassCastException here.
   */
  private boolean isChallengeQuestionProvided(AbstractGenericOrchestration orchestration) {
    HashMap contextParams = orchestration.getParameters();
    ArrayList challengeQuesAns = new ArrayList();
    challengeQuesAns = (ArrayList)contextParams.get("Challenge Questions Answers");
    if ((challengeQuesAns != null) && (!challengeQuesAns.isEmpty())) {
      return true;
    }
    return false;
  }

  public void validate(long processId, long eventId, Orchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
    Log.LOGGER.entering(getClass().getName(), "Enter SetChallengeValuesValidationHandler", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    OrchestrationTarget target = orchestration.getTarget();
    String operation = orchestration.getOperation();
    String entityId = target.getEntityId();

    try {
      validate(operation, entityId, orchestration);
    } catch (AuthSelfServiceException e) {
      throw new ValidationFailedException(e.getMessage(), e);
    } catch (IdentityPasswordException e) {
      // IdentityPasswordException is wrapped in an AuthSelfServiceException, so the cause passed
      // on is an AuthSelfServiceException in both branches.
      throw new ValidationFailedException(e.getMessage(), new AuthSelfServiceException(e.getMessage(), e));
    }

    Log.LOGGER.exiting(getClass().getName(), "Exit SetChallengeValuesValidationHandler");
  }

  private void validate(String operation, String entityId, Orchestration orchestration)
    throws AuthSelfServiceException, IdentityPasswordException
  {
    // During the approval stage no checks run at all.
    if (Utils.isRequestInApprovalStage()) {
      return;
    }
    Map<String, Object> qaMap = new HashMap<>();
    HashMap<String, Serializable> contextParams = orchestration.getParameters();

    if ("SELFSETCHALLENGE".equals(operation)) {
      Map quesAnsMapParams = new HashMap();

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

      // This may be null when no answers were sent, and the length check further down is then
      // skipped.
      qaMap = (Map)quesAnsMapParams.get("Challenge Questions Answers");
    }

    // For CREATE, entries go into the empty qaMap created above, and records missing a question or
    // an answer are skipped.
    if (UserManagerConstants.Operations.CREATE.toString().equals(operation))
    {
      String ques = null;
      String answers = null;

      ArrayList challengeQuesAns = new ArrayList();
      challengeQuesAns = (ArrayList)contextParams.get("Challenge Questions Answers");

      try
      {
        if ((challengeQuesAns != null) && (!challengeQuesAns.isEmpty())) {
          for (int k = 0; k < challengeQuesAns.size(); k++)
          {
            HashMap childAttrs = ((ChildTableRecord)challengeQuesAns.get(k)).getChildData();

            ques = (String)childAttrs.get("Questions");
            answers = (String)childAttrs.get("Answers");
            // Example: records {Questions=q1, Answers=a1} and {Questions=q2, Answers=null} yield a
            // map holding only q1.
            if ((ques != null) && (answers != null))
              qaMap.put(ques, answers);
          }
        }
        else
        {
          Log.LOGGER.logp(Level.FINE, getClass().getName(), "execute", "Challenge Questions and Answers not provided.");

          // When answers are absent but required for self-registration, validation goes on with
          // the empty map, which the helper below then checks.
          if (!isChallengeQARequiredForSelfReg()) {
            Log.LOGGER.logp(Level.FINE, getClass().getName(), "execute", "Challenge Questions and Answers not required, so skipping validation.");

            return;
          }
        }
      } catch (Exception e) {
        // Any failure while reading the records, such as a record that is not a ChildTableRecord,
        // is reported as IAM-3040006 with that failure's cause.
        throw new EventFailedException("IAM-3040006", e.getMessage(), null, null, e.getCause());
      }
    }

    if (qaMap != null) {
      validateChallengeQuestionAndAnswerMaxLength(qaMap);
    }

    // With challenge questions disabled, submitting any answers is an error, while submitting none
    // ends validation without calling the helper.
    if (isChallengeQuestionsDisabled()) {
      if ((qaMap != null) && (!qaMap.isEmpty())) {
        String message = IpfLRB.DEFAULT.getString("IAM-0130035");
        ChallengePolicyDisableException e = new ChallengePolicyDisableException(message);
        e.setErrorData(new Serializable[0]);
        e.setErrorCode("IAM-0130035");
        throw e;
      }
      return;
    }

    UnauthenticatedSelfServiceHelper.validateChallengeParams(entityId, qaMap, orchestration);
  }

  /**
   * Compares questions and answers in decrypted form and stops at the first pair where either
   * exceeds the limit. Example: with no OIM.ChallengeQuestionsAndAnswerMaxLength set, a
   * 130-character answer throws IAM-3042213 with 120; with the property set to "50", a
   * 60-character question throws with "50". Lengths count Java chars. A non-numeric property makes
   * Integer.parseInt throw NumberFormatException.
   */
  private void validateChallengeQuestionAndAnswerMaxLength(Map<String, Object> questionAnswerMap)
  {
    Set<Map.Entry<String, Object>> entrySet = questionAnswerMap.entrySet();
    String maxLength = Utils.getSystemProperty("OIM.ChallengeQuestionsAndAnswerMaxLength");

    String decyptedQuestions = null;
    String decyptedAnswer = null;
    for (Map.Entry<String, Object> entry : entrySet)
    {
      try {
        decyptedQuestions = CryptoUtil.decrypt(entry.getKey(), "DBSecretKey", "UTF-8");
        decyptedAnswer = CryptoUtil.decrypt(entry.getValue().toString(), "DBSecretKey", "UTF-8");
      }
      catch (CryptoException e) {
        // A decryption failure ends validation with a RuntimeException whose message is the code
        // IAM-3040002.
        PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Challenge Queations and answer decryption failed. ", e);
        throw new RuntimeException("IAM-3040002", e);
      }
      int decyptedAnswerlength = 0;
      int decyptedQuestionlength = 0;
      if (decyptedQuestions != null) {
        decyptedQuestionlength = decyptedQuestions.length();
      }
      if (decyptedAnswer != null) {
        decyptedAnswerlength = decyptedAnswer.length();
      }
      // The decrypted text references are cleared before the limit check; only the lengths are
      // kept.
      decyptedQuestions = null;
      decyptedAnswer = null;
      String message;
      ValidationFailedException valEx;
      // Without a configured limit, 120 characters apply
      if (maxLength == null) {
        int maximumLengthConstant = 120;
        if ((decyptedAnswerlength <= maximumLengthConstant) && (decyptedQuestionlength <= maximumLengthConstant)) {
          continue;
        }

        message = LRB.DEFAULT.getString("IAM-3042213", new Object[] { Integer.valueOf(maximumLengthConstant) });
        valEx = new ValidationFailedException(message);
        valEx.setErrorCode("IAM-3042213");
        valEx.setErrorData(new Object[] { Integer.valueOf(maximumLengthConstant) });
        throw valEx;
      }
      if ((decyptedAnswerlength <= Integer.parseInt(maxLength)) && (decyptedQuestionlength <= Integer.parseInt(maxLength)))
      {
        continue;
      }

      message = LRB.DEFAULT.getString("IAM-3042213", new Object[] { maxLength });
      valEx = new ValidationFailedException(message);
      valEx.setErrorCode("IAM-3042213");
      valEx.setErrorData(new Object[] { maxLength });
      throw valEx;
    }
  }

  /**
   * Bulk validation is not supported and always throws.
   */
  public void validate(long processId, long eventId, BulkOrchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
    throw new RuntimeException("method not implemented");
  }

  public void initialize(HashMap<String, String> args)
  {
  }

  /**
   * Boolean.valueOf gives true only for "true" in any letter case, so an unset property means
   * answers are not required.
   */
  private boolean isChallengeQARequiredForSelfReg() {
    String value = Utils.getSystemProperty("PCQ.PROVIDE_DURING_SELFREG");
    return Boolean.valueOf(value).booleanValue();
  }

  /**
   * Parsed the same way: challenge questions count as disabled only when the property is "true",
   * ignoring case.
   */
  private boolean isChallengeQuestionsDisabled() {
    String value = Utils.getSystemProperty("OIM.DisableChallengeQuestions");
    return Boolean.valueOf(value).booleanValue();
  }
}
