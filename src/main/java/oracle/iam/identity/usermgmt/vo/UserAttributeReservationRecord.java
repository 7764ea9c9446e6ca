package oracle.iam.identity.usermgmt.vo;

import java.io.Serializable;

/**
 * A value of a user attribute (a login, or the directory id under "ldapReservedId") that a request
 * holds reserved until it completes, so that no other user takes it meanwhile.
 */
public class UserAttributeReservationRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The record's own key, 0 until set; it is separate from requestId, which ties the reservation
     * to the request that holds it.
     */
    private long id;

    private String requestId;

    /**
     * Which attribute the value is reserved for, such as the login or "ldapReservedId".
     */
    private String attributeName;

    private String reservedValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getReservedValue() {
        return reservedValue;
    }

    public void setReservedValue(String reservedValue) {
        this.reservedValue = reservedValue;
    }
}
