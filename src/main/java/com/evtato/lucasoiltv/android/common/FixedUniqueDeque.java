/*
 * Holds at most a fixed number of distinct elements: each insert first removes an equal element,
 * adds the new one, then drops elements from the opposite end until the count fits.
 */
package com.evtato.lucasoiltv.android.common;

import java.util.ArrayDeque;

public class FixedUniqueDeque<T> extends ArrayDeque<T> {
    private int size;

    public FixedUniqueDeque(int size) {
        super(size);
        // A limit of zero passes, so every insert is then dropped at once.
        if(size < 0){
            throw new IllegalArgumentException("FixedUniqueDeque size must be greater than 0");
        }
        this.size = size;
    }

    private void cullLast(){
        while(size() > size) {
            removeLast();
        }
    }

    private void cullFirst(){
        while(size() > size) {
            removeFirst();
        }
    }

    @Override
    public void addFirst(T t) {
        // With limit 3 and [a,b,c], addFirst(b) gives [b,a,c] without any trim.
        remove(t);
        super.addFirst(t);
        cullLast();
    }

    @Override
    public void addLast(T t) {
        remove(t);
        super.addLast(t);
        cullFirst();
    }

    @Override
    public boolean add(T t) {
        // Appends at the tail, so trimming drops the head: limit 2, [a,b], add(c) gives [b,c].
        remove(t);
        boolean result = super.add(t);
        cullFirst();
        return result;
    }

    @Override
    public boolean offerFirst(T t) {
        remove(t);
        boolean result = super.offerFirst(t);
        cullLast();
        return result;
    }

    @Override
    public boolean offerLast(T t) {
        remove(t);
        boolean result = super.offerLast(t);
        cullFirst();
        return result;
    }

    @Override
    public boolean offer(T t) {
        remove(t);
        boolean result = super.offer(t);
        cullFirst();
        return result;
    }

    @Override
    public void push(T t) {
        remove(t);
        super.push(t);
        cullLast();
    }
}
