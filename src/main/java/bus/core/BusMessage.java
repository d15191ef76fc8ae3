/*
 * Base type for bus messages; routers match on its exact runtime class.
 */
package bus.core;

public class BusMessage {
}
