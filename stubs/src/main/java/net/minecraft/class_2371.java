// Stand-in for Minecraft's DefaultedList (intermediary class_2371): a list that is fixed-size when it has a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    private class_2371(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    static <E> class_2371<E> growable() {
        return new class_2371<>(new ArrayList<>(), null);
    }

    @Override
    public E get(int index) {
        return this.delegate.get(index);
    }

    @Override
    public E set(int index, E value) {
        // Null becomes the default here, unlike Minecraft, whose list rejects a null element with
        // an exception.
        return this.delegate.set(index, value == null ? this.defaultValue : value);
    }

    @Override
    public void add(int index, E value) {
        if (this.defaultValue != null) {
            throw new UnsupportedOperationException();
        }
        this.delegate.add(index, value);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }
}
