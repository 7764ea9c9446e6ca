package oracle.iam.sso.eventhandlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleGrantNotificationHandler implements PostProcessHandler {
	/**
	 * Default Constructor
	 */
	public RoleGrantNotificationHandler() {
		super();
	}

	// implementation of method in case the class implements PostProcessHandler
	// interface
	public void initialize(HashMap<String, String> parameters) {
	}

	// implementation of method in case the class implements PostProcessHandler
	// interface
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Returning false means this handler never claims to have cancelled anything.
		return false;
	}

	// implementation of method in case the class implements PostProcessHandler
	// interface
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	// implementation of method in case the class implements PostProcessHandler
	// interface
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		final String METHOD_NAME = "execute";

		return execute(METHOD_NAME, processId, eventId, orchestration);
	}

	// implementation of method in case the class implements PostProcessHandler
	// interface for bulk operations
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {

		final String METHOD_NAME = "execute (bulk)";

		return execute(METHOD_NAME, processId, eventId, orchestration);
	}

	/**
	 * Both public execute methods end here, and an empty result comes back whatever the operation,
	 * so a role grant sends no notification.
	 */
	private BulkEventResult execute(String METHOD_NAME, long processId,
			long eventId, AbstractGenericOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
		
		return result;
	}	
	
	/**
	 * The match ignores case, and a null operation throws NullPointerException.
	 */
	private boolean isValidOperation(String operation) {
		if (operation.equalsIgnoreCase("CREATE")
				|| operation.equalsIgnoreCase("MODIFY")
				|| operation.equalsIgnoreCase("DELETE")) {
			return true;
		} else {
			return false;
		}

	}

}
