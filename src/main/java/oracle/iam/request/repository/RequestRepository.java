/*
 * A process-wide singleton keeps requests in a map ordered by creation, with a second map from
 * request ID to key, so every lookup by ID passes through requestIds before reaching requests.
 * Comments and errors are kept apart, keyed by request ID. The constructor builds the fixed list
 * of stages and then loads the models and data sets from the metadata store, so a store that
 * cannot be read makes the class itself fail to initialize. Many methods are synchronized on the
 * one instance; the others reach a request through the synchronized getRequest and then change
 * that stored object in place. Searching walks each stored request and evaluates a tree of
 * criteria against its getters by reflection.
 */
package oracle.iam.request.repository;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.model.vo.Approval;
import oracle.iam.request.model.vo.MethodologyParams;
import oracle.iam.request.model.vo.Orchestration;
import oracle.iam.request.model.vo.Parameter;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestComment;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestError;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;

import org.eclipse.persistence.sessions.UnitOfWork;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores and reads requests, their stages, history, comments and errors, and the request models and
 * data sets that requests are built on. The store is kept in memory for the life of the server: it
 * holds the requests that the engine creates, keyed by request key and request ID; their history goes
 * to the persistence session. The models and
 * their data sets are loaded from the metadata store when the store is made; a data set is kept in
 * the metadata store too, where the data set listing reads it.
 */
public class RequestRepository {

    /** The stages of the request life cycle, in the order a request passes them. */
    private static final String[] STAGE_NAMES = {"Request Draft Created", "Request Created", "SoD check not initiated",
        "SoD check result pending", "Request Awaiting Approval", "Provide Information", "Request Approval Approved",
        "Request Approval Auto Approved", "Request Approved", "Request Auto Approved",
        "Request Awaiting Dependent Request Completion", "Request Awaiting Child Requests Completion",
        "Operation Initiated", "Operation Approval Approved", "Operation Approval Auto Approved",
        "Request Approved Fulfillment Pending", "Operation Completed", "Post Operation Processing Initiated",
        "Request Awaiting Completion", "Request Post Process", "Request Completed", "Request Completed with Errors",
        "Request Partially Failed", "Request Failed", "Request Approved Fulfillment Failed", "Request Rejected",
        "Request Withdrawn", "Request Closed"};

    /** The folder of the metadata store that holds the request models and data sets. */
    private static final String MODEL_DATA = "/metadata/iam-features-requestactions/model-data/";

    /** The namespace of the request models and data sets. */
    private static final String REQUEST_NS = "http://www.oracle.com/schema/oim/request";

    /**
     * Must stay declared after STAGE_NAMES: static initializers run in text order and the
     * constructor reads that array, which would still be null if this line came first.
     */
    private static final RequestRepository INSTANCE = new RequestRepository();

    /**
     * Starts at 0, so incrementAndGet hands out 1 first; keys are never handed out again, even
     * after a draft is deleted.
     */
    private final AtomicLong keys = new AtomicLong();

    /**
     * A LinkedHashMap, so search results come out in creation order, and a put on an existing key,
     * as in updateDraftRequest, keeps the request's place.
     */
    private final Map<Long, Request> requests = new LinkedHashMap<Long, Request>();

    /**
     * Kept in step with requests: createRequest adds to both maps and deleteDraftRequest removes
     * from both.
     */
    private final Map<String, Long> requestIds = new HashMap<String, Long>();

    private final Map<String, List<RequestComment>> comments = new HashMap<String, List<RequestComment>>();

    /**
     * One error per request ID; a later updateRequestWithError replaces the earlier one.
     */
    private final Map<String, RequestError> errors = new HashMap<String, RequestError>();

    private final Map<String, RequestModel> models = new LinkedHashMap<String, RequestModel>();

    /**
     * Insertion order matters here: getRequestDataSetName returns the first data set that matches,
     * so when several match, the one added earliest wins.
     */
    private final Map<String, RequestDataSet> dataSets = new LinkedHashMap<String, RequestDataSet>();

    private final List<RequestStage> stages = new ArrayList<RequestStage>();

    private RequestRepository() {
        for (int i = 0; i < STAGE_NAMES.length; i++) {
            RequestStage stage = new RequestStage();
            // Keys follow array order from 1, so for example "Request Created", at index 1, gets
            // stage key 2; 28 stages give keys 1 to 28.
            stage.setStageKey(Long.valueOf(i + 1));
            stage.setStageName(STAGE_NAMES[i]);
            stages.add(stage);
        }
        loadRequestModels();
    }

    /**
     * Loads the request models of the metadata store's RequestModels.xml (model data folder), each
     * with the data set that it names, as the host does at its start.
     */
    private void loadRequestModels() {
        Document document;
        try {
            // Sessions are created with null arguments, and the whole models document is read in
            // one call.
            document = Platform.getMDSInstance().createSession(null, null).getMetadataObject(MODEL_DATA + "RequestModels.xml").getDocument();
        } catch (Exception e) {
            // Thrown from the constructor that the static INSTANCE runs, so it surfaces as
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw new IllegalStateException("Cannot read the request models: " + e.getMessage(), e);
        }
        // The lookup is namespace-aware: request-model elements outside REQUEST_NS are skipped.
        NodeList list = document.getElementsByTagNameNS(REQUEST_NS, "request-model");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            RequestModel model = new RequestModel();
            model.setName(element.getAttribute("name"));
            model.setEntityType(element.getAttribute("entity-type"));
            model.setOperation(element.getAttribute("operation"));
            // A missing attribute reads as "", so create-request is true only for the exact text
            // "true", while login-required and bulk stay true unless the text is exactly "false".
            model.setCreateRequest("true".equals(element.getAttribute("create-request")));
            model.setLoginRequired(!"false".equals(element.getAttribute("login-required")));
            model.setBulk(!"false".equals(element.getAttribute("bulk")));
            // hasAttribute is true even for an empty value, so beneficiary-type="" still marks the
            // model as having a beneficiary.
            if (element.hasAttribute("beneficiary-type")) {
                model.setBeneficiaryType(element.getAttribute("beneficiary-type"));
                model.setBeneficiaryExists(true);
            }
            if (element.hasAttribute("self-request")) {
                // Boolean.valueOf gives true only for "true" in any case; any other text gives
                // false.
                model.setSelfRequest(Boolean.valueOf(element.getAttribute("self-request")));
            }
            if (element.hasAttribute("orchestration-plugin")) {
                Orchestration orchestration = new Orchestration();
                orchestration.setPluginClassName(element.getAttribute("orchestration-plugin"));
                model.setOrchestration(orchestration);
            }
            // the operation level approval of the model: the methodology that the models name, on its operation level policies
            model.setApproval(new Approval());
            // The methodology is read from the root element, so every model shares it; a root
            // without the attribute gives "".
            model.getApproval().setMethodology(document.getDocumentElement().getAttribute("approval-methodology"));
            model.getApproval().setMethodologyParams(new MethodologyParams());
            // Every model gets the same single parameter, policyLevel with the expression
            // "Operation Level".
            Parameter level = new Parameter();
            level.setName("policyLevel");
            level.setExpression("Operation Level");
            model.getApproval().getMethodologyParams().getParameter().add(level);
            // A later model with the same name replaces the earlier one but keeps its place in the
            // ordered map.
            addRequestModel(model);
            // getElementsByTagNameNS searches all descendants, so data sets nested at any depth
            // under the model are picked up, and each is also written back to the store through
            // addRequestDataSet while the server starts.
            NodeList sets = element.getElementsByTagNameNS(REQUEST_NS, "request-data-set");
            for (int j = 0; j < sets.getLength(); j++) {
                addRequestDataSet(toDataSet((Element) sets.item(j)), null, null);
            }
        }
    }

    /** A data set from its element: its name, entity, operation and attribute references. */
    private static RequestDataSet toDataSet(Element element) {
        RequestDataSet dataSet = new RequestDataSet();
        dataSet.setName(element.getAttribute("name"));
        dataSet.setEntity(element.getAttribute("entity"));
        dataSet.setOperation(element.getAttribute("operation"));
        addAttributeReferences(element, dataSet.getAttributeReference());
        return dataSet;
    }

    /** Adds the attribute references that the element holds, each with those that it holds (a child table's columns). */
    private static void addAttributeReferences(Element element, List<AttributeReference> references) {
        // Walks direct children only, unlike the descendant search above, so a nested reference
        // lands under its parent reference and not in the outer list.
        for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "attribute-reference".equals(node.getLocalName())) {
                Element reference = (Element) node;
                AttributeReference attribute = new AttributeReference();
                attribute.setName(reference.getAttribute("name"));
                attribute.setAttrRef(reference.getAttribute("attr-ref"));
                attribute.setType(reference.getAttribute("type"));
                // A missing required or masked attribute reads as "", which Boolean.valueOf turns
                // into false.
                attribute.setRequired(Boolean.valueOf(reference.getAttribute("required")));
                attribute.setMasked(Boolean.valueOf(reference.getAttribute("masked")));
                // Set true for every reference, since no element attribute is read for it.
                attribute.setAvailableInBulk(true);
                addAttributeReferences(reference, attribute.getAttributeReference());
                references.add(attribute);
            }
        }
    }

    /**
     * Stores in the metadata store the document of a data set (its name, entity and operation), or
     * deletes it when no data set is given.
     */
    private static void storeDataSetDocument(String dataSetName, RequestDataSet dataSet) {
        try {
            MDSSession session = Platform.getMDSInstance().createSession(null, null);
            String name = MODEL_DATA + dataSetName + ".xml";
            // An existing document is deleted before the new one is created, so storing the same
            // name twice replaces the document and does not fail.
            if (session.getMDSInstance().getDocuments().get(name) != null) {
                session.deleteMetadataObject(MOReference.create(name));
            }
            if (dataSet != null) {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element root = document.createElementNS(REQUEST_NS, "request-data-set");
                root.setAttribute("name", dataSet.getName());
                // A null entity or operation is written as an empty string, because setAttribute
                // needs a value.
                root.setAttribute("entity", dataSet.getEntity() == null ? "" : dataSet.getEntity());
                root.setAttribute("operation", dataSet.getOperation() == null ? "" : dataSet.getOperation());
                document.appendChild(root);
                session.createMetadataObject(name, document);
            }
            // One flush commits the delete and the create together; if it is never reached because
            // an earlier step throws, neither change is flushed.
            session.flushChanges();
        } catch (Exception e) {
            // Wrapped as an unchecked exception, so addRequestDataSet and deleteRequestDataSet can
            // throw it even though they declare nothing.
            throw new IllegalStateException("Cannot store the data set " + dataSetName + ": " + e.getMessage(), e);
        }
    }

    public static RequestRepository getInstance() {
        return INSTANCE;
    }

    /** A connection to the operational database. */
    public static Connection getOPDbConnection() throws SQLException {
        return XLDatabase.getInstance().getConnection();
    }

    // ---- requests

    /**
     * Stores a new request under a new key; a request without an ID takes its key as ID, and one
     * without beneficiaries (a request of targets only) is kept with an empty list of them.
     */
    public synchronized Request createRequest(Request request) throws RequestServiceException {
        // The key is taken before the ID is checked, so a rejected duplicate still uses up a key:
        // with keys 1 to 3 in use, a clash consumes 4 and the next request gets 5.
        Long key = Long.valueOf(keys.incrementAndGet());
        request.setRequestKey(key);
        // A null beneficiary list is replaced by a new empty one, so code that later loops over
        // getBeneficiaries of a stored request finds a list.
        request.setBeneficiaries(beneficiariesOf(request));
        if (request.getRequestID() == null) {
            // For example key 7 becomes ID "7", which getRequest(String) can also resolve as a
            // key.
            request.setRequestID(String.valueOf(key));
        }
        if (requestIds.containsKey(request.getRequestID())) {
            // By this point the rejected request object already carries the consumed key.
            throw new RequestServiceException("IAM-2050001", "Request " + request.getRequestID() + " already exists", new java.io.Serializable[] {request.getRequestID()});
        }
        if (request.getCreationDate() == null) {
            request.setCreationDate(new Date());
        }
        requests.put(key, request);
        requestIds.put(request.getRequestID(), key);
        // The request is added to its parent's child list only when that list exists and does not
        // hold it yet; a parent with a null list is left as it is.
        if (request.getParentRequest() != null && request.getParentRequest().getChildRequests() != null
                && !request.getParentRequest().getChildRequests().contains(request)) {
            request.getParentRequest().getChildRequests().add(request);
        }
        return request;
    }

    /** Puts a new request in its first stage. */
    public void setInitialRequestStage(Request request) {
        // "Request Created" is stage key 2; the status is set to the same text as the stage name.
        request.setRequestStage(getStageKey("Request Created"));
        request.setRequestStatus("Request Created");
    }

    public synchronized Request getRequest(String requestId) throws RequestServiceException {
        Long key = requestIds.get(requestId);
        // Falls back to reading an all-digit ID as a key: an unknown ID "12" finds key 12. A digit
        // string too long for a long makes Long.valueOf throw NumberFormatException.
        if (key == null && requestId != null && requestId.matches("\\d+")) {
            key = Long.valueOf(requestId);
        }
        // A null ID or an unknown non-numeric one becomes key -1, which no request has, so the
        // not-found exception follows.
        return getRequest(key == null ? -1L : key.longValue());
    }

    public synchronized Request getRequest(long requestKey) throws RequestServiceException {
        Request request = requests.get(Long.valueOf(requestKey));
        if (request == null) {
            throw new RequestServiceException("IAM-2050002", "Request " + requestKey + " does not exist", new java.io.Serializable[] {String.valueOf(requestKey)});
        }
        return request;
    }

    public Request getRequestClone(String requestId) throws RequestServiceException {
        // Returns the stored object itself rather than a copy, so changes made through it change
        // the store; the other two variants below do the same.
        return getRequest(requestId);
    }

    public Request getRequestCloneWithTxn(String requestId) throws RequestServiceException {
        return getRequest(requestId);
    }

    public Request getRequestCloneWithTxn(Long requestKey) throws RequestServiceException {
        return getRequest(requestKey.longValue());
    }

    public synchronized List<Request> getDependentRequests(String requestId) {
        List<Request> result = new ArrayList<Request>();
        for (Request request : requests.values()) {
            // A null ID gives an empty list; every stored request is scanned.
            if (requestId != null && requestId.equals(request.getDependsOnRequestId())) {
                result.add(request);
            }
        }
        return result;
    }

    public void updateDependsOnRequest(String requestId, String dependsOnRequestId) throws RequestServiceException {
        getRequest(requestId).setDependsOnRequestId(dependsOnRequestId);
    }

    public void updateRequestOrchID(long requestKey, long orchId) throws RequestServiceException {
        getRequest(requestKey).setOrchID(orchId);
    }

    public void updateRequestOrchID(Long requestKey, long orchId) throws RequestServiceException {
        updateRequestOrchID(requestKey.longValue(), orchId);
    }

    public void updateRequestEventID(long requestKey, long eventId) throws RequestServiceException {
        getRequest(requestKey).setEventID(eventId);
    }

    public void updateRequestEventID(Long requestKey, long eventId) throws RequestServiceException {
        updateRequestEventID(requestKey.longValue(), eventId);
    }

    public void updateRequestEndDate(long requestKey, Date endDate) throws RequestServiceException {
        getRequest(requestKey).setEndingDate(endDate);
    }

    /** Records the error that made the request of the given key fail. */
    public synchronized void updateRequestWithError(String requestKey, String error) throws RequestServiceException {
        // The key must parse as a long, or NumberFormatException is thrown; the error is then
        // filed under the request ID, so getRequestError takes the ID, not the key.
        Request request = getRequest(Long.parseLong(requestKey));
        RequestError requestError = new RequestError();
        requestError.setErrorMessage(error);
        errors.put(request.getRequestID(), requestError);
    }

    public synchronized RequestError getRequestError(String requestId) {
        return errors.get(requestId);
    }

    public void updateRequestStageAndStatus(long requestKey, String stage, String status) throws RequestServiceException {
        Request request = getRequest(requestKey);
        // An unknown stage name makes getStageKey return null, so the stage key becomes null and
        // getStageName then falls back to the status text.
        request.setRequestStage(getStageKey(stage));
        request.setRequestStatus(status);
    }

    public void updateRequestStatus(Long requestKey, String status) throws RequestServiceException {
        getRequest(requestKey.longValue()).setRequestStatus(status);
    }

    /** The name of the stage that the request of the given key stands in. */
    public String getRequestStageByKey(long requestKey) throws RequestServiceException {
        return getStageName(getRequest(requestKey));
    }

    /** The name of the stage that the request of the given ID stands in. */
    public String getRequestStageById(String requestId) throws RequestServiceException {
        return getStageName(getRequest(requestId));
    }

    public void updateRequestAdditonalAttributes(Request request, List<RequestTemplateAttribute> attributes) throws RequestServiceException {
        updateAdditionalAttributes(request.getRequestID(), attributes);
    }

    public void updateAdditionalAttributes(String requestId, List<RequestTemplateAttribute> attributes) throws RequestServiceException {
        Request request = getRequest(requestId);
        // The existing attributes are cleared first, so the result holds only the given ones.
        request.getAdditionalAttributes().clear();
        request.populateAdditionalAttributes(attributes);
    }

    /** Replaces the data of the beneficiary entities of the request that match the given ones. */
    public void updateBeneficiaryData(String requestId, List<RequestBeneficiaryEntity> entities) throws RequestServiceException {
        for (Beneficiary beneficiary : beneficiariesOf(getRequest(requestId))) {
            for (RequestBeneficiaryEntity stored : beneficiary.getTargetEntities()) {
                for (RequestBeneficiaryEntity entity : entities) {
                    // Matching needs equal type and key, both non-null; if several given entities
                    // match one stored entity, the last one's data wins.
                    if (same(stored.getEntityType(), stored.getEntityKey(), entity.getEntityType(), entity.getEntityKey())) {
                        stored.setEntityData(entity.getEntityData());
                    }
                }
            }
        }
    }

    /** Replaces the data of the target entities of the request that match the given ones. */
    public void updateEntityData(String requestId, List<RequestEntity> entities) throws RequestServiceException {
        List<RequestEntity> targets = getRequest(requestId).getTargetEntities();
        // A request with no target entity list updates nothing.
        for (RequestEntity stored : targets == null ? new ArrayList<RequestEntity>() : targets) {
            for (RequestEntity entity : entities) {
                if (same(stored.getEntityType(), stored.getEntityKey(), entity.getEntityType(), entity.getEntityKey())) {
                    stored.setEntityData(entity.getEntityData());
                }
            }
        }
    }

    /** Gives the entity the data of the matching entity in the list, and gives back the list. */
    public List<RequestBeneficiaryEntity> updateMatchedEntity(String requestId, RequestBeneficiaryEntity entity, List<RequestBeneficiaryEntity> entities) {
        for (RequestBeneficiaryEntity candidate : entities) {
            // Copies in the opposite direction to the update methods above: every list element
            // that matches receives the given entity's data.
            if (same(entity.getEntityType(), entity.getEntityKey(), candidate.getEntityType(), candidate.getEntityKey())) {
                candidate.setEntityData(entity.getEntityData());
            }
        }
        return entities;
    }

    public List<RequestEntity> updateMatchedEntity(String requestId, List<RequestEntity> entities, RequestEntity entity) {
        for (RequestEntity candidate : entities) {
            if (same(entity.getEntityType(), entity.getEntityKey(), candidate.getEntityType(), candidate.getEntityKey())) {
                candidate.setEntityData(entity.getEntityData());
            }
        }
        return entities;
    }

    public synchronized void deleteDraftRequest(String requestId) throws RequestServiceException {
        Request request = getRequest(requestId);
        // Both maps are cleared for the request, so it can no longer be found by ID or by key.
        requests.remove(request.getRequestKey());
        requestIds.remove(requestId);
    }

    /** Replaces the stored draft of the given ID with the given request, under the same key and ID. */
    public synchronized Request updateDraftRequest(String requestId, Request request) throws RequestServiceException {
        Request stored = getRequest(requestId);
        // Key, ID, stage, status and requester are carried over from the stored draft, so an
        // update cannot change them; requestIds needs no change because the ID stays the same.
        request.setRequestKey(stored.getRequestKey());
        request.setRequestID(stored.getRequestID());
        request.setRequestStage(stored.getRequestStage());
        request.setRequestStatus(stored.getRequestStatus());
        request.setRequesterKey(stored.getRequesterKey());
        request.updateBeneficiaries();
        request.setBeneficiaries(beneficiariesOf(request));
        request.updateEntities();
        request.updateTemplateAttributes();
        // Replaces the object under the same key; the ordered map keeps its original place.
        requests.put(stored.getRequestKey(), request);
        return request;
    }

    /** Stores the given state of the request under its key. */
    public synchronized void refreshSession(Request request) {
        // Only a request whose key is already stored is replaced; a null or unknown key is
        // ignored, so this never adds a request.
        if (request.getRequestKey() != null && requests.containsKey(request.getRequestKey())) {
            requests.put(request.getRequestKey(), request);
        }
    }

    /** Gives the attributes of the request's beneficiary entities the values of the given attributes of the same name. */
    public void updateRequestBeneficiaryData(long requestKey, List<RequestBeneficiaryEntityAttribute> attributes) throws RequestServiceException {
        for (Beneficiary beneficiary : beneficiariesOf(getRequest(requestKey))) {
            for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                for (RequestBeneficiaryEntityAttribute stored : entity.getEntityData()) {
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        // Matches by name across every entity of every beneficiary, so one given
                        // attribute can set the value on many entities; a stored attribute with a
                        // null name is never matched.
                        if (stored.getName() != null && stored.getName().equals(attribute.getName())) {
                            stored.setValue(attribute.getValue());
                        }
                    }
                }
            }
        }
    }

    /** The approval workflow instances of the request that have not completed. */
    public List<String> getPendingRequestWorkflowInstances(String requestId) throws RequestServiceException {
        List<String> instances = new ArrayList<String>();
        for (oracle.iam.request.vo.ApprovalData data : getRequest(requestId).getApprovalData()) {
            // Status is compared to "COMPLETED" ignoring case, so a null status counts as pending;
            // entries with no instance ID are left out.
            if (data.getApprovalInstanceID() != null && !"COMPLETED".equalsIgnoreCase(data.getStatus())) {
                instances.add(data.getApprovalInstanceID());
            }
        }
        return instances;
    }

    // ---- history and comments

    public void storeRequestHistory(long requestKey, RequestHistoryType history, String type) {
        storeRequestHistory(Long.valueOf(requestKey), null, history, type);
    }

    /** Stores an entry of the request's history through the persistence session, where the engine reads it. */
    public void storeRequestHistory(Long requestKey, String modifiedBy, RequestHistoryType history, String type) {
        RequestHistory entry = new RequestHistory();
        entry.setRequestKey(requestKey);
        entry.setModifiedBy(modifiedBy);
        entry.setModificationType(type);
        entry.setModificationsVo(history);
        entry.setModifiedOn(new Date());
        // Each entry is committed in its own unit of work and is not kept in this store's maps.
        UnitOfWork uow = Platform.getToplinkSession().acquireUnitOfWork();
        uow.registerObject(entry);
        uow.commit();
    }

    public synchronized void addRequestComment(String requestId, RequestComment comment) throws RequestServiceException {
        // Called only to check that the request exists, so a comment for an unknown ID throws
        // before anything is stored.
        getRequest(requestId);
        comment.setRequestID(requestId);
        if (comment.getCreationDate() == null) {
            comment.setCreationDate(new Date());
        }
        List<RequestComment> list = comments.get(requestId);
        if (list == null) {
            list = new ArrayList<RequestComment>();
            comments.put(requestId, list);
        }
        list.add(comment);
    }

    public List<RequestComment> getRequestComments(String requestId) {
        return getRequestComments(requestId, null, null);
    }

    public List<RequestComment> getRequestComments(String requestId, RequestComment.TYPE type) {
        return getRequestComments(requestId, null, type);
    }

    public synchronized List<RequestComment> getRequestComments(String requestId, String taskId, RequestComment.TYPE type) {
        List<RequestComment> result = new ArrayList<RequestComment>();
        List<RequestComment> list = comments.get(requestId);
        if (list != null) {
            for (RequestComment comment : list) {
                // A null type or task ID means no filter on it; with both null, every comment of
                // the request is returned in the order it was added.
                if ((type == null || type == comment.getType()) && (taskId == null || taskId.equals(comment.getTaskID()))) {
                    result.add(comment);
                }
            }
        }
        return result;
    }

    // ---- stages

    public List<RequestStage> getRequestStages() {
        // A new list, but of the same RequestStage objects that the store holds.
        return new ArrayList<RequestStage>(stages);
    }

    public List<String> getRequestStageNames() {
        List<String> names = new ArrayList<String>();
        for (RequestStage stage : stages) {
            names.add(stage.getStageName());
        }
        return names;
    }

    private Long getStageKey(String stageName) {
        for (RequestStage stage : stages) {
            // Exact, case-sensitive match on the name; an unknown name gives null.
            if (stage.getStageName().equals(stageName)) {
                return stage.getStageKey();
            }
        }
        return null;
    }

    private String getStageName(Request request) {
        for (RequestStage stage : stages) {
            if (stage.getStageKey().equals(request.getRequestStage())) {
                return stage.getStageName();
            }
        }
        // Used when the stage key matches no stage, including a null key.
        return request.getRequestStatus();
    }

    // ---- search

    /** The requests that match the criteria; the context and user key do not narrow the search. */
    public List<Request> search(RequestSearchCriteria criteria, Set<String> returnAttributes, HashMap<String, Object> configParams, String context) {
        return search(criteria, returnAttributes, configParams, context, null);
    }

    public synchronized List<Request> search(RequestSearchCriteria criteria, Set<String> returnAttributes, HashMap<String, Object> configParams, String context, String userKey) {
        List<Request> result = new ArrayList<Request>();
        // Null criteria, or criteria with no inner search criteria, return every stored request in
        // creation order.
        SearchCriteria sc = criteria == null ? null : criteria.getSearchCriteria();
        for (Request request : requests.values()) {
            if (sc == null || matches(request, sc)) {
                result.add(request);
            }
        }
        return result;
    }

    public long getSearchResultCount(RequestSearchCriteria criteria, String context) {
        return search(criteria, null, null, context).size();
    }

    public long getNumberOfRequestsCreatedByUser(long userKey, RequestSearchCriteria criteria) {
        long count = 0;
        for (Request request : search(criteria, null, null, null)) {
            // Compared as text, so user key 42 matches a requester key of "42" but not "042".
            if (String.valueOf(userKey).equals(request.getRequesterKey())) {
                count++;
            }
        }
        return count;
    }

    public long getNumberOfRequestsCreatedForUser(long userKey, RequestSearchCriteria criteria) {
        long count = 0;
        for (Request request : search(criteria, null, null, null)) {
            for (Beneficiary beneficiary : beneficiariesOf(request)) {
                if (String.valueOf(userKey).equals(beneficiary.getBeneficiaryKey())) {
                    count++;
                    // Stops at the first matching beneficiary, so a request counts once however
                    // many of its beneficiaries match.
                    break;
                }
            }
        }
        return count;
    }

    /** The requests that carry the given certification ID among their template attributes. */
    public List<Request> getCertificationRequests(String certificationId, RequestSearchCriteria criteria, HashMap<String, Object> configParams) {
        List<Request> result = new ArrayList<Request>();
        for (Request request : search(criteria, null, configParams, null)) {
            if (request.getTemplateAttributes() != null) {
                for (RequestTemplateAttribute attribute : request.getTemplateAttributes()) {
                    // Compares the text form of each template attribute value and stops at the
                    // first match, so a request is added at most once.
                    if (attribute.getValue() != null && certificationId.equals(attribute.getValue().toString())) {
                        result.add(request);
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static boolean matches(Request request, SearchCriteria criteria) {
        SearchCriteria.Operator operator = criteria.getOperator();
        if (operator == SearchCriteria.Operator.AND) {
            // AND and OR recurse into both arguments, which must themselves be SearchCriteria; any
            // other operator is a leaf whose first argument names the attribute and whose second
            // gives the expected value.
            return matches(request, (SearchCriteria) criteria.getFirstArgument()) && matches(request, (SearchCriteria) criteria.getSecondArgument());
        }
        if (operator == SearchCriteria.Operator.OR) {
            return matches(request, (SearchCriteria) criteria.getFirstArgument()) || matches(request, (SearchCriteria) criteria.getSecondArgument());
        }
        Collection<Object> values = valuesOf(request, String.valueOf(criteria.getFirstArgument()));
        String expected = criteria.getSecondArgument() == null ? null : criteria.getSecondArgument().toString();
        for (Object value : values) {
            String actual = value == null ? null : value.toString();
            // Two nulls count as equal. Equality ignores case, but CONTAINS and BEGINS_WITH below
            // compare with case, and an unlisted operator never matches.
            boolean equal = actual == null ? expected == null : actual.equalsIgnoreCase(expected);
            // Any one value is enough: for a request with beneficiaries 3 and 5, beneficiaryKey
            // NOT_EQUAL 5 is true, because 3 differs.
            if (operator == SearchCriteria.Operator.EQUAL && equal || operator == SearchCriteria.Operator.NOT_EQUAL && !equal
                    || operator == SearchCriteria.Operator.CONTAINS && actual != null && expected != null && actual.contains(expected)
                    || operator == SearchCriteria.Operator.BEGINS_WITH && actual != null && expected != null && actual.startsWith(expected)) {
                return true;
            }
        }
        return false;
    }

    /** The values of an attribute of a request: a property of the request, its beneficiaries or its entities. */
    private static Collection<Object> valuesOf(Request request, String attribute) {
        List<Object> values = new ArrayList<Object>();
        // A request without a beneficiary list is matched only on its own property.
        if (request.getBeneficiaries() == null) {
            values.add(property(request, attribute));
            return values;
        }
        // For beneficiaryKey, only the beneficiary keys are compared, not any property of the
        // request itself.
        if ("beneficiaryKey".equalsIgnoreCase(attribute)) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                values.add(beneficiary.getBeneficiaryKey());
            }
            return values;
        }
        values.add(property(request, attribute));
        for (Beneficiary beneficiary : request.getBeneficiaries()) {
            for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                // An entity type with "Key" appended names its keys, ignoring case; for example,
                // entities of type "Role" answer the attribute "roleKey", alongside the request's
                // own property of that name.
                if (attribute.equalsIgnoreCase(entity.getEntityType() + "Key")) {
                    values.add(entity.getEntityKey());
                }
            }
        }
        return values;
    }

    private static Object property(Object bean, String name) {
        for (Method method : bean.getClass().getMethods()) {
            // The first public no-argument method named get or is plus the name, ignoring case,
            // wins; for example "requestStatus" finds getRequestStatus. Since getMethods has no
            // fixed order, which one is used is not fixed when both getX and isX exist.
            if (method.getParameterTypes().length == 0 && (method.getName().equalsIgnoreCase("get" + name) || method.getName().equalsIgnoreCase("is" + name))) {
                try {
                    return method.invoke(bean);
                } catch (Exception e) {
                    // Any failure while invoking the getter reads as a null value and is not
                    // thrown.
                    return null;
                }
            }
        }
        return null;
    }

    /** The beneficiaries of the request; none when it has no list of them. */
    private static List<Beneficiary> beneficiariesOf(Request request) {
        // Returns the request's own list when it has one, so adding to the result changes the
        // request.
        return request.getBeneficiaries() == null ? new ArrayList<Beneficiary>() : request.getBeneficiaries();
    }

    private static boolean same(String type1, String key1, String type2, String key2) {
        // A null type or key never matches, even against another null.
        return type1 != null && type1.equals(type2) && key1 != null && key1.equals(key2);
    }

    // ---- models and data sets

    /** Makes a request model known to the engine. */
    public synchronized void addRequestModel(RequestModel model) {
        // A model with the same name replaces the stored one.
        models.put(model.getName(), model);
    }

    public synchronized RequestModel getRequestModel(String modelName) throws RequestServiceException {
        // An unknown name gives null, not an exception.
        return models.get(modelName);
    }

    /** The names of the models that are not deprecated. */
    public synchronized List<String> getModelNames() {
        List<String> names = new ArrayList<String>();
        for (RequestModel model : models.values()) {
            if (!model.isDeprecated()) {
                names.add(model.getName());
            }
        }
        return names;
    }

    public synchronized List<String> getAllModelNames() {
        return new ArrayList<String>(models.keySet());
    }

    /** The names of the models that are not deprecated and match the given name, whose * stands for any text, whatever its case. */
    public List<String> getModelNames(String searchStr) {
        List<String> names = new ArrayList<String>();
        for (String name : getModelNames()) {
            // The search text becomes a quoted regular expression with each * opened to .*,
            // matched against the whole name in lower case; "Assign*" becomes \Qassign\E.*\Q\E and
            // matches "assign roles", while text with no * must equal the name ignoring case. A
            // null search returns every model that is not deprecated.
            if (searchStr == null || name.toLowerCase().matches("\\Q" + searchStr.toLowerCase().replace("*", "\\E.*\\Q") + "\\E")) {
                names.add(name);
            }
        }
        return names;
    }

    public synchronized void addRequestDataSet(RequestDataSet dataSet, String cachePrefix, Object session) {
        // The in-memory map is updated first; if storing the document then fails, the data set
        // stays in memory and the exception propagates.
        dataSets.put(dataSet.getName(), dataSet);
        storeDataSetDocument(dataSet.getName(), dataSet);
    }

    public void updateRequestDataSet(RequestDataSet dataSet, Object session) throws RequestServiceException {
        // Updating is the same as adding: the data set replaces the stored one of its name.
        addRequestDataSet(dataSet, null, session);
    }

    /** The data set of the given name that the metadata store holds. */
    public synchronized RequestDataSet getRequestDataSetFromMDS(Object reference, String dataSetName, String cachePrefix) {
        // Answers from the in-memory map that addRequestDataSet fills.
        return dataSets.get(dataSetName);
    }

    public synchronized void deleteRequestDataSet(String dataSetName, String cachePrefix, Object session) {
        // The stored document is deleted only when the name was known in memory.
        if (dataSets.remove(dataSetName) != null) {
            storeDataSetDocument(dataSetName, null);
        }
    }

    /** The data set of the entity type for the operation of the given model. */
    public synchronized RequestDataSet getRequestDataSet(String modelName, String entityType, Object session) {
        // A model and type with no data set give null.
        String name = getRequestDataSetName(modelName, entityType, session);
        return name == null ? null : dataSets.get(name);
    }

    /** The data set of a target entity: the one of its type for the operation of its model. */
    public RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        String modelName = RequestUtil.getInstance().getRequestType(entity.getEntityType(), entity.getOperation());
        return getRequestDataSet(modelName, entity.getEntityType(), null);
    }

    /**
     * The data set of a beneficiary entity: the one that its sub type (such as the form of an
     * account) names, else the one of its type for the operation of its model.
     */
    public synchronized RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
        // A sub type that names a known data set wins directly; otherwise the lookup goes by type
        // and by the model that RequestUtil gives for the type and operation.
        if (entity.getEntitySubType() != null && dataSets.containsKey(entity.getEntitySubType())) {
            return dataSets.get(entity.getEntitySubType());
        }
        String modelName = RequestUtil.getInstance().getRequestType(entity.getEntityType(), entity.getOperation());
        return getRequestDataSet(modelName, entity.getEntityType(), null);
    }

    public String getRequestDataSetName(RequestEntity entity) throws RequestServiceException {
        RequestDataSet dataSet = getRequestDataSet(entity);
        return dataSet == null ? null : dataSet.getName();
    }

    public String getRequestDataSetName(RequestBeneficiaryEntity entity) throws RequestServiceException {
        RequestDataSet dataSet = getRequestDataSet(entity);
        return dataSet == null ? null : dataSet.getName();
    }

    public synchronized String getRequestDataSetName(String modelName, String entityType, Object session) {
        RequestModel model = models.get(modelName);
        // A null type falls back to the model's own entity type.
        if (entityType == null && model != null) {
            entityType = model.getEntityType();
        }
        for (RequestDataSet dataSet : dataSets.values()) {
            // The first data set, in insertion order, whose entity equals the type ignoring case
            // and whose operation matches the model's, any operation when the model has none, is
            // returned; an unknown model matches none here.
            if (entityType != null && entityType.equalsIgnoreCase(dataSet.getEntity())
                    && model != null && (model.getOperation() == null || model.getOperation().equalsIgnoreCase(dataSet.getOperation()))) {
                return dataSet.getName();
            }
        }
        // Last resort: a data set whose name equals the entity type exactly; for example, an
        // unknown model with type "User" gives "User" if a data set of that name exists.
        return dataSets.containsKey(entityType) ? entityType : null;
    }

    /** The data set that holds the attributes common to every resource of the given model. */
    public RequestDataSet getResourceCommonDataSet(String modelName) {
        // Looks up the data set of entity type "Resource" that fits the model's operation.
        return getRequestDataSet(modelName, "Resource", null);
    }
}
