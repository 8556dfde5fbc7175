package com.brinorix.util.iterables;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that transforms each element through process() and skips null results.
 *
 * @param <From> Type of input objects
 * @param <Next> Type of output objects
 */
public abstract class SmartIterator<From, Next, InnerIterator extends Iterator<? extends From>> implements
        Iterator<Next>, Enumeration<Next> {

    /**
     * This is the iterator definition to use on every class implementation of SmartIterator.
     *
     * @param <From> Type of input objects
     * @param <Next> Type of output objects
     */
    public abstract static class Builder<From, Next> extends SmartIterator<From, Next, Iterator<? extends From>> {

        protected Builder(Iterator<? extends From> iterator) {
            super(iterator);
        }
    }

    private final InnerIterator iterator;
    /**
     * null means not yet looked ahead; true or false caches the outcome until next() resets it.
     */
    private Boolean state = null;
    private From value = null;
    private Next next = null;

    protected SmartIterator(InnerIterator iterator) {
        this.iterator = iterator;
    }

    public final InnerIterator iterator() {
        return iterator;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        // Looks ahead until process gives a non-null result, so repeated hasNext calls consume
        // nothing more.
        if (state == null) {
            state = false;
            while (!state && iterator.hasNext()) {
                // A computed result not yet returned is never replaced.
                if (next == null) {
                    value = iterator.next();
                    next = process(value);
                }
                state = (next != null);
            }
        }
        return state;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    @Override
    public Next next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The fields are cleared after the result is read, so the next hasNext computes anew.
        try {
            return next;
        } finally {
            state = null;
            next = null;
        }
    }

    /**
     * Source element behind the latest computed result; after hasNext this is the look-ahead
     * element, not the one last returned.
     */
    public From value() {
        return value;
    }

    protected abstract Next process(From value);

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        // Acts on the source, which after hasNext may already be past the element returned, so
        // call it straight after next.
        iterator.remove();
    }

    @Override
    public boolean hasMoreElements() {
        return hasNext();
    }

    @Override
    public Next nextElement() {
        return next();
    }
}
