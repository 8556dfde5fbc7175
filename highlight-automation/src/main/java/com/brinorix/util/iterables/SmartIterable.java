package com.brinorix.util.iterables;

import java.util.Iterator;

/**
 * Iterable whose elements are produced by process(), skipping null results.
 *
 * @param <From> Type of input objects
 * @param <Next> Type of output objects
 */
public abstract class SmartIterable<From, Next> extends ToStringIterable<Next> {

    /**
     * Re-iterated on every iterator() call, so each iterator starts from the first element.
     */
    private final Iterable<? extends From> elements;

    /**
     * Protected constructor
     *
     * @param elements Iterable of elements to process and filter in this iterable
     */
    protected SmartIterable(Iterable<? extends From> elements) {
        this.elements = elements;
    }

    @SuppressWarnings("synthetic-access")
	@Override
    public Iterator<Next> iterator() {
        return new SmartIterator.Builder<From, Next>(elements.iterator()) {
            @Override
            protected Next process(From value) {
                // A null result skips the element.
                return SmartIterable.this.process(value);
            }
        };
    }

    /**
     * Implement this method to process iterated objects
     *
     * @param value : Object to process
     * @return Processed object
     */
    protected abstract Next process(From value);
}
