/*
 * Public service entry point that hands each request and its intent to the shared feature engine
 * from RequestEngine and returns the engine's result unchanged, letting OIMServiceException
 * propagate.
 */
package oracle.iam.impl;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

public class OIMServiceImpl
  implements OIMService
{
  public OperationResult doOperation(RequestData requestData, OIMService.Intent intent)
    throws OIMServiceException
  {
    OperationResult operationResult = RequestEngine.getfeatureEngine().doOperation(requestData, intent);
    return operationResult;
  }
}
