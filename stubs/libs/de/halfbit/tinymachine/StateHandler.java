/*
 * Stand-in for the TinyMachine library (not served by any registry here), written from this app's
 * caller (AFAppStateMachine): marks a handler method for a state and a type (entry, event, exit).
 */
package de.halfbit.tinymachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StateHandler {

    int state();

    int type() default Type.OnEvent;

    class Type {
        public static final int OnEntry = 0;
        public static final int OnEvent = 1;
        public static final int OnExit = 2;
    }
}
