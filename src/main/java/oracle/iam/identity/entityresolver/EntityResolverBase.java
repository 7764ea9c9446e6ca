package oracle.iam.identity.entityresolver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Base of the resolvers through which other parts of the platform look up users, roles and
 * organizations by id as external entities; ids are looked up in batches.
 */
public abstract class EntityResolverBase implements IExternalEntityResolver {

    protected static final Logger LOGGER = SuperLogger.getLogger();

    /** The ids in consecutive batches of at most the given size, in their order. */
    protected List<List<String>> split(List<String> ids, int batchSize) {
        List<List<String>> batches = new ArrayList<List<String>>();
        // batchSize has to be positive: at 0 the loop never ends. Five ids in batches of 2 give
        // sizes 2, 2 and 1; no ids give no batches.
        for (int i = 0; i < ids.size(); i += batchSize) {
            // Copied so each batch is independent of ids; a subList view would break once ids
            // changes.
            batches.add(new ArrayList<String>(ids.subList(i, Math.min(i + batchSize, ids.size()))));
        }
        return batches;
    }
}
