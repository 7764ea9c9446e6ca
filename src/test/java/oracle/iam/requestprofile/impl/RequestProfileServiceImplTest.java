package oracle.iam.requestprofile.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestTemplateService;
import oracle.iam.request.impl.RequestServiceImplTest;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.requestprofile.api.RequestProfileService;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Request profiles and request templates kept by the persistence session through their services. */
public class RequestProfileServiceImplTest {

    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @Test
    public void aProfileIsCreatedFoundAndDeletedAndATemplateReadByName() throws Exception {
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
        assertEquals(1, profiles.createRequestProfile(profile).getEntities().size());
        assertEquals("Teller kit", profiles.searchRequestProfiles("Teller*", null, null).get(0).getProfileName());
        profiles.deleteRequestProfile(profiles.getRequestProfile("Teller kit"));
        assertTrue(profiles.searchRequestProfiles("Teller*", null, null).isEmpty());

        RequestTemplate template = new RequestTemplate();
        template.setTemplateName("Hire Clerk");
        template.setModelName("Create User");
        Platform.getService(RequestTemplateService.class).createTemplate(template);
        assertEquals("Create User", Platform.getService(RequestTemplateService.class).getTemplate("Hire Clerk").getModelName());
    }
}
