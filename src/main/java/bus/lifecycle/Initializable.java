/*
 * Single start hook, called after a component is attached and registered.
 */
package bus.lifecycle;

public interface Initializable {

    void initialize();

}
