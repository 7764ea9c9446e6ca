package oracle.iam.certification.vo;

/**
 * Filters of the application instance certification queries. The id of each is the name under which a filter, sort or fixed query value is passed.
 */
public enum ApplicationInstanceCertificationFilters {
    CERT_ID("certId"),
    PARENT_ENTITY_ID("parentEntityId"),
    TASK_UID("taskUid");

    private final String id;

    ApplicationInstanceCertificationFilters(String id) {
        this.id = id;
    }

    /**
     * Pass this, not name(): CERT_ID's id is certId, so the two differ.
     */
    public String getId() {
        return id;
    }
}
