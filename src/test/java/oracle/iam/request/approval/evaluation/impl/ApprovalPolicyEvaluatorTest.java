/*
 * Checks how ApprovalPolicyEvaluator picks the approval process for a request model. The first
 * test registers a stub methodology with the plugin registry, and the evaluator gives it the
 * model's parameters. The stub returns its parameter map sorted as text, so the result shows which
 * values reached it. The first test shows the request key replacing the model's reqKey expression.
 * The second shows that an empty methodology name is refused.
 */
package oracle.iam.request.approval.evaluation.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.TreeMap;

import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.request.approval.ApprovalMethodology;
import oracle.iam.request.approval.evaluation.exception.ApprovalMethodologyNotFoundException;
import oracle.iam.request.model.vo.Approval;
import oracle.iam.request.model.vo.MethodologyParams;
import oracle.iam.request.model.vo.Parameter;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;

import org.junit.Test;

/**
 * The stub methodology and the model builder serve both tests, but only the first registers the
 * stub.
 */
public class ApprovalPolicyEvaluatorTest {

    /** A methodology that names the approval process after the parameters it is given. */
    public static class ParameterMethodology implements ApprovalMethodology {
        public String getApprovalProcess(HashMap<String, String> parameters) {
            // A TreeMap orders entries by key, so the text does not depend on HashMap order, e.g.
            // {level=manager, reqKey=7}.
            return new TreeMap<String, String>(parameters).toString();
        }
    }

    /**
     * Builds a model whose Approval names the methodology and carries one Parameter per name and
     * expression pair. Arguments are read two at a time, so their count must be even. model("")
     * gives an empty methodology and no parameters.
     */
    private static RequestModel model(String methodology, String... nameExpressionPairs) {
        MethodologyParams params = new MethodologyParams();
        for (int i = 0; i < nameExpressionPairs.length; i += 2) {
            Parameter parameter = new Parameter();
            parameter.setName(nameExpressionPairs[i]);
            parameter.setExpression(nameExpressionPairs[i + 1]);
            params.getParameter().add(parameter);
        }
        Approval approval = new Approval();
        approval.setMethodology(methodology);
        approval.setMethodologyParams(params);
        RequestModel model = new RequestModel();
        model.setApproval(approval);
        return model;
    }

    @Test
    public void operationLevelApprovalGoesToTheModelsMethodologyWithTheRequestKey() throws Exception {
        PluginFramework.getPluginRegistry().register(ApprovalMethodology.class.getName(), ParameterMethodology.class.getName());
        Request request = new BasicRequest();
        request.setRequestKey(Long.valueOf(7));

        // The model gives reqKey the expression '99', yet the request key 7 arrives, while level
        // keeps its literal value 'manager'.
        String process = new ApprovalPolicyEvaluator(request, model(ParameterMethodology.class.getName(), "level", "manager", "reqKey", "99"), true)
                .evaluateWorkflowId();

        assertEquals("{level=manager, reqKey=7}", process);
    }

    @Test(expected = ApprovalMethodologyNotFoundException.class)
    public void modelWithoutMethodologyIsRefused() throws Exception {
        // No registration or parameters are set up; the empty methodology name alone must raise
        // ApprovalMethodologyNotFoundException.
        new ApprovalPolicyEvaluator(new BasicRequest(), model(""), true).evaluateWorkflowId();
    }
}
