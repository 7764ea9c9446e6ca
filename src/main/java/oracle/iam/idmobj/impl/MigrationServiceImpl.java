/*
 * Routes export and import requests to migration providers chosen per record. A record without a
 * handler name gets one from the MigrationConstants field named by the upper-cased object type
 * plus HANDLER_SUFFIX, and that name is written back onto the record. The record is then passed
 * alone, in a one-element list, to the provider that MigrationUtils.getObject returns for the
 * name. The provider's results are appended in request order. Any failure is logged and rethrown
 * as OIMServiceException, which stops the remaining records.
 */
package oracle.iam.idmobj.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.idmobj.api.MigrationProvider;
import oracle.iam.idmobj.api.MigrationService;
import oracle.iam.idmobj.utils.MigrationUtils;
import oracle.iam.idmobj.vo.MigrationConstants;
import oracle.iam.idmobj.vo.MigrationVO;

public class MigrationServiceImpl implements MigrationService {

    public MigrationServiceImpl() {
        super();
    }

    @Override
    public List<MigrationVO> exportOperation(List<MigrationVO> migrationVO) throws OIMServiceException {
        List<MigrationVO> exportedVOs = new ArrayList<MigrationVO>();
        /*
         * loop through all the objectType from migrationVO
         * load the migrationhandler for the type.
         * call exportOperation on the handler, passing same/subset of migrationVO
         */
        if (migrationVO != null){
          for (MigrationVO obj : migrationVO) {
            // A handler name already on the record is used as it stands; only null or empty names
            // are looked up.
            if (obj.getMigrationHandler() == null || "".equals(obj.getMigrationHandler())) {
                try {
                    // For example, a type that prints as Jar gives "JAR" followed by the
                    // upper-cased suffix, so the matching constant's name must be all capitals.
                    String handlerName = (obj.getObjectType() + MigrationConstants.HANDLER_SUFFIX).toUpperCase();
                    // Field.get ignores its argument for a static field, so passing String.class
                    // changes nothing; a type without such a constant throws NoSuchFieldException,
                    // which is caught below.
                    obj.setMigrationHandler(MigrationConstants.class.getDeclaredField(handlerName).get(String.class).toString()); //This will populate the static string that doesnt involve migration provider libraries
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-7860011",
                                            new Object[] { obj.getObjectType(), obj.getObjectName() });
                    __.LOGGER.log(Level.SEVERE, "IAM-7860010", e);
                    throw new OIMServiceException(e.getMessage(), e);
                }
            }
            MigrationProvider provider =
                MigrationUtils.getObject(MigrationProvider.class, obj.getMigrationHandler());
            // One provider call per record lets each record use its own handler, even when
            // neighbouring records share a type.
            List<MigrationVO> exportList = new ArrayList<MigrationVO>();
            exportList.add(obj);
            try {
                exportedVOs.addAll(provider.exportOperation(exportList));
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-7860010",  e);
                throw new OIMServiceException(e.getMessage(), e);
            }
          }         
        } else {
            // A null request list is reported and answered with null, not an empty list; an empty
            // list returns an empty result.
            __.LOGGER.log(Level.WARNING, "IAM-7860006");
            return null;
        }
        return exportedVOs;
    }

    @Override
    public List<MigrationVO> importOperation(List<MigrationVO> migrationVO) throws OIMServiceException {
        List<MigrationVO> importedVOs = new ArrayList<MigrationVO>();
        /*
         * loop through all the objectType from migrationVO
         * load the migrationhandler for the type.
         * call importOperation on the handler, passing same/subset of migrationVO
         */
        if (migrationVO != null){
          for (MigrationVO obj : migrationVO) {
            // Same handler lookup as in export; the resolved name stays on the caller's record
            // after the call.
            if (obj.getMigrationHandler() == null || "".equals(obj.getMigrationHandler())) {
                try {
                    String handlerName = (obj.getObjectType() + MigrationConstants.HANDLER_SUFFIX).toUpperCase();
                    obj.setMigrationHandler(MigrationConstants.class.getDeclaredField(handlerName).get(String.class).toString()); //This will populate the static string that doesnt involve migration provider libraries
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-7860011",
                                            new Object[] { obj.getObjectType(), obj.getObjectName() });
                    __.LOGGER.log(Level.SEVERE, "IAM-7860010",  e);
                    throw new OIMServiceException(e.getMessage(), e);
                }
            }
            MigrationProvider provider =
                MigrationUtils.getObject(MigrationProvider.class, obj.getMigrationHandler());
            List<MigrationVO> importList = new ArrayList<MigrationVO>();
            importList.add(obj);
            try {          
                // When a later record fails, records handled in earlier iterations stay imported.
                importedVOs.addAll(provider.importOperation(importList));                        
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-7860010",  e);
                throw new OIMServiceException(e.getMessage(), e);
            }
          }
        } else {
            // As in export, a null list returns null, so callers must check for it.
            __.LOGGER.log(Level.WARNING, "IAM-7860007");
            return null;
        }
        return importedVOs;
    }
}
