// Stand-in for the host platform kernel's stages (oracle.iam.platform.kernel.Stage).
package oracle.iam.platform.kernel;

/**
 * The stages of an orchestration, in the order the kernel runs them, with the name that a
 * handler registration gives each.
 */
public enum Stage {
    PREVIEW("preview"), VALIDATE("validation"), VALIDATIONFAILED("validation-failed"), PREPROCESS("pre-process"),
    ACTION("action"), AUDIT("audit"), POSTPROCESS("post-process"), FINALIZATION("finalization"), VETO("veto"),
    FAILED("failed");

    private final String name;

    Stage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The stage of a registration name. */
    public static Stage forName(String name) {
        for (Stage s : values()) {
            if (s.name.equalsIgnoreCase(name)) {
                return s;
            }
        }
        throw new IllegalArgumentException("No stage " + name);
    }
}
