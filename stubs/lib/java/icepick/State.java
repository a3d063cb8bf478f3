// Stand-in for the icepick library (not served by the registry): only the members this app calls.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the class's {@code <Class>$$Icepick} injector saves into and restores from a
 * Bundle. The injectors are checked in, so nothing reads this annotation at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
    /** Bundler for a field type a Bundle cannot hold directly; {@link Bundler} itself means none. */
    Class<? extends Bundler> value() default Bundler.class;
}
