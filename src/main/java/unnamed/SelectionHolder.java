/*
 * Keeps a value and the ids of the items that matched it. It stays registered with the
 * SelectionRegistry while at least one id is selected. Each change to the value, the selection or
 * the listener reports the current list as selected or deselected, depending on the value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionHolder<T> implements SelectionSource<T> {
  public T value;
  public SelectionRegistry<T> source;
  public SelectionListener listener;
  public final List<String> selected = new ArrayList<>();

  public abstract boolean isValid(T obj);

  public abstract boolean matches(SelectionItem selectionItem);

  public SelectionHolder(SelectionRegistry<T> source) {
    this.source = source;
  }

  @Override
  public void setValue(T value) {
    this.value = value;
    notifyListener(this.listener, value);
  }

  public boolean isSelected(String id) {
    T value = this.value;
    // True only for a non-null, valid value whose last update matched this id.
    return value != null && isValid(value) && this.selected.contains(id);
  }

  public void updateSelection(Iterable<SelectionItem> items) {
    this.selected.clear();
    for (SelectionItem item : items) {
      if (matches(item)) {
        selected.add(item.id);
      }
    }
    if (this.selected.isEmpty()) {
      source.unregister(this);
    } else {
      source.register(this);
    }
    notifyListener(this.listener, this.value);
  }

  public void clearSelection() {
    // When the list is already empty there is nothing to unregister; the listener is not notified
    // either way.
    if (!this.selected.isEmpty()) {
      this.selected.clear();
      source.unregister(this);
    }
  }

  public void setListener(SelectionListener listener) {
    if (this.listener != listener) {
      this.listener = listener;
      notifyListener(this.listener, this.value);
    }
  }

  public final void notifyListener(SelectionListener listener, T value) {
    // Nothing is sent while the list is empty. A null value reports selected; a non-null invalid
    // value reports deselected. The live list is passed, so later updates change what the listener
    // holds.
    if (!this.selected.isEmpty() && listener != null) {
      if (value != null && !isValid(value)) {
        listener.onDeselected(this.selected);
      } else {
        listener.onSelected(this.selected);
      }
    }
  }

  public interface SelectionListener {
    void onSelected(List<String> list);

    void onDeselected(List<String> list);
  }
}
