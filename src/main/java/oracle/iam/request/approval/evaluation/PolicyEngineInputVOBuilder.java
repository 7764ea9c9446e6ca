package oracle.iam.request.approval.evaluation;

import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.vo.Request;

/**
 * Builds the part of the input value object of the policy engine that one kind of path element
 * stands for (user, role, account, catalog, system property, request) from a request.
 */
public interface PolicyEngineInputVOBuilder {

    /**
     * Takes the input value object built so far; the one returned is what the caller goes on with.
     */
    ValueObject buildVO(ValueObject inputVO, Request request) throws PolicyEngineInputVOBuilderException;
}
