// Stand-in for oracle.idm.common.ipf.spi.IpfSpiInterface, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.spi;

/** Stand-in interface; holds only the members that the project calls. */
public interface IpfSpiInterface {
}
