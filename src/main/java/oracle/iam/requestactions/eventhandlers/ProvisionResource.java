/*
 * Provisions a resource to the request's beneficiary and then copies the request's values onto
 * that resource's parent process form. execute reads the request key from the "requestData"
 * context map. It parses the user and resource keys from the orchestration parameters and calls
 * provisionObject, which provisions the resource under a pushed POLICY context. It then passes the
 * new resource instance key to setFormData, which finds the process instance and its parent form.
 * If a parent form exists, setParentFormData writes the mapped attributes. Every failure inside
 * execute's try block reaches the caller as an EventFailedException.
 */
package oracle.iam.requestactions.eventhandlers;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.requestactions.resources.LRB;

/**
 * Only the single-orchestration execute does any work; cancel, compensate, initialize and the bulk
 * execute do nothing or return fixed values.
 */
public class ProvisionResource implements ActionHandler
{

  public ProvisionResource()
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
    __.LOGGER.entering(getClass().getName(), "execute", new Object[]
    {
        Long.valueOf(processId), Long.valueOf(eventId), orchestration
    });
    // Stays empty when the context holds no request data; this value is the handler's return
    // value.
    String requestKey = "";
    __.LOGGER.log(Level.INFO, "IAM-2040013",
        (new StringBuilder("Process id ")).append(processId).append(".").append("Event Id ").append(eventId)
            .append(".").toString());
    // Each entry's getObjectValue() is cast to String, so every value in this map is expected to
    // be a String.
    HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");
    HashMap<String, String> params = null;
    if (requestContext != null)
    {
      params = new HashMap<String, String>();
      String name;
      // The put runs in the loop's update clause, after the body has set name, so each key is
      // copied with its unwrapped value before the next key is read.
      for (Iterator<String> iterator = requestContext.keySet().iterator(); iterator.hasNext(); params.put(name,
          (String) requestContext.get(name).getObjectValue()))
      {
        name = iterator.next();
      }

    }
    if (null != params)
      requestKey = params.get("requestKey");
    __.LOGGER.log(Level.FINE, (new StringBuilder("Request Key : ")).append(requestKey).toString());
    HashMap orchParameters = orchestration.getParameters();
    __.LOGGER.log(Level.FINEST, (new StringBuilder("Orchestration Parameters : ")).append(orchParameters).toString());
    try
    {
      tcUserOperationsIntf userOperationsIntf = Platform
          .getService(tcUserOperationsIntf.class);
      long oiuKey = 0L;
      String userID = "";
      long userKey = 0L;
      String obj_key = "";
      try
      {
        // Must be a String holding a decimal long, e.g. "1042" gives 1042. A missing value makes
        // parseLong throw, and a non-String value makes the cast throw; both land in the catch
        // below.
        userID = (String) orchParameters.get("BeneficiaryKey");
        __.LOGGER.log(Level.FINE, (new StringBuilder("Beneficairy Key  :  ")).append(userID).toString());
        userKey = Long.parseLong(userID);
        obj_key = "";
      }
      catch (Exception e)
      {
        Object paramsEx[] = new Object[2];
        paramsEx[0] = String.valueOf(userID);
        paramsEx[1] = e.getMessage();
        __.LOGGER.log(Level.SEVERE, "IAM-2040002", paramsEx);
        // Keeps the parse error as the cause so the original exception stays available to the
        // caller.
        throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040002", paramsEx), e);
      }
      long resourceKey = 0L;
      boolean serviceaccount = false;
      try
      {
        // Parsed like the beneficiary key, but the exception thrown below carries only the
        // formatted message, not the cause.
        obj_key = (String) orchParameters.get("ResourceKey");
        resourceKey = Long.parseLong(obj_key);
        serviceaccount = false;
      }
      catch (Exception e)
      {
        Object paramsEx[] = new Object[2];
        paramsEx[0] = String.valueOf(obj_key);
        paramsEx[1] = e.getMessage();
        __.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
        throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040003", paramsEx));
      }
      try
      {
        // Optional flag: a missing value fails on unboxing and a non-Boolean value fails on the
        // cast. Either error is only logged, so serviceaccount stays false and provisioning goes
        // on.
        serviceaccount = ((Boolean) orchParameters.get("serviceaccount")).booleanValue();
      }
      catch (Exception e)
      {
        Object paramsEx[] = new Object[2];
        paramsEx[0] = String.valueOf(obj_key);
        paramsEx[1] = e.getMessage();
        __.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
      }
      __.LOGGER.log(Level.FINE, (new StringBuilder("INFO: Provisioning Resource : ")).append(resourceKey)
          .append("  to user : ").append(userKey).append(" and service account is ").append(serviceaccount)
          .toString());
      oiuKey = 0L;
      // Provisioning has to finish first, because the returned resource instance key is what
      // setFormData uses to find the process form.
      oiuKey = provisionObject(userOperationsIntf, userKey, resourceKey, serviceaccount);
      setFormData(oiuKey, orchParameters);
      __.LOGGER.log(Level.FINE, (new StringBuilder("Resource Instance Key  :  ")).append(oiuKey).toString());
    }
    catch (EventFailedException e)
    {
      // Rethrown unchanged so the specific messages built above are not replaced by the generic
      // wrapping below.
      throw e;
    }
    catch (Exception e)
    {
      __.LOGGER.log(Level.SEVERE, "IAM-2040005", e);
      // Some exceptions have no message, so a fixed text is used to keep the EventFailedException
      // message non-null.
      if (e.getMessage() == null)
        throw new EventFailedException("Problem occured in ActionHandler ProvisionResource", e);
      else
        throw new EventFailedException(e.getMessage(), e);
    }
    // The request key read from context is handed back as the action's result.
    return new ContextAwareNumber(requestKey);
  }

  public void initialize(HashMap<String, String> parameters)
  {
  }

  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    // Bulk orchestrations are not handled; the caller gets null.
    return null;
  }

  /**
   * Provisions the resource to the user and returns the new resource instance key. Service
   * accounts use the three-argument overload with true, and other accounts use the two-argument
   * overload. Any failure becomes an EventFailedException naming both keys.
   */
  private long provisionObject(tcUserOperationsIntf userOperationsIntf, long userKey, long resourceKey,
      boolean serviceAccount)
  {
    __.LOGGER.entering(getClass().getName(), "provisionObject", new Object[]
    {
        Long.valueOf(userKey), Long.valueOf(resourceKey)
    });
    long oiuKey = 0L;
    try
    {
      // A POLICY context keyed by the resource key wraps the provisioning call. The finally block
      // pops it whether or not provisioning succeeds, so the context stack stays balanced.
      ContextManager.pushContext(String.valueOf(resourceKey), ContextManager.ContextTypes.POLICY,
          "Request Provision");
      if (serviceAccount)
        oiuKey = userOperationsIntf.provisionObject(userKey, resourceKey, true);
      else
        oiuKey = userOperationsIntf.provisionObject(userKey, resourceKey);
    }
    catch (Exception e)
    {
      Object params[] = new Object[2];
      params[0] = Long.valueOf(userKey);
      params[1] = Long.valueOf(resourceKey);
      __.LOGGER.log(Level.SEVERE, "IAM-2040026", params);
      throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040026", params), e);
    }
    finally
    {
      ContextManager.popContext();
    }
    return oiuKey;
  }

  /**
   * Goes from the resource instance key to its process instance, and from that to the parent form
   * key. The form is written only when that form key is positive.
   */
  private void setFormData(long oiuKey, HashMap orchParameters) throws EventFailedException
  {
    __.LOGGER
        .entering(
            getClass().getName(),
            "setFormData",
            new Object[]
            {
                Long.valueOf(oiuKey), orchParameters
            });
    tcFormInstanceOperationsIntf formInstanceOperationsIntf = (tcFormInstanceOperationsIntf) getService(tcFormInstanceOperationsIntf.class);
    tcProvisioningOperationsIntf provisioningOperationsIntf = (tcProvisioningOperationsIntf) getService(tcProvisioningOperationsIntf.class);
    long processInstanceKey = EventHandlerUtil.getProcessInstanceKey(provisioningOperationsIntf, oiuKey);
    __.LOGGER.log(Level.FINE,
        (new StringBuilder("Process Instance Key  :  ")).append(processInstanceKey).toString());
    long sdkKey = EventHandlerUtil.getSDKKey(formInstanceOperationsIntf, processInstanceKey);
    __.LOGGER.log(Level.FINE, (new StringBuilder("Parent Form Key  :  ")).append(sdkKey).toString());
    // A form key of zero or less means the process has no parent form, so nothing is written.
    if (sdkKey > 0L)
      setParentFormData(formInstanceOperationsIntf, orchParameters, processInstanceKey, sdkKey);
  }

  /**
   * Reads the form's table name and active version and builds the label-to-field map for that
   * version. It then writes the mapped request values, but only if EventHandlerUtil reports that
   * they differ.
   */
  private void setParentFormData(tcFormInstanceOperationsIntf formInstanceOperationsIntf, HashMap orchParameters,
      long processInstanceKey, long sdkKey) throws EventFailedException
  {
    __.LOGGER
        .entering(
            getClass().getName(),
            "setParentFormData",
            new Object[]
            {
                orchParameters, Long.valueOf(processInstanceKey), Long.valueOf(sdkKey)
            });
    tcFormDefinitionOperationsIntf formDefIntf = (tcFormDefinitionOperationsIntf) getService(tcFormDefinitionOperationsIntf.class);
    int activeVer = 0;
    if (sdkKey > 0L)
    {
      Map<String, String> attr = new HashMap<String, String>();
      String sdkName = null;
      // Filters the form search by the form key; the table name is then read from the result set's
      // current row.
      attr.put("Structure Utility.Key", Long.toString(sdkKey));
      HashMap<String, String> parentLabelFieldMap = null;
      try
      {
        tcResultSet formResultSet = formDefIntf.findForms(attr);
        sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
        activeVer = formInstanceOperationsIntf.getActiveVersion(sdkKey);
        __.LOGGER.log(Level.FINE, (new StringBuilder("Version  :  ")).append(activeVer).toString());
        parentLabelFieldMap = EventHandlerUtil.getParentFormLabelFieldMap(formDefIntf, sdkName, sdkKey, activeVer);
      }
      catch (Exception e)
      {
        Object params[] = new Object[1];
        params[0] = Long.valueOf(sdkKey);
        __.LOGGER.log(Level.SEVERE, "IAM-2040015", e);
        // The rethrown exception carries only the form key in its message; the cause is logged but
        // not attached.
        throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040015", params));
      }
      HashMap parentAttributesMap = EventHandlerUtil.getParentAttributes(orchParameters, parentLabelFieldMap);
      try
      {
        // Skipping the write when nothing changed leaves the process form as it was.
        if (EventHandlerUtil.isParentFormDataModified(parentLabelFieldMap, orchParameters))
        {
          __.LOGGER.log(Level.FINE, "Adding parent form data ");
          formInstanceOperationsIntf.setProcessFormData(processInstanceKey, parentAttributesMap);
        }
      }
      catch (Exception e)
      {
        Object params[] = new Object[1];
        // The form's table name, upper-cased, identifies the form in the failure message.
        params[0] = sdkName.toUpperCase();
        __.LOGGER.log(Level.SEVERE, "IAM-2040016", e);
        throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040016", params));
      }
    }
  }

  /**
   * Wraps any failure of Platform.getService in an EventFailedException whose message names the
   * requested class.
   */
  private Object getService(Class clazz)
  {
    try
    {
      return Platform.getService(clazz);
    }
    catch (Exception e)
    {
      Object params[] = new Object[1];
      params[0] = clazz;
      __.LOGGER.log(Level.SEVERE, "IAM-2040005", e);
      throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040005", params));
    }
  }
}
