/*
 * Builds one scheduler service when the class is initialized and hands it out through the
 * getInstance singleton. The constructor first asks the plugin registry for a
 * SchedulerServiceInternal plugin with a fixed implementation class name. If that throws or yields
 * null, it instantiates the same class directly by reflection through its no-argument constructor.
 * Every failure is only logged, so scheduler can remain null.
 */
package oracle.iam.scheduler.impl;

import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.api.SchedulerServiceInternal;

public class SchedulerFactory
{
  /**
   * Created eagerly in the static initializer, so the plugin lookup runs the first time the class
   * is initialized.
   */
  private static SchedulerFactory schedulerFactory = new SchedulerFactory();
  private SchedulerServiceInternal scheduler;
  
  private SchedulerFactory()
  {
    LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " SchedulerFactory");
    Configuration config = Platform.getConfiguration();
    config.getSchedulerConfig();
    String classname = "oracle.iam.scheduler.impl.quartz.QuartzSchedulerInternalImpl";
    try
    {
      this.scheduler = ((SchedulerServiceInternal)PluginFramework.getPluginRegistry().getPluginInstance(SchedulerServiceInternal.class.getName(), classname));
    }
    catch (PluginStoreException e)
    {
      LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
    }
    catch (PluginException e)
    {
      LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
    }
    // This fallback runs only when the registry lookup left scheduler null, whether through an
    // exception or a null result.
    if (this.scheduler == null) {
      try
      {
        this.scheduler = ((SchedulerServiceInternal)Class.forName(classname).newInstance());
      }
      catch (InstantiationException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
      }
      catch (IllegalAccessException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
      }
      catch (ClassNotFoundException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "SchedulerFactory " + e.getMessage());
      }
    }
  }
  
  public static SchedulerFactory getInstance()
  {
    return schedulerFactory;
  }
  
  public SchedulerService getScheduler()
  {
    // Returns the same object as getSchedulerInernal, seen through the narrower public interface.
    // It is null if both creation paths failed.
    return this.scheduler;
  }
  
  public SchedulerServiceInternal getSchedulerInernal()
  {
    return this.scheduler;
  }
}
