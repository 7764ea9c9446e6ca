package oracle.iam.request.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;

/**
 * Sends the notifications of requests to their requester and beneficiaries: when a request is
 * created and when its status changes. The template of a notification is named after the status
 * that the request reaches; a failure to notify is logged and does not stop the request.
 */
public class RequestNotificationUtil {

    private static final String REQUEST_CREATED = "Request Created";

    public static void sendNotificationsForRequestCreation(Request request) {
        send(REQUEST_CREATED, request, null);
    }

    public static void sendStatusChangeNotification(String status, Request request, String oldStatus) {
        // A null status or one equal to the old status sends nothing, so repeated saves of the
        // same status do not notify again.
        if (status != null && !status.equals(oldStatus)) {
            send(status, request, oldStatus);
        }
    }

    private static void send(String templateName, Request request, String oldStatus) {
        List<String> userKeys = new ArrayList<String>();
        if (request.getRequesterKey() != null) {
            userKeys.add(request.getRequesterKey());
        }
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                // The requester comes first, then each beneficiary of type "User" not already
                // listed. For example, requester "1" with beneficiaries User "1" and User "2"
                // gives ["1","2"].
                if ("User".equals(beneficiary.getBeneficiaryType()) && !userKeys.contains(beneficiary.getBeneficiaryKey())) {
                    userKeys.add(beneficiary.getBeneficiaryKey());
                }
            }
        }
        // With no recipients, no event is sent at all.
        if (userKeys.isEmpty()) {
            return;
        }
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName(templateName);
        event.setSender(null);
        event.setUserKeys(userKeys.toArray(new String[userKeys.size()]));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("requestId", request.getRequestID());
        // "oldStatus" is null for the creation notification.
        params.put("oldStatus", oldStatus);
        event.setParams(params);
        try {
            Platform.getService(NotificationService.class).notify(event);
        } catch (Exception e) {
            RequestLogger.LOGGER.log(Level.WARNING, "Notification " + templateName + " of request " + request.getRequestID() + " failed", e);
        }
    }
}
