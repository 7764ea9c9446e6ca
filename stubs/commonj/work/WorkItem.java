// Stand-in for commonj.work.WorkItem, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Scheduled work, as its manager tracks it. */
public interface WorkItem {
}
