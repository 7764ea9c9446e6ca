// Stand-in for the host platform's persistence mappings (the object-relational project of its persistence session).
package oracle.iam.platform;

import oracle.iam.configservice.vo.ConfigAudit;
import oracle.iam.configservice.vo.Sdc;
import oracle.iam.configservice.vo.Sdp;
import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.reconciliation.dao.event.ReconAccountMatch;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconJob;
import oracle.iam.reconciliation.dao.event.ReconOrgMatch;
import oracle.iam.reconciliation.dao.event.ReconRoleHierarchyMatch;
import oracle.iam.reconciliation.dao.event.ReconRoleMatch;
import oracle.iam.reconciliation.dao.event.ReconRoleMemberMatch;
import oracle.iam.reconciliation.dao.event.ReconUserMatch;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;
import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;
import oracle.iam.rolesod.vo.RoleSODConflict;
import oracle.iam.scheduler.vo.JobHistory;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.SerializedObjectConverter;
import org.eclipse.persistence.mappings.AggregateCollectionMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sequencing.NativeSequence;
import org.eclipse.persistence.sessions.Project;

/**
 * The classes that the persistence session maps to the tables of db/schema.sql, with their
 * sequences and named queries.
 */
final class PersistenceDescriptors {

    private PersistenceDescriptors() {
    }

    static void addTo(Project project) {
        project.getLogin().addSequence(new NativeSequence("JOB_HISTORY_SEQ", 1, false));
        RelationalDescriptor history = new RelationalDescriptor();
        history.setJavaClass(JobHistory.class);
        history.setTableName("JOB_HISTORY");
        history.setPrimaryKeyFieldName("ID");
        history.setSequenceNumberFieldName("ID");
        history.setSequenceNumberName("JOB_HISTORY_SEQ");
        String[][] fields = { { "id", "ID" }, { "jobName", "JOB_NAME" }, { "status", "STATUS" },
            { "customStatus", "CUSTOM_STATUS" }, { "infotype", "INFOTYPE" }, { "jobStartTime", "JOB_START_TIME" },
            { "jobEndTime", "JOB_END_TIME" }, { "errorData", "ERROR_DATA" }, { "jobParams", "JOB_PARAMS" } };
        for (String[] f : fields) {
            history.addDirectMapping(f[0], f[1]);
        }
        ReadObjectQuery byId = new ReadObjectQuery(JobHistory.class);
        byId.setSelectionCriteria(byId.getExpressionBuilder().get("id").equal(byId.getExpressionBuilder().getParameter("id")));
        byId.addArgument("id", Long.class);
        history.getQueryManager().addQuery("findJobHistory", byId);
        project.addDescriptor(history);

        project.getLogin().addSequence(new NativeSequence("USR_ATTR_RESERVATION_SEQ", 1, false));
        RelationalDescriptor reservation = new RelationalDescriptor();
        reservation.setJavaClass(UserAttributeReservationRecord.class);
        reservation.setTableName("USR_ATTR_RESERVATION");
        reservation.setPrimaryKeyFieldName("ID");
        reservation.setSequenceNumberFieldName("ID");
        reservation.setSequenceNumberName("USR_ATTR_RESERVATION_SEQ");
        reservation.addDirectMapping("id", "ID");
        reservation.addDirectMapping("requestId", "REQUEST_ID");
        reservation.addDirectMapping("attributeName", "ATTRIBUTE_NAME");
        reservation.addDirectMapping("reservedValue", "RESERVED_VALUE");
        project.addDescriptor(reservation);

        project.getLogin().addSequence(new NativeSequence("SDC_SEQ", 1, false));
        RelationalDescriptor sdc = new RelationalDescriptor();
        sdc.setJavaClass(Sdc.class);
        sdc.setTableName("SDC");
        sdc.setPrimaryKeyFieldName("SDC_KEY");
        sdc.setSequenceNumberFieldName("SDC_KEY");
        sdc.setSequenceNumberName("SDC_SEQ");
        String[][] columns = { { "sdcKey", "SDC_KEY" }, { "sdkKey", "SDK_KEY" }, { "sdcName", "SDC_NAME" },
            { "sdcVariantType", "SDC_VARIANT_TYPE" }, { "sdcSqlLength", "SDC_SQL_LENGTH" }, { "sdcLabel", "SDC_LABEL" },
            { "sdcFieldType", "SDC_FIELD_TYPE" }, { "sdcOrder", "SDC_ORDER" }, { "sdcDefault", "SDC_DEFAULT" },
            { "sdcDefaultValue", "SDC_DEFAULT_VALUE" }, { "sdcEncrypted", "SDC_ENCRYPTED" }, { "sdcVersion", "SDC_VERSION" },
            { "sdcCreate", "SDC_CREATE" }, { "sdcCreateby", "SDC_CREATEBY" }, { "sdcUpdate", "SDC_UPDATE" },
            { "sdcUpdateby", "SDC_UPDATEBY" } };
        for (String[] c : columns) {
            sdc.addDirectMapping(c[0], c[1]);
        }
        project.addDescriptor(sdc);

        RelationalDescriptor sdp = new RelationalDescriptor();
        sdp.setJavaClass(Sdp.class);
        sdp.setTableName("SDP");
        sdp.addPrimaryKeyFieldName("SDC_KEY");
        sdp.addPrimaryKeyFieldName("SDP_PROPERTY_NAME");
        OneToOneMapping field = new OneToOneMapping();
        field.setAttributeName("sdc");
        field.setReferenceClass(Sdc.class);
        field.addForeignKeyFieldName("SDP.SDC_KEY", "SDC.SDC_KEY");
        field.dontUseIndirection();
        sdp.addMapping(field);
        String[][] properties = { { "propName", "SDP_PROPERTY_NAME" }, { "propValue", "SDP_PROPERTY_VALUE" },
            { "createdOn", "SDP_CREATE" }, { "createdBy", "SDP_CREATEBY" }, { "updatedOn", "SDP_UPDATE" },
            { "updatedBy", "SDP_UPDATEBY" } };
        for (String[] f : properties) {
            sdp.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(sdp);

        project.getLogin().addSequence(new NativeSequence("CONFIG_AUDIT_SEQ", 1, false));
        RelationalDescriptor audit = new RelationalDescriptor();
        audit.setJavaClass(ConfigAudit.class);
        audit.setTableName("CONFIG_AUDIT");
        audit.setPrimaryKeyFieldName("ID");
        audit.setSequenceNumberFieldName("ID");
        audit.setSequenceNumberName("CONFIG_AUDIT_SEQ");
        String[][] auditFields = { { "id", "ID" }, { "entityType", "ENTITY_TYPE" }, { "reason", "REASON" },
            { "cfgXml", "CFG_XML" }, { "updatedBy", "UPDATED_BY" }, { "updatedOn", "UPDATED_ON" } };
        for (String[] f : auditFields) {
            audit.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(audit);

        project.getLogin().addSequence(new NativeSequence("PWR_SEQ", 1, false));
        RelationalDescriptor pwr = new RelationalDescriptor();
        pwr.setJavaClass(PasswordPolicy.class);
        pwr.setTableName("PWR");
        pwr.setPrimaryKeyFieldName("PWR_KEY");
        pwr.setSequenceNumberFieldName("PWR_KEY");
        pwr.setSequenceNumberName("PWR_SEQ");
        for (Constants.Attributes a : Constants.Attributes.values()) {
            pwr.addDirectMapping(a.getField(), a.name());
        }
        project.addDescriptor(pwr);

        RelationalDescriptor conflict = new RelationalDescriptor();
        conflict.setJavaClass(RoleSODConflict.class);
        conflict.setTableName("ROLE_SOD_CONFLICT");
        conflict.addPrimaryKeyFieldName("REQUEST_ID");
        conflict.addPrimaryKeyFieldName("ISSUE_ID");
        String[][] conflictFields = { { "requestID", "REQUEST_ID" }, { "userKey", "USER_KEY" },
            { "requestedRole", "REQUESTED_ROLE" }, { "conflictingWith", "CONFLICTING_WITH" }, { "issueID", "ISSUE_ID" },
            { "approverComment", "APPROVER_COMMENT" } };
        for (String[] f : conflictFields) {
            conflict.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(conflict);

        RelationalDescriptor approvalPolicy = new RelationalDescriptor();
        approvalPolicy.setJavaClass(ApprovalPolicy.class);
        approvalPolicy.setTableName("APPROVAL_POLICY");
        approvalPolicy.setPrimaryKeyFieldName("ID");
        String[][] approvalPolicyFields = { { "id", "ID" }, { "policyName", "POLICY_NAME" }, { "description", "DESCRIPTION" },
            { "modelName", "MODEL_NAME" }, { "policyLevel", "POLICY_LEVEL" }, { "scopeType", "SCOPE_TYPE" },
            { "approvalScope", "APPROVAL_SCOPE" }, { "approvalProcess", "APPROVAL_PROCESS" }, { "ruleName", "RULE_NAME" },
            { "approvalRules", "APPROVAL_RULES" }, { "priority", "PRIORITY" }, { "lastUpdatedTimestamp", "LAST_UPDATED" } };
        for (String[] f : approvalPolicyFields) {
            approvalPolicy.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(approvalPolicy);

        RelationalDescriptor template = new RelationalDescriptor();
        template.setJavaClass(RequestTemplate.class);
        template.setTableName("REQUEST_TEMPLATE");
        template.setPrimaryKeyFieldName("ID");
        String[][] templateFields = { { "id", "ID" }, { "templateName", "TEMPLATE_NAME" }, { "description", "DESCRIPTION" },
            { "modelName", "MODEL_NAME" }, { "status", "STATUS" }, { "templateData", "TEMPLATE_DATA" },
            { "lastUpdatedTimestamp", "LAST_UPDATED" } };
        for (String[] f : templateFields) {
            template.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(template);

        project.getLogin().addSequence(new NativeSequence("REQUEST_HISTORY_SEQ", 1, false));
        RelationalDescriptor requestHistory = new RelationalDescriptor();
        requestHistory.setJavaClass(RequestHistory.class);
        requestHistory.setTableName("REQUEST_HISTORY");
        requestHistory.setPrimaryKeyFieldName("HISTORY_KEY");
        requestHistory.setSequenceNumberFieldName("HISTORY_KEY");
        requestHistory.setSequenceNumberName("REQUEST_HISTORY_SEQ");
        String[][] historyFields = { { "key", "HISTORY_KEY" }, { "requestKey", "REQUEST_KEY" }, { "modifiedBy", "MODIFIED_BY" },
            { "modificationType", "MODIFICATION_TYPE" }, { "modifiedOn", "MODIFIED_ON" } };
        for (String[] f : historyFields) {
            requestHistory.addDirectMapping(f[0], f[1]);
        }
        DirectToFieldMapping modifications = new DirectToFieldMapping();
        modifications.setAttributeName("modificationsVo");
        modifications.setFieldName("MODIFICATIONS");
        modifications.setConverter(new SerializedObjectConverter(modifications));
        requestHistory.addMapping(modifications);
        project.addDescriptor(requestHistory);
        addRequestProfiles(project);
        addReconciliation(project);
    }

    /**
     * The request profiles: each with its entities (keyed by the profile and their type, id and
     * operation), each entity with its attributes and these with their child attributes.
     */
    private static void addRequestProfiles(Project project) {
        project.getLogin().addSequence(new NativeSequence("REQUEST_PROFILE_SEQ", 1, false));
        RelationalDescriptor profile = new RelationalDescriptor();
        profile.setJavaClass(RequestProfile.class);
        profile.setTableName("REQUEST_PROFILE");
        profile.setPrimaryKeyFieldName("PROFILE_KEY");
        profile.setSequenceNumberFieldName("PROFILE_KEY");
        profile.setSequenceNumberName("REQUEST_PROFILE_SEQ");
        String[][] profileFields = { { "profileKey", "PROFILE_KEY" }, { "profileName", "PROFILE_NAME" },
            { "description", "DESCRIPTION" }, { "createdBy", "CREATED_BY" }, { "createdOn", "CREATED_ON" },
            { "updatedBy", "UPDATED_BY" }, { "updatedOn", "UPDATED_ON" } };
        for (String[] f : profileFields) {
            profile.addDirectMapping(f[0], f[1]);
        }
        OneToManyMapping entities = new OneToManyMapping();
        entities.setAttributeName("entities");
        entities.setReferenceClass(RequestProfileEntity.class);
        entities.addTargetForeignKeyFieldName("REQUEST_PROFILE_ENTITY.PROFILE_KEY", "REQUEST_PROFILE.PROFILE_KEY");
        entities.privateOwnedRelationship();
        entities.useTransparentList();
        profile.addMapping(entities);
        project.addDescriptor(profile);

        RelationalDescriptor entity = new RelationalDescriptor();
        entity.setJavaClass(RequestProfileEntity.class);
        entity.setTableName("REQUEST_PROFILE_ENTITY");
        entity.addPrimaryKeyFieldName("PROFILE_KEY");
        entity.addPrimaryKeyFieldName("ENTITY_TYPE");
        entity.addPrimaryKeyFieldName("ENTITY_ID");
        entity.addPrimaryKeyFieldName("OPERATION");
        String[][] entityFields = { { "entityID", "ENTITY_ID" }, { "entityName", "ENTITY_NAME" },
            { "entityType", "ENTITY_TYPE" }, { "operation", "OPERATION" } };
        for (String[] f : entityFields) {
            entity.addDirectMapping(f[0], f[1]);
        }
        OneToOneMapping owner = new OneToOneMapping();
        owner.setAttributeName("requestProfile");
        owner.setReferenceClass(RequestProfile.class);
        owner.dontUseIndirection();
        owner.addForeignKeyFieldName("REQUEST_PROFILE_ENTITY.PROFILE_KEY", "REQUEST_PROFILE.PROFILE_KEY");
        entity.addMapping(owner);
        OneToManyMapping attributes = new OneToManyMapping();
        attributes.setAttributeName("attributes");
        attributes.setReferenceClass(RequestProfileEntityAttribute.class);
        for (String key : new String[] { "PROFILE_KEY", "ENTITY_TYPE", "ENTITY_ID", "OPERATION" }) {
            attributes.addTargetForeignKeyFieldName("REQUEST_PROFILE_ATTR." + key, "REQUEST_PROFILE_ENTITY." + key);
        }
        attributes.setSelectionCriteria(attributes.buildSelectionCriteria().and(
            new ExpressionBuilder().getField("REQUEST_PROFILE_ATTR.PARENT_KEY").isNull()));
        attributes.privateOwnedRelationship();
        attributes.useTransparentList();
        entity.addMapping(attributes);
        project.addDescriptor(entity);

        project.getLogin().addSequence(new NativeSequence("REQUEST_PROFILE_ATTR_SEQ", 1, false));
        RelationalDescriptor attribute = new RelationalDescriptor();
        attribute.setJavaClass(RequestProfileEntityAttribute.class);
        attribute.setTableName("REQUEST_PROFILE_ATTR");
        attribute.setPrimaryKeyFieldName("ATTR_KEY");
        attribute.setSequenceNumberFieldName("ATTR_KEY");
        attribute.setSequenceNumberName("REQUEST_PROFILE_ATTR_SEQ");
        String[][] attributeFields = { { "key", "ATTR_KEY" }, { "name", "NAME" }, { "type", "TYPE" }, { "masked", "MASKED" },
            { "hasChild", "HAS_CHILD" }, { "entityFieldValueBlob", "VALUE_BLOB" } };
        for (String[] f : attributeFields) {
            attribute.addDirectMapping(f[0], f[1]);
        }
        DirectToFieldMapping value = new DirectToFieldMapping();
        value.setAttributeName("value");
        value.setFieldName("ATTR_VALUE");
        value.setConverter(new SerializedObjectConverter(value));
        attribute.addMapping(value);
        OneToOneMapping ofEntity = new OneToOneMapping();
        ofEntity.setAttributeName("profileEntity");
        ofEntity.setReferenceClass(RequestProfileEntity.class);
        ofEntity.dontUseIndirection();
        for (String key : new String[] { "PROFILE_KEY", "ENTITY_TYPE", "ENTITY_ID", "OPERATION" }) {
            ofEntity.addForeignKeyFieldName("REQUEST_PROFILE_ATTR." + key, "REQUEST_PROFILE_ENTITY." + key);
        }
        attribute.addMapping(ofEntity);
        OneToOneMapping parent = new OneToOneMapping();
        parent.setAttributeName("parentEntityAttribute");
        parent.setReferenceClass(RequestProfileEntityAttribute.class);
        parent.dontUseIndirection();
        parent.addForeignKeyFieldName("REQUEST_PROFILE_ATTR.PARENT_KEY", "REQUEST_PROFILE_ATTR.ATTR_KEY");
        attribute.addMapping(parent);
        OneToManyMapping children = new OneToManyMapping();
        children.setAttributeName("childAttributes");
        children.setReferenceClass(RequestProfileEntityAttribute.class);
        children.addTargetForeignKeyFieldName("REQUEST_PROFILE_ATTR.PARENT_KEY", "REQUEST_PROFILE_ATTR.ATTR_KEY");
        children.privateOwnedRelationship();
        children.useTransparentList();
        attribute.addMapping(children);
        project.addDescriptor(attribute);
    }

    /**
     * Reconciliation's jobs, batches and events, with what matching found for each event. The code
     * changes their rows by SQL too, so a read takes them as they stand, not as the cache kept them.
     */
    private static void addReconciliation(Project project) {
        RelationalDescriptor job = new RelationalDescriptor();
        job.setJavaClass(ReconJob.class);
        job.setTableName("RECON_JOBS");
        job.setPrimaryKeyFieldName("RJ_KEY");
        String[][] jobFields = { { "rjKey", "RJ_KEY" }, { "rjName", "RJ_NAME" }, { "rjJobStatus", "RJ_JOB_STATUS" },
            { "rjEventCnt", "RJ_EVENT_CNT" } };
        for (String[] f : jobFields) {
            job.addDirectMapping(f[0], f[1]);
        }
        project.addDescriptor(job);

        RelationalDescriptor batch = new RelationalDescriptor();
        batch.setJavaClass(ReconBatch.class);
        batch.setTableName("RECON_BATCHES");
        batch.setPrimaryKeyFieldName("RB_KEY");
        String[][] batchFields = { { "rbKey", "RB_KEY" }, { "rbProfileName", "RB_PROFILE_NAME" },
            { "rbBatchStatus", "RB_BATCH_STATUS" }, { "rbNote", "RB_NOTE" }, { "rbEventCnt", "RB_EVENT_CNT" },
            { "rbStartTime", "RB_START_TIME" }, { "rbEndTime", "RB_END_TIME" }, { "rbTotalTime", "RB_TOTAL_TIME" },
            { "rbEvtOpenCnt", "RB_EVT_OPEN_CNT" }, { "rbEvtAutoLkCnt", "RB_EVT_AUTO_LK_CNT" },
            { "rbEvtManLkCnt", "RB_EVT_MAN_LK_CNT" }, { "rbEvtClosedCnt", "RB_EVT_CLOSED_CNT" },
            { "rbEvtFailedCnt", "RB_EVT_FAILED_CNT" } };
        for (String[] f : batchFields) {
            batch.addDirectMapping(f[0], f[1]);
        }
        OneToManyMapping events = new OneToManyMapping();
        events.setAttributeName("reconEventList");
        events.setReferenceClass(ReconEvent.class);
        events.addTargetForeignKeyFieldName("RECON_EVENTS.RB_KEY", "RECON_BATCHES.RB_KEY");
        events.dontUseIndirection();
        batch.addMapping(events);
        project.addDescriptor(batch);

        RelationalDescriptor event = new RelationalDescriptor();
        event.setJavaClass(ReconEvent.class);
        event.setTableName("RECON_EVENTS");
        event.setPrimaryKeyFieldName("RE_KEY");
        String[][] eventFields = { { "reKey", "RE_KEY" }, { "rjKey", "RJ_KEY" }, { "reEntityType", "RE_ENTITY_TYPE" },
            { "reStatus", "RE_STATUS" }, { "reNote", "RE_NOTE" }, { "reReason", "RE_REASON" },
            { "reChangeType", "RE_CHANGE_TYPE" }, { "reKeyField", "RE_KEY_FIELD" }, { "reLinkSource", "RE_LINK_SOURCE" },
            { "reActionDate", "RE_ACTION_DATE" }, { "reCreate", "RE_CREATE" }, { "reCreator", "RE_CREATOR" },
            { "reModify", "RE_MODIFY" }, { "reModifier", "RE_MODIFIER" }, { "reRetryCount", "RE_RETRY_COUNT" },
            { "usrKey", "USR_KEY" }, { "actKey", "ACT_KEY" }, { "orcKey", "ORC_KEY" }, { "objKey", "OBJ_KEY" },
            { "ugpKey", "UGP_KEY" }, { "parentUgpKey", "PARENT_UGP_KEY" }, { "allMultiValAttrData", "MULTI_ATTR_ALL_DATA" } };
        for (String[] f : eventFields) {
            event.addDirectMapping(f[0], f[1]);
        }
        OneToOneMapping ofBatch = new OneToOneMapping();
        ofBatch.setAttributeName("reconBatch");
        ofBatch.setReferenceClass(ReconBatch.class);
        ofBatch.addForeignKeyFieldName("RECON_EVENTS.RB_KEY", "RECON_BATCHES.RB_KEY");
        ofBatch.dontUseIndirection();
        event.addMapping(ofBatch);
        Object[][] matches = { { ReconUserMatch.class, "reconUserMatchList", "RECON_USER_MATCH", "usrKey", "USR_KEY" },
            { ReconOrgMatch.class, "reconOrgMatchList", "RECON_ORG_MATCH", "actKey", "ACT_KEY" },
            { ReconAccountMatch.class, "reconAccountMatchList", "RECON_ACCOUNT_MATCH", "orcKey", "ORC_KEY" },
            { ReconRoleMatch.class, "reconRoleMatchList", "RECON_ROLE_MATCH", "ugpKey", "UGP_KEY" },
            { ReconRoleHierarchyMatch.class, "reconRoleHierMatchList", "RECON_ROLE_HIERARCHY_MATCH", "ugpKey", "UGP_KEY",
                "parentUgpKey", "PARENT_UGP_KEY" },
            { ReconRoleMemberMatch.class, "reconRoleMemberMatchList", "RECON_ROLE_MEMBER_MATCH", "ugpKey", "UGP_KEY",
                "usrKey", "USR_KEY" } };
        for (Object[] m : matches) {
            RelationalDescriptor match = new RelationalDescriptor();
            match.setJavaClass((Class<?>) m[0]);
            match.setTableName((String) m[2]);
            match.descriptorIsAggregateCollection();
            for (int i = 3; i < m.length; i += 2) {
                match.addDirectMapping((String) m[i], (String) m[i + 1]);
            }
            project.addDescriptor(match);
            AggregateCollectionMapping list = new AggregateCollectionMapping();
            list.setAttributeName((String) m[1]);
            list.setReferenceClass((Class<?>) m[0]);
            list.addTargetForeignKeyFieldName(m[2] + ".RE_KEY", "RECON_EVENTS.RE_KEY");
            list.dontUseIndirection();
            event.addMapping(list);
        }
        for (RelationalDescriptor d : new RelationalDescriptor[] { job, batch, event }) {
            d.alwaysRefreshCache();
            d.disableCacheHits();
        }
        project.addDescriptor(event);
    }
}
