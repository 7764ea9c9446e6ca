/*
 * Adapts catalog metadata definitions to a generic API handler. Create and update fill a new
 * MetaDataDefinition from the schema instance through the inherited populateVoObject and pass it
 * to the metadata manager. Search looks up a definition by the given string through the catalog
 * service. Child retrieval and attribute lookup return null.
 */
package oracle.iam.catalog.dmhandler;

import com.thortech.xl.ddm.repositories.api.handler.ApiHandler;
import com.thortech.xl.ddm.repositories.api.handler.PopulateVOObject;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.platform.Platform;

/**
 * Handler that creates, updates and looks up catalog metadata definitions.
 */
public class CatalogDefinitionHandler extends PopulateVOObject implements
        ApiHandler {
    /**
     * Resolved once when the handler is constructed, so the service must be available at that
     * point; create and update both use this instance.
     */
    MetaDataDefinitionManager metaDataDefManager = Platform
            .getService(MetaDataDefinitionManager.class);

    public void createObject(ApiSchemaInstanceIntf apiSchemaInstance)
            throws Exception {
        MetaDataDefinition metaDataDefinition = new MetaDataDefinition();
        populateVoObject(metaDataDefinition, apiSchemaInstance);
        metaDataDefManager.addMetadata(metaDataDefinition);

    }

    public Object reteriveChildren(ApiSchemaMetaDataIntf apiSchemaMetaData,
            String keyColumn, String valuesToInvokeMethod,
            String parentXmlTag) throws Exception {
        return null;
    }

    public Object searchObject(ApiSchemaMetaDataIntf schemaMetadata,
            String searchString) throws Exception {
        CatalogService catalogService = Platform
                .getService(CatalogService.class);
        // The search string is passed unchanged as the lookup argument; the catalog service is
        // fetched on each call instead of using the field.
        return catalogService.getMetaDataDefinition(searchString);
    }

    public void updateObject(ApiSchemaInstanceIntf apiSchemaInstance)
            throws Exception {
        // Update builds a fresh object rather than loading the stored one, so the manager gets
        // only what populateVoObject copies onto a new MetaDataDefinition.
        MetaDataDefinition metaDataDefinition = new MetaDataDefinition();
        populateVoObject(metaDataDefinition, apiSchemaInstance);
        metaDataDefManager.updateMetadata(metaDataDefinition);

    }

    public Object getAttributeValue(String attributeName, java.lang.Object obj)
            throws Exception {
        return null;
    }
}
