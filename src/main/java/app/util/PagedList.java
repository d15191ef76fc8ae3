package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A list kept sorted by its observer's compare, without two items for the same thing (they sort
 * to the same place and areItemsTheSame): adding such an item replaces the old one. Every change
 * is reported to the observer as a range of positions, so an adapter can follow it. size is kept
 * equal to the number of items.
 */
public class PagedList<T> {

    public final Class<T> klass;
    public final PagedListObserver<T> observer;
    public final ArrayList<T> items = new ArrayList<>();
    public int size;

    public PagedList(Class<T> klass, PagedListObserver<T> observer) {
        this.klass = klass;
        this.observer = observer;
    }

    public T get(int index) {
        return items.get(index);
    }

    public int indexOf(T item) {
        for (int i = 0; i < items.size(); i++) {
            if (observer.compare(items.get(i), item) == 0 && observer.areItemsTheSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the item at its sorted position and returns that position. An item already in the list
     * is replaced.
     */
    public int add(T item) {
        int existing = indexOf(item);
        if (existing >= 0) {
            T old = items.get(existing);
            items.remove(existing);
            int position = insertionPoint(item);
            items.add(position, item);
            if (position != existing) {
                observer.onItemRangeMoved(existing, position);
                observer.onItemRangeChanged(position, 1);
            } else if (!observer.areContentsTheSame(old, item)) {
                observer.onItemRangeChanged(position, 1);
            }
            return position;
        }
        int position = insertionPoint(item);
        items.add(position, item);
        size = items.size();
        observer.onItemRangeInserted(position, 1);
        return position;
    }

    public void addAll(Collection<? extends T> newItems) {
        if (newItems == null) {
            return;
        }
        for (T item : newItems) {
            add(item);
        }
    }

    public boolean remove(T item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        removeItemAt(index);
        return true;
    }

    public T removeItemAt(int index) {
        T item = items.remove(index);
        size = items.size();
        observer.onItemRangeRemoved(index, 1);
        return item;
    }

    public T removeAt(int index) {
        return removeItemAt(index);
    }

    public void clear() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        items.clear();
        size = 0;
        observer.onItemRangeRemoved(0, count);
    }

    /**
     * The list holds exactly the given items afterwards.
     */
    public void replaceAll(Collection<? extends T> newItems) {
        clear();
        addAll(newItems);
    }

    public void setData(List<? extends T> newItems) {
        replaceAll(newItems);
    }

    /**
     * Reports every item as changed, e.g. after the items themselves were edited.
     */
    public void notifyChanged() {
        if (size > 0) {
            observer.onItemRangeChanged(0, size);
        }
    }

    /**
     * Changes are reported one by one as they happen, so a batch needs no extra work; these mark
     * where a group of changes starts and ends.
     */
    public void beginBatchedUpdates() {
    }

    public void endBatchedUpdates() {
    }

    public void beginUpdate() {
        beginBatchedUpdates();
    }

    public void endUpdate() {
        endBatchedUpdates();
    }

    private int insertionPoint(T item) {
        int low = 0;
        int high = items.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (observer.compare(items.get(middle), item) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    /**
     * Orders the items and hears about the ranges that change.
     */
    public abstract static class PagedListObserver<T> {

        public abstract int compare(T first, T second);

        public boolean areContentsTheSame(T oldItem, T newItem) {
            return Objects.equals(oldItem, newItem);
        }

        public boolean areItemsTheSame(T first, T second) {
            return first == second;
        }

        public void onItemRangeInserted(int start, int count) {
        }

        public void onItemRangeRemoved(int start, int count) {
        }

        public void onItemRangeChanged(int start, int count) {
        }

        /**
         * A move is reported as a removal and an insertion.
         */
        public void onItemRangeMoved(int from, int to) {
            onItemRangeRemoved(from, 1);
            onItemRangeInserted(to, 1);
        }
    }
}
