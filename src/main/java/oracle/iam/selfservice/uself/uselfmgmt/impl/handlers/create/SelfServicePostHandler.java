/*
 * Post-process handler that stores challenge questions and answers for a user on CREATE. It reads
 * the "Challenge Questions Answers" child records from the orchestration parameters, decrypts each
 * question and answer with the named key, and passes the resulting question-to-answer map to the
 * User entity's SetChallengeResponse capability. Which path runs depends on the
 * createuserinitiator context value. An exact "Self" uses the orchestration target's entity id. A
 * null or "Admin" initiator uses the usr_key parameter and skips the write when the LDAP data
 * provider is active. Other initiators and other operations do nothing, and any exception fails
 * the event.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class SelfServicePostHandler implements PostProcessHandler {

    public SelfServicePostHandler() {
    }

    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {
        return false;
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {

    }

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {

        SelfServiceLog.LOGGER.entering(this.getClass().getName(), "Inside Self Service execute",
                                       new Object[] { processId, eventId, orchestration });

        // The parameters map is only read here and is never modified.
        HashMap<String, Serializable> hMapOrchParams = orchestration.getParameters();

        try {
            String operation = orchestration.getOperation();

            // The initiator is compared with equals, so only the exact string "Self" takes this
            // branch, while the operation check is case-insensitive.
            String initiator = (String)ContextManager.getValue("createuserinitiator");
            if ((initiator != null) && (initiator.equals("Self"))) {
                if (operation.equalsIgnoreCase("CREATE")) {
                    /** Operation of Challenge Querries Addition goes here. */
                    ArrayList<ChildTableRecord> challengeQuesAns =
                        (ArrayList<ChildTableRecord>)hMapOrchParams.get("Challenge Questions Answers");
                    // challengeParams serves only as the non-empty test below; the map actually
                    // written is challengeParamsDecrypted.
                    HashMap<String, Object> challengeParams = Utils.getChallengeQuesAnsMap(challengeQuesAns);

                    HashMap<String, Object> challengeParamsDecrypted = new HashMap<String, Object>();

                    /** First Iterate and decrypt  all questions and answers.*/
                    if ((challengeQuesAns != null) && (!challengeQuesAns.isEmpty())) {
                        // Each record's child data supplies encrypted "Questions" and "Answers"
                        // strings. The decrypted pair is stored with the question as key, so two
                        // records with the same question keep the later answer.
                        for (Iterator<ChildTableRecord> itr = challengeQuesAns.iterator(); itr.hasNext(); ) {
                            /** Get the Challenge question and answer and populate in map as clear key value pair. */
                            HashMap childAttrs = itr.next().getChildData();

                            char[] ques =
                                CryptoUtil.decrypt((String)childAttrs.get("Questions"), "DBSecretKey",
                                                   "UTF-8").toCharArray();
                            char[] answers =
                                CryptoUtil.decrypt((String)childAttrs.get("Answers"), "DBSecretKey",
                                                   "UTF-8").toCharArray();

                            if ((ques != null) && (answers != null)) {
                                challengeParamsDecrypted.put(String.valueOf(ques), String.valueOf(answers));
                            }
                        }
                    }

                    if ((challengeParams != null) && (challengeParams.size() > 0)) {
                        /**
                         * Set the decrypted challenge questions and answers on the target user.
                         */
                        EntityManager entityMgr = Platform.getService(EntityManager.class);

                        String entityType = "User";

                        // The capability is looked up for the "User" entity type and writes the
                        // decrypted map under the orchestration target's entity id.
                        SetChallengeResponse setChallengeResponse =
                            (SetChallengeResponse)entityMgr.getEntityCapability(entityType, SetChallengeResponse.class);

                        setChallengeResponse.setChallengeValues(orchestration.getTarget().getEntityId(),
                                                                challengeParamsDecrypted);

                    }
                    // Clear data
                    challengeParamsDecrypted = null;
                    // This exit trace is logged only for a self-initiated CREATE.
                    SelfServiceLog.LOGGER.exiting(this.getClass().getName(), "Outside Self Service Action");
                }
            } else if (((initiator == null) || (initiator.equals("Admin"))) && operation.equalsIgnoreCase("CREATE")) {
                HashMap<String, Object> challengeParams = new HashMap<String, Object>();
                String ques = null;
                String answers = null;
                ArrayList<ChildTableRecord> challengeQuesAns = new ArrayList<ChildTableRecord>();

                // This assignment replaces the empty list created above, so challengeQuesAns is
                // null when the parameter is absent, and that case is logged below rather than
                // failing.
                challengeQuesAns = (ArrayList<ChildTableRecord>)hMapOrchParams.get("Challenge Questions Answers");

                // A failure while reading or decrypting is wrapped as IAM-3040006, carrying the
                // original exception's cause rather than the exception itself.
                try {
                    if ((challengeQuesAns != null) && (!challengeQuesAns.isEmpty())) {
                        for (int k = 0; k < challengeQuesAns.size(); k++) {
                            HashMap childAttrs = challengeQuesAns.get(k).getChildData();
                            ques = (String)childAttrs.get("Questions");
                            answers = (String)childAttrs.get("Answers");

                            ques = CryptoUtil.decrypt(ques, "DBSecretKey", "UTF-8");
                            answers = CryptoUtil.decrypt(answers, "DBSecretKey", "UTF-8");

                            if ((ques != null) && (answers != null))
                                challengeParams.put(ques, answers);

                        }
                    } else {
                        SelfServiceLog.LOGGER.logp(Level.FINE, this.getClass().getName(), "execute",
                                                   "Challenge Questions and Answers not provided.");
                    }
                } catch (Exception e) {
                    String errMsg = e.getMessage();
                    // This exception is itself caught by the outer catch below and rethrown there
                    // as IAM-3040002.
                    throw new EventFailedException("IAM-3040006", errMsg, null, null, e.getCause());
                }

                // Unlike the self path, this test is made on the decrypted map itself. The write
                // is skipped entirely when the LDAP data provider is in use.
                if ((challengeParams != null) && (challengeParams.size() > 0) && (!Utils.isLDAPDataProvider())) {
                    // usr_key may arrive wrapped in a ContextAware holder, so it is unwrapped to
                    // its plain value and then turned into a string to key the capability call. If
                    // usr_key is absent, toString throws and the outer catch fails the event.
                    Object value = hMapOrchParams.get("usr_key");

                    if ((value instanceof ContextAware)) {
                        value = ((ContextAware)value).getObjectValue();
                    }
                    String msUsrKey = value.toString();

                    String entityType = "User";

                    EntityManager entityMgr = Platform.getService(EntityManager.class);
                    SetChallengeResponse setChallengeResponse =
                        (SetChallengeResponse)entityMgr.getEntityCapability(entityType, SetChallengeResponse.class);

                    setChallengeResponse.setChallengeValues(msUsrKey, challengeParams);
                }
            }
        } catch (Exception e) {
            // Every exception reaching this point, including those from the inner catch, is
            // rethrown with code IAM-3040002, the original message and the original exception's
            // cause.
            throw new EventFailedException("IAM-3040002", e.getMessage(), null, null, e.getCause());
        }

        EventResult result = new EventResult();
        return result;
    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) {
        // Bulk orchestrations get an empty result, and no challenge data is stored for them.
        BulkEventResult result = new BulkEventResult();
        return result;
    }

    @Override
    public void initialize(HashMap<String, String> hashMap) {
    }


}
