/*
 * Static helpers for chaining and draining iterators and iterables. The concat methods wrap their
 * input in ConcatIterator.Builder, and the iterable variants add a SmartIterator layer that maps
 * each inner iterable to its iterator, so nothing is read until iteration begins. The collection
 * helpers copy, remove or clear elements and return the target they were given, for chaining.
 */
package com.brinorix.util.iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IteratorsHelper {

    private IteratorsHelper() {
    }

    @SafeVarargs
    public static <OutputT, InputT extends OutputT, IteratorT extends Iterator<? extends InputT>> Iterator<OutputT> concatIterators(
            final IteratorT... its) {
        return new ConcatIterator.Builder<>(its);
    }

    public static <OutputT, InputT extends OutputT, IteratorT extends Iterator<? extends InputT>> Iterator<OutputT> concatIterators(
            final Iterator<IteratorT> its) {
        return new ConcatIterator.Builder<>(its);
    }

    public static <OutputT, InputT extends OutputT, IteratorT extends Iterator<? extends InputT>> Iterator<OutputT> concatIterators(
            final Iterable<IteratorT> its) {
        return new ConcatIterator.Builder<>(its);
    }

    /**
     * Each iterator() call restarts from setofIterables; a null inner iterable maps to null, which
     * SmartIterator drops, so it counts as empty.
     */
    public static <OutputT, InputT extends OutputT, IterableT extends Iterable<? extends InputT>> Iterable<OutputT> concatIterables(
            final Iterable<IterableT> setofIterables) {
        return new ToStringIterable<OutputT>() {
            @SuppressWarnings({"synthetic-access"})
			@Override
            public Iterator<OutputT> iterator() {
                return new ConcatIterator.Builder<OutputT, InputT, Iterator<? extends InputT>>(new SmartIterator.Builder<IterableT, Iterator<? extends InputT>>(
                        setofIterables.iterator()) {

                    @SuppressWarnings({"synthetic-access"})
					@Override
                    protected Iterator<? extends InputT> process(IterableT iterable) {
                        return iterable == null ? null : iterable.iterator();
                    }
                });
            }
        };
    }

    /**
     * Yields each inner iterable's iterator lazily, again dropping null iterables instead of
     * returning null entries.
     */
    public static <OutputT, InputT extends OutputT, IterableT extends Iterable<? extends InputT>> Iterable<Iterator<? extends OutputT>> asIterators(
            final Iterable<IterableT> setofIterables) {
        return new Iterable<Iterator<? extends OutputT>>() {
            @SuppressWarnings({"synthetic-access"})
			@Override
            public Iterator<Iterator<? extends OutputT>> iterator() {
                return new SmartIterator.Builder<IterableT, Iterator<? extends OutputT>>(setofIterables.iterator()) {

                    @SuppressWarnings({"synthetic-access"})
					@Override
                    protected Iterator<? extends OutputT> process(IterableT val) {
                        return val == null ? null : val.iterator();
                    }
                };
            }
        };
    }

    public static <T, COL extends Collection<? super T>> COL addAll(final COL targetList, final Iterable<? extends T> sourceIterable) {
        // A null target or source makes this a no-op that returns the target unchanged, possibly
        // null; Collections take the bulk addAll path.
        if ((targetList != null) && (sourceIterable != null)) {
            if (sourceIterable instanceof Collection) {
                final Collection<? extends T> sourceList = (Collection<? extends T>) sourceIterable;
                targetList.addAll(sourceList);
            } else {
                for (final T item : sourceIterable) {
                    targetList.add(item);
                }
            }
        }
        return targetList;
    }

    /**
     * Unlike the Iterable version this has no null checks, and it consumes the iterator to its
     * end.
     */
    public static <T, COL extends Collection<? super T>> COL addAll(final COL targetList, final Iterator<? extends T> it) {
        while (it.hasNext()) {
            targetList.add(it.next());
        }
        return targetList;
    }

    public static <T, COL extends Collection<? super T>> COL removeAll(final COL targetList, final Iterable<? extends T> sourceIterable) {
        if ((targetList != null) && (sourceIterable != null)) {
            // Collection.removeAll drops every element equal to one in the source, while the loop
            // below removes one occurrence per item: for target [x, x] and source [x], a
            // Collection source empties the target and a non-collection source leaves [x].
            if (sourceIterable instanceof Collection) {
                final Collection<? extends T> sourceList = (Collection<? extends T>) sourceIterable;
                targetList.removeAll(sourceList);
            } else {
                for (final T item : sourceIterable) {
                    targetList.remove(item);
                }
            }
        }
        return targetList;
    }

    public static <T, COL extends Collection<? super T>> COL removeAll(final COL targetList, final Iterator<? extends T> it) {
        while (it.hasNext()) {
            targetList.remove(it.next());
        }
        return targetList;
    }

    /**
     * Empties any iterable by removing through its own iterator, so it fails if that iterator does
     * not support remove.
     */
    public static <T, COL extends Iterable<? super T>> COL clear(final COL col) {
        final Iterator<?> it = col.iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
        return col;
    }

    /**
     * Removes every remaining element from the iterator's source, starting at its current
     * position.
     */
    public static void clear(final Iterator<?> it) {
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    @SuppressWarnings({"unchecked"})
	public static <T> List<T> asList(final Iterator<? extends T> it) {
        return addAll(new ArrayList<T>(), it);
    }

    @SuppressWarnings({"unchecked"})
	public static <T> List<T> asList(final Iterable<? extends T> it) {
        // A List input is returned as the same instance, so changes to the result affect it; any
        // other iterable is copied into a new ArrayList.
        return (List<T>) (it instanceof List<?> ? it : addAll(new ArrayList<T>(), it));
    }
}
