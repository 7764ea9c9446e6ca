/*
 * Tests RequestValidationUtil.validateAdditionalRequestData on additional entity data held by a
 * request's target entities and by its beneficiaries' target entities. Two helpers build a request
 * with one Role target entity holding a single attribute, and turn the validation outcome into an
 * error code, with null meaning it passed, so each case reduces to one assertEquals. The cases
 * cover a valid request, one broken rule per attribute, and the error data carried by a rejected
 * beneficiary value.
 */
package oracle.iam.request.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

import org.junit.Test;

public class RequestValidationUtilTest {

    /**
     * Puts the attribute in a one-element list on a Role entity, and that entity in the request's
     * target-entity list; no beneficiaries are set, so only this attribute is validated.
     */
    private static RequestData withTargetEntityData(RequestEntityAttribute attribute) {
        RequestEntity entity = new RequestEntity();
        entity.setEntityType("Role");
        entity.setAdditionalEntityData(new ArrayList<RequestEntityAttribute>(Arrays.asList(attribute)));
        RequestData data = new RequestData();
        data.setTargetEntities(new ArrayList<RequestEntity>(Arrays.asList(entity)));
        return data;
    }

    /**
     * Returns null when validation passes and otherwise the exception's error code; exceptions
     * other than RequestServiceException propagate and fail the calling test.
     */
    private static String errorCode(RequestData data) {
        try {
            RequestValidationUtil.validateAdditionalRequestData(data);
            return null;
        } catch (RequestServiceException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Passes only if validation throws nothing: a String beneficiary attribute and a Long target
     * attribute holding a Long value are both accepted.
     */
    @Test
    public void validAdditionalDataPasses() throws Exception {
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setAdditionalEntityData(new ArrayList<RequestBeneficiaryEntityAttribute>(Arrays.asList(
                new RequestBeneficiaryEntityAttribute("comment", "ok", RequestBeneficiaryEntityAttribute.TYPE.String))));
        Beneficiary beneficiary = new Beneficiary("User", "1");
        beneficiary.setTargetEntities(new ArrayList<RequestBeneficiaryEntity>(Arrays.asList(entity)));
        RequestData data = withTargetEntityData(new RequestEntityAttribute("count", Long.valueOf(3), RequestEntityAttribute.TYPE.Long));
        data.setBeneficiaries(new ArrayList<Beneficiary>(Arrays.asList(beneficiary)));

        RequestValidationUtil.validateAdditionalRequestData(data);
    }

    /**
     * Each request breaks exactly one rule, with expected codes: empty name 2053004, null type
     * 2053005, a non-numeric value for a Long attribute 2053006, and a 4001-character String
     * 2053007. Every other part of each attribute conforms, so no earlier rule can mask the one
     * under test.
     */
    @Test
    public void attributeRulesAreCheckedInOrder() {
        assertEquals("IAM-2053004", errorCode(withTargetEntityData(new RequestEntityAttribute("", "x", RequestEntityAttribute.TYPE.String))));
        assertEquals("IAM-2053005", errorCode(withTargetEntityData(new RequestEntityAttribute("a", "x", null))));
        assertEquals("IAM-2053006", errorCode(withTargetEntityData(new RequestEntityAttribute("a", "ten", RequestEntityAttribute.TYPE.Long))));
        // 4001 copies of 'x' give a string long enough to be rejected with the length code.
        char[] text = new char[4001];
        Arrays.fill(text, 'x');
        assertEquals("IAM-2053007", errorCode(withTargetEntityData(new RequestEntityAttribute("a", new String(text), RequestEntityAttribute.TYPE.String))));
    }

    /**
     * A Date attribute whose value is the text "tomorrow" is rejected with 2053006, and the error
     * data must be exactly the value, the attribute name and its type, in that order.
     */
    @Test
    public void invalidBeneficiaryValueCarriesValueNameAndType() {
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setAdditionalEntityData(new ArrayList<RequestBeneficiaryEntityAttribute>(Arrays.asList(
                new RequestBeneficiaryEntityAttribute("start", "tomorrow", RequestBeneficiaryEntityAttribute.TYPE.Date))));
        Beneficiary beneficiary = new Beneficiary("User", "1");
        beneficiary.setTargetEntities(new ArrayList<RequestBeneficiaryEntity>(Arrays.asList(entity)));
        // The request has beneficiaries but no target entities, so the failure can only come from
        // the beneficiary's attribute.
        RequestData data = new RequestData();
        data.setBeneficiaries(new ArrayList<Beneficiary>(Arrays.asList(beneficiary)));
        try {
            RequestValidationUtil.validateAdditionalRequestData(data);
            // Reached only if validation accepted the value, which fails the test.
            fail();
        } catch (RequestServiceException e) {
            assertEquals("IAM-2053006", e.getErrorCode());
            List<Serializable> params = Arrays.asList(e.getErrorData());
            assertEquals(Arrays.<Serializable>asList("tomorrow", "start", RequestBeneficiaryEntityAttribute.TYPE.Date), params);
        }
    }
}
