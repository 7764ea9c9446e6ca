/*
 * Local-only service contract for running a request as the current caller or on behalf of the user
 * identified by requesterKey, with a second on-behalf-of variant; each returns an OperationResult
 * or throws OIMServiceException.
 */
package oracle.iam.internal.api;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.annotations.Service;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

@Service(local=true)
public abstract interface OIMInternalService
{
  public abstract OperationResult doOperation(RequestData requestData)
    throws OIMServiceException;

  public abstract OperationResult doOperationOnBehalfOf(String requesterKey, RequestData requestData)
    throws OIMServiceException;

  public abstract OperationResult doOperationOnBehalfOfWithAuthorizationCheck(String requesterKey, RequestData requestData)
    throws OIMServiceException;
}
