package oracle.iam.certification.dao.jpa;

import java.util.Map;
import oracle.iam.certification.vo.UserCertificationFilters;

/*
 * Helper methods that fill a map of query parameters for the full IDC user
 * certification queries: sort clauses with and without table prefixes, and
 * filter clauses that wrap columns in UPPER().
 */
public class DaoQueries {

    /**
     * Fills the map with sort clauses that qualify each column with the CERTS_USER alias. Keys are
     * the filter ids, so a call overwrites any earlier entry with the same id.
     */
    private static void addUserCertSortQueryParamsForFullIDCUser(Map<String, QueryParam> map) {
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   CERTS_USER.STATEORPROVINCE   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   CERTS_USER.MIDDLENAME   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   CERTS_USER.PHONE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   CERTS_USER.EMPLOYEEID   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   CERTS_USER.STREET   ", Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   CERTS_USER.ZIPORPOSTALCODE   ",
                        Boolean.FALSE));
        // The dates are the only entries whose third argument is TRUE, both here and in the other
        // two methods. A new date column should follow that pattern.
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   CERTS_USER.CREATEDATE   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   CERTS_USER.UPDATEDATE   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   CERTS_USER.CREATEUSER   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   CERTS_USER.UPDATEUSER   ",
                        Boolean.FALSE));
    }

    /**
     * Same ids and columns as the prefixed variant but with bare column names, for a query whose
     * FROM clause has no CERTS_USER alias. Keep the two lists in step: an id added to one and not
     * the other exists in only one query form.
     */
    private static void addUserCertSortQueryParamsNoTablePrefixForFullIDCUser(Map<String, QueryParam> map) {
        // Column fragments keep the surrounding spaces of the prefixed variant, so splicing them
        // between other SQL tokens needs no extra separators.
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   STATEORPROVINCE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   MIDDLENAME   ", Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   PHONE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   EMPLOYEEID   ", Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   STREET   ", Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   ZIPORPOSTALCODE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   CREATEDATE   ", Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   UPDATEDATE   ", Boolean.TRUE));
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   CREATEUSER   ", Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   UPDATEUSER   ", Boolean.FALSE));
    }

    /**
     * Filter clauses wrap each column in UPPER() so a match can ignore case. The value compared
     * against it has to be upper-cased too, or mixed-case input never matches.
     */
    private static void addUserCertFilterQueryParamsForFullIDCUser(Map<String, QueryParam> map) {
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   UPPER(CERTS_USER.STATEORPROVINCE)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   UPPER(CERTS_USER.MIDDLENAME)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   UPPER(CERTS_USER.PHONE)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   UPPER(CERTS_USER.EMPLOYEEID)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   UPPER(CERTS_USER.STREET)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   UPPER(CERTS_USER.ZIPORPOSTALCODE)   ",
                        Boolean.FALSE));
        // UPPER() is applied to the date columns as well, so a filter on them compares text rather
        // than dates.
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   UPPER(CERTS_USER.CREATEDATE)   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   UPPER(CERTS_USER.UPDATEDATE)   ",
                        Boolean.TRUE));
        // Filling this map after a sort map with the same ids replaces those entries, since the
        // keys are identical. Sort and filter clauses need separate maps.
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   UPPER(CERTS_USER.CREATEUSER)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   UPPER(CERTS_USER.UPDATEUSER)   ",
                        Boolean.FALSE));
    }
}
