/*
 * Answers certification authorization questions by passing each one to the helper obtained from
 * CertificationContextHelperImpl.getCertificationContextHelper(), which is looked up again on
 * every call. All three methods start from the denying answer, NO_ACCESS or false, and trace entry
 * and exit on the shared logger of __. Any exception is turned into a logged warning, so the
 * denying answer is returned.
 */
package oracle.iam.certification.plugins;

import java.util.logging.Level;

import oracle.iam.certification.impl.authorization.CertificationContextHelper;
import oracle.iam.certification.impl.authorization.CertificationContextHelperImpl;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;

public class CertificationContextResolverImpl implements CertificationContextResolver {

   private static final String CLASSNAME = CertificationContextResolverImpl.class.getName();

   public PolicyConstants.OperationContextAppRoles getCertificationContextAppRole(String subjectId,
                                                                                  PolicyConstants.Resources entityType,
                                                                                  String entityId) {
      final String METHODNAME= "getCertificationContextAppRole";
      __.LOGGER.entering(CLASSNAME, "getCertificationContextAppRole");
      // The catch below never reassigns result, so a failure in the helper lookup or in the check
      // itself yields NO_ACCESS.
      PolicyConstants.OperationContextAppRoles result = PolicyConstants.OperationContextAppRoles.NO_ACCESS;
      try {
         CertificationContextHelper certificationContextHelper = CertificationContextHelperImpl.getCertificationContextHelper();
         result = certificationContextHelper.getCertificationContextAppRole(subjectId, entityType, entityId);
      }catch(Exception ex) {
         // Warnings carry the message key IAM-8050011 and the exception; nothing is rethrown to
         // the caller.
         __.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
      }
      __.LOGGER.exiting(CLASSNAME, "getCertificationContextAppRole", result.getId());
      return result;
   }

   public boolean hasProvisionedByRequestViewAccess(String requestID){
      // Trace entries for this check are logged under the name hasRequestAccess, not under this
      // method's own name.
      final String METHODNAME = "hasRequestAccess";
      __.LOGGER.entering(CLASSNAME, "hasRequestAccess" );
      boolean hasAccess = false;
      try {
         CertificationContextHelper certificationContextHelper = CertificationContextHelperImpl.getCertificationContextHelper();
         hasAccess = certificationContextHelper.hasProvisioningRequestViewAccess(requestID);
      }
      catch (Exception ex) {
         __.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
      }

      // Boolean.valueOf boxes the result for the Object parameter of the exiting call.
      __.LOGGER.exiting(CLASSNAME, "hasRequestAccess", Boolean.valueOf(hasAccess));
      return hasAccess;
   }

   @Override
   public boolean hasCertificationViewAccess(String certificationId) {
      final String METHODNAME = "hasCertificationViewAccess";
      __.LOGGER.entering(CLASSNAME, "hasCertificationViewAccess" );
      // Stays false unless the helper confirms view access for this certification id without
      // throwing.
      boolean hasAccess = false;
      try {
         CertificationContextHelper certificationContextHelper = CertificationContextHelperImpl.getCertificationContextHelper();
         hasAccess = certificationContextHelper.hasCertificationViewAccess(certificationId);
      }
      catch (Exception ex) {
         __.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
      }

      __.LOGGER.exiting(CLASSNAME, "hasCertificationViewAccess", Boolean.valueOf(hasAccess));
      return hasAccess;
   }
}
