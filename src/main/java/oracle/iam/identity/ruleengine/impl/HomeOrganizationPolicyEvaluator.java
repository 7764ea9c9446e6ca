package oracle.iam.identity.ruleengine.impl;

import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.ruleengine.vo.PolicyRules;
import oracle.iam.platform.Platform;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;

/**
 * HomeOrganizationPolicyEvaluator is used to read or load Home Organisation rule defined in a Xml.
 * It also has another method to evaluate Home Organisation rule.
 */
public class HomeOrganizationPolicyEvaluator extends PolicyEvaluator implements MOChangeListener {


    /**
     * name of the default policy to listen for the changes
     */
    public static final String HOME_ORGANIZATION_ASSIGNMENT_POLICY_NAME = "/db/HomeOrganizationAssignmentPolicy.xml";

    /**
     * user policy type = user
     */
    public static final String USER_POLICY_TYPE = "user";
    /**
     * Static, so one cached rule set is shared by every instance. Access is guarded by the class
     * lock.
     */
    private static PolicyRules policyRules = null;

    /**
     * Constructor registers this evaluator for change notifications on the policy document
     */
 	public HomeOrganizationPolicyEvaluator()
    {
        try
        {

            MDSInstance mdsInstance = Platform.getMDSInstance();
            NotificationManager mgr = NotificationManager.get(mdsInstance);
            mgr.registerListener(HOME_ORGANIZATION_ASSIGNMENT_POLICY_NAME, null, "policy", this);
        }
        catch (Exception e)
        {
            __.LOGGER.log(Level.WARNING, "IAM-3010046", e);
        }
    }

     @Override
    public void metadataObjectChanged(MOChangeEvent mOChangeEvent, MDSInstance mDSInstance) throws MDSException {
        // Clearing the cache makes the next evaluatePolicy call reload the document from MDS.
        synchronized (HomeOrganizationPolicyEvaluator.class)
        {
            policyRules = null;
        }
    }

    /**
     * Evaluate the policy based on the evaluationData and user entity ( some information about the user)
     * @param evaluationData
     * @param entityName
     */
    public String evaluatePolicy(Map<String, Object> evaluationData, String entityName ) throws Exception {

        // Loads the rules lazily on the first call and again after a change notification has
        // cleared them.
        PolicyRules rules;
        synchronized (HomeOrganizationPolicyEvaluator.class)
        {
            if ( policyRules == null){
                policyRules = super.loadPolicy(HOME_ORGANIZATION_ASSIGNMENT_POLICY_NAME, USER_POLICY_TYPE);
            }
            rules = policyRules;
        }
        // Runs outside the lock on the reference read here, so a reload happening at the same time
        // does not affect this call.
        return super.evaluatePolicy(rules, evaluationData, entityName);
    }
}
