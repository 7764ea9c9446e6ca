package oracle.iam.scheduler.impl.quartz;

import org.quartz.StatefulJob;

/**
 * Stateful instance of Quartz Job implementation.
 * 
 */
public class QuartzStatefulJob extends QuartzJob implements StatefulJob {

}
