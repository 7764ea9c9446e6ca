package oracle.iam.identity.orgmgmt.impl;

import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.cache.Cache;

import org.w3c.dom.Document;

/**
 * Class contains method to be called post import of org definition to
 * trigger refreshing of org hierarchy
 */
public class OrganizationManagementPostImportForDM implements DMImportOperation
{
    /**
     * Constructor
     */
    public OrganizationManagementPostImportForDM()
    {
        super();
    }

    /**
     * Not being used
     * @param instance
     * @param cache
     */
    @Override
    public void postImport(SchemaInstanceIntf instance, ICache cache)
    {
    }

    /**
     * Post import of org definition call refresh org hierarchy call
     * @param instances
     * @param cache
     * @param document
     */
    @Override
    public void postImport(List<SchemaInstanceIntf> instances, ICache cache, Document document)
    {
        // Only instances tagged "Organization" are collected, matched without regard to case.
        List<String> importedOrgNames = new ArrayList<String>();

        // Extract org names from list of instances imported
        Iterator<SchemaInstanceIntf> schemaInstancesIter = instances.iterator();

        while (schemaInstancesIter.hasNext())
        {
            SchemaInstanceIntf instance = schemaInstancesIter.next();

            if ("Organization".equalsIgnoreCase(instance.getMetaData().getXmlTag()))
            {
                String organizationName = instance.getDisplayValue();
                importedOrgNames.add(organizationName);
            }
        }

        OrganizationManagerInternal orgManagerInternal =
            Platform.getService(OrganizationManagerInternal.class);
        // Hierarchy is refreshed before memberships so membership computation sees the new parent
        // chains; any failure is logged, not thrown, so import still completes.
        try
        {
            // Refresh org hierarchy for the imported orgs
            orgManagerInternal.updateOrganizationHierarchy(importedOrgNames, true);


            // Refresh user org membership for the imported orgs.
            orgManagerInternal.computeMemberships(importedOrgNames, true, true);
        }
        catch (Exception e)
        {
            Log.LOGGER.log(Level.SEVERE, "Error while refreshing ORGANIZATION Hierarchy. ", e);
        }

        // Flush the cached rule definitions
        if (importedOrgNames.size() > 0)
        {
            Cache systemCache = Cache.getInstance();
            systemCache.flushCategory("RuleDefinition");
        }
    }

    /**
     * Not being used
     * @param instance
     * @param cache
     */
    @Override
    public void preImport(SchemaInstanceIntf instance, ICache cache)
    {
    }
}
