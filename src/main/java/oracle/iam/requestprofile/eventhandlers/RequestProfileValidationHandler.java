/*
 * Validation step run before a request profile is saved that rejects a name already taken by a
 * different profile. Only single orchestrations are checked; the bulk variant and initialize do
 * nothing.
 */
package oracle.iam.requestprofile.eventhandlers;

import java.util.HashMap;
import java.util.Vector;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.requestprofile.vo.RequestProfile;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class RequestProfileValidationHandler implements ValidationHandler {

    /*
    Rejects a request profile whose name is already used by another profile.
    */
    public void validate(long processId, long eventId, Orchestration orchestration) {
        if (isDuplicateRequestProfile((RequestProfile) orchestration.getParameters().get("requestProfile")))
            throw new ValidationFailedException("Request Profile with same name already exists.It is not valid");
    }

    public void validate(long processId, long eventId, BulkOrchestration bulkOrchestration) {

    }

    public void initialize(HashMap<String, String> parameters) {

    }


    /**
     * A null name is never a duplicate. Otherwise every profile with exactly that name is read and
     * only the first one's key is compared: a stored profile with key 5 named X passes an incoming
     * profile with key 5 named X, so a profile keeping its own name is accepted, while an incoming
     * key 7 is rejected.
     */
    private boolean isDuplicateRequestProfile(RequestProfile requestProfile) {
        if (requestProfile.getProfileName() != null)
        {
            Session session = Platform.getToplinkSession();
            Expression expression =
                new ExpressionBuilder().get("profileName").equal(requestProfile.getProfileName());
            Vector<RequestProfile> requestProfiles = session.readAllObjects(RequestProfile.class, expression);
            if (requestProfiles.size() != 0)
               if(!requestProfiles.get(0).getProfileKey().equals(requestProfile.getProfileKey()))
                   return true;

        }
        return false;
    }
}
