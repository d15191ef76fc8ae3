/*
 * Exposes an object's non-static declared fields as name-value pairs through reflection. The
 * constructor records the fields of the source's runtime class once and makes them accessible.
 * Each iterator then reads their current values from source lazily, in the order held in fields.
 * toNamedValues does the same reading eagerly without keeping any state.
 */
package l.a.n.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

public class FieldIterable implements Iterable<NamedValue> {
    public ArrayList<Field> fields = new ArrayList<Field>();
    public Object source;

    public FieldIterable(Object source) {
        this.source = source;

        // getDeclaredFields covers only fields of the runtime class itself, not inherited ones.
        for(Field field : this.source.getClass().getDeclaredFields()) {
            if(!Modifier.isStatic(field.getModifiers())) {
                this.fields.add(field);
                field.setAccessible(true);
            }
        }
    }


    /**
     * Reads every value at call time; a field whose read throws is printed and skipped, so the
     * list can be shorter than the field count.
     */
    public static List<NamedValue> toNamedValues(Object source) {
        ArrayList<NamedValue> output = new ArrayList<NamedValue>();

        for(Field field : source.getClass().getDeclaredFields()) {
            if(!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);

                try {
                    output.add(new NamedValue(field.getName(), field.get(source)));
                } catch(final IllegalAccessException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return output;
    }

    @Override
    public void forEach(Consumer<? super NamedValue> action) {
        // Walks a fresh iterator, so each call starts again from the first field.
        Iterator<NamedValue> it = this.iterator();

        while (it.hasNext()) action.accept(it.next());
    }

    @Override
    public Iterator<NamedValue> iterator() {
        return (Iterator<NamedValue>) new FieldIterator();
    }

    @Override
    public Spliterator<NamedValue> spliterator() {
        return null;
    }

    public class FieldIterator implements Iterator {
        /**
         * Position in fields; each iterator keeps its own, starting at 0.
         */
        public int index = 0;

        @Override
        public boolean hasNext() {
            return (this.index < FieldIterable.this.fields.size());
        }

        @Override
        public Object next() {
            NamedValue namedValue = null;
            Field field = FieldIterable.this.fields.get(this.index);

            field.setAccessible(true);
            ++this.index;

            try {
                // A failed read is swallowed and next returns null for that field, with index
                // already advanced past it.
                namedValue = new NamedValue(field.getName(), field.get(FieldIterable.this.source));

            } catch(IllegalAccessException exception) {

            }
            return namedValue;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported");
        }

        @Override
        public void forEachRemaining(Consumer action) {
        }
    }
}
