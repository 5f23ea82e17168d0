/*
 * Stand-in for the TinyBus library (not served by any registry here): the bus interface, written
 * from this app's callers (BaseActivity, AFDrawerBuilder, MainActivity).
 */
package de.halfbit.tinybus;

public interface Bus {

    void register(Object receiver);

    void unregister(Object receiver);

    void post(Object event);
}
