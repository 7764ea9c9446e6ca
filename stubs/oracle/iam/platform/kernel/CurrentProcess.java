// Stand-in for the host platform kernel's current process (oracle.iam.platform.kernel.CurrentProcess).
package oracle.iam.platform.kernel;

/**
 * The process that the calling thread runs in.
 */
public final class CurrentProcess {

    private CurrentProcess() {
    }

    /**
     * Makes the process keep what its handlers changed so far. The stand-in kernel keeps its
     * processes in memory and every change as it is made, so there is nothing left to write.
     */
    public static void save() {
    }
}
