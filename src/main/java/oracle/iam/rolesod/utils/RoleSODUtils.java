package oracle.iam.rolesod.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import com.oracle.xmlns.oracle.iam.rolesod.OAACGRoleSODService;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

/**
 * Helpers of the role segregation-of-duties checks: the request that the running check is for,
 * the roles that are never checked, the payload of the check's composite and the client of the
 * service that takes the approvers' decisions.
 */
public class RoleSODUtils {

    private static final String NAMESPACE = "http://xmlns.oracle.com/oracle/iam/rolesod";

    private static final String SERVICE_NAME = "OAACGRoleSODService";

    private static final String SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_saml_token_with_message_protection_client_policy";

    /** The key of the request in the context of the running operation; -1 when there is none. */
    public static long getRequestKeyFromContext() {
        Object value = ContextManager.getValue("requestKey", true);
        if (value instanceof ContextAware) {
            value = ((ContextAware) value).getObjectValue();
        }
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getPrintableStackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Whether the role is one the product ships with; those are never checked. */
    public static boolean isOOTBRole(String roleKey) {
        Entity role = Platform.getService(EntityManager.class).findEntity("Role", roleKey);
        return role != null && RoleManagerUtils.isOOTBRole(role);
    }

    /** The payload of the composite: the request, its requester and the roles asked for each beneficiary. */
    public static String getPayloadXML(Request request, String compositeName) {
        StringBuilder xml = new StringBuilder();
        xml.append("<RoleSODCheck composite=\"").append(escape(compositeName)).append("\">");
        xml.append("<RequestID>").append(escape(request.getRequestID())).append("</RequestID>");
        xml.append("<RequesterKey>").append(escape(request.getRequesterKey())).append("</RequesterKey>");
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                xml.append("<Beneficiary key=\"").append(escape(beneficiary.getBeneficiaryKey())).append("\">");
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    xml.append("<Role key=\"").append(escape(entity.getEntityKey())).append("\"/>");
                }
                xml.append("</Beneficiary>");
            }
        }
        return xml.append("</RoleSODCheck>").toString();
    }

    /**
     * The client of the service that takes the approvers' decisions on conflicts, with the SAML token
     * with message protection policy attached; the caller sets its address.
     */
    public static OAACGRoleSODService getOAACGServiceWithSamlTokenWithMessageProtectionPolicy() {
        return Service.create(new QName(NAMESPACE, SERVICE_NAME)).getPort(OAACGRoleSODService.class,
            new SecurityPolicyFeature(SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY));
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
