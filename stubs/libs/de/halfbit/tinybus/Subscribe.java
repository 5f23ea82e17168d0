/*
 * Stand-in for the TinyBus library (not served by any registry here): marks a public method with
 * one parameter that receives posted events of a fitting type. Written from this app's callers.
 */
package de.halfbit.tinybus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
