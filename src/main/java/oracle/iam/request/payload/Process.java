/*
 * Gathers the identifiers of a request, a url string, two UserDetails records, the object details
 * and the other details into one serializable payload. Every field starts null and is set
 * independently; setters store references as given, so the nested objects are shared with whoever
 * passed them.
 */
package oracle.iam.request.payload;

import java.io.Serializable;

/**
 * The payload of a request that its approval process receives: the request, its requester and beneficiaries, the object it is for and other details.
 */
public class Process implements Serializable {

    private static final long serialVersionUID = 1L;

    private String requestID;

    private String requestModel;

    private String requestTarget;

    private String url;

    /**
     * Requester and beneficiary use the same UserDetails type; only the field they are stored in
     * tells them apart.
     */
    private UserDetails requesterDetails;

    private UserDetails beneficiaryDetails;

    private ObjectDetails objectDetails;

    /**
     * Unlike the lists inside it, this reference itself has no default and stays null until set.
     */
    private OtherDetails otherDetails;

    /**
     * Returned as stored; no format is checked or assumed for the identifier.
     */
    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(String requestModel) {
        this.requestModel = requestModel;
    }

    public String getRequestTarget() {
        return requestTarget;
    }

    public void setRequestTarget(String requestTarget) {
        this.requestTarget = requestTarget;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserDetails getRequesterDetails() {
        return requesterDetails;
    }

    public void setRequesterDetails(UserDetails requesterDetails) {
        this.requesterDetails = requesterDetails;
    }

    public UserDetails getBeneficiaryDetails() {
        return beneficiaryDetails;
    }

    public void setBeneficiaryDetails(UserDetails beneficiaryDetails) {
        this.beneficiaryDetails = beneficiaryDetails;
    }

    public ObjectDetails getObjectDetails() {
        return objectDetails;
    }

    public void setObjectDetails(ObjectDetails objectDetails) {
        this.objectDetails = objectDetails;
    }

    public OtherDetails getOtherDetails() {
        return otherDetails;
    }

    public void setOtherDetails(OtherDetails otherDetails) {
        this.otherDetails = otherDetails;
    }
}
