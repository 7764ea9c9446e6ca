// Stand-in for Thor.API.Operations.tcLookupOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidColumnException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.Exceptions.tcNoLookupException;
import Thor.API.tcResultSet;

import com.thortech.xl.vo.ProvisioningData;

import java.util.Map;
import java.util.Set;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcLookupOperationsIntf {

    tcResultSet getLookupValues(String lookupCode) throws tcAPIException, tcInvalidLookupException;

    tcResultSet getLookupValues(String lookupCode, Map filter) throws tcAPIException, tcInvalidLookupException;

    tcResultSet getLookupValuesForColumn(String columnCode, String lookupCode, ProvisioningData data) throws tcAPIException, tcInvalidColumnException, tcNoLookupException;

    String getDecodedValueForEncodedValue(String lookupCode, String encodedValue) throws tcAPIException;

    void addLookupCode(String lookupCode) throws tcAPIException, tcDuplicateLookupCodeException, tcInvalidLookupException;

    void addLookupValue(String lookupCode, String encodedValue, String decodedValue, String language, String country) throws tcAPIException, tcInvalidLookupException, tcInvalidValueException;

    void addBulkLookupValues(String lookupCode, Map values, String language, String country) throws tcAPIException;

    void removeBulkLookupValues(String lookupCode, Set encodedValues) throws tcAPIException;
}
