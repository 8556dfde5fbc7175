package com.brinorix.util.iterables;

/**
 * Base implementation of Iterable that outputs "[element; ...]" for debug purpose. This is heavy, so ensure to
 * implement your own toString before going into production.
 */
public abstract class ToStringIterable<T> implements Iterable<T> {

    protected ToStringIterable() {
    }

    @SuppressWarnings("boxing")
    @Override
    public String toString() {
        // Walks a fresh iterator over every element on each call; gives "[a; b]", or "[]" when
        // empty.
        final StringBuilder sb = new StringBuilder().append('[');
        String sep = "";
        for (final T obj : this) {
            sb.append(sep).append(obj);
            sep = "; ";
        }
        return sb.append(']').toString();
    }
}
