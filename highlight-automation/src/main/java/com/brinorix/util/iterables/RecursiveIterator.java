package com.brinorix.util.iterables;

import java.util.Collections;
import java.util.Iterator;

/**
 * Depth-first walk in which each node is returned before its children.
 */
public abstract class RecursiveIterator<From, Next> extends StackIterator<From, Next> {

    protected abstract Iterable<From> children(From node);

    protected RecursiveIterator(From parent) {
        this(parent, true);
    }

    protected RecursiveIterator(From root, boolean keepRoot) {
        if (root == null) {
            throw new IllegalArgumentException("parent parameter cannot be null");
        }
        // With keepRoot false the walk starts at the root's children, so the root itself is never
        // returned; null children make an empty walk.
        final Iterable<From> start = keepRoot ? Collections.singleton(root) : children(root);
        push(start == null ? Collections.<From>emptyIterator() : start.iterator());
    }

    @Override
    public boolean hasNext() {
        // Drops exhausted levels so the walk resumes with the remaining siblings of the parent.
        while (!isEmpty() && !super.hasNext()) {
            pop();
        }
        return !isEmpty();
    }

    @Override
    public Next next() {
        // Drops the exhausted levels first, as hasNext does.
        hasNext();
        final Next ret = super.next();

        Iterable<From> lst;
        Iterator<From> it;
        // value() is the node just returned; its children are pushed after it so they come next,
        // and null or empty children are never pushed.
        if ((value() != null) && ((lst = children(value())) != null) && (it = lst.iterator()).hasNext()) {
            super.push(it);
        }
        return ret;
    }
}
