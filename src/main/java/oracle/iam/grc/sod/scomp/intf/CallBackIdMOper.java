package oracle.iam.grc.sod.scomp.intf;

/**
 * A service component through which a SoD engine's components call back the identity store.
 */
public interface CallBackIdMOper {
}
