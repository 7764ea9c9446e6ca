package oracle.iam.request.plugins;

import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that validates the data of a request; the data sets name the validators of their
 * entities.
 */
public interface RequestDataValidator {

    /**
     * Rejects the data by throwing InvalidRequestDataException; a normal return lets it through.
     */
    void validate(RequestData requestData) throws InvalidRequestDataException;
}
