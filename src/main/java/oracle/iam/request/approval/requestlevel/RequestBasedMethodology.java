package oracle.iam.request.approval.requestlevel;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.request.api.ApprovalPolicyService;
import oracle.iam.request.approval.ApprovalMethodology;
import oracle.iam.request.approval.metadata.ApprovalEvaluationData;
import oracle.iam.request.approval.vo.ApprovalRule;
import oracle.iam.request.approval.vo.Element;
import oracle.iam.request.approval.vo.Rule;
import oracle.iam.request.impl.ApprovalPolicyManager;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.ApprovalPolicySearchCriteria;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The request-level approval methodology: the first request level approval policy of the
 * request's model (of the level that the parameter policyLevel names, for a model's operation
 * level approval), by priority, whose rule holds for the request chooses its approval process;
 * where none holds, the request is approved automatically. The policies are read and evaluated as
 * the platform's internal user, whoever the requester is.
 */
public class RequestBasedMethodology implements ApprovalMethodology {

    public String getApprovalProcess(HashMap<String, String> parameters) throws Exception {
        ApprovalEvaluationData data = new ApprovalEvaluationData();
        // reqKey must be present and numeric: a missing or non-numeric value throws
        // NumberFormatException before any policy is read.
        data.setRequest(Long.parseLong(parameters.get("reqKey")));
        data.setRequesterData();
        ApprovalPolicySearchCriteria criteria = new ApprovalPolicySearchCriteria();
        criteria.setConditionClause("modelName", data.getRequestData().getRequestModelName(), ApprovalPolicySearchCriteria.ConditionOperator.EQUAL);
        String level = parameters.get("policyLevel");
        // Without a policyLevel parameter, request level policies are searched; an operation level
        // approval passes its own level.
        criteria.setConditionClause("policyLevel", level == null ? "Request Level" : level, ApprovalPolicySearchCriteria.ConditionOperator.EQUAL);
        // The order of this list is the order in which the policies are tried.
        criteria.getSortColumn().add("priority");
        // the approval is the platform's work (an asynchronous request's, in the host): its policies are read as the internal user
        OIMInternalClient internal = new OIMInternalClient();
        internal.loginAsOIMInternal();
        // logout runs even when the search or the evaluation throws, so the internal login never
        // outlives this call.
        try {
            return getApprovalProcess(criteria, data);
        } finally {
            internal.logout();
        }
    }

    private static String getApprovalProcess(ApprovalPolicySearchCriteria criteria, ApprovalEvaluationData data) throws Exception {
        List<ApprovalPolicy> policies = Platform.getService(ApprovalPolicyService.class).search(criteria);
        for (ApprovalPolicy policy : policies) {
            // Only policies that carry their rules as XML text and no rule object get one parsed
            // here; a policy with neither goes on without a rule.
            if (policy.getApprovalRule() == null && policy.getApprovalRules() != null) {
                ApprovalRule rule = new ApprovalRule();
                // The root element is read as the top rule whatever its tag; malformed rules text
                // throws out of the method, and no process is chosen.
                rule.setRule(readRule(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(policy.getApprovalRules()))).getDocumentElement()));
                // Sets the rule on the policy object the search returned, so the parsed rule stays
                // with that object.
                policy.setApprovalRule(rule);
            }
        }
        String process = ApprovalPolicyManager.getInstance().getApprovalProcess(policies, data);
        // The manager's no-match marker becomes automatic approval, so a request that no policy
        // matches is approved automatically.
        return "_$APPROVAL_$POLICY_$NO_$MATCH_$FOUND".equals(process) ? ApprovalPolicy.AUTO_APPROVAL : process;
    }

    /** A rule element of the policy's rules: its operator, and its element and rule children in order. */
    private static Rule readRule(org.w3c.dom.Element node) {
        Rule rule = new Rule();
        rule.setOperator(node.getAttribute("operator"));
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, whitespace and comment nodes between the tags are skipped; only element
            // children count.
            if (!(child instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element xml = (org.w3c.dom.Element) child;
            // Nested rules are read recursively and keep their place among the elements; other
            // tags are ignored.
            if ("rule".equals(xml.getTagName())) {
                rule.getElementAndRule().add(readRule(xml));
            } else if ("element".equals(xml.getTagName())) {
                Element element = new Element();
                element.setAttributesource(xml.getAttribute("attributesource"));
                element.setAttribute(xml.getAttribute("attribute"));
                element.setType(xml.getAttribute("type"));
                element.setCondition(xml.getAttribute("condition"));
                element.setValue(xml.getAttribute("value"));
                rule.getElementAndRule().add(element);
            }
        }
        return rule;
    }
}
