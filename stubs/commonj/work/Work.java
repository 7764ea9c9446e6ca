// Stand-in for commonj.work.Work, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Stand-in interface; holds only the members that the project calls. */
public interface Work {
}
