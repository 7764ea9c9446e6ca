/*
 * Removes each beneficiary of a request from the groups listed as that beneficiary's target
 * entities. execute takes the request key from the "requestData" context map and loads the Request
 * from RequestRepository. With an ADMIN context pushed, it calls removeMemberUser for every
 * beneficiary and target-entity pair. Any failure becomes an EventFailedException that keeps only
 * the original message. On success the request key is returned as a string.
 */
package oracle.iam.requestactions.eventhandlers;

import Thor.API.Operations.tcGroupOperationsIntf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

public class RemoveRolesActionHandler implements ActionHandler
{

  public RemoveRolesActionHandler()
  {
  }

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    long reqKey = 0L;
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();
      Request request = null;
      HashMap<String, String> params = new HashMap<String, String>();
      HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
          .getValue("requestData");
      if (requestContext != null)
      {
        String name;
        for (Iterator<String> iterator = requestContext.keySet().iterator(); iterator.hasNext(); params.put(name,
            (String) requestContext.get(name).getObjectValue()))
          name = iterator.next();

      }
      // The request key must parse as a long; a missing or non-numeric value fails here and is
      // rethrown by the outer catch.
      reqKey = Long.parseLong(params.get("requestKey"));
      RequestRepository reqRepository = RequestRepository.getInstance();
      try
      {
        request = reqRepository.getRequest(reqKey);
        tcGroupOperationsIntf groupOperationsIntf = Platform
            .getService(tcGroupOperationsIntf.class);
        // The context is pushed only after the request and the group service have been obtained,
        // so a failure before this point leaves nothing to pop.
        ContextManager.pushContext((new StringBuilder()).append(reqKey).toString(), ContextManager.ContextTypes.ADMIN,
            "RemoveRolesActionHandler");
        try
        {
        // Removal stops at the first failure. Memberships already removed stay removed, because
        // compensate does nothing.
        for (int i = 0; i < request.getBeneficiaries().size(); i++)
        {
          Beneficiary beneficiary = request.getBeneficiaries().get(i);
          String beneficiaryID = beneficiary.getBeneficiaryKey();
          long usr_key = Long.parseLong(beneficiaryID);
          List<RequestBeneficiaryEntity> entityData = beneficiary.getTargetEntities();
          for (RequestBeneficiaryEntity attribute : entityData)
          {
            // Each target entity's key is read as a group key, e.g. entity key "27" with
            // beneficiary "1042" removes user 1042 from group 27.
            long groupKey = Long.parseLong(attribute.getEntityKey());
            groupOperationsIntf.removeMemberUser(groupKey, usr_key);
          }

        }

        }
        finally
        {
        // Runs whether or not every removal succeeds, so the ADMIN context pushed above is always
        // popped.
        ContextManager.popContext();
        }
      }
      catch (Exception e)
      {
        // The inner wrap keeps only the message. The outer catch wraps it again, so the caller
        // sees the same message with no cause.
        throw new EventFailedException(e.getMessage());
      }
    }
    catch (Exception e)
    {
      throw new EventFailedException(e.getMessage());
    }
    return new ContextAwareString((new StringBuilder()).append(reqKey).toString());
  }

  public void initialize(HashMap<String, String> parameters)
  {
  }

  /**
   * Bulk orchestrations are not handled; the caller gets null.
   */
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    return null;
  }
}
