/*
 * Interface for attraction list interaction; it declares no methods.
 */
package torlara.integrality.com.exsystem.interfaces;

public interface OnAttractionListInteractionListener {
}
