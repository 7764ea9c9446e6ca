/*
 * Serves IT resource instances as pluggable scheduler job parameters. getParameters asks the
 * platform IT resource service for every instance matching a search pattern, as a map whose keys
 * are numeric ids in string form and whose values are names. Both getParameter overloads funnel
 * into getITResource, which loads all instances with "*", scans for one matching an id or a name,
 * and then fills an ITResource with its parameters, read row by row from the service's result set.
 * Service API errors are logged and turn into a null result.
 */
package oracle.iam.pluggabletaskparamsupport.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.pluggabletaskparamsupport.resources.LRB;
import oracle.iam.scheduler.api.PluggableTaskParameterSupport;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.ITResourceParameter;

public class ITResourceLookupImpl implements PluggableTaskParameterSupport
{
	public ITResourceLookupImpl() {}
	
	@Override
	public HashMap<String, String> getParameters(String searchCriteria)
	{
		LogHolder.LOGGER.log(Level.INFO, "IAM-2020003", "itresourcelookupImpl: getAllITResources");
		// The service is looked up again on every call; nothing is cached in this class.
		tcITResourceInstanceOperationsIntf itResourceService = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		try
		{
			return itResourceService.getITResourceInstances(searchCriteria);
		}
		catch (tcAPIException e)
		{
			// The failure is only logged, so callers see null instead of an exception and must
			// check for it.
			LogHolder.LOGGER.log(Level.INFO, "IAM-2020001", e);
		}
		return null;
	}
  
  @Override
  public Object getParameter(long id)
    throws JobParameterNotFoundException
  {
    LogHolder.LOGGER.log(Level.INFO, "IAM-2020003", "itresourcelookupImpl: getITResource");
    // Passing null as the name means only the id can match.
    return getITResource(id, null);
  }
  
  @Override
  public Object getParameter(String name)
    throws JobParameterNotFoundException
  {
    LogHolder.LOGGER.log(Level.INFO, "IAM-2020003", "itresourcelookupImpl: getITResource");
    // -1 is the sentinel for "no id", so only the case-insensitive name comparison can match here.
    return getITResource(-1L, name);
  }
  
  private ITResource getITResource(long id, String name)
    throws JobParameterNotFoundException
  {
    LogHolder.LOGGER.log(Level.INFO, "IAM-2020003", "itresourcelookupImpl: getITResource");

    // Every instance is fetched and filtered in memory, so each single lookup costs a full
    // listing.
    HashMap<String, String> iTResources = getParameters("*");
    ITResource iTResource = null;
    if (iTResources != null)
    {
      if (iTResources.size() != 0)
      {
        Set<Map.Entry<String, String>> iTResourcesSet = iTResources.entrySet();
        
        Iterator<Map.Entry<String, String>> iter = iTResourcesSet.iterator();
        
        String itrName = null;
        long itrID = -1L;
        while (iter.hasNext())
        {
          Map.Entry<String, String> entry = iter.next();
          // Keys are parsed with Long.parseLong, so a non-numeric key throws NumberFormatException
          // out of this method. With id 42 and name null, only an entry keyed "42" matches; with
          // id -1 and name "db", an entry named "DB" matches.
          if (((id != -1L) && (Long.parseLong(entry.getKey().toString()) == id)) || ((name != null) && (name.equalsIgnoreCase(entry.getValue().toString()))))
          {
            itrID = Long.parseLong(entry.getKey().toString());
            itrName = entry.getValue().toString();
            // The first match wins; HashMap iteration order is unspecified, so among names
            // differing only in case the chosen entry is not predictable.
            break;
          }
        }
        // No match ends the lookup with JobParameterNotFoundException.
        if ((itrName == null) || (itrID == -1L)) {
          throw new JobParameterNotFoundException(LRB.DEFAULT.getString("IAM-2020002"));
        }
        iTResource = new ITResource();
        iTResource.setId(itrID);
        iTResource.setName(itrName);
        // Parameters are fetched in a second service call using the matched id.
        List<ITResourceParameter> parameters = getITResourceParameters(itrID);
        iTResource.setParameters(parameters);
        return iTResource;
      }
      new JobParameterNotFoundException(LRB.DEFAULT.getString("IAM-2020002"));
    }
    else
    {
      new JobParameterNotFoundException(LRB.DEFAULT.getString("IAM-2020002"));
    }
    // With a null or empty map the method returns null.
    return null;
  }
  
  private List getITResourceParameters(long plITResourceInstanceKey)
    throws JobParameterNotFoundException
  {
    LogHolder.LOGGER.log(Level.INFO, "IAM-2020003", "itresourcelookupImpl: getITResourcesParameters");
    try
    {
      tcITResourceInstanceOperationsIntf itResourceService = Platform.getService(tcITResourceInstanceOperationsIntf.class);
      tcResultSet tcresSet = itResourceService.getITResourceInstanceParameters(plITResourceInstanceKey);
      // A null result set is passed on as a null parameter list.
      if (tcresSet == null) {
        return null;
      }
      // The list is pre-sized to the row count.
      List<ITResourceParameter> parameters = new ArrayList(tcresSet.getRowCount());
      for (int i = 0; i < tcresSet.getRowCount(); i++)
      {
        // goToRow must come first because getStringValue reads from the current row.
        tcresSet.goToRow(i);
        ITResourceParameter iTResourceParameter = new ITResourceParameter();
        // Each row maps the type parameter name column to the key and the instance value column to
        // the value.
        iTResourceParameter.setKey(tcresSet.getStringValue("IT Resources Type Parameter.Name"));
        iTResourceParameter.setValue(tcresSet.getStringValue("IT Resources Type Parameter Value.Value"));
        parameters.add(iTResourceParameter);
      }
      return parameters;
    }
    catch (tcITResourceNotFoundException e)
    {
      new JobParameterNotFoundException(LRB.DEFAULT.getString("IAM-2020002"));
    }
    catch (tcAPIException e)
    {
      // API and column errors are logged at INFO and fall through to the null return.
      LogHolder.LOGGER.log(Level.INFO, "IAM-2020001", e);
    }
    catch (tcColumnNotFoundException e)
    {
      LogHolder.LOGGER.log(Level.INFO, "IAM-2020001", e);
    }
    return null;
  }
}
