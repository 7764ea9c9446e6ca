/*
 * Static helpers that prepare role data for database calls and parse the error text those calls
 * return. getARRAY and getLocaleARRAY turn Java arrays into Oracle collection values over the
 * unwrapped Oracle connection, and getLocaleDataSet supplies the per-locale rows that
 * getLocaleARRAY packs into structs. getAttrValueList and getAttrColumnList turn one attribute map
 * into parallel value and column arrays. The first may remove entries from the map, so calling it
 * first keeps the two arrays aligned. getErrorsMap splits a delimited error string into a map from
 * key to message through getErrors, getErrorKey and getErrorMsg.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class RoleUtils {
    private static final String CLASS_NAME =
        "oracle.iam.oimdataproviders.impl.RoleUtils";
    /**
     * Day-month-year with 24-hour time; getSimpleDateFormat uses this pattern, and so do
     * getFormattedDate and the date branch of getAttrValueList.
     */
    protected static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    protected static final int INVALID_PACKAGE_ERR = 4068;
    protected static final String OIM_ROLE_MGMT = "OIM_ROLE_MGMT.";

    /**
     * Names of database object and collection types; getLocaleARRAY spells the first two out as
     * literals rather than using these constants.
     */
    protected static final String LOCALE_OBJ = "OIM_TYP_COL_LOCALE_DATA_OBJ";
    protected static final String LOCALE_ARR = "OIM_TYP_COL_LOCALE_DATA_ARR";
    protected static final String CHAR_ARR = "OIM_TYP_CHARARR";
    protected static final String NUMBER_ARR = "OIM_TYP_NUMBERARR";
    protected static final String DATE_ARR = "OIM_TYP_DATE";

    /**
     * Separators that getErrorKey and getErrorMsg split each error entry on; the code form is
     * checked for first.
     */
    private static final String ORA_ERROR = "; ORA Error: ";
    private static final String ORA_ERROR_CODE = "; ORA Error Code: ";
    protected static final String UGP_DELIMITER = "Role Key:";
    protected static final String ROLE_CATEGORY_DELIMITER = "ROLE_CATEGORY_KEY:";
    /**
     * Prefix in an error entry that getErrorKey strips, keeping only the text after it.
     */
    protected static final String USG_DELIMITER = "USR_KEY:";
    protected static final String GPG_DELIMITER = "GPG_UGP_KEY:";
    protected static final boolean MLS_REMOVE_FROM_STANDARD = false;
    protected static final boolean USE_TX = true;
    protected static final boolean WORKAROUND_FOR_8407334 = true;
    protected static final boolean WORKAROUND_FOR_MLS_SHADOW_TABLE_CLEANUP =
        false;
    protected static final String COMMIT_VALUE = "0";


    protected static ARRAY getARRAY(Connection conn,
                                    String arrayType, Object[] arrayValues) throws Exception {

        // The descriptors and ARRAY need the driver's own connection type, so a pooled or wrapped
        // connection is unwrapped first; a null result is reported as a checked Exception.
        Connection metaDataConn = conn.unwrap(OracleConnection.class);
        if (metaDataConn == null)
            throw new Exception("Could not get DB connection from repository");

        // The type name is upper-cased so it matches how the database stores unquoted type names,
        // e.g. oim_typ_chararr resolves to OIM_TYP_CHARARR.
        ArrayDescriptor arrayDescriptor =
            ArrayDescriptor.createDescriptor(arrayType.toUpperCase(),
                                             metaDataConn);
        ARRAY array = null;
        array = new ARRAY(arrayDescriptor, metaDataConn, arrayValues);
        return array;
    }

    protected static ARRAY getLocaleARRAY(Connection conn,
                                          Set<Object[]> localeDataSet) throws Exception {

        Connection metaDataConn = conn.unwrap(OracleConnection.class);
        if (metaDataConn == null)
            throw new Exception("Could not get DB connection from repository");

        StructDescriptor structDescriptor =
            StructDescriptor.createDescriptor("OIM_TYP_COL_LOCALE_DATA_OBJ",
                                              metaDataConn);
        // One STRUCT is built per set entry, in the set's iteration order. Each Object[] must list
        // the struct's fields in the order getLocaleDataSet builds them: locale, column name,
        // value. An empty set yields an empty collection.
        STRUCT[] mlsSTRUCT = new STRUCT[localeDataSet.size()];
        int count = 0;
        for (Object localeData[] : localeDataSet) {
            mlsSTRUCT[count++] = new STRUCT(structDescriptor, metaDataConn, localeData);
        }
        ArrayDescriptor arrayDescriptor =
            ArrayDescriptor.createDescriptor("OIM_TYP_COL_LOCALE_DATA_ARR",
                                             metaDataConn);

        // The structs are wrapped in the collection type so the whole set goes to the database as
        // one value.
        return new ARRAY(arrayDescriptor, metaDataConn, mlsSTRUCT);
    }

    protected static SimpleDateFormat getSimpleDateFormat() {

        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        return new SimpleDateFormat(DATE_FORMAT);

    }

    protected static String getFormattedDate() {
        SimpleDateFormat formatter = getSimpleDateFormat();
        Date date = new Date();
        return formatter.format(date);
    }

    protected static HashSet<Object[]> getLocaleDataSet(Set<String> mlsAttrNames,
                                                        Map<String, Object> attrs) {
        HashSet<Object[]> localeDataSet = new HashSet<Object[]>();
        // Only names listed in mlsAttrNames are read, and their values must be maps from locale to
        // value. A non-map value there throws ClassCastException, and a null one is skipped.
        for (String columnName : attrs.keySet()) {
            if (mlsAttrNames.contains(columnName)) {
                Object value = attrs.get(columnName);
                if (value == null)
                    continue;
                HashMap<String, Object> obj = (HashMap<String,
                                               Object>)value;
                for (String locale : obj.keySet()) {
                    // The base entry is left out, so only translations become rows; e.g.
                    // {base=Admin, fr=Administrateur} for column NAME yields the single row [fr,
                    // NAME, Administrateur].
                    if (!locale.equalsIgnoreCase("base")) {
                        Object mlscolumnval[] = new Object[3];
                        mlscolumnval[0] = locale;
                        mlscolumnval[1] = columnName;
                        mlscolumnval[2] = obj.get(locale);
                        // Object[] uses identity equality, so the set never merges two rows with
                        // equal contents.
                        localeDataSet.add(mlscolumnval);
                    }
                }

            }
        }


        return localeDataSet;
    }

    protected static String[] getAttrValueList(Set<String> mlsAttrNames,
                                               String defaultLocale,
                                               Map<String, Object> attrs,
                                               String loggedInUser) {
        final String METHOD_NAME = "getAttrValueList";

        // The loop iterates over a copy of the keys so it can remove entries from attrs without a
        // ConcurrentModificationException; the copy keeps the map's own iteration order.
        Set<String> attrNamesSet = new LinkedHashSet(attrs.keySet());
        List<String> attrValueList = new ArrayList<String>();
        for (String name : attrNamesSet) {
            Object attrVal = attrs.get(name);
            String val = null;
            // A null value is kept as a null slot so values stay aligned with column names; a
            // value of any type not listed below also gives null.
            if (attrVal != null) {
                if (attrVal instanceof String) {
                    val = attrVal.toString();
                } else if (attrVal instanceof Long ||
                           attrVal instanceof Integer ||
                           attrVal instanceof Double) {
                    val = attrVal.toString();
                } else if (attrVal instanceof Date) {
                    val = getSimpleDateFormat().format(attrVal);
                } else if (attrVal instanceof Map) {
                    Map<String, Object> localeValueMap =
                        (Map<String, Object>)attrVal;
                    // A locale map that lacks the default locale is dropped from the value list
                    // and removed from attrs, so a later getAttrColumnList call leaves it out too;
                    // e.g. {fr=x} with default locale en is removed.
                    if (!localeValueMap.containsKey(defaultLocale)) {
                        attrs.remove(name);
                        continue;
                    } else
                        val = (String)localeValueMap.get(defaultLocale);
                }
            }
            attrValueList.add(val);

            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,

                                   "attr name = " + name + ", value = " +
                                   val);

        }
        // An empty map returns null rather than an empty array.
        if (attrValueList.size() == 0) {
            return null;
        } else {
            return attrValueList.toArray(new String[attrValueList.size()]);
        }
    }

    protected static String[] getAttrColumnList(Set<String> mlsAttrNames,
                                                Map<String, Object> attrs) {
        List<String> attrColumnList = new ArrayList<String>();

        // Keys come in the same order as in getAttrValueList, so the i-th column names the i-th
        // value when the map has not changed in between.
        Set<String> attrNames = new LinkedHashSet(attrs.keySet());
        for (String name : attrNames) {
            attrColumnList.add(name);
        }
        if (attrColumnList.size() == 0) {

            return null;
        } else {
            return attrColumnList.toArray(new String[attrColumnList.size()]);
        }
    }

    protected static String[] getErrors(String errors, String delimiter) {
        if (errors != null) {
            // String.split treats the delimiter as a regular expression and drops trailing empty
            // pieces; a leading empty piece remains, and getErrorsMap skips it.
            return errors.split(delimiter);
        } else
            return new String[0];
    }

    protected static String getErrorKey(String error) {
        String[] errors = null;
        // Keeps the text before the first ORA separator and then, if that text contains USR_KEY:,
        // the part after the prefix. For example, 'USR_KEY:42; ORA Error: bad value' splits into
        // 'USR_KEY:42' and 'bad value', and 'USR_KEY:42' then gives '42'.
        int idx = error.indexOf(ORA_ERROR_CODE);
        if (idx != -1) {
            errors = error.split(ORA_ERROR_CODE);
        } else {
            errors = error.split(ORA_ERROR);
        }
        String result = errors[0];
        idx = result.indexOf(USG_DELIMITER);
        if (idx != -1) {
            errors = result.split(USG_DELIMITER);
            result = errors[1];
        }
        return result;
    }

    protected static String getErrorMsg(String error) {
        String[] errors = null;
        // Returns the text after the ORA separator, or the whole entry when no separator occurs;
        // for 'USR_KEY:42; ORA Error: bad value' the result is 'bad value'.
        int idx = error.indexOf(ORA_ERROR_CODE);
        if (idx != -1) {
            errors = error.split(ORA_ERROR_CODE);
        } else {
            errors = error.split(ORA_ERROR);
        }
        String result = errors[0];
        if (errors.length > 1)
            result = errors[1];
        return result;
    }

    protected static Map<String, String> getErrorsMap(String errorMsg,
                                                      String delimiter) {
        Map<String, String> errorsMap = new HashMap<String, String>();

        if (null != errorMsg) {
            // Surrounding whitespace is removed before the message is split into entries.
            errorMsg = errorMsg.trim();
            String errors[] = getErrors(errorMsg, delimiter);
            String key;
            String msg;
            for (int i = 0; i < errors.length; i++) {
                // Empty pieces, such as the one split produces before a leading delimiter, are
                // skipped.
                if (!errors[i].equals("")) {
                    key = getErrorKey(errors[i]);
                    msg = getErrorMsg(errors[i]);

                    // Entries that share a key keep only the last message.
                    errorsMap.put(key, msg);
                }
            }
        }

        return errorsMap;

    }
}
