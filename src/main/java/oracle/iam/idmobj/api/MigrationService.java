package oracle.iam.idmobj.api;

import java.util.List;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.idmobj.vo.MigrationVO;

/**
 * Exports and imports identity management objects, each through the migration handler of its
 * object type.
 */
public interface MigrationService {

    /**
     * Checked failures surface as OIMServiceException, although each per-type provider declares
     * any Exception.
     */
    List<MigrationVO> exportOperation(List<MigrationVO> migrationVO) throws OIMServiceException;

    List<MigrationVO> importOperation(List<MigrationVO> migrationVO) throws OIMServiceException;
}
