/*
 * Walks a stack of levels, each a SmartIterator over one iterator, and always reads from the top
 * level. push wraps a new iterator whose parent is the current top, so the wrappers form a chain
 * back to the first pushed level. The last field records the level that processed the latest
 * element, and parent() and ancestors() walk the chain from there. Subclasses supply process and
 * decide when to push and pop.
 */
package com.brinorix.util.iterables;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class StackIterator<From, Next> implements Iterator<Next>, Enumeration<Next> {

    public interface Node<From, Next> {

        From value();

        Next computed();
    }

    protected class Wrapper extends SmartIterator.Builder<From, Next> implements Node<From, Next> {

        protected final Wrapper parent;
        protected Next current = null;

        @SuppressWarnings("synthetic-access")
        protected Wrapper(Iterator<From> it, Wrapper parent) {
            super(it);
            this.parent = parent;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        protected Next process(From value) {
            // When driven through hasNext, the top of the stack is this wrapper, so last marks the
            // level whose element is being processed.
            last = stack.peek();
            return StackIterator.this.process(value);
        }

        @Override
        public Next next() {
            // Keeps the value just returned so computed() can report this level's latest result.
            return current = super.next();
        }

        @Override
        public Next computed() {
            return current;
        }

    }

    /**
     * @return iterable over the ancestors of the last processed node, nearest first.
     */
    public Iterable<Node<From, Next>> ancestors() {
        // The starting node is fixed when ancestors() is called, not when the returned iterable is
        // iterated.
        @SuppressWarnings("synthetic-access")
        final StackIterator<From, Next>.Wrapper first = (Wrapper) parent();
        return new Iterable<Node<From, Next>>() {
            @Override
            public Iterator<Node<From, Next>> iterator() {
                return new Iterator<Node<From, Next>>() {

                    StackIterator<From, Next>.Wrapper current = first;

                    @Override
                    public boolean hasNext() {
                        return current != null;
                    }

                    @SuppressWarnings("synthetic-access")
					@Override
                    public Node<From, Next> next() {
                        try {
                            return current;
                        } finally {
                            current = current.parent;
                        }
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }

                };
            }
        };
    }

    @Override
    public boolean hasMoreElements() {
        return hasNext();
    }

    @Override
    public Next nextElement() {
        return next();
    }

    private final LinkedList<Wrapper> stack = new LinkedList<>();
    @SuppressWarnings({"rawtypes","unchecked"})
	private Wrapper last = null;

    /**
     * @return current object (supposed to have a wrapper).
     */
    public From value() {
        return stack.isEmpty() ? null : stack.peek().value();
    }

    public Node<From, Next> parent() {
        // Requires at least one processed element, since last is null until then.
        return last.parent;
    }

    protected Wrapper wrap(Iterator<From> it) {
        return new Wrapper(it, stack.peek());
    }

    public void push(Iterator<From> it) {
        stack.push(wrap(it));
    }

    public void pop() {
        stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    protected abstract Next process(From value);

    @Override
    public boolean hasNext() {
        // Only the top level is consulted, so an exhausted top reports false even if lower levels
        // still hold elements; callers must pop it first.
        return !stack.isEmpty() && stack.peek().hasNext();
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    @Override
    public Next next() {
        if (stack.isEmpty()) {
            // An empty stack gives IllegalStateException rather than NoSuchElementException.
            throw new IllegalStateException();
        }
        return stack.peek().next();
    }

    /*
     * (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        if (stack.isEmpty()) {
            throw new IllegalStateException();
        }
        stack.peek().remove();
    }

}
