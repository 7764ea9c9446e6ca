// Stand-in for commonj.work.WorkManager, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Stand-in class; holds only the members that the project calls. */
public class WorkManager {
}
