// Stand-in for the host platform's implementation of the legacy IT resource type operations (Thor.API.Operations.tcITResourceDefinitionOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;

/**
 * The legacy IT resource type operations on the operational database: the parameters (SPD) of an
 * IT resource type (SVD) are read.
 */
public class tcITResourceDefinitionOperationsImpl implements tcITResourceDefinitionOperationsIntf {

    public tcResultSet getITResourceDefinitionParameters(long definitionKey) throws tcAPIException {
        return result(query("SELECT SPD_KEY AS \"IT Resources Type Parameter.Key\", SPD_FIELD_NAME AS \"IT Resources Type Parameter.Name\", "
                + "SPD_FIELD_ENCRYPTED AS \"IT Resources Type Parameter.Encrypted\" FROM SPD WHERE SVD_KEY = ? ORDER BY SPD_KEY", definitionKey));
    }
}
