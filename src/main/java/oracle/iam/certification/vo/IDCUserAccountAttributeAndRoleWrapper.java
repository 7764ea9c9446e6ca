/*
 * Pairs one IDCUser with an IDCAccountAttributeAndRoleWrapper in a serializable holder with no
 * logic; the setters store the given references, null included, so the objects stay shared with
 * the caller.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * IDCUserAccountAttributeAndRoleWrapper.
 */
public class IDCUserAccountAttributeAndRoleWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private IDCUser idcUser;

    /**
     * Serializing this holder also serializes both objects when they are set.
     */
    private IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper;

    public IDCUser getIdcUser() {
        return idcUser;
    }

    public void setIdcUser(IDCUser idcUser) {
        this.idcUser = idcUser;
    }

    public IDCAccountAttributeAndRoleWrapper getIdcAccountAttributeAndRoleWrapper() {
        return idcAccountAttributeAndRoleWrapper;
    }

    public void setIdcAccountAttributeAndRoleWrapper(IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper) {
        this.idcAccountAttributeAndRoleWrapper = idcAccountAttributeAndRoleWrapper;
    }
}
