package oracle.iam.requestactions.plugins;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;

/**
 * Helpers of the request action plug-ins: the model of a request, the attribute of a data set that
 * a request attribute names, and the beneficiary of a request in the parameters of its
 * orchestration.
 */
public class PluginUtil {

    /** The orchestration parameters that carry the beneficiary of the request. */
    private static final String BENEFICIARY_KEY = "$BeneficiaryKey$";

    private static final String BENEFICIARY_TYPE = "$BeneficiaryType$";

    public static RequestModel getRequestModel(RequestService requestService, String modelName) throws RequestServiceException {
        return requestService.getModel(modelName);
    }

    /** The attribute of the data set, or one of its child attributes, of the given name; null when there is none. */
    public static AttributeReference getAttributeReference(String name, RequestDataSet dataSet) {
        if (dataSet == null) {
            return null;
        }
        // Copied so that the children appended below never change the data set's own list.
        List<AttributeReference> references = new ArrayList<AttributeReference>(dataSet.getAttributeReference());
        // Indexed loop over a list that grows: each visited reference appends its children, giving
        // a breadth-first search; an iterator would throw ConcurrentModificationException.
        for (int i = 0; i < references.size(); i++) {
            AttributeReference reference = references.get(i);
            // The first match in breadth-first order wins; a null name matches nothing.
            if (reference.getName() != null && reference.getName().equals(name)) {
                return reference;
            }
            references.addAll(reference.getAttributeReference());
        }
        return null;
    }

    /** Puts the key and type of the first beneficiary of the request into the orchestration's parameters. */
    public static void updateOrchestrationWithBeneficiaryInfo(Request request, Orchestration orchestration) {
        if (request.getBeneficiaries() == null || request.getBeneficiaries().isEmpty()) {
            return;
        }
        // Only the first beneficiary is used; the others are ignored.
        Beneficiary beneficiary = request.getBeneficiaries().get(0);
        // A null key or type leaves that parameter out rather than setting it to null.
        if (beneficiary.getBeneficiaryKey() != null) {
            orchestration.addParameter(BENEFICIARY_KEY, beneficiary.getBeneficiaryKey());
        }
        if (beneficiary.getBeneficiaryType() != null) {
            orchestration.addParameter(BENEFICIARY_TYPE, beneficiary.getBeneficiaryType());
        }
    }
}
