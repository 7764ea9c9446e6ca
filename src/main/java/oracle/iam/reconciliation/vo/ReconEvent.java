/*
 * Carries one reconciliation event as a plain mutable bean. The implicit no-argument constructor
 * leaves every field null, and a caller fills the fields it has through the setters before handing
 * the object on. No setter checks or converts its argument, and no field depends on another, so
 * the order of setter calls makes no difference to the result.
 */
package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A reconciliation event as the event management service gives it: the event's keys, status,
 * change, note, dates and who made and changed it, its batch and profile, and the owner type of
 * the profile's accounts ("U" user, "O" organization).
 */
public class ReconEvent implements Serializable {

    /**
     * Fixed so that a serialized copy stays readable after a recompile that keeps the fields
     * compatible; change it only when older copies should be rejected.
     */
    private static final long serialVersionUID = 1L;

    private Long reKey;
    private Long rjKey;
    private Long rbKey;
    private Long actKey;
    private Long objKey;
    private Long orcKey;
    private Long ugpKey;
    /**
     * Status, change type and entity type are plain strings: their setters accept any value, null
     * included, so this class does not limit them to a set of codes.
     */
    private String reStatus;
    private String reChangeType;
    private String reEntityType;
    private String reNote;
    private String reason;
    private String linkSource;
    private String reKeyField;
    /**
     * A Long rather than a long, so an event whose count was never set reads null, not 0; a caller
     * that adds to it must check for null first.
     */
    private Long retryCount;
    /**
     * Kept by reference: the setter and getter pass the same Date object, so changing that Date
     * after setReCreate also changes what getReCreate returns; reModify and reActionDate behave
     * the same way.
     */
    private Date reCreate;
    private Date reModify;
    private Date reActionDate;
    private Long reCreator;
    private Long reModifier;
    private String resourceName;
    private String profileName;
    private String batchStatus;
    /**
     * Nothing here limits this to the codes the class comment names: setAccountOwnerType stores
     * any string, null included.
     */
    private String accountOwnerType;

    public Long getReKey() {
        return reKey;
    }

    public void setReKey(Long reKey) {
        this.reKey = reKey;
    }

    public Long getRjKey() {
        return rjKey;
    }

    public void setRjKey(Long rjKey) {
        this.rjKey = rjKey;
    }

    public Long getRbKey() {
        return rbKey;
    }

    public void setRbKey(Long rbKey) {
        this.rbKey = rbKey;
    }

    public Long getActKey() {
        return actKey;
    }

    public void setActKey(Long actKey) {
        this.actKey = actKey;
    }

    public Long getObjKey() {
        return objKey;
    }

    public void setObjKey(Long objKey) {
        this.objKey = objKey;
    }

    public Long getOrcKey() {
        return orcKey;
    }

    public void setOrcKey(Long orcKey) {
        this.orcKey = orcKey;
    }

    public Long getUgpKey() {
        return ugpKey;
    }

    public void setUgpKey(Long ugpKey) {
        this.ugpKey = ugpKey;
    }

    public String getReStatus() {
        return reStatus;
    }

    public void setReStatus(String reStatus) {
        this.reStatus = reStatus;
    }

    public String getReChangeType() {
        return reChangeType;
    }

    public void setReChangeType(String reChangeType) {
        this.reChangeType = reChangeType;
    }

    public String getReEntityType() {
        return reEntityType;
    }

    public void setReEntityType(String reEntityType) {
        this.reEntityType = reEntityType;
    }

    public String getReNote() {
        return reNote;
    }

    public void setReNote(String reNote) {
        this.reNote = reNote;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setLinkSource(String linkSource) {
        this.linkSource = linkSource;
    }

    public String getReKeyField() {
        return reKeyField;
    }

    public void setReKeyField(String reKeyField) {
        this.reKeyField = reKeyField;
    }

    public Long getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Long retryCount) {
        this.retryCount = retryCount;
    }

    public Date getReCreate() {
        return reCreate;
    }

    public void setReCreate(Date reCreate) {
        this.reCreate = reCreate;
    }

    public Date getReModify() {
        return reModify;
    }

    public void setReModify(Date reModify) {
        this.reModify = reModify;
    }

    public Date getReActionDate() {
        return reActionDate;
    }

    public void setReActionDate(Date reActionDate) {
        this.reActionDate = reActionDate;
    }

    public Long getReCreator() {
        return reCreator;
    }

    public void setReCreator(Long reCreator) {
        this.reCreator = reCreator;
    }

    public Long getReModifier() {
        return reModifier;
    }

    public void setReModifier(Long reModifier) {
        this.reModifier = reModifier;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setBatchStatus(String batchStatus) {
        this.batchStatus = batchStatus;
    }

    public void setAccountOwnerType(String accountOwnerType) {
        this.accountOwnerType = accountOwnerType;
    }
}
