package oracle.iam.idmobj.api;

import java.util.List;

import oracle.iam.idmobj.vo.MigrationVO;

/**
 * The migration handler of some object types: exports the objects that the given ones name, and
 * imports the given objects.
 */
public interface MigrationProvider {

    /**
     * Declared to throw any Exception; MigrationService narrows its own failures to
     * OIMServiceException.
     */
    List<MigrationVO> exportOperation(List<MigrationVO> migrationVO) throws Exception;

    List<MigrationVO> importOperation(List<MigrationVO> migrationVO) throws Exception;
}
