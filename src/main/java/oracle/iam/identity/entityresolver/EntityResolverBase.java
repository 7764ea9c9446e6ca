package oracle.iam.identity.entityresolver;

import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * Base of the resolvers through which other parts of the platform look up users, roles and
 * organizations by id as external entities.
 */
public abstract class EntityResolverBase implements IExternalEntityResolver {
}
