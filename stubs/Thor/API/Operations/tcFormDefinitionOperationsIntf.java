// Stand-in for Thor.API.Operations.tcFormDefinitionOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormFieldNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcProcessFormException;
import Thor.API.Exceptions.tcPropertyNotFoundException;
import Thor.API.tcResultSet;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcFormDefinitionOperationsIntf {

    tcResultSet findForms(Map attributes) throws tcAPIException;

    tcResultSet getFormFields(long formKey, int version) throws tcAPIException, tcFormNotFoundException;

    tcResultSet getObjects(long formKey) throws tcAPIException, tcFormNotFoundException, tcProcessFormException;

    tcResultSet getFormVersions(long formKey) throws tcAPIException;

    String getFormFieldPropertyValue(long formFieldKey, String property) throws tcAPIException, tcFormFieldNotFoundException, tcPropertyNotFoundException;

    void createNewVersion(long formKey, int version, String label) throws tcAPIException;

    void activateFormVersion(long formKey, int version) throws tcAPIException;

    void removeFormField(long formFieldKey) throws tcAPIException;

    long addFormField(long formKey, int version, String name, String label, String fieldType, String variantType, Integer length, int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException;

    long addFormField(long formKey, int version, String label, String fieldType, String variantType, Integer length, int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException;

    void close();
}
