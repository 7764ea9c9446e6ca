/*
 * Runs requests end to end on a booted platform. Each test signs in a newly created user, usually
 * a system administrator. It then submits request data or calls a service that raises requests,
 * and checks request status, stored users, mails, accounts, role grants or callbacks. signIn is
 * public and is also used by the other request tests, so it shapes their setup too. Several tests
 * change shared state, such as callback destination rows, the workflow policy property or a home
 * organization rule, and undo it in finally blocks.
 */
package oracle.iam.request.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.callbacks.api.CallbackService;
import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.vo.CallbackInvocationResult;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.OIMClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.notification.Mailboxes;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.api.ApprovalPolicyService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.selfservice.utils.HomeOrganizationPolicyUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests submitted through the request service on the models and data sets that the platform
 * loads at its start.
 */
public class RequestServiceImplTest {

    /**
     * Runs once for the class, and every test relies on the booted services and the models loaded
     * at start.
     */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    /** Makes a user in the store and signs him in on this thread, a system administrator when asked. */
    public static String signIn(String login, boolean administrator) throws Exception {
        // The user is created directly through the entity manager, with only login, last name and
        // organization, so no request is involved.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", login);
        values.put("Last Name", "Requester");
        // The organization key is resolved by the name Xellerate Users and boxed as a Long for
        // act_key.
        values.put("act_key", Long.valueOf(Utils.getEntityId("Organization", "Xellerate Users", true)));
        String key = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        // For an administrator, the admin role is fetched by name and the membership is added
        // before the sign-in.
        if (administrator) {
            AdminRoleService roles = Platform.getService(AdminRoleService.class);
            roles.addAdminRoleMembership(new AdminRoleMembership(roles.getAdminRole(
                PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName()), key, null, false));
        }
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), key);
        // Clearing first drops any earlier sign-in on this thread, so the new context holds only
        // this login as OIM user and this key in its details.
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setOIMUser(login);
        ContextManager.setUserDetails(details);
        // Returns the new user key, which tests pass to active, role grants, account lookups or
        // modifyEntity.
        return key;
    }

    /** Makes the user active, as the kernel's role grant takes only an active or disabled user. */
    static String active(String user) {
        // Status is set through the entity manager, and the same key is returned so that the call
        // can wrap signIn or createEntity.
        Platform.getService(EntityManager.class).modifyEntity("User", user,
            Collections.<String, Object>singletonMap("Status", "Active"));
        return user;
    }

    /** The data of a request that creates the user of the login. */
    static RequestData createUser(String login) throws Exception {
        // One User target with CREATE and three attributes in fixed order: login, last name
        // 'Requested', then organization key. Tests change entries by index, so index 1 is the
        // last name.
        RequestEntity entity = new RequestEntity();
        entity.setRequestEntityType(OIMType.User);
        entity.setOperation("CREATE");
        entity.setEntityData(Arrays.asList(
            new RequestEntityAttribute("User Login", login, RequestEntityAttribute.TYPE.String),
            new RequestEntityAttribute("Last Name", "Requested", RequestEntityAttribute.TYPE.String),
            new RequestEntityAttribute("act_key", Long.valueOf(Utils.getEntityId("Organization", "Xellerate Users", true)),
                                       RequestEntityAttribute.TYPE.Long)));
        RequestData data = new RequestData();
        data.setTargetEntities(Arrays.asList(entity));
        return data;
    }

    static int users(String login) throws Exception {
        // Counts users whose login equals the given one; tests read 0 as not created and 1 as
        // created.
        return Platform.getService(EntityManager.class).findEntities("User",
            new SearchCriteria("User Login", login, SearchCriteria.Operator.EQUAL), null, 0, -1, null, null).size();
    }

    @Test
    public void anAdministratorsCreateUserRequestCreatesTheUserAndAnEmptyOneOrOneWithAnEmptyValueIsRefused() throws Exception {
        signIn("SUBMITTER", true);
        RequestService service = Platform.getService(RequestService.class);
        // For a system administrator the request completes inside submitRequest, so the user
        // exists as soon as it returns.
        String id = service.submitRequest(createUser("REQUESTED1"));
        assertEquals("Create User", service.getBasicRequestData(id).getRequestModelName());
        assertEquals("Request Completed", service.getBasicRequestData(id).getRequestStatus());
        assertEquals(1, users("REQUESTED1"));
        assertEquals("Request Completed", service.getRequestStatusSummary(id)[0].getStatus());
        RequestData unnamed = createUser("UNNAMED");
        // Index 1 is Last Name, and an empty value must be refused at submission with IAM-2050246.
        unnamed.getTargetEntities().get(0).getEntityData().get(1).setValue("");
        try {
            service.submitRequest(unnamed);
            fail("a user with an empty last name was requested");
        } catch (RequestServiceException e) {
            assertEquals("IAM-2050246", e.getErrorCode());
        }
        try {
            // A RequestData with no targets or beneficiaries raises InvalidRequestException, a
            // different type from the empty-value case.
            service.submitRequest(new RequestData());
            fail("an empty request was submitted");
        } catch (InvalidRequestException e) {
            assertEquals("IAM-2050042", e.getErrorCode());
        }
        // the request has targets only: another user is refused its read
        signIn("ONLOOKER", false);
        try {
            // signIn replaced the context, so this read runs as ONLOOKER, a non-administrator, not
            // as the submitter.
            service.getBasicRequestData(id);
            fail("another user read the request");
        } catch (NoRequestPermissionException e) {
            assertEquals("IAM-2050075", e.getErrorCode());
        }
    }

    @Test
    public void roleGrantAndRevokeRequestsGrantAndRevokeTheRoleAndAreCalledBackOncePerDestination() throws Exception {
        // active wraps signIn, so the grantee is both the signed-in administrator and an Active
        // user.
        String user = active(signIn("GRANTEE", true));
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Role Name", "Granted");
        values.put("Role Display Name", "Granted");
        String role = Platform.getService(EntityManager.class).createEntity("Role", values).getID();
        RoleManager roles = Platform.getService(RoleManager.class);
        RequestService service = Platform.getService(RequestService.class);
        CallbackService callbacks = Platform.getService(CallbackService.class);
        // Port 0 takes a free port. Closing the socket at once leaves nothing listening there, so
        // the destination registered below cannot be reached.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        org.springframework.jdbc.core.JdbcTemplate db = new org.springframework.jdbc.core.JdbcTemplate(Platform.getNonXADataSource());
        // Because destination 93 is unreachable, every callback to it fails and is kept, so the
        // number of kept failures counts the callbacks made for a request.
        db.update("INSERT INTO CALLBACK_DESTINATIONS VALUES (93, ?)", "http://localhost:" + free.getLocalPort() + "/postprocessing");
        try {
            // The grant is raised as a request, and its model name and status are joined so that
            // one assertion checks both.
            String id = roles.grantRoleRequest(role, Collections.singleton(user));
            assertEquals("Assign Roles Request Completed", service.getBasicRequestData(id).getRequestModelName() + " "
                + service.getBasicRequestData(id).getRequestStatus());
            assertTrue(roles.isRoleGranted(role, user, false));
            // one life cycle a request: the grant that its action orchestrates runs none of its own
            assertEquals(1, callbacks.getCallbackFailures(id).size());
            id = roles.revokeRoleGrantRequest(role, Collections.singleton(user));
            assertEquals("Request Completed", service.getBasicRequestData(id).getRequestStatus());
            assertFalse(roles.isRoleGranted(role, user, false));
            // The revoke request, too, must be called back exactly once at the single destination.
            assertEquals(1, callbacks.getCallbackFailures(id).size());
        } finally {
            // The destination row is removed whatever the outcome, so later requests are not
            // called back to it.
            db.update("DELETE FROM CALLBACK_DESTINATIONS WHERE CALLBACK_DESTINATION_ID = ?", 93);
        }
    }

    @Test
    public void aRoleGrantRequestForTwoUsersGrantsEachOnceByAChildRequestOfHisOwnAndARoleHeldAlreadyIsRefused() throws Exception {
        String user = active(signIn("GRANTEE2", true));
        // The second user gets only a login and Active status, no sign-in and no admin role.
        String other = active(Platform.getService(EntityManager.class).createEntity("User",
            Collections.<String, Object>singletonMap("User Login", "GRANTEE3")).getID());
        String role = Platform.getService(EntityManager.class).createEntity("Role",
            Collections.<String, Object>singletonMap("Role Name", "Granted Twice")).getID();
        RoleManager roles = Platform.getService(RoleManager.class);
        RequestService service = Platform.getService(RequestService.class);
        // A grant for two users gives a parent request with one child request per user. Child
        // statuses are collected in the order getChildRequests returns them.
        String id = roles.grantRoleRequest(role, new java.util.HashSet<String>(Arrays.asList(user, other)));
        List<String> children = new ArrayList<String>();
        for (oracle.iam.request.vo.Request child : service.getChildRequests(id)) {
            children.add(child.getRequestStatus());
        }
        assertEquals("Request Completed [Request Completed, Request Completed]", service.getBasicRequestData(id)
            .getRequestStatus() + " " + children);
        // Counts USG rows for the role key, which is joined into the SQL text. Two rows show one
        // grant per user and no duplicates.
        String grants = "SELECT COUNT(*) FROM USG WHERE UGP_KEY = " + role;
        assertEquals(2, new org.springframework.jdbc.core.JdbcTemplate(Platform.getOperationalDS()).queryForObject(grants,
            Integer.class).intValue());
        // Granting a role the user already holds ends as a failed request rather than an
        // exception.
        id = roles.grantRoleRequest(role, Collections.singleton(user));
        assertEquals("Request Failed", service.getBasicRequestData(id).getRequestStatus());
        // After the revoke for one user, exactly one row is left: the other user's grant.
        roles.revokeRoleGrantRequest(role, Collections.singleton(user));
        assertEquals(1, new org.springframework.jdbc.core.JdbcTemplate(Platform.getOperationalDS()).queryForObject(grants,
            Integer.class).intValue());
        assertFalse(roles.isRoleGranted(role, user, false));
    }

    @Test
    public void aRequestsCreationAndCompletionAreNotifiedToItsRequesterAndBeneficiary() throws Exception {
        EntityManager entities = Platform.getService(EntityManager.class);
        // signIn returns the key that modifyEntity needs, so the requester is signed in and given
        // an Email in one step.
        entities.modifyEntity("User", signIn("NOTIFIEDREQUESTER", true),
            Collections.<String, Object>singletonMap("Email", "requester@notified.example"));
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "NOTIFIEDBENEFICIARY");
        values.put("Email", "beneficiary@notified.example");
        // The beneficiary is a separate Active user with his own Email, named by type 'User' and
        // his key.
        Beneficiary beneficiary = new Beneficiary("User", active(entities.createEntity("User", values).getID()));
        // The target assigns a newly created role, with the role name as sub type.
        RequestBeneficiaryEntity grant = new RequestBeneficiaryEntity();
        grant.setRequestEntityType(OIMType.Role);
        grant.setEntityType("Role");
        grant.setOperation("ASSIGNROLES");
        grant.setEntityKey(entities.createEntity("Role", Collections.<String, Object>singletonMap("Role Name", "Notified")).getID());
        grant.setEntitySubType("Notified");
        beneficiary.setTargetEntities(Arrays.asList(grant));
        RequestData data = new RequestData();
        data.setBeneficiaries(Arrays.asList(beneficiary));
        String id = Platform.getService(RequestService.class).submitRequest(data);
        // Both requester and beneficiary must get mail. The first message in each mailbox reports
        // creation and the last reports completion, each text prefixed with the request id; any
        // mails in between are not checked.
        for (String address : Arrays.asList("requester@notified.example", "beneficiary@notified.example")) {
            List<EmailPayload> mails = Mailboxes.getMessages(address);
            assertEquals(id + " Request Created", mails.get(0).getLongMessage());
            assertEquals(id + " Request Completed", mails.get(mails.size() - 1).getLongMessage());
        }
    }

    @Test
    public void anAccountProvisionRequestProvisionsTheAccountToItsBeneficiaryWhoseRequestsDisableAndEnableIt() throws Exception {
        signIn("PROVISIONER", true);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "PROVISIONED");
        values.put("Last Name", "Provisioned");
        // Status is set to Active at creation, so active is not needed here.
        values.put("Status", "Active");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        // A disconnected application instance is added. Its key as text is both the PROVISION
        // target's entity key and the key of the catalog row deleted at the end.
        ApplicationInstance desk = new ApplicationInstance("Request Desk 2401", "Request Desk", null, 0, 0, null, null);
        desk.setType(ApplicationInstance.TYPE.Disconnected);
        String instance = String.valueOf(Platform.getService(ApplicationInstanceService.class).addApplicationInstance(desk)
            .getApplicationInstanceKey());
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setRequestEntityType(OIMType.ApplicationInstance);
        entity.setEntityType("ApplicationInstance");
        entity.setOperation("PROVISION");
        entity.setEntityKey(instance);
        entity.setEntitySubType("Request Desk 2401");
        Beneficiary beneficiary = new Beneficiary("User", user);
        beneficiary.setTargetEntities(Arrays.asList(entity));
        RequestData data = new RequestData();
        data.setBeneficiaries(Arrays.asList(beneficiary));
        RequestService service = Platform.getService(RequestService.class);
        try {
            // Submission and status check share one line, and the user must then hold exactly one
            // account, on the new instance.
            assertEquals("Request Completed", service.getBasicRequestData(service.submitRequest(data)).getRequestStatus());
            List<Account> accounts = Platform.getService(ProvisioningService.class).getAccountsProvisionedToUser(user);
            assertEquals(1, accounts.size());
            assertEquals(instance, String.valueOf(accounts.get(0).getAppInstance().getApplicationInstanceKey()));
            // the account is the target of a Disable Account and an Enable Account request
            entity.setEntityKey(String.valueOf(accounts.get(0).getAccountID()));
            for (String operation : new String[] {"DISABLE", "ENABLE"}) {
                entity.setOperation(operation);
                assertEquals("Request Completed", service.getBasicRequestData(service.submitRequest(data)).getRequestStatus());
                // After DISABLE the account status must read Disabled, and after ENABLE it must
                // read Enabled.
                assertEquals(operation.equals("DISABLE") ? "Disabled" : "Enabled", Platform.getService(ProvisioningService.class)
                    .getAccountsProvisionedToUser(user).get(0).getAccountStatus());
            }
        } finally {
            // The context is cleared, then the instance's catalog row is deleted over a non-XA
            // connection.
            ContextManager.clearContext();
            java.sql.Connection con = Platform.getNonXADataSource().getConnection();
            con.createStatement().execute("DELETE FROM CATALOG WHERE ENTITY_TYPE = 'ApplicationInstance' AND ENTITY_KEY = '" + instance + "'");
            con.close();
        }
    }

    @Test
    public void aSelfRegistrationRequestCreatesTheUserInTheHomeOrganizationOfItsPolicy() throws Exception {
        // A rule on the home organization policy sends users whose Email ends with the registrants
        // domain to Xellerate Users. It is assigned here and unassigned in finally.
        Policy policy = HomeOrganizationPolicyUtil.fetchHomeOrgPolicy();
        RuleManagerInternal rules = Platform.getService(RuleManagerInternal.class);
        Rule rule = new Rule();
        rule.setName("Registrants");
        rule.setTypeId(policy.getTypeId());
        // The condition matches Email by suffix, so the registrant's address below falls under it.
        rule.setCondition(new Condition("Email", "@registrants.example", SearchCriteria.Operator.ENDS_WITH));
        String ruleId = rules.create(rule).getEntityId();
        ReturnValue organization = new ReturnValue();
        organization.setAttributeName("act_key");
        organization.setAttributeValue(Utils.getEntityId("Organization", "Xellerate Users", true));
        rules.addReturnValue(ruleId, organization);
        Platform.getService(PolicyManagerInternal.class).assignRuleToPolicy(policy.getEntityId(), ruleId, 0L);
        // No one is signed in during the registration.
        ContextManager.clearContext();
        Map<String, Object> form = new HashMap<String, Object>();
        form.put("User Login", "REGISTRANT");
        form.put("First Name", "Reg");
        form.put("Last Name", "Istrant");
        form.put("Email", "reg@registrants.example");
        // The form carries the password already encrypted, and the plain text is used below to log
        // in.
        form.put("usr_password", CryptoUtil.getEncryptedPassword("Register7".toCharArray(), null));
        try {
            // The registration must create the user within this call for the count to be 1.
            Platform.getService(UnauthenticatedSelfService.class).submitRegistrationRequest(form, null, "Self-Register User", null);
            assertEquals(1, users("REGISTRANT"));
            // the registrant signs in with his password
            OIMClient client = new OIMClient();
            // Login with the right password must succeed and is followed by a logout. A wrong
            // password must throw LoginException and leave the client with no user.
            client.login("REGISTRANT", "Register7".toCharArray());
            client.logout();
            try {
                client.login("REGISTRANT", "Register8".toCharArray());
                fail();
            } catch (javax.security.auth.login.LoginException e) {
                assertEquals(null, client.getUser());
            }
        } finally {
            Platform.getService(PolicyManagerInternal.class).unAssignRuleFromPolicy(policy.getEntityId(), ruleId);
        }
    }

    @Test
    public void aCallBackThatCannotBeDeliveredIsKeptAsFailedPerDestinationAndTheRetryDeliversItToDestinationsThatStay() throws Exception {
        signIn("CALLER", true);
        // Two free ports are found by opening and closing a socket on port 0. Each becomes
        // destination 91 or 92, with nothing listening yet.
        int[] ports = new int[2];
        java.sql.Connection con = Platform.getNonXADataSource().getConnection();
        for (int i = 0; i < 2; i++) {
            java.net.ServerSocket free = new java.net.ServerSocket(0);
            ports[i] = free.getLocalPort();
            free.close();
            con.createStatement().execute("INSERT INTO CALLBACK_DESTINATIONS VALUES (" + (91 + i) + ", 'http://localhost:" + ports[i] + "/postprocessing')");
        }
        con.close();
        // With no listener at either port, both callbacks for this request fail and are stored.
        String id = Platform.getService(RequestService.class).submitRequest(createUser("CALLEDBACK"));
        // each destination keeps its own failure
        List<CallbackInvocationResult> failed = Platform.getService(CallbackService.class).getCallbackFailures(id);
        assertEquals(2, failed.size());
        assertEquals("FAILED", failed.get(0).getStatus());
        // Failure 0 must belong to destination 91 and failure 1 to destination 92, matched by
        // correlation id.
        assertEquals(failed.get(0).getCorrelationId(), CallbackHelper.getCallbacksDAO().getFailedCallbacks(91, 10).get(0).getCorrelationId());
        assertEquals(failed.get(1).getCorrelationId(), CallbackHelper.getCallbacksDAO().getFailedCallbacks(92, 10).get(0).getCorrelationId());

        // received is final so that the handler lambdas can add to it.
        final List<String> received = new ArrayList<String>();
        List<com.sun.net.httpserver.HttpServer> destinations = new ArrayList<com.sun.net.httpserver.HttpServer>();
        for (int port : ports) {
            // Each saved port now gets an HTTP server whose /postprocessing handler records the
            // body and answers 202 with no body, as -1 means for sendResponseHeaders.
            com.sun.net.httpserver.HttpServer destination = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", port), 0);
            destination.createContext("/postprocessing", exchange -> {
                // The \A delimiter makes Scanner return the whole request body as one token.
                received.add(new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                exchange.sendResponseHeaders(202, -1);
                exchange.close();
            });
            destination.start();
            destinations.add(destination);
        }
        // The retry flag is turned on in the cache only, not in the store, and set back to FALSE
        // on the same object in finally.
        SystemProperty retry = SystemPropertyRepository.getInstance().getSystemPropertyByKeyword("OIM.RetryFailedCallbacks");
        retry.setPtyValue("TRUE");
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(retry);
        try {
            // One run of the retry task with empty parameters must deliver both stored failures
            // and clear them.
            new oracle.iam.asyncwsclient.scheduledtasks.RetryFailedCallbacksScheduledTask().execute(new HashMap<String, Object>());
            assertEquals(2, received.size());
            // The second delivery's body must carry the request id as a requestID attribute.
            assertTrue(received.get(1).contains("requestID=\"" + id + "\""));
            assertTrue(Platform.getService(CallbackService.class).getCallbackFailures(id).isEmpty());
            assertTrue(CallbackHelper.getCallbacksDAO().getFailedCallbacks(91, 10).isEmpty());
            // the destinations stay registered: a later request is called back at each
            String later = Platform.getService(RequestService.class).submitRequest(createUser("CALLEDBACK2"));
            // received grows from 2 to 4, one delivery per destination, and none is stored as
            // failed.
            assertEquals(4, received.size());
            assertTrue(received.get(3).contains("requestID=\"" + later + "\""));
            assertTrue(Platform.getService(CallbackService.class).getCallbackFailures(later).isEmpty());
        } finally {
            for (com.sun.net.httpserver.HttpServer destination : destinations) {
                // Servers stop with no delay before the destination rows are deleted.
                destination.stop(0);
            }
            retry.setPtyValue("FALSE");
            con = Platform.getNonXADataSource().getConnection();
            con.createStatement().execute("DELETE FROM CALLBACK_DESTINATIONS WHERE CALLBACK_DESTINATION_ID IN (91, 92)");
            con.close();
        }
    }

    /** The approval task of the request: the workflow instance that its approval started. */
    private static String task(String requestId) throws Exception {
        // Reads the instance id of the first approval entry, so the request must already have one.
        return Platform.getService(RequestService.class).getBasicRequestData(requestId).getApprovalData().get(0).getApprovalInstanceID();
    }

    @Test
    public void underWorkflowPoliciesAnAdministratorsRequestIsFulfilledAndAUsersAwaitsItsTaskWhichApprovesRejectsOrEndsWithAWithdrawal()
        throws Exception {
        // The property object is fetched once so that finally resets the same object to FALSE.
        SystemProperty property = SystemPropertyRepository.getInstance().getSystemPropertyByKeyword("Workflow Policies Enabled");
        workflowPolicies(property, "TRUE");
        try {
            String approver = signIn("APPROVER", true);
            WorkflowService workflow = Platform.getService(WorkflowService.class);
            RequestService service = Platform.getService(RequestService.class);
            // the seeded rule of the Create User policy holds for a system administrator: no approval
            assertEquals("Request Completed", service.getBasicRequestData(service.submitRequest(createUser("DIRECT1"))).getRequestStatus());
            assertEquals(1, users("DIRECT1"));

            // SELFREQUESTER is not an administrator, so each of his own title changes waits for
            // approval.
            String user = signIn("SELFREQUESTER", false);
            // Three title changes give three requests: one to approve, one to reject and one to
            // withdraw.
            String approved = ownTitle("Manager");
            String rejected = ownTitle("Director");
            String withdrawn = ownTitle("Chief");
            assertEquals("Request Awaiting Approval", service.getBasicRequestData(approved).getRequestStatus());
            // Withdrawn before anyone acts on its task.
            service.withdrawRequest(withdrawn);
            assertEquals("Request Withdrawn", service.getBasicRequestData(withdrawn).getRequestStatus());

            // The current context's user and details are switched to APPROVER without pushing a
            // new context.
            ContextManager.setOIMUser("APPROVER");
            ContextManager.setUserDetails(Collections.singletonMap(ContextManager.USERDETAILS.KEY.getKey(), approver));
            // APPROVER, an administrator, must be assigned the task of the request that is then
            // approved.
            assertTrue(workflow.isApprovalTaskAssigned(approved, true));
            workflow.completeTask(task(approved), "APPROVER", "APPROVE");
            assertEquals("Request Completed", service.getBasicRequestData(approved).getRequestStatus());
            workflow.completeTask(task(rejected), "APPROVER", "REJECT");
            assertEquals("Request Rejected", service.getBasicRequestData(rejected).getRequestStatus());
            assertFalse(workflow.isApprovalTaskAssigned(withdrawn, true));
            try {
                // Completing the withdrawn request's task must throw. The catch then checks that
                // the title is still Manager, from the approved request, not Chief.
                workflow.completeTask(task(withdrawn), "APPROVER", "APPROVE");
                fail("the task of a withdrawn request was completed");
            } catch (IAMWorkflowException e) {
                assertEquals("Manager", Platform.getService(EntityManager.class).findEntity("User", user).getAttribute("Title"));
            }
            signIn("BYSTANDER", false);
            // A non-administrator who took no part must have no task for the rejected request.
            assertFalse(workflow.isApprovalTaskAssigned(rejected, false));
        } finally {
            // The property is set to FALSE, not back to the value it held before the test.
            workflowPolicies(property, "FALSE");
        }
    }

    /** The request of the signed-in user to change his own title. */
    private static String ownTitle(String title) throws Exception {
        // modifyProfileDetails returns a map, and its requestId entry names the request raised for
        // the change.
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("Title", title);
        return (String) Platform.getService(AuthenticatedSelfService.class).modifyProfileDetails(changes).get("requestId");
    }

    @Test
    public void aRequestLevelApprovalPolicyWhoseRuleHoldsHasItsRequestsAwaitTheirTask() throws Exception {
        signIn("POLICYREQUESTER", true);
        ApprovalPolicy policy = new ApprovalPolicy();
        policy.setPolicyName("Requester approval");
        policy.setModelName("Create User");
        policy.setPolicyLevel("Request Level");
        policy.setApprovalProcess("default/DefaultRequestApproval!1.0");
        policy.setScopeType(1L);
        policy.setApprovalScope("Top");
        policy.setPriority(1L);
        policy.setRuleName("Requester rule");
        // The rule holds when the requester's User Login equals POLICYREQUESTER, the user signed
        // in above, so both requests below wait for approval.
        policy.setApprovalRules("<rule operator=\"and\"><element attributesource=\"REQUESTER\" attribute=\"User Login\" "
            + "type=\"String\" condition=\"EQUAL\" value=\"POLICYREQUESTER\"/></rule>");
        ApprovalPolicyService policies = Platform.getService(ApprovalPolicyService.class);
        Long key = Long.valueOf(policies.createApprovalPolicy(policy));
        try {
            WorkflowService workflow = Platform.getService(WorkflowService.class);
            RequestService service = Platform.getService(RequestService.class);
            String approved = service.submitRequest(createUser("POLICYAPPROVED1"));
            String rejected = service.submitRequest(createUser("POLICYREJECTED1"));
            // No user exists before the task is completed.
            assertEquals(0, users("POLICYAPPROVED1"));
            // The requester completes the task of his own request here.
            workflow.completeTask(task(approved), "POLICYREQUESTER", "APPROVE");
            assertEquals("Request Completed", service.getBasicRequestData(approved).getRequestStatus());
            assertEquals(1, users("POLICYAPPROVED1"));
            workflow.completeTask(task(rejected), "POLICYREQUESTER", "REJECT");
            // A rejection under this policy reads 'Request Approval Rejected', unlike 'Request
            // Rejected' in the workflow policy test.
            assertEquals("Request Approval Rejected", service.getBasicRequestData(rejected).getRequestStatus());
            assertEquals(0, users("POLICYREJECTED1"));
        } finally {
            // The policy is deleted by key so that later Create User requests are not held for
            // approval.
            policies.deleteApprovalPolicy(Arrays.asList(key));
        }
    }

    @Test
    public void aCreateUserRequestKeepsItsPasswordMaskedAndCreatesTheUserWithIt() throws Exception {
        signIn("PASSWORDREQUESTER", true);
        RequestData data = createUser("PASSWORDED1");
        // The attributes are copied into an ArrayList, because the list from Arrays.asList has a
        // fixed size and cannot take the extra entry.
        List<RequestEntityAttribute> attributes = new ArrayList<RequestEntityAttribute>(data.getTargetEntities().get(0).getEntityData());
        // The password is encrypted before it is put in the request.
        attributes.add(new RequestEntityAttribute("usr_password", CryptoUtil.getEncryptedPassword("Passw0rd#1".toCharArray(), null),
                                                  RequestEntityAttribute.TYPE.String));
        data.getTargetEntities().get(0).setEntityData(attributes);
        RequestService service = Platform.getService(RequestService.class);
        String id = service.submitRequest(data);
        assertEquals("Request Completed", service.getBasicRequestData(id).getRequestStatus());
        for (RequestEntityAttribute attribute : service.getBasicRequestData(id).getTargetEntities().get(0).getEntityData()) {
            // Only usr_password may be masked, and any masked attribute must come back with a null
            // value.
            assertEquals(attribute.getName(), "usr_password".equals(attribute.getName()), attribute.isMasked());
            assertTrue(attribute.getName(), !attribute.isMasked() || attribute.getValue() == null);
        }
        Object stored = Platform.getService(EntityManager.class).findEntities("User", new SearchCriteria("User Login", "PASSWORDED1",
            SearchCriteria.Operator.EQUAL), null, 0, -1, null, null).get(0).getAttribute("usr_password");
        // The stored password decrypts to the plain text given, so the user was created with it.
        assertEquals("Passw0rd#1", new String(CryptoUtil.getDecryptedPassword(stored.toString(), null)));
    }

    /** Sets the shipped system property "Workflow Policies Enabled": its stored entity and its cached value. */
    private static void workflowPolicies(SystemProperty property, String value) {
        // Writes the PTY entity first, then the given object and the cache, so stored and cached
        // values agree.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("value", value);
        Platform.getService(EntityManager.class).modifyEntity("PTY", property.getId(), values);
        property.setPtyValue(value);
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
    }
}
