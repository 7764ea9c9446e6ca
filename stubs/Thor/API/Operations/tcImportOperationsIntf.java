// Stand-in for Thor.API.Operations.tcImportOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import com.thortech.xl.ddm.exception.DDMException;

import java.util.Collection;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcImportOperationsIntf {

    void acquireLock(boolean force) throws DDMException;

    boolean isLockAcquired() throws DDMException;

    Collection addXMLFile(String fileName, String xml) throws DDMException;

    void performImport(Collection items) throws DDMException;

    void close();
}
