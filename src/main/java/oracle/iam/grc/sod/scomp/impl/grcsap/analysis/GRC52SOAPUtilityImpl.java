/*
 * Sends one risk-analysis request to the VirsaCCRiskAnalysisService SOAP endpoint through the
 * generated virsaccriskanalysis52 client types and returns the RAResultDTO it answers with.
 * Connection settings are stored by intialize and then read by validate and getPortDocument, so
 * intialize must be called before getVirsaRiskAnalysis. getVirsaRiskAnalysis first checks the
 * mandatory settings. It then has getPortDocument build an authenticated port, fills a
 * WSRAInputParamDTO from the object value, the role and profile maps and the system keys, and
 * calls execRiskAnalysis. Any failure inside that request path reaches the caller as
 * SILServiceComponentException.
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
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ArrayList;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ArrayOfProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ArrayOfRoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ArrayOfWSRangeDataDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ObjectFactory;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.ProfileToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.RAResultDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.RoleToAddDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.VirsaCCRiskAnalysisService;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.VirsaCCRiskAnalysisVIDocument;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.WSRAInputParamDTO;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52.WSRangeDataDTO;

public class GRC52SOAPUtilityImpl {

    /**
     * Connection settings read under the keys "sslEnable", "server", "port", "username",
     * "password" and the SAPGRCSILConstants.MANDATORYATTRS names; null until intialize sets it,
     * and validate reads it directly.
     */
    private Map hmConnParams = null;
    private static Logger logger = Logger.getLogger("OIMCP.SAPSOD");

    public GRC52SOAPUtilityImpl() {
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, so later changes to that map
     * affect later requests.
     */
    public void intialize(Map connParams) {
        hmConnParams = connParams;
    }

    /**
     * entitlementMap may hold "rolemap" and "profilemap", each mapping an entitlement name to its
     * system id; the sysKey argument is used only when those maps supply no system ids at all.
     */
    public RAResultDTO getVirsaRiskAnalysis(String objFromValue, String sysKey, HashMap entitlementMap,
                                            int objectType, int reportType, String sRiskLevel) throws MalformedURLException,
                                                                                                      RemoteException,
                                                                                                      SILServiceComponentException {
        //Check if all required fields are set or not        
        if (!validate()) {
            throw new SILServiceComponentException("Empty SAP GRC Connection properties");
        }

        RAResultDTO raResultDTO = null;
        try {
            // A new port is built on every call; its failures arrive already wrapped as
            // SILServiceComponentException and are wrapped again by the catch below.
            VirsaCCRiskAnalysisVIDocument port = getPortDocument();

            ObjectFactory objfactory = new ObjectFactory();
            WSRAInputParamDTO inputParamDTO = objfactory.createWSRAInputParamDTO();

            // The object range holds exactly one item whose from value is objFromValue; no to
            // value is set.
            ArrayOfWSRangeDataDTO wsRangeDataDTO = objfactory.createArrayOfWSRangeDataDTO();
            WSRangeDataDTO wsRangeDataDTOItem = objfactory.createWSRangeDataDTO();
            wsRangeDataDTOItem.setFromValue(objfactory.createWSRangeDataDTOFromValue(objFromValue));
            wsRangeDataDTO.getWSRangeDataDTO().add(wsRangeDataDTOItem);

            inputParamDTO.setObjRange(objfactory.createWSRAInputParamDTOObjRange(wsRangeDataDTO));
            logger.info("Object Range set to " + objFromValue     );
            inputParamDTO.setObjType(objectType);
            inputParamDTO.setReportType(reportType);

            // Either map stays null when entitlementMap is null or lacks that key, which skips the
            // matching block below.
            HashMap roleMap   = null;
            HashMap profileMap = null;
            if (entitlementMap != null) {
                roleMap = (HashMap) entitlementMap.get("rolemap");
                profileMap = (HashMap) entitlementMap.get("profilemap");
            }

            // This ArrayList is the generated web-service type, not java.util.ArrayList; the list
            // from its getArrayList() collects one system id per role and per profile, duplicates
            // included.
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
                logger.debug("roleMap values " + roleMap);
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
                logger.debug("profileMap values " + profileMap);
                // The risk level is sent only with a non-empty profile map, so a request with
                // roles alone carries no risk level.
                if (profileMap.size() >0 )     {
                        inputParamDTO.setRiskLevel(objfactory.createWSRAInputParamDTORiskLevel(sRiskLevel));
                        logger.debug("Risk Level set to " + sRiskLevel);
                }
            }

            logger.debug("System Keys " +alSysId);
            int iSysKeySize = alSysId.getArrayList().size();
            // Example: roles {R1 -> SYS1} and profiles {P1 -> SYS1} give two collected ids, so the
            // list goes out as sysRange even though both ids are equal; one id goes out as sysKey,
            // and none falls back to the sysKey argument.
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
                logger.debug("Results from WebService "+ raResultDTO.getReturnMesg().getValue()   );
            }
            
            return raResultDTO;

        } catch (SILServiceComponentException e) {
            logger.error ( e.getMessage()    );
            throw new SILServiceComponentException( "Exception" + e.getMessage() );
        } catch (Exception e) {
            logger.error ( e.getMessage()    );
            throw new SILServiceComponentException( "Exception" + e.getMessage() );
        }
    }

   
    /**
     * Checks every MANDATORYATTRS entry instead of stopping at the first miss, so each null or
     * blank setting is logged before false is returned.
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
     * Returns true for null or for a string that is empty after trimming, such as "  ".
     */
    public boolean isEmpty(String arg) {
        if (arg == null || "".equals(arg.trim())) {
            return true;
        }
        return false;

    }

    /**
     * "sslEnable" must be present because equalsIgnoreCase is called on it; "true" in any letter
     * case selects HTTPS, and any other value selects plain HTTP.
     */
    private VirsaCCRiskAnalysisVIDocument getPortDocument() throws SILServiceComponentException {

        VirsaCCRiskAnalysisVIDocument port = null;
        try {
            String sslEnabled = (String) hmConnParams.get("sslEnable");
            String sServer = (String) hmConnParams.get("server");
            String sPort = (String) hmConnParams.get("port");
            String sSodServerUname = (String) hmConnParams.get("username");
            String sSodServerUpwd = (String) hmConnParams.get("password");

            String sUrl = "";
            if (sslEnabled.equalsIgnoreCase("true")) {
                // With SSL on, the trust store path is built as XL.HomeDir/config/sgil.keystore
                // and set as the javax.net.ssl.trustStore system property, which is process-wide
                // rather than tied to this port.
                String sXLHome = System.getProperty("XL.HomeDir");

                // An unset home is only logged; the path below is still built from it and the
                // method carries on.
                if (isEmpty(sXLHome)) {
                    logger.error("XL.HomeDir is not set");
                }
                // Both schemes use the same path, ending at the service WSDL on the configured
                // server and port.
                sUrl = "https://" + sServer + ":" + sPort +
                       "/VirsaCCRiskAnalysisService/Config1?wsdl";
                String keyStoreLocation = sXLHome + File.separator + "config" + File.separator +
                                          "sgil.keystore";
                logger.debug("KeyStore location" + keyStoreLocation  );
                System.setProperty ( "javax.net.ssl.trustStore", keyStoreLocation);
            } else {
                sUrl = "http://" + sServer + ":" + sPort +
                       "/VirsaCCRiskAnalysisService/Config1?wsdl";
            }
            logger.debug (" VirsaRiskAnalysis webservice url " + sUrl);
            URL url = new URL(sUrl);
            // The namespace and local name must match the service element in that WSDL, or
            // creating the service fails.
            QName qName =
                new QName("urn:VirsaCCRiskAnalysisWSD", "VirsaCCRiskAnalysisService");
            VirsaCCRiskAnalysisService test = new VirsaCCRiskAnalysisService(url, qName);
            // The username and password are then put on the request context under the standard
            // JAX-WS properties that the runtime uses for HTTP basic authentication.
            port = test.getConfig1PortDocument();

            ((BindingProvider)port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, sSodServerUname);
            ((BindingProvider)port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, sSodServerUpwd);

        } catch (MalformedURLException e) {
            // Unlike the wrapping in getVirsaRiskAnalysis, both catches here keep the original
            // exception as the cause.
            logger.error( "getPortDocument: " + e.getMessage() );
            throw new SILServiceComponentException(e.getMessage(), e);
        } catch (Exception e) {
            logger.error( "getPortDocument: " + e.getMessage() );
            throw new SILServiceComponentException(e.getMessage(), e);
        }
       return port;
    }
    
}
