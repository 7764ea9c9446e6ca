/*
 * Checks that RequestDataInputVOBuilder copies a request's additional attributes into the value
 * object by name. It adds request.isCertification as 'true' only when a 'certification id'
 * attribute is present.
 */
package oracle.iam.request.approval.evaluation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestTemplateAttribute;

import org.junit.Test;

public class RequestDataInputVOBuilderTest {

    @Test
    public void certificationRequestIsMarkedForWorkflowRules() throws Exception {
        Request request = new BasicRequest();
        request.populateAdditionalAttributes(Arrays.asList(
                new RequestTemplateAttribute("certification id", RequestTemplateAttribute.TYPE.String, "42")));

        // buildVO gets a fresh ValueObject, so the assertions see only what the builder put in it.
        ValueObject vo = new RequestDataInputVOBuilder().buildVO(new ValueObject(), request);

        assertEquals("true", vo.get("request.isCertification"));
        assertEquals("42", vo.get("certification id"));
    }

    @Test
    public void otherRequestIsNotMarked() throws Exception {
        Request request = new BasicRequest();
        request.populateAdditionalAttributes(Arrays.asList(
                new RequestTemplateAttribute("reason", RequestTemplateAttribute.TYPE.String, "audit")));

        ValueObject vo = new RequestDataInputVOBuilder().buildVO(new ValueObject(), request);

        // An unrelated attribute leaves the flag key absent altogether rather than set to 'false'.
        assertFalse(vo.containsKey("request.isCertification"));
        assertEquals("audit", vo.get("reason"));
    }
}
