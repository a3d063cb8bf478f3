// Stand-in for the icepick library (not served by the registry): only the members this app calls.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores a target's {@link State} fields by handing the Bundle to the injector class
 * named {@code <TargetClass>$$Icepick}. For a subclass without an injector of its own, the nearest
 * superclass's injector is used; a class with none at all is left as it is.
 */
public final class Icepick {
    private static final String SUFFIX = "$$Icepick";
    /** No injector anywhere in the class chain. */
    private static final Injector.Object<Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        // The injectors themselves leave the fields alone when state is null.
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector != null) {
            return injector;
        }
        String name = cls.getName();
        if (cls == Object.class || name.startsWith("android.") || name.startsWith("androidx.")
                || name.startsWith("java.")) {
            injector = NONE;
        } else {
            try {
                Class<?> injectorClass = Class.forName(name + SUFFIX, true, cls.getClassLoader());
                injector = (Injector.Object<Object>) injectorClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                injector = injectorFor(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create injector " + name + SUFFIX, e);
            }
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
