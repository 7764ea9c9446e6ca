// Stand-in for Thor.API.Operations.tcFormInstanceOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormEntryNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcRequiredDataMissingException;
import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcVersionNotDefinedException;
import Thor.API.Exceptions.tcVersionNotFoundException;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcFormInstanceOperationsIntf {

    tcResultSet getProcessFormData(long processInstanceKey) throws tcAPIException, tcFormNotFoundException, tcNotAtomicProcessException, tcProcessNotFoundException;

    tcResultSet getProcessFormChildData(long childFormKey, long processInstanceKey) throws tcAPIException, tcFormNotFoundException, tcProcessNotFoundException;

    long getProcessFormDefinitionKey(long processInstanceKey) throws tcAPIException, tcFormNotFoundException, tcProcessNotFoundException;

    int getProcessFormVersion(long processInstanceKey) throws tcAPIException, tcFormNotFoundException, tcProcessNotFoundException, tcNotAtomicProcessException, tcVersionNotDefinedException, tcVersionNotFoundException;

    int getActiveVersion(long formKey) throws tcAPIException, tcFormNotFoundException, tcNotAtomicProcessException, tcProcessNotFoundException, tcVersionNotDefinedException;

    tcResultSet getChildFormDefinition(long formKey, int version) throws tcAPIException, tcFormNotFoundException, tcNotAtomicProcessException, tcProcessNotFoundException, tcVersionNotDefinedException;

    void setProcessFormData(long processInstanceKey, Map attributes) throws tcAPIException, tcFormNotFoundException, tcNotAtomicProcessException, tcProcessNotFoundException, tcInvalidValueException, tcRequiredDataMissingException;

    long addProcessFormChildData(long childFormKey, long processInstanceKey, Map attributes) throws tcAPIException;

    void updateProcessFormChildData(long childFormKey, long childRowKey, Map attributes) throws tcAPIException;

    void removeProcessFormChildData(long childFormKey, long childRowKey) throws tcAPIException, tcFormEntryNotFoundException;

    void close();
}
