// Stand-in for the host platform's LDAPRelationshipProvider: the base of the relationship providers that keep relations in a directory, over JNDI.
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.Creatable;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Removable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;

/**
 * The base of the relationship providers that keep relations in a directory: the containing
 * entry lists the DNs of the entries it contains in its relation attribute. It reads its
 * settings from the provider parameters ({@code base}, {@code entityIdentifierBase},
 * {@code memberIdentifierBase}, {@code idAttribute}, {@code relationAttribute}).
 */
public abstract class LDAPRelationshipProvider implements RelationshipProvider, Creatable, Removable, Lookupable {

    protected Repository repository;
    protected DataProvider containingDataProvider;
    protected DataProvider containedDataProvider;
    protected HashMap<String, Object> params;
    protected List<Class> capabilities = new ArrayList<Class>();
    protected String base;
    protected String entityIdentifierBase;
    protected String memberIdentifierBase;
    protected String idAttribute = "dn";
    protected String relationAttribute = "uniquemember";

    public void initialize(Repository repository, DataProvider containingDataProvider,
            DataProvider containedDataProvider, HashMap<String, Object> params) {
        this.repository = repository;
        this.containingDataProvider = containingDataProvider;
        this.containedDataProvider = containedDataProvider;
        this.params = params;
        base = text(params, "base", base);
        entityIdentifierBase = text(params, "entityIdentifierBase", base);
        memberIdentifierBase = text(params, "memberIdentifierBase", base);
        idAttribute = text(params, "idAttribute", idAttribute);
        relationAttribute = text(params, "relationAttribute", relationAttribute);
        capabilities.add(Creatable.class);
        capabilities.add(Removable.class);
        capabilities.add(Lookupable.class);
    }

    public boolean isCapable(Class capability) {
        return capabilities.contains(capability);
    }

    public Object getCapability(Class capability) {
        return isCapable(capability) ? this : null;
    }

    /**
     * The relation between the containing and the contained entry (both by DN): found when the
     * containing entry lists the contained one in its relation attribute.
     */
    public RelationshipLookupResult lookup(String containingEntity, String containedEntity, Set<String> attrNames) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            Attribute members = ctx.getAttributes(containingEntity, new String[] { relationAttribute })
                    .get(relationAttribute);
            for (int i = 0; members != null && i < members.size(); i++) {
                if (String.valueOf(members.get(i)).equalsIgnoreCase(containedEntity)) {
                    return new RelationshipLookupResult(ProviderResult.Status.SUCCESS, new HashMap<String, Object>(),
                            null);
                }
            }
            return new RelationshipLookupResult(ProviderResult.Status.FAILURE, null, null);
        } catch (NamingException e) {
            RelationshipLookupResult failed = new RelationshipLookupResult(ProviderResult.Status.FAILURE, null, null);
            failed.setError(e.getMessage());
            return failed;
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    /**
     * Lists the contained entry (by DN) in the relation attribute of the containing entry.
     */
    public RelationshipCreateResult create(String containingEntity, String containedEntity,
            HashMap<String, Object> attrs) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            ctx.modifyAttributes(containingEntity, getModItems(DirContext.ADD_ATTRIBUTE, containedEntity));
            return new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
        } catch (NamingException e) {
            return new RelationshipCreateResult(ProviderResult.Status.FAILURE, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    /**
     * Takes the contained entry (by DN) out of the relation attribute of the containing entry.
     */
    public RelationshipRemoveResult remove(String containingEntity, String containedEntity, Date timestamp) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            ctx.modifyAttributes(containingEntity, getModItems(DirContext.REMOVE_ATTRIBUTE, containedEntity));
            return new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
        } catch (NamingException e) {
            return new RelationshipRemoveResult(ProviderResult.Status.FAILURE, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    /**
     * The change of the relation attribute that adds or removes the DN.
     */
    protected ModificationItem[] getModItems(int op, String dn) {
        return new ModificationItem[] { new ModificationItem(op, new BasicAttribute(relationAttribute, dn)) };
    }

    private static String text(HashMap<String, Object> params, String name, String otherwise) {
        Object value = params == null ? null : params.get(name);
        return value == null ? otherwise : String.valueOf(value);
    }
}
