/*
 * Fragment base holding an insertion-ordered, duplicate-free set of selection listeners.
 * addListener returns false when the listener is already present.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

public abstract class ListenerFragment<S> extends Fragment {
    public final LinkedHashSet<SelectionListener<S>> listeners = new LinkedHashSet<>();

    public boolean addListener(SelectionListener<S> listener) {
        return listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
