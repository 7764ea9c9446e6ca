/*
 * Builds previews of resource operations. For the eight operations it recognizes, it returns a
 * MutableEntity whose attributes are the orchestration parameters. The Orchestration overload
 * makes an Entity of the target type and passes it, with the operation and parameters, to the
 * private preview. The public four-argument overload casts its Object to Entity and delegates the
 * same way. DELETE previews as null. Any other operation raises a PreviewFailedException wrapping
 * a NoEventHandlerException. Bulk previews return null.
 */
package oracle.iam.requestactions.eventhandlers;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.NoEventHandlerException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ResourcePreviewer
    implements EntityPreviewer
{

  private static final String PROVISION = "PROVISION";
  private static final String DEPROVISION = "DEPROVISION";
  private static final String ENABLE = "ENABLE";
  private static final String DISABLE = "DISABLE";
  private static final String MODIFYRESOURCE = "MODIFYRESOURCE";
  private static final String SELFPROVISION = "SELFPROVISION";
  private static final String DELETE = "DELETE";
  private static final String SELFMODIFYRESOURCE = "SELFMODIFYRESOURCE";
  private static final String SELFDEPROVISION = "SELFDEPROVISION";

  public ResourcePreviewer()
  {
  }

  public void initialize(HashMap<String, String> hmEvent)
  {
  }

  public Object preview(Orchestration orchestration)
      throws PreviewFailedException
  {
    __.LOGGER.entering(getClass().getName(), "preview", new Object[]
    {
      orchestration
    });
    OrchestrationTarget target = orchestration.getTarget();
    String entityType = target.getType();
    String operation = orchestration.getOperation();
    // Passed as the original, so the private overload copies it into the MutableEntity it returns.
    Entity orgEntity = new Entity(entityType, "", false, null, null);
    HashMap<String, ContextAware> params = orchestration.getParameters();
    return preview(entityType, operation, orgEntity, params);
  }

  public Object preview(String entityType, String operation, Object orgEntity,
                        HashMap<String, ContextAware> params)
      throws PreviewFailedException
  {
    __.LOGGER.entering(getClass().getName(), "preview", new Object[]
    {
      entityType, operation, orgEntity, params
    });
    // A non-Entity argument throws ClassCastException here, before the private method's try, so it
    // is not wrapped. A null argument passes the cast and leads to a MutableEntity built from the
    // type alone.
    return preview(entityType, operation, (Entity) orgEntity, params);
  }

  public Object preview(BulkOrchestration orchestration)
      throws PreviewFailedException
  {
    return null;
  }

  private Object preview(String entityType, String operation, Entity original,
                         HashMap<String, ContextAware> params)
  {
    __.LOGGER.entering(getClass().getName(), "preview", new Object[]
    {
      entityType, operation, original, params
    });
    try
    {
      __.LOGGER.logp(Level.INFO, getClass().getName(), "preview",
                     (new StringBuilder("Resource previewer: ")).append(entityType)
          .append(" ").append(operation)
          .toString());
      // The comparisons are case-sensitive, so "provision" does not match. A null operation fails
      // all eight checks and then throws in operation.equals below; the generic catch wraps that
      // in a PreviewFailedException.
      if ("PROVISION".equals(operation) || "DEPROVISION".equals(operation) ||
          "ENABLE".equals(operation) || "DISABLE".equals(operation) ||
          "MODIFYRESOURCE".equals(operation) || "SELFPROVISION".equals(operation) ||
          "SELFMODIFYRESOURCE".equals(operation) ||
          "SELFDEPROVISION".equals(operation))
      {
        MutableEntity entity = null;
        if (original != null)
          entity = new MutableEntity(original);
        else
          entity = new MutableEntity(entityType);
        // Every parameter becomes an attribute under its own name, and the values are stored as
        // the ContextAware objects themselves. A null params map throws here and is wrapped by the
        // generic catch.
        for (String attrName : params.keySet())
          entity.setAttribute(attrName, params.get(attrName));
        return entity;
      }
      else if (!operation.equals("DELETE"))
        throw new PreviewFailedException(entityType, operation,
                                         new NoEventHandlerException(entityType, operation,
                                                                     LRB.DEFAULT.getString("IAM-0080031",
                                                                          new Object[]
          {
            Stage.PREVIEW.getName()
          })));
      else
        return null;
    }
    catch (PreviewFailedException e)
    {
      // Rethrown as is so it is not wrapped a second time by the generic catch below.
      throw e;
    }
    catch (Exception e)
    {
      throw new PreviewFailedException(entityType, operation, e);
    }
  }
}
