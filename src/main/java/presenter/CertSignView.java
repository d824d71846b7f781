package presenter;

/**
 * The signing screen.
 */
public interface CertSignView extends CertSignContractView {
}
