/*
 * Adds create-or-update handling for templates on top of ApplicationManagerImpl.
 * createAndUpdateTemplate looks up an existing template by application name and then either
 * updates it or creates a new one. updateTemplateOfApplicationType hands the work to the inherited
 * updateTemplate with true as its second argument. Both methods log entry and exit under the
 * runtime class name.
 */
package oracle.iam.application.internal.impl;

import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.impl.ApplicationManagerImpl;
import oracle.iam.application.internal.api.ApplicationManagerInternal;
import oracle.iam.application.vo.Application;

/**
 * Implementation class for {@link ApplicationManagerInternal}.
 *
 */
public class ApplicationManagerInternalImpl extends ApplicationManagerImpl implements ApplicationManagerInternal {

    private static final long serialVersionUID = 1L;

    @Override
    public void createAndUpdateTemplate(final Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "createAndUpdateTemplate");
        // Only the application name is used for the lookup: a non-null result leads to an update,
        // null leads to a create.
        Application app = getTemplate(application.getApplicationName());

        if (app != null) {
            // Updates from the incoming application, not from the template that was just found.
            updateTemplateOfApplicationType(application);
        } else {
            createTemplate(application);
        }
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "createAndUpdateTemplate");
    }

    @Override
    public void updateTemplateOfApplicationType(final Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(this.getClass().getName(), "updateTemplateOfApplicationType");
        updateTemplate(application, true);
        ApplicationLogger.LOGGER.exiting(this.getClass().getName(), "updateTemplateOfApplicationType");
    }
}
