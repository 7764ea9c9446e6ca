package oracle.iam.catalog.harvest.factory;

import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.impl.ApplicationInstanceCatalogable;
import oracle.iam.catalog.harvest.impl.EntitlementCatalogable;
import oracle.iam.catalog.harvest.impl.RoleCatalogable;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Catalogable factory: the catalogable entity that harvests and synchronizes the catalog items of
 * each kind of entity.
 */
public class CatalogableFactory {

    /**
     * Created eagerly when the class loads; the factory holds no state.
     */
    private static final CatalogableFactory INSTANCE = new CatalogableFactory();

    public static CatalogableFactory getInstance() {
        return INSTANCE;
    }

    /** The catalogable entity of roles, application instances or entitlements; null for another type. */
    public Catalogable getCatalogableEntities(OIMType oimType) {
        // A null oimType throws NullPointerException at the switch, before any case is tried.
        switch (oimType) {
        case Role:
            // A new Catalogable on every call; callers never share one.
            return new RoleCatalogable();
        case ApplicationInstance:
            return new ApplicationInstanceCatalogable();
        case Entitlement:
            return new EntitlementCatalogable();
        default:
            return null;
        }
    }
}
