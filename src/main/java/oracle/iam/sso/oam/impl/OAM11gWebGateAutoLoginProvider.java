/*
 * Performs OAM 11g auto-login without setting cookies. login builds an encrypted DAP client token
 * for the user and the requested URL, then stores a redirect to the configured TAP endpoint that
 * carries the token. login must run before getRedirectionURL, which returns the inherited
 * REDIRECT_URL that login overwrites. Every failure in login surfaces as AutoLoginException after
 * its stack trace is logged.
 */
package oracle.iam.sso.oam.impl;

import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Collections;
import java.util.Set;

import javax.servlet.http.Cookie;

import oracle.iam.platform.utils.config.CSFCredentialProvider;
import oracle.iam.sso.exception.AutoLoginException;
import oracle.security.am.common.dap.DAPToken;
import oracle.security.am.common.dap.exceptions.CryptoException;
import oracle.security.am.common.dap.exceptions.InvalidDAPFormatException;
import oracle.security.am.common.dap.exceptions.TokenValidationException;
import oracle.security.am.common.dap.util.DAPTokenUtil;

public class OAM11gWebGateAutoLoginProvider extends AbstractOAMAutoLoginProvider{
    private static final String OIM_TAP_PARTNER_KEY = "OIM_TAP_PARTNER_KEY";
    private static final String DAP_TOKEN_VERSION = "v2.0";
    private static final String TAP_TOKEN_QUERY_PARAM = "?oam_tap_token";
    private static final String OIM_TAP_PARTNER_NAME = "OIMPartner";

    @Override
    public void login(String absoluteURL, String userLogin, String userPassword, String clientIP)
            throws AutoLoginException {
        
       Key cipherKey = null;
       String tapEndpoint = accessInfo.getTapEndpointUrl();
       
      
        try
    {
        // The partner key is read from the credential store under alias OIM_TAP_PARTNER_KEY and
        // cast to Key; it encrypts the client token below.
        cipherKey = (Key)new CSFCredentialProvider().getGenericCredential(OIM_TAP_PARTNER_KEY);
        logger.info("User name :" + userLogin + "&&Requested URL :" + absoluteURL);
        // Only the user login and the requested URL are supplied; the other constructor arguments
        // are null.
        final DAPToken dapToken = new DAPToken((String)null, (String)null, userLogin, (byte[])null, (String)null, absoluteURL);
        dapToken.setVersion(DAP_TOKEN_VERSION);
        dapToken.setPartnerId(OIM_TAP_PARTNER_NAME);
        // Site time is the current epoch milliseconds written as a decimal string.
        dapToken.setSiteTime(String.valueOf(System.currentTimeMillis()));
        final String clientToken = DAPTokenUtil.createOAMClientToken(dapToken, cipherKey, DAP_TOKEN_VERSION);
        // Example: endpoint /tap and token abc give /tap?oam_tap_token=abc.
        REDIRECT_URL = tapEndpoint + TAP_TOKEN_QUERY_PARAM + "=" + clientToken;
        logger.info("Final re-direct/TAP endpoint URL: " + tapEndpoint);
    }
      catch (InvalidDAPFormatException e)
    {
        logger.severe("Error occured while retrieving DAP token from OAM, due to InvalidDAPFormatException");
        OAMConfigUtil.logExceptionStackTrace(e, logger);
        throw new AutoLoginException("Error occured while retrieving DAP token from OAM, due to InvalidDAPFormatException", e);
    }
    catch (InvalidKeyException e)
    {
        logger.severe("Error occured while retrieving DAP token from OAM due to invalid TAP partner key");
        OAMConfigUtil.logExceptionStackTrace(e, logger);
        throw new AutoLoginException("Error occured while retrieving DAP token from OAM due to invalid TAP partner key", e);
    }
    catch (TokenValidationException e)
    {
        logger.severe("Error occured while retrieving DAP token from OAM, due to TokenValidationException");
        OAMConfigUtil.logExceptionStackTrace(e, logger);
        throw new AutoLoginException("Error occured while retrieving DAP token from OAM, due to TokenValidationException", e);
    }
    catch (CryptoException e)
    {
        logger.severe("Error occured while retrieving DAP token from OAM due to CryptoException");
        OAMConfigUtil.logExceptionStackTrace(e, logger);
        throw new AutoLoginException("Error occured while retrieving DAP token from OAM due to CryptoException", e);
    }
    catch (Exception e)
    {
        // Reached by any exception not caught above; it is wrapped too, so callers only ever
        // receive AutoLoginException.
        logger.severe("Error occured while retrieving TAP partner key from Credential store");
        OAMConfigUtil.logExceptionStackTrace(e, logger);
        throw new AutoLoginException("Error occured while retrieving TAP partner key from Credential store", e);
    }
    }

    @Override
    public Set<Cookie> getAuthenticationCookies(String resourceHost, int resourcePort)
            throws AutoLoginException {
        // No cookies are issued because the result travels in the redirect URL; the returned set
        // is empty and immutable.
        return Collections.emptySet();
    }

    @Override
    public String getRedirectionURL() {
        return REDIRECT_URL;
    }

}
