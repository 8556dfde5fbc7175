/*
 * Chains a series of iterators into one Iterator and Enumeration. Subclasses supply the series
 * through hasNextIterator and nextIterator, and current() advances through it lazily, skipping
 * empty or null iterators; for example iterators [a], [] and [b, c] yield a, b, c. hasNext, next
 * and remove all work through the shared current field.
 */
package com.brinorix.util.iterables;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that walks through a sequence of iterators one after the other.
 */
public abstract class ConcatIterator<OutputT, InputT extends OutputT> implements Iterator<OutputT>, Enumeration<OutputT> {

    /**
     * Adapts a fixed array, an Iterable or an Iterator of iterators to the two abstract hooks.
     */
    static final class Builder<OutputT, InputT extends OutputT, IteratorT extends Iterator<? extends InputT>> extends
            ConcatIterator<OutputT, InputT> {

        private final Iterator<? extends IteratorT> iterators;

        Builder(final IteratorT... its) {
            this(Arrays.asList(its));
        }

        Builder(final Iterable<? extends IteratorT> its) {
            this(its.iterator());
        }

        Builder(final Iterator<? extends IteratorT> its) {
            iterators = its;
        }

        @Override
        protected boolean hasNextIterator() {
            return iterators.hasNext();
        }

        @Override
        protected IteratorT nextIterator() {
            return iterators.next();
        }
    }

    private Iterator<? extends InputT> current = null;

    protected ConcatIterator() {
    }

    protected abstract boolean hasNextIterator();

    protected abstract Iterator<? extends InputT> nextIterator();

    /**
     * Navigates to the correct current iterator on top of current parent collection, null if we have no more items.
     */
    public Iterator<? extends InputT> current() {
        // Loops until it finds an iterator with elements; a null from nextIterator leaves current
        // null, so the loop just asks for the next one.
        while (current == null || !(current.hasNext())) {
            if (!(hasNextIterator())) {
                return null;
            }
            current = nextIterator();
        }
        return current;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return current() != null && current.hasNext();
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    @Override
    public OutputT next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        // remove acts on whichever iterator is current, so it targets the last returned element
        // only while no hasNext call has moved past it.
        if (current == null) {
            throw new IllegalStateException();
        }
        current.remove();
    }

    @Override
    public boolean hasMoreElements() {
        return hasNext();
    }

    @Override
    public OutputT nextElement() {
        return next();
    }
}
