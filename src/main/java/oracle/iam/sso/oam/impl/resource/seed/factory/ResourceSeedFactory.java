/*
 * Hands out one shared IResourceSeed, creating a ResourceSeedImpl on the first call and returning
 * that same instance on every later call.
 */
package oracle.iam.sso.oam.impl.resource.seed.factory;

import oracle.iam.sso.oam.impl.resource.seed.IResourceSeed;
import oracle.iam.sso.oam.impl.resource.seed.impl.ResourceSeedImpl;

public class ResourceSeedFactory {
	private ResourceSeedFactory() {
	}

	private static IResourceSeed resourceSeed = null;

	public static IResourceSeed getResourceSeed() {
		if (null == resourceSeed) {
			resourceSeed = new ResourceSeedImpl();
		}

		return resourceSeed;

	}
}
