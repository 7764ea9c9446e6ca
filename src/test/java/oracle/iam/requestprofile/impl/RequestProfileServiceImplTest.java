/*
 * Exercises the request profile and request template services after booting the platform once for
 * the class. Each test signs in through the request tests' helper, then creates, finds, changes or
 * deletes profiles and templates. One test also grants a template to a role held by the signed-in
 * user to check which template names and models he is offered, and that revoking the grant takes
 * them away. Another reads a masked profile attribute back through repeated searches.
 */
package oracle.iam.requestprofile.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.api.RequestTemplateService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestServiceImplTest;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.requestprofile.api.RequestProfileService;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;
import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;

import org.junit.BeforeClass;
import org.junit.Test;

/** Request profiles and request templates kept by the persistence session through their services. */
public class RequestProfileServiceImplTest {

    /**
     * Boots the platform once, before any test of the class runs.
     */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @Test
    public void aProfileIsCreatedFoundAndDeletedAndATemplateReadByName() throws Exception {
        // Signs in through the request tests' helper; later calls run as this user.
        RequestServiceImplTest.signIn("PROFILEADMIN", true);
        RequestProfileService profiles = Platform.getService(RequestProfileService.class);
        RequestProfileEntity role = new RequestProfileEntity();
        role.setEntityID("8");
        role.setEntityName("Clerks");
        role.setEntityType("Role");
        role.setOperation("ASSIGN");
        RequestProfile profile = new RequestProfile();
        profile.setProfileName("Teller kit");
        profile.setEntities(Arrays.asList(role));
        // The created profile comes back holding its one Role entity.
        assertEquals(1, profiles.createRequestProfile(profile).getEntities().size());
        // The name pattern Teller* finds the profile named Teller kit.
        assertEquals("Teller kit", profiles.searchRequestProfiles("Teller*", null, null).get(0).getProfileName());
        // The delete is given the profile read back by name, not the object built above.
        profiles.deleteRequestProfile(profiles.getRequestProfile("Teller kit"));
        // After the delete, the same search returns an empty list, not null.
        assertTrue(profiles.searchRequestProfiles("Teller*", null, null).isEmpty());

        RequestTemplate template = new RequestTemplate();
        template.setTemplateName("Hire Clerk");
        template.setModelName("Create User");
        // The template is created with only a name and a model name, and no role list.
        Platform.getService(RequestTemplateService.class).createTemplate(template);
        assertEquals("Create User", Platform.getService(RequestTemplateService.class).getTemplate("Hire Clerk").getModelName());
    }

    @Test
    public void aTemplateGrantedToTheUsersRoleIsOfferedToHimAndAProfileOfARoleIsChanged() throws Exception {
        // The helper returns the signed-in user's key; it is used below for the status change and
        // the role grant.
        String user = RequestServiceImplTest.signIn("TEMPLATEUSER", true);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(RoleManagerConstants.ROLE_NAME, "Counter Tellers");
        values.put(RoleManagerConstants.ROLE_DISPLAY_NAME, "Counter Tellers");
        RoleManager roles = Platform.getService(RoleManager.class);
        String role = roles.create(new Role(values)).getEntityId();
        // The user is set Active before the role is granted to him.
        Platform.getService(EntityManager.class).modifyEntity("User", user,
            Collections.<String, Object>singletonMap("Status", "Active"));
        roles.grantRole(role, Collections.singleton(user));
        RequestTemplateService templates = Platform.getService(RequestTemplateService.class);
        RequestTemplate template = new RequestTemplate();
        template.setTemplateName("Grant Teller");
        template.setModelName("Assign Roles");
        // This overload grants the new template to the given role keys, here only Counter Tellers.
        templates.createTemplate(template, Arrays.asList(role));
        RequestService requests = Platform.getService(RequestService.class);
        // Listed by model name, the template service shows the template. Through his role, the
        // signed-in user is offered it for requests too.
        assertEquals(Arrays.asList("Grant Teller"), templates.getTemplateNames("Assign Roles"));
        assertEquals(Arrays.asList("Grant Teller"), requests.getTemplateNames());
        // The list for requests on himself stays empty, although the template is granted to his
        // role.
        assertTrue(requests.getTemplateNamesForSelf().isEmpty());
        // The template's name resolves to its model, Assign Roles.
        assertEquals("Assign Roles", requests.getModelForTemplate("Grant Teller").getName());
        // The revoke takes the template's id, read back by name, and the role keys.
        templates.revokeTemplateFromRoles(templates.getTemplate("Grant Teller").getId(), Arrays.asList(role));
        // With the only grant revoked, nothing is offered to the user any more.
        assertTrue(requests.getTemplateNames().isEmpty());

        RequestProfileService profiles = Platform.getService(RequestProfileService.class);
        RequestProfileEntity entity = new RequestProfileEntity();
        // Only the role's key is set, with no entity name.
        entity.setEntityID(role);
        entity.setEntityType("Role");
        entity.setOperation("ASSIGN");
        RequestProfile profile = new RequestProfile();
        profile.setProfileName("Counter kit");
        profile.setEntities(Arrays.asList(entity));
        profiles.createRequestProfile(profile);
        profile = profiles.getRequestProfile("Counter kit");
        // Read back, the entity carries the role's name Counter Tellers, although it was saved
        // without one.
        assertEquals("Counter Tellers", profile.getEntities().get(0).getEntityName());
        profile.setDescription("Counter");
        // It modifies the stored profile read at the line above, with only its description
        // changed.
        profiles.modifyRequestProfile(profile);
        assertEquals("Counter", profiles.getRequestProfile("Counter kit").getDescription());
    }

    @Test
    public void aTemplateGrantedToNoneOfTheUsersRolesIsNotGivenToHimForARequest() throws Exception {
        // The admin creates a template and grants it to no role.
        RequestServiceImplTest.signIn("TEMPLATEADMIN", true);
        RequestTemplate template = new RequestTemplate();
        template.setTemplateName("Grant Auditor");
        template.setModelName("Assign Roles");
        Platform.getService(RequestTemplateService.class).createTemplate(template);
        // A second user signs in, and the template service call below runs as him.
        RequestServiceImplTest.signIn("TEMPLATEOUTSIDER", false);
        try {
            Platform.getService(RequestService.class).getModelForTemplate("Grant Auditor");
            fail("a template granted to none of his roles was given to the user");
        } catch (RequestServiceException e) {
            // The refusal is told apart from other failures by its error code.
            assertEquals("IAM-2050701", e.getErrorCode());
        }
    }

    @Test
    public void aProfilesMaskedValueIsReadBackByEachSearch() throws Exception {
        // This test stores a masked Long attribute on a new role's profile and searches for it.
        RequestServiceImplTest.signIn("VAULTADMIN", true);
        RequestProfileService profiles = Platform.getService(RequestProfileService.class);
        RequestProfileEntityAttribute pin = new RequestProfileEntityAttribute();
        pin.setName("PIN");
        pin.setType("Long");
        pin.setValue(Long.valueOf(1234));
        // The value 1234 is stored masked.
        pin.setMasked(true);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(RoleManagerConstants.ROLE_NAME, "Vault Keepers");
        values.put(RoleManagerConstants.ROLE_DISPLAY_NAME, "Vault Keepers");
        RequestProfileEntity role = new RequestProfileEntity();
        role.setEntityID(Platform.getService(RoleManager.class).create(new Role(values)).getEntityId());
        role.setEntityType("Role");
        role.setOperation("ASSIGN");
        role.setAttributes(Arrays.asList(pin));
        RequestProfile profile = new RequestProfile();
        profile.setProfileName("Vault kit");
        profile.setEntities(Arrays.asList(role));
        profiles.createRequestProfile(profile);
        // Two searches in a row: each must return the stored value 1234 as a Long, so the first
        // read does not change what the second finds.
        for (int i = 0; i < 2; i++) {
            RequestProfile found = profiles.searchRequestProfiles("Vault*", null, null).get(0);
            assertEquals(Long.valueOf(1234), found.getEntities().get(0).getAttributes().get(0).getValue());
        }
    }
}
