// Stand-in for the icepick library (not served by the registry): only the members this app calls.
package icepick;

import android.os.Bundle;

/** Writes and reads one value of a type a Bundle cannot hold directly (named by {@link State#value()}). */
public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
