package oracle.iam.certification.dao.jpa;

import java.io.Serializable;

/**
 * A filter or sort parameter of a certification query: the name it is passed under, the SQL
 * fragment it adds, and whether its value is a date or the SQL NULL.
 */
public class QueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameter;

    private String queryString;

    private boolean typeDate;

    /**
     * Boxed, unlike typeDate: the no-argument constructor and setTypeNull(null) leave it null, so
     * callers that unbox it must check first.
     */
    private Boolean typeNull;

    /**
     * Leaves both strings null and typeDate false, for filling in through the setters.
     */
    public QueryParam() {
    }

    /**
     * Neither a date nor the SQL NULL.
     */
    public QueryParam(String parameter, String queryString) {
        this(parameter, queryString, false);
    }

    public QueryParam(String parameter, String queryString, boolean typeDate) {
        this(parameter, queryString, typeDate, false);
    }

    public QueryParam(String parameter, String queryString, boolean typeDate, boolean typeNull) {
        this.parameter = parameter;
        this.queryString = queryString;
        this.typeDate = typeDate;
        this.typeNull = typeNull;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public boolean getTypeDate() {
        return typeDate;
    }

    public void setTypeDate(boolean typeDate) {
        this.typeDate = typeDate;
    }

    public Boolean getTypeNull() {
        return typeNull;
    }

    public void setTypeNull(Boolean typeNull) {
        this.typeNull = typeNull;
    }
}
