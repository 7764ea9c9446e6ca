/*
 * Sends one risk-analysis request to the VirsaCCRiskAnalysisService SOAP endpoint through the
 * generated virsaccriskanalysis53 client types and returns its RAResultDTO. intialize stores the
 * connection settings that validate and getPortDocument later read, so it must be called before
 * getVirsaRiskAnalysis. getVirsaRiskAnalysis checks the mandatory settings, gets an authenticated
 * port from getPortDocument, fills a WSRAInputParamDTO from the object value, the role and profile
 * maps and the system keys, and calls execRiskAnalysis. STARTED and FINISHED messages, prefixed
 * with the runtime class name, trace each method at info level.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.analysis;

import com.thortech.util.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ArrayList;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ArrayOfProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ArrayOfRoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ArrayOfWSRangeDataDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ObjectFactory;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.ProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.RAResultDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.RoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.VirsaCCRiskAnalysisService;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.VirsaCCRiskAnalysisVIDocument;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.WSRAInputParamDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53.WSRangeDataDTO;

public class GRC53SOAPUtilityImpl {

    /**
     * Connection settings read under "sslEnable", "server", "port", "username", "password" and the
     * SAPGRCSILConstants.MANDATORYATTRS names; null until intialize runs.
     */
    private Map hmConnParams = null;
    private static Logger logger = Logger.getLogger("OIMCP.SAPSOD");
    /**
     * Runtime class name used as the prefix of every trace message, so a subclass would log under
     * its own name.
     */
    private String sClassName = getClass().getName();

    public GRC53SOAPUtilityImpl() {
    }

    /**
     * Stores the caller's map by reference; later changes to it are seen by later requests.
     */
    public void intialize(Map connParams) {
        hmConnParams = connParams;
    }

    /**
     * entitlementMap may carry "rolemap" and "profilemap", each from entitlement name to system
     * id; sRiskLevel is sent only with a non-empty profile map, and sysKey only when no system ids
     * are collected.
     */
    public RAResultDTO getVirsaRiskAnalysis(String objFromValue, String sysKey, HashMap entitlementMap,
                                            int objectType, int reportType, String sRiskLevel) throws MalformedURLException,
                                                                                                      RemoteException,
                                                                                                      SILServiceComponentException {
        // Log method entry
        String methodName = "getVirsaRiskAnalysis";
        logger.info(sClassName + " : " + methodName + ":: STARTED");
        
        //Check if all required fields are set or not        
        if (!validate()) {
            // Validation runs before the try, so this exception reaches the caller as thrown,
            // without the "Exception" prefix added below.
            throw new SILServiceComponentException("Empty SAP GRC Connection properties");
        }

        RAResultDTO raResultDTO = null;
        try {
            logger.info(sClassName + " : " + methodName + ":: Getting GRC webservice port...");
            // A fresh port is built on every call; an error here is already a
            // SILServiceComponentException and gets wrapped a second time by the catch below.
            VirsaCCRiskAnalysisVIDocument port = getPortDocument();

            ObjectFactory objfactory = new ObjectFactory();
            WSRAInputParamDTO inputParamDTO = objfactory.createWSRAInputParamDTO();

            // The object range carries a single item with objFromValue as its from value and no to
            // value.
            ArrayOfWSRangeDataDTO wsRangeDataDTO = objfactory.createArrayOfWSRangeDataDTO();
            WSRangeDataDTO wsRangeDataDTOItem = objfactory.createWSRangeDataDTO();
            wsRangeDataDTOItem.setFromValue(objfactory.createWSRangeDataDTOFromValue(objFromValue));
            wsRangeDataDTO.getWSRangeDataDTO().add(wsRangeDataDTOItem);

            inputParamDTO.setObjRange(objfactory.createWSRAInputParamDTOObjRange(wsRangeDataDTO));
            logger.info(sClassName + " : " + methodName + ":: Object Range set to :" + objFromValue);
            inputParamDTO.setObjType(objectType);
            inputParamDTO.setReportType(reportType);

            // A map left null, because entitlementMap is null or lacks the key, skips its block
            // below.
            HashMap roleMap   = null;
            HashMap profileMap = null;
            if (entitlementMap != null) {
                roleMap = (HashMap) entitlementMap.get("rolemap");
                profileMap = (HashMap) entitlementMap.get("profilemap");
            }

            // Generated web-service ArrayList, not java.util.ArrayList; the list from its
            // getArrayList() gathers one system id per role and per profile, repeats kept.
            ArrayList alSysId = new ArrayList();

            if (roleMap != null) {
                ArrayOfRoleToAddDTO arRolesToAddDTO = objfactory.createArrayOfRoleToAddDTO();
                Iterator iterator = roleMap.keySet().iterator();
                while (iterator.hasNext()) {
                    RoleToAddDTO oRoleDTO = objfactory.createRoleToAddDTO();
                    String roleName = (String) iterator.next();
                    String systemId = (String) roleMap.get(roleName);
                    oRoleDTO.setRole(objfactory.createRoleToAddDTORole(roleName));
                    oRoleDTO.setSysKey(objfactory.createRoleToAddDTOSysKey(systemId));
                    alSysId.getArrayList().add(systemId);
                    arRolesToAddDTO.getRoleToAddDTO().add(oRoleDTO);
                }
                inputParamDTO.setRolestoadd(objfactory.createWSRAInputParamDTORolestoadd(arRolesToAddDTO));
                logger.info(sClassName + " : " + methodName + " :: Role Map values :" + roleMap);
            }

            if (profileMap != null) {
                ArrayOfProfileToAddDTO arProfilesToAddDTO = objfactory.createArrayOfProfileToAddDTO();
                Iterator iterator = profileMap.keySet().iterator();
                while (iterator.hasNext()) {
                    ProfileToAddDTO oProfileDTO = objfactory.createProfileToAddDTO();
                    String profileName = (String) iterator.next();
                    String systemId = (String) profileMap.get(profileName);
                    oProfileDTO.setProfile(objfactory.createProfileToAddDTOProfile(profileName));
                    oProfileDTO.setSysKey(objfactory.createProfileToAddDTOSysKey(systemId));
                    alSysId.getArrayList().add(systemId);
                    arProfilesToAddDTO.getProfileToAddDTO().add(oProfileDTO);
                }
                inputParamDTO.setProfiletoadd(objfactory.createWSRAInputParamDTOProfiletoadd(arProfilesToAddDTO));
                logger.info(sClassName + " : " + methodName + " :: Profile Map values :" + profileMap);
                // An empty profile map still sends an empty profile array, but no risk level.
                if (profileMap.size() >0 )     {
                        inputParamDTO.setRiskLevel(objfactory.createWSRAInputParamDTORiskLevel(sRiskLevel));
                        logger.info(sClassName + " : " + methodName + " :: Risk Level set to :" + sRiskLevel);
                }
            }

            logger.info(sClassName + " : " + methodName + " :: System Keys - " +alSysId);
            int iSysKeySize = alSysId.getArrayList().size();
            // Example: roles {R1 -> SYS1, R2 -> SYS2} give two ids, sent as sysRange; {R1 -> SYS1}
            // alone sends SYS1 as sysKey; with no roles or profiles the sysKey argument is sent
            // instead.
            if (iSysKeySize > 1) {
                inputParamDTO.setSysRange(objfactory.createWSRAInputParamDTOSysRange(alSysId));
            } else if (iSysKeySize == 1) {
                List sysKeyList = alSysId.getArrayList();
                inputParamDTO.setSysKey(objfactory.createWSRAInputParamDTOSysKey((String) sysKeyList.get(0)));
            } else {
                inputParamDTO.setSysKey(objfactory.createWSRAInputParamDTOSysKey(sysKey));
            }
            raResultDTO = port.execRiskAnalysis(inputParamDTO);

            // The return message is logged only when the result carries one.
            if (raResultDTO.getReturnMesg() != null) {
                logger.info(sClassName + " : " + methodName + " :: Results from WebService - "+ raResultDTO.getReturnMesg().getValue());
            }
            
        } catch (SILServiceComponentException e) {
            logger.error ( e.getMessage()    );
            throw new SILServiceComponentException( "Exception" + e.getMessage() );
        } catch (Exception e) {
            logger.error ( e.getMessage()    );
            throw new SILServiceComponentException( "Exception" + e.getMessage() );
        }
        // Reached only on success, since both catches rethrow.
        logger.info(sClassName + " : " + methodName + ":: FINISHED");
        return raResultDTO;
    }

   
    /**
     * Logs each null or blank mandatory setting instead of stopping at the first one, then returns
     * false if any was missing.
     */
    private boolean validate() {
        boolean isValid = true;
        int iLen = SAPGRCSILConstants.MANDATORYATTRS.length;
        String sAttr = null;
        for (int i = 0; i < iLen; i++) {
            sAttr = (String) hmConnParams.get(SAPGRCSILConstants.MANDATORYATTRS[i]);
            if (sAttr == null || "".equals(sAttr.trim())) {
                logger.error( SAPGRCSILConstants.MANDATORYATTRS[i] + " is Empty");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Returns true for null or for text that trims to empty, such as "  ".
     */
    public boolean isEmpty(String arg) {
        if (arg == null || "".equals(arg.trim())) {
            return true;
        }
        return false;

    }

    private VirsaCCRiskAnalysisVIDocument getPortDocument() throws SILServiceComponentException {

        VirsaCCRiskAnalysisVIDocument port = null;
        // Log method entry
        String methodName = "getPortDocument";
        logger.info(sClassName + " : " + methodName + ":: STARTED");
        try {
            // "sslEnable" must be present because equalsIgnoreCase is called on it; "true" in any
            // case selects HTTPS, and anything else selects HTTP.
            String sslEnabled = (String) hmConnParams.get("sslEnable");
            String sServer = (String) hmConnParams.get("server");
            String sPort = (String) hmConnParams.get("port");
            String sSodServerUname = (String) hmConnParams.get("username");
            String sSodServerUpwd = (String) hmConnParams.get("password");

            String sUrl = "";
            if (sslEnabled.equalsIgnoreCase("true")) {
                // For HTTPS the trust store path is XL.HomeDir/config/sgil.keystore, set through
                // the process-wide javax.net.ssl.trustStore system property.
                String sXLHome = System.getProperty("XL.HomeDir");

                // A missing home is only logged; the keystore path is still built from it.
                if (isEmpty(sXLHome)) {
                    logger.error("XL.HomeDir is not set");
                }
                sUrl = "https://" + sServer + ":" + sPort +
                       "/VirsaCCRiskAnalysisService/Config1?wsdl";
                String keyStoreLocation = sXLHome + File.separator + "config" + File.separator +
                                          "sgil.keystore";
                logger.debug("KeyStore location" + keyStoreLocation  );
                System.setProperty ( "javax.net.ssl.trustStore", keyStoreLocation);
            } else {
                // Apart from the scheme, the URL is the same, pointing at the service WSDL on the
                // configured server and port.
                sUrl = "http://" + sServer + ":" + sPort +
                       "/VirsaCCRiskAnalysisService/Config1?wsdl";
            }
            logger.debug (" VirsaRiskAnalysis webservice url: " + sUrl);
            URL url = new URL(sUrl);
            // This namespace and service name must match the service element in the WSDL, or
            // construction of the service fails.
            QName qName =
                new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService");
            VirsaCCRiskAnalysisService test = new VirsaCCRiskAnalysisService(url, qName);
            // The configured username and password then go on the request context under the JAX-WS
            // properties used for HTTP basic authentication.
            port = test.getConfig1PortDocument();

            ((BindingProvider)port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, sSodServerUname);
            ((BindingProvider)port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, sSodServerUpwd);

        } catch (MalformedURLException e) {
            // Both catches keep the original exception as the cause, unlike the rewrapping in
            // getVirsaRiskAnalysis.
            logger.error( "getPortDocument: " + e.getMessage() );
            throw new SILServiceComponentException(e.getMessage(), e);
        } catch (Exception e) {
            logger.error( "getPortDocument: " + e.getMessage() );
            throw new SILServiceComponentException(e.getMessage(), e);
        }
       // Logged only when the port was built, because both catches rethrow.
       logger.info(sClassName + " : " + methodName + ":: FINISHED");
       return port;
    }
    
}
