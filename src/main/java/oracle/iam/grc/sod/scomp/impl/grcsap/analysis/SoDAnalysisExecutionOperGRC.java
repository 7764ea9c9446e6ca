/*
 * Runs synchronous segregation-of-duties checks against an SAP GRC server by handing each request
 * to a risk analysis client class that is loaded by name. initialize must run first. When the
 * engine context names a GRC IT resource, it finds that resource, copies its parameters into
 * itResMap and reads the configuration lookup named there into hmConfiguration. If that lookup
 * yields nothing, it falls back to WsClientUtil, using the key and object name captured at
 * construction. startPreventiveSynConflictSimulation then passes both maps and each input to the
 * client's callService method and turns the Status text it returns into either a result or a
 * SILServiceComponentException.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.analysis;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.impl.grcsap.transformation.IdMvsSoDDataTransformationOperOIMvsGRC;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util.WsClientUtil;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;

public class SoDAnalysisExecutionOperGRC implements SoDAnalysisExecutionOper {
   /**
    * Parameter name to value pairs of the GRC IT resource, filled by initialize and sent to the
    * client under "ITR"; stays empty when no IT resource is named.
    */
   Hashtable<String, String> itResMap = new Hashtable();
   /**
    * Configuration code to decode pairs, sent under "Configuration"; its entitlementRiskAnalysisWS
    * entry names the client class.
    */
   HashMap<String, String> hmConfiguration = new HashMap();
   private static Logger logger = Logger.getLogger("OIMCP.SAPSOD");
   private WsClientUtil util = new WsClientUtil();
   long ITResKey;
   String objectName;

   public SoDAnalysisExecutionOperGRC() {
      // Copied once, at construction, from the values that the transformation class holds for the
      // current thread. If that thread has not set them by then, the fallback configuration lookup
      // in initialize gets the default values.
      this.ITResKey = IdMvsSoDDataTransformationOperOIMvsGRC.lITResKey.get();
      this.objectName = IdMvsSoDDataTransformationOperOIMvsGRC.objectName.get();
   }

   public void initialize(SystemContext sctx, SystemContext soDEngineContext, CallBackIdMOper idmCallBackOper, SILConfigXMLRegistry silConfigXMLRegistry, Locale locale, SILContext rc) throws SILServiceComponentException {
      logger.info(LoggerMessages.getMessage("EnteredMethodDebug", "SoDAnalysisExecutionOperGRC/intialize"));
      try {
         Map params = new HashMap();
         params = soDEngineContext.getParams();
         if (params.get("GRC ITResource Instance Name") != null) {
            tcLookupOperationsIntf lookupOperationsIntf = null;

            tcITResourceInstanceOperationsIntf ITResInstanceIntf;
            try {
               // Failures to obtain either service are rethrown as RuntimeException, which the
               // catch clauses below do not handle, so they reach the caller unwrapped.
               ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
               lookupOperationsIntf = Platform.getService(tcLookupOperationsIntf.class);
               logger.info("ITResInstanceIntf " + ITResInstanceIntf);
            } catch (NoSuchServiceException e) {
               logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
               throw new RuntimeException(e.getMessage(), e);
            } catch (ServiceInitializationException e) {
               logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
               throw new RuntimeException(e.getMessage(), e);
            }

            Map ItResNameMap = new HashMap();
            ItResNameMap.put("IT Resources.Name", (String)params.get("GRC ITResource Instance Name"));
            tcResultSet ITResKeyResultSet = ITResInstanceIntf.findITResourceInstances(ItResNameMap);
            logger.info("ITResKeyResultSet " + ITResKeyResultSet);
            // Reads the key without calling goToRow, so it relies on the result set's current row
            // after the search.
            long connectorITResKey = ITResKeyResultSet.getLongValue("IT Resources.Key");
            logger.info("connectorITResKey " + connectorITResKey);
            this.itResMap = this.getITResourceAttribute(connectorITResKey, ITResInstanceIntf);
            // The parameter is tried under two capitalizations, and the second is used when the
            // first is missing, empty or only whitespace. If neither exists, null is passed on as
            // the lookup name.
            String sLookupDefinition4SAPUM = this.itResMap.get("Configuration lookup");
            if (sLookupDefinition4SAPUM == null || sLookupDefinition4SAPUM.trim().length() == 0) {
               sLookupDefinition4SAPUM = this.itResMap.get("Configuration Lookup");
            }

            logger.info("sLookupDefinition4SAPUM : " + sLookupDefinition4SAPUM);
            this.hmConfiguration = this.getLookUpValues(sLookupDefinition4SAPUM, lookupOperationsIntf);
            // An empty map triggers the second source, WsClientUtil. It is given the IT resource
            // key captured by the constructor, not the key found above.
            if (this.hmConfiguration.isEmpty()) {
               logger.info("Connector IT Resorce Key:: " + this.ITResKey);
               logger.info("Object Name :: " + this.objectName);
               this.hmConfiguration = this.util.getConfigurationDetails(this.ITResKey, this.objectName);
            }

            logger.info("SAPUM Configuration Lookup Values: " + this.hmConfiguration);
         } else {
            logger.debug("Doing SOD Check without using IT Resource");
         }
      } catch (tcAPIException e) {
         logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
         throw new SILServiceComponentException(e.getMessage(), e);
      } catch (tcColumnNotFoundException e) {
         logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
         throw new SILServiceComponentException(e.getMessage(), e);
      } catch (tcITResourceNotFoundException e) {
         logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
         throw new SILServiceComponentException(e.getMessage(), e);
      } catch (tcInvalidLookupException e) {
         logger.error("SoDAnalysisExecutionOperGRC: initialize: " + e.getMessage());
         throw new SILServiceComponentException(e.getMessage(), e);
      }

      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "SoDAnalysisExecutionOperGRC/intialize"));
   }

   public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(AsynchAnalysisReference[] openRequests) throws SILServiceComponentException {
      return null;
   }

   public AsynchAnalysisReference[] startPreventiveAsynchConflictSimulation(SoDAnalysisInput[] soDAnalysisInput) throws SILServiceComponentException {
      return null;
   }

   /**
    * Handles inputs in order and stores each result at its input's index. An empty array returns
    * an empty array without loading any class. A failure for any one input ends the call, and
    * results already gathered are dropped.
    */
   public SoDAnalysisResult[] startPreventiveSynConflictSimulation(SoDAnalysisInput[] sodInputData) throws SILServiceComponentException {
      logger.info(LoggerMessages.getMessage("EnteredMethodDebug", "SoDAnalysisExecutionOperGRC/startPreventiveSynConflictSimulation"));
      SILServiceComponentException silServiceComponentException = null;
      SoDAnalysisResult[] syncSoDAnalysisResult = new SoDAnalysisResult[sodInputData.length];
      SoDAnalysisResult soDAnalysisResult = null;
      Object riskAnalysisInst = null;
      // One map serves every iteration: only sodInput is replaced for each input, so the client
      // receives the same ITR and Configuration map objects each time.
      HashMap<String, Object> hmParameters = new HashMap();
      HashMap hmReturnValues = null;
      hmParameters.put("ITR", this.itResMap);
      hmParameters.put("Configuration", this.hmConfiguration);
      String strMethodName = "SoDAnalysisExecutionOperGRC :: Risk Analysis";
      logger.debug("Initialized the HashMap parameters :: " + strMethodName);

      try {
         SoDAnalysisInput soDAnalysisInput = null;

         for(int sodIndex = 0; sodIndex < sodInputData.length; ++sodIndex) {
            soDAnalysisInput = sodInputData[sodIndex];
            hmParameters.put("sodInput", soDAnalysisInput);
            // The risk analysis client class is named in the configuration lookup and called reflectively
            String className = this.hmConfiguration.get("entitlementRiskAnalysisWS");
            Class riskAnalysisClass = Class.forName(className);
            riskAnalysisInst = riskAnalysisClass.newInstance();
            logger.debug("Initialized the class :: " + strMethodName);
            // getDeclaredMethod finds only a callService declared in that class itself with
            // exactly one Map parameter, not one inherited from a superclass.
            Method method = riskAnalysisClass.getDeclaredMethod("callService", Map.class);
            logger.debug("Calling the riskAnalysis class :: " + strMethodName);
            hmReturnValues = (HashMap)method.invoke(riskAnalysisInst, hmParameters);
            logger.debug("Return Values from callService method :: " + hmReturnValues);
            soDAnalysisResult = (SoDAnalysisResult)hmReturnValues.get("riskData");
            String statusMsg = (String)hmReturnValues.get("Status");
            logger.debug("Status from webservice client:" + statusMsg);
            // Because && binds tighter than ||, a status fails when it starts with 1, or when it
            // starts with 4 and does not contain SUCCESS in any letter case. For example, "1
            // error" and "4 Not found" fail, while "4 Success" and "0 OK" pass. A null status
            // throws NullPointerException.
            if (statusMsg.startsWith("1") || statusMsg.startsWith("4") && statusMsg.toUpperCase().indexOf("SUCCESS") < 0) {
               silServiceComponentException = new SILServiceComponentException(statusMsg);
               logger.error("SoDAnalysisExecutionOperGRC: startPreventiveSynConflictSimulation" + silServiceComponentException.getMessage());
               throw silServiceComponentException;
            }

            syncSoDAnalysisResult[sodIndex] = soDAnalysisResult;
         }
      } catch (Exception e) {
         logger.error("SoDAnalysisExecutionOperGRC: startPreventiveSynConflictSimulation: " + e.getMessage());
         throw new SILServiceComponentException(e.getMessage(), e);
      }

      logger.info(LoggerMessages.getMessage("LeftMethodDebug", "SoDAnalysisExecutionOperGRC/startPreventiveSynConflictSimulation"));
      logger.info("syncSoDAnalysisResult length " + syncSoDAnalysisResult.length);
      return syncSoDAnalysisResult;
   }

   public LookupResultSet lookup(Map filter, SystemContext sodCtx, String operationName) throws SILServiceComponentException {
      return null;
   }

   public String[] getPreventAsynchConflictSimResultRaw() {
      return null;
   }

   public String[] getPreventAsynchConflictSimResultRaw(AsynchAnalysisReference[] openRequests) {
      return null;
   }

   public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult() {
      return null;
   }

   /**
    * Maps each row's code key to its decode; when a code repeats, the later row wins. Every
    * exception is caught and logged, so the method returns whatever rows were read before a
    * failure, possibly none.
    */
   public HashMap<String, String> getLookUpValues(String sLookUpName, tcLookupOperationsIntf lookupIntf) throws tcAPIException, tcInvalidLookupException, tcColumnNotFoundException {
      HashMap<String, String> lookupMap = new HashMap();
      tcResultSet tcresultSet = null;
      String code = null;
      String decode = null;
      logger.info("Entered getLookupValues ");
      logger.info("sLookUpName " + sLookUpName);

      try {
         tcresultSet = lookupIntf.getLookupValues(sLookUpName);

         for(int i = 0; i < tcresultSet.getRowCount(); ++i) {
            tcresultSet.goToRow(i);
            code = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
            decode = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Decode");
            logger.info("Code " + code + " Decode : " + decode);
            lookupMap.put(code, decode);
         }
      } catch (tcAPIException tcAPIExcp) {
         logger.error("The error occured in getLookUpValues()...tcAPIExcp:" + tcAPIExcp.getMessage());
      } catch (tcInvalidLookupException tcInvLkpExcp) {
         logger.error("The error occured in getLookUpValues()....tcInvLkpExcp:" + tcInvLkpExcp.getMessage());
      } catch (tcColumnNotFoundException tcColNFExcp) {
         logger.error("The error occured in getLookUpValues()....tcColNFExcp:" + tcColNFExcp.getMessage());
      } catch (Exception genExcp) {
         logger.error("The error occured in getLookUpValues()....genExcp:" + genExcp.getMessage());
      }

      logger.info("Exit getLookupValues ");
      return lookupMap;
   }

   /**
    * Copies the parameter name and value columns of each row. Rows with a null name or value are
    * skipped because Hashtable rejects nulls with NullPointerException. API exceptions propagate
    * to initialize, which rewraps them.
    */
   private Hashtable<String, String> getITResourceAttribute(long itResKey, tcITResourceInstanceOperationsIntf resAPI) throws tcAPIException, tcITResourceNotFoundException, tcColumnNotFoundException {
      logger.info("Entered getITResourceAttribute method");
      Hashtable<String, String> itResDataMap = new Hashtable();
      tcResultSet tcresultset = resAPI.getITResourceInstanceParameters(itResKey);
      int iITParamsCount = tcresultset.getRowCount();
      logger.info("Count of ITResource attributes[tcresultset.getRowCount()]:" + iITParamsCount);

      for(int i = 0; i < iITParamsCount; ++i) {
         tcresultset.goToRow(i);
         String itResAttrName = null;
         String itResAttrValue = null;
         itResAttrName = tcresultset.getStringValue("spd_field_name");
         itResAttrValue = tcresultset.getStringValue("svp_field_value");
         if (itResAttrName != null && itResAttrValue != null) {
            itResDataMap.put(itResAttrName, itResAttrValue);
         }
      }

      logger.info("Exit getITResourceAttribute method");
      return itResDataMap;
   }
}
