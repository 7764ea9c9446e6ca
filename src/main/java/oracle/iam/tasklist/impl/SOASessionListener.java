package oracle.iam.tasklist.impl;

import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.client.IWorkflowServiceClientConstants;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.BPELConfig;

public class SOASessionListener implements HttpSessionListener {
    public void sessionCreated(HttpSessionEvent hse) {
    }

    /**
     * When a web session ends, this destroys the workflow context stored in that session. It
     * builds a workflow service client from the platform's workflow configuration and then removes
     * the session attribute. Any failure is logged and swallowed so that session teardown still
     * completes.
     */
    public void sessionDestroyed(HttpSessionEvent hse) {
        __.LOGGER.entering("SOASessionListener", "sessionDestroyed");
      
        HttpSession session = hse.getSession();
        // A null context means this session never stored one, so there is nothing to destroy and
        // no client is built.
        IWorkflowContext ctx = (IWorkflowContext)session .getAttribute( "BPEL_USER_CTX" );
        if(ctx== null)
            return;

        try {

      // The configuration is read again for each destroyed session, so changes to it take effect
      // without a restart. A null connection type raises a NullPointerException at the comparison
      // below, and that exception lands in the catch.
      BPELConfig bpelConfig=Platform.getConfiguration().getBPELConfig();
      String user= bpelConfig.getUserName();
      String password= bpelConfig.getPassword();
      String soapurl= bpelConfig.getSoapUrl();
      String rmiurl= bpelConfig.getRmiUrl();
      String connectionType= bpelConfig.getType();
      String factory= bpelConfig.getFactory();

      IWorkflowServiceClient wfSvcClient = null;
      HashMap<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> props =
          new HashMap<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String>();

      // The type is compared ignoring case, so "rmi" and "RMI" both choose the remote EJB client.
      // That client is set up with the provider URL, the context factory and the configured
      // credentials.
      if (connectionType.equalsIgnoreCase("RMI")) {
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_PROVIDER_URL,
                    rmiurl);
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_INITIAL_CONTEXT_FACTORY,
                    factory);
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_CREDENTIALS,
                    password);
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_PRINCIPAL,
                    user);
          wfSvcClient =
                  oracle.bpel.services.workflow.client.WorkflowServiceClientFactory.getWorkflowServiceClient("REMOTE",
                                                                                                             props,
                                                                                                             null);
      } else if (connectionType.equalsIgnoreCase("SOAP")) {
          // SOAP mode uses dynamic mode and needs only the endpoint root. It leaves the
          // credentials unset.
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.MODE,
                    "dynamic");
          props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.SOAP_END_POINT_ROOT,
                    soapurl);
         wfSvcClient =
                 oracle.bpel.services.workflow.client.WorkflowServiceClientFactory.getWorkflowServiceClient("SOAP",
                                                                                                            props,
                                                                                                            null);
      } else
          throw new Exception("Incorrect connection type. Should be either soap or rmi !!");

      __.LOGGER.log(Level.INFO,
                    "SessionListen: Destroying the SOA session Context in session: " +
                    session.getId());
      // The server-side context is destroyed before the attribute is removed. If destroying it
      // throws, the attribute stays in the session and the error is logged below.
      wfSvcClient.getTaskQueryService().destroyWorkflowContext(ctx);
      session.removeAttribute( "BPEL_USER_CTX" );
          __.LOGGER.log(Level.INFO,
                          "Context Destroyed");
        } catch (Exception e) {
            // Only the message is logged at SEVERE level; the trace goes to standard error.
            // Nothing is rethrown, so the container's session cleanup is never interrupted.
            __.LOGGER.log(Level.SEVERE,
                          e.getMessage()
            );
            e.printStackTrace();
        }
      
        // This exit trace is logged on the success path and after a caught failure, but not on the
        // early return for a missing context.
        __.LOGGER.exiting("SOASessionListener", "sessionDestroyed");
    }
}
