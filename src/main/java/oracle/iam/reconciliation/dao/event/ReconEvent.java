/*
 * Carries one reconciliation event as a serializable bean. It holds keys to its job and to linked
 * records (usrKey, actKey, orcKey, objKey, ugpKey, parentUgpKey), its status, note, change type
 * and link source, create and modify stamps with their actors, a retry count, and a reference to
 * its ReconBatch. Six typed lists and one list of plain Serializable elements hold the matches
 * found for the event. Each list starts empty, has no setter and is returned live by its getter,
 * so callers fill the lists in place rather than replacing them.
 */
package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A reconciliation event (a row of RECON_EVENTS): the data of one change on a target, its status, the entity it is linked to (user, organization, role or account) and the matches found for it; it belongs to a batch of a job.
 */
public class ReconEvent implements Serializable {

    /**
     * Pinned so that serialized events stay readable after this class is recompiled; changing it
     * breaks deserialization of events that were already stored.
     */
    private static final long serialVersionUID = 1L;

    private Long reKey;

    private Long rjKey;

    /**
     * This class has a getter for the batch but no setter, and nothing here adds the event to
     * ReconBatch.getReconEventList, so callers must keep the two sides consistent.
     */
    private ReconBatch reconBatch;

    private String reEntityType;

    private String reStatus;

    private String reNote;

    private String reReason;

    private String reChangeType;

    private String reKeyField;

    private String reLinkSource;

    private Date reActionDate;

    private Date reCreate;

    private Long reCreator;

    private Date reModify;

    private Long reModifier;

    /**
     * Has a getter only, so the count stays null unless the field is filled from outside this
     * class.
     */
    private Long reRetryCount;

    private Long usrKey;

    private Long actKey;

    private Long orcKey;

    private Long objKey;

    private Long ugpKey;

    private Long parentUgpKey;

    /**
     * A primitive boolean that defaults to false; it has no setter, so it stays false unless it is
     * filled from outside this class.
     */
    private boolean allMultiValAttrData;

    private List<ReconUserMatch> reconUserMatchList = new ArrayList<ReconUserMatch>();

    private List<ReconOrgMatch> reconOrgMatchList = new ArrayList<ReconOrgMatch>();

    private List<ReconAccountMatch> reconAccountMatchList = new ArrayList<ReconAccountMatch>();

    private List<ReconRoleMatch> reconRoleMatchList = new ArrayList<ReconRoleMatch>();

    private List<ReconRoleHierarchyMatch> reconRoleHierMatchList = new ArrayList<ReconRoleHierarchyMatch>();

    private List<ReconRoleMemberMatch> reconRoleMemberMatchList = new ArrayList<ReconRoleMemberMatch>();

    private List<Serializable> reconChildMatchList = new ArrayList<Serializable>();

    /**
     * Leaves every key, status and date null, allMultiValAttrData false, and every match list
     * empty.
     */
    public ReconEvent() {
    }

    /** An event to read by its key. */
    public ReconEvent(Long reKey) {
        // Sets only the key; every other field keeps the defaults of the no-argument constructor.
        this.reKey = reKey;
    }

    public Long getReKey() {
        return reKey;
    }

    public void setReKey(Long reKey) {
        this.reKey = reKey;
    }

    public Long getRjKey() {
        return rjKey;
    }

    /**
     * Returns null unless the batch reference has been filled from outside this class.
     */
    public ReconBatch getReconBatch() {
        return reconBatch;
    }

    public String getReEntityType() {
        return reEntityType;
    }

    public String getReStatus() {
        return reStatus;
    }

    public void setReStatus(String reStatus) {
        this.reStatus = reStatus;
    }

    public String getReNote() {
        return reNote;
    }

    public void setReNote(String reNote) {
        this.reNote = reNote;
    }

    public String getReReason() {
        return reReason;
    }

    public String getReChangeType() {
        return reChangeType;
    }

    public void setReChangeType(String reChangeType) {
        this.reChangeType = reChangeType;
    }

    public String getReKeyField() {
        return reKeyField;
    }

    public String getReLinkSource() {
        return reLinkSource;
    }

    public void setReLinkSource(String reLinkSource) {
        this.reLinkSource = reLinkSource;
    }

    public Date getReActionDate() {
        return reActionDate;
    }

    public Date getReCreate() {
        return reCreate;
    }

    public void setReCreate(Date reCreate) {
        this.reCreate = reCreate;
    }

    public Long getReCreator() {
        return reCreator;
    }

    public void setReCreator(Long reCreator) {
        this.reCreator = reCreator;
    }

    public Date getReModify() {
        return reModify;
    }

    public void setReModify(Date reModify) {
        this.reModify = reModify;
    }

    public Long getReModifier() {
        return reModifier;
    }

    public void setReModifier(Long reModifier) {
        this.reModifier = reModifier;
    }

    public Long getReRetryCount() {
        return reRetryCount;
    }

    public Long getUsrKey() {
        return usrKey;
    }

    public void setUsrKey(Long usrKey) {
        this.usrKey = usrKey;
    }

    public Long getActKey() {
        return actKey;
    }

    public void setActKey(Long actKey) {
        this.actKey = actKey;
    }

    public Long getOrcKey() {
        return orcKey;
    }

    public void setOrcKey(Long orcKey) {
        this.orcKey = orcKey;
    }

    public Long getObjKey() {
        return objKey;
    }

    public Long getUgpKey() {
        return ugpKey;
    }

    public void setUgpKey(Long ugpKey) {
        this.ugpKey = ugpKey;
    }

    public Long getParentUgpKey() {
        return parentUgpKey;
    }

    public void setParentUgpKey(Long parentUgpKey) {
        this.parentUgpKey = parentUgpKey;
    }

    /**
     * Returns false for any event built by either constructor here.
     */
    public boolean isAllMultiValAttrData() {
        return allMultiValAttrData;
    }

    /**
     * Returns the event's own list, not a copy, so adding or removing matches through it changes
     * this event.
     */
    public List<ReconUserMatch> getReconUserMatchList() {
        return reconUserMatchList;
    }

    public List<ReconOrgMatch> getReconOrgMatchList() {
        return reconOrgMatchList;
    }

    public List<ReconAccountMatch> getReconAccountMatchList() {
        return reconAccountMatchList;
    }

    public List<ReconRoleMatch> getReconRoleMatchList() {
        return reconRoleMatchList;
    }

    public List<ReconRoleHierarchyMatch> getReconRoleHierMatchList() {
        return reconRoleHierMatchList;
    }

    public List<ReconRoleMemberMatch> getReconRoleMemberMatchList() {
        return reconRoleMemberMatchList;
    }

    /**
     * The element type is only Serializable, so the list accepts any serializable object, and
     * readers must cast each element to the type they expect.
     */
    public List<Serializable> getReconChildMatchList() {
        return reconChildMatchList;
    }
}
