package oracle.iam.scheduler.api;

import java.util.HashMap;

import oracle.iam.scheduler.exception.JobParameterNotFoundException;

/**
 * A plug-in that gives the values of a pluggable job parameter type: the values that match a
 * search, and one value by its id or name.
 */
public interface PluggableTaskParameterSupport {

    /**
     * One entry for each value that matches searchCriteria.
     */
    HashMap<String, String> getParameters(String searchCriteria);

    /**
     * Both lookups throw when no value has that id or name.
     */
    Object getParameter(long id) throws JobParameterNotFoundException;

    Object getParameter(String name) throws JobParameterNotFoundException;
}
