// Stand-in for the host platform's implementation of the legacy lookup operations (Thor.API.Operations.tcLookupOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.vo.ProvisioningData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy lookup operations on the operational database: a lookup (LKU, by its code
 * LKU_TYPE_STRING_KEY) holds encoded values with their decoded ones (LKV). Languages and countries
 * of values are not kept.
 */
@SuppressWarnings("rawtypes")
public class tcLookupOperationsImpl implements tcLookupOperationsIntf {

    private static final String CODE_KEY = "Lookup Definition.Lookup Code Information.Code Key";

    private static final String DECODE = "Lookup Definition.Lookup Code Information.Decode";

    private static final String VALUES = "SELECT LKV_ENCODED AS \"" + CODE_KEY + "\", LKV_DECODED AS \"" + DECODE
            + "\" FROM LKV WHERE LKU_KEY = ?";

    public tcResultSet getLookupValues(String lookupCode) throws tcAPIException, tcInvalidLookupException {
        return result(query(VALUES + " ORDER BY LKV_KEY", lookup(lookupCode)));
    }

    /** The values that match the filter on their code key or decode ("*" matches any characters). */
    public tcResultSet getLookupValues(String lookupCode, Map filter) throws tcAPIException, tcInvalidLookupException {
        StringBuilder sql = new StringBuilder(VALUES);
        List<Object> values = new ArrayList<Object>();
        values.add(lookup(lookupCode));
        for (Object column : filter.keySet()) {
            if (!CODE_KEY.equals(column) && !DECODE.equals(column)) {
                throw new tcAPIException("Lookup values are not filtered by " + column);
            }
            String value = String.valueOf(filter.get(column));
            sql.append(" AND ").append(CODE_KEY.equals(column) ? "LKV_ENCODED" : "LKV_DECODED")
                    .append(value.contains("*") ? " LIKE ?" : " = ?");
            values.add(value.replace('*', '%'));
        }
        return result(query(sql.append(" ORDER BY LKV_KEY").toString(), values.toArray()));
    }

    /** The decoded value of the encoded one; empty when the lookup has no such value. */
    public String getDecodedValueForEncodedValue(String lookupCode, String encodedValue) throws tcAPIException {
        tcDataSet decoded = query("SELECT LKV.LKV_DECODED FROM LKU JOIN LKV ON LKV.LKU_KEY = LKU.LKU_KEY WHERE "
                + "LKU.LKU_TYPE_STRING_KEY = ? AND LKV.LKV_ENCODED = ?", lookupCode, encodedValue);
        return decoded.isEmpty() ? "" : (String) value(decoded, "LKV_DECODED");
    }

    public void addLookupCode(String lookupCode) throws tcAPIException, tcDuplicateLookupCodeException,
            tcInvalidLookupException {
        if (lookupCode == null || lookupCode.trim().length() == 0) {
            throw new tcInvalidLookupException("A lookup needs a code");
        }
        if (!query("SELECT LKU_KEY FROM LKU WHERE LKU_TYPE_STRING_KEY = ?", lookupCode).isEmpty()) {
            throw new tcDuplicateLookupCodeException("Lookup " + lookupCode + " exists");
        }
        insert("INSERT INTO LKU (LKU_KEY, LKU_TYPE_STRING_KEY) VALUES (?, ?)", "lku_key", lookupCode);
    }

    public void addLookupValue(String lookupCode, String encodedValue, String decodedValue, String language,
            String country) throws tcAPIException, tcInvalidLookupException, tcInvalidValueException {
        Object lookupKey = lookup(lookupCode);
        if (encodedValue == null || !query("SELECT LKV_KEY FROM LKV WHERE LKU_KEY = ? AND LKV_ENCODED = ?", lookupKey,
                encodedValue).isEmpty()) {
            throw new tcInvalidValueException("Lookup " + lookupCode + " has the value " + encodedValue + " or none is given");
        }
        insert("INSERT INTO LKV (LKV_KEY, LKU_KEY, LKV_ENCODED, LKV_DECODED) VALUES (?, ?, ?, ?)", "lkv_key", lookupKey,
                encodedValue, decodedValue);
    }

    /** Adds the values, encoded to decoded, in one go. */
    public void addBulkLookupValues(String lookupCode, Map values, String language, String country) throws tcAPIException {
        try {
            for (Object encoded : values.keySet()) {
                Object decoded = values.get(encoded);
                addLookupValue(lookupCode, String.valueOf(encoded), decoded == null ? null : String.valueOf(decoded), language,
                        country);
            }
        } catch (tcInvalidLookupException | tcInvalidValueException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
    }

    public void removeBulkLookupValues(String lookupCode, Set encodedValues) throws tcAPIException {
        Object lookupKey;
        try {
            lookupKey = lookup(lookupCode);
        } catch (tcInvalidLookupException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        for (Object encoded : encodedValues) {
            update("DELETE FROM LKV WHERE LKU_KEY = ? AND LKV_ENCODED = ?", lookupKey, encoded);
        }
    }

    public tcResultSet getLookupValuesForColumn(String columnCode, String lookupCode, ProvisioningData data)
            throws tcAPIException {
        // This stub always throws here, whatever the column, lookup or data, unlike the platform's
        // lookup operations, which return the lookup values for the form column.
        throw new tcAPIException("The lookups of form columns are not kept");
    }

    /** The key of the lookup of that code. */
    private static Object lookup(String lookupCode) throws tcAPIException, tcInvalidLookupException {
        tcDataSet lookup = query("SELECT LKU_KEY FROM LKU WHERE LKU_TYPE_STRING_KEY = ?", lookupCode);
        if (lookup.isEmpty()) {
            throw new tcInvalidLookupException("Lookup " + lookupCode + " not found");
        }
        return value(lookup, "LKU_KEY");
    }
}
