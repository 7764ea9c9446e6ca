package oracle.iam.request.plugins;

import java.io.Serializable;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that gives the value of an attribute of a request before the user fills it in; a data set
 * names the adapter of each attribute.
 */
public interface PrePopulationAdapter {

    /**
     * The value the attribute starts with, worked out from the request's data.
     */
    Serializable prepopulate(RequestData requestData);
}
