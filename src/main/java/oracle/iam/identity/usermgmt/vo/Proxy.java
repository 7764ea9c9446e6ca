package oracle.iam.identity.usermgmt.vo;

import oracle.iam.identity.vo.Identity;

/**
 * A proxy of a user: the user who acts for another over a period, with the proxy's
 * attributes (start and end date, original user) by name.
 */
public class Proxy extends Identity {

    private static final long serialVersionUID = 1L;

    /**
     * A proxy is built with its key only; its details are then read by attribute name, as
     * AuditUtils.getProxyAttributes does.
     */
    public Proxy(String entityId) {
        super(entityId);
    }
}
