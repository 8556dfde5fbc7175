/*
 * Flattens an iterable of roots into one lazy sequence: each iterator() call walks roots afresh,
 * turns each root into an iterable through process, and chains the resulting iterators in root
 * order.
 */
package com.brinorix.util.iterables;

import java.util.Iterator;

public class ConcatIterable<From, To> extends ToStringIterable<To> {

    private final Iterable<From> roots;

    public ConcatIterable(final Iterable<From> roots) {
        this.roots = roots;
    }

    @Override
    public Iterator<To> iterator() {
        return IteratorsHelper.concatIterators(new SmartIterator.Builder<From, Iterator<To>>(roots.iterator()) {
            @SuppressWarnings("synthetic-access")
			@Override
            protected Iterator<To> process(From root) {
                return ConcatIterable.this.flatMap(root);
            }
        });
    }

    @SuppressWarnings("synthetic-access")
	protected Iterator<To> flatMap(From root) {
        return process(root).iterator();
    }

    /**
     * Subclasses must override this; the default throws, so iteration fails on the first root.
     */
    protected Iterable<To> process(From root) {
        throw new UnsupportedOperationException();
    }
}
