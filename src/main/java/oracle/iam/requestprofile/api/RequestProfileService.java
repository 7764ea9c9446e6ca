/*
 * Declares the operations on request profiles, which are addressed by profile name or passed as
 * RequestProfile objects, plus a search that takes a name pattern, the attributes to return and a
 * filter map.
 */
package oracle.iam.requestprofile.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.requestprofile.exception.RequestProfileServiceException;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;

/**
 * Service for request profiles.
 */
public interface RequestProfileService {

    RequestProfile createRequestProfile(RequestProfile profile) throws RequestProfileServiceException;

    List<RequestProfile> searchRequestProfiles(String profileNamePattern, Set<String> requestedAttributes, Map<String, String> filter) throws RequestProfileServiceException;

    RequestProfile modifyRequestProfile(RequestProfile profile) throws RequestProfileServiceException;

    void deleteRequestProfile(RequestProfile profile) throws RequestProfileServiceException;

    RequestProfile getRequestProfile(String profileName) throws RequestProfileServiceException;

    /**
     * Unlike getRequestProfile, declares no checked exception.
     */
    RequestProfile getRequestProfileClone(String profileName);

    /**
     * Declares no checked exception, so failures can surface only as unchecked ones.
     */
    RequestProfile deleteEntitiesFromRequestProfiles(RequestProfileEntity reqProfileEntity);
}
