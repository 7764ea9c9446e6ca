/*
 * Implements the internal service by handing every call to the shared feature engine's
 * doOperationInternal. The two on-behalf-of methods call the same three-argument overload and
 * differ only in the boolean they pass: true for the plain variant and false for the variant named
 * for an authorization check.
 */
package oracle.iam.internal.impl;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.internal.api.OIMInternalService;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

public class OIMInternalServiceImpl
  implements OIMInternalService
{
  public OperationResult doOperation(RequestData requestData)
    throws OIMServiceException
  {
    return RequestEngine.getfeatureEngine().doOperationInternal(requestData);
  }

  public OperationResult doOperationOnBehalfOf(String requesterKey, RequestData requestData)
    throws OIMServiceException
  {
    return RequestEngine.getfeatureEngine().doOperationInternal(requesterKey, requestData, true);
  }

  public OperationResult doOperationOnBehalfOfWithAuthorizationCheck(String requesterKey, RequestData requestData)
    throws OIMServiceException
  {
    return RequestEngine.getfeatureEngine().doOperationInternal(requesterKey, requestData, false);
  }
}
