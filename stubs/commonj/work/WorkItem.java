// Stand-in for commonj.work.WorkItem, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

/** Scheduled work, as its manager tracks it. */
public interface WorkItem {
}
