/*
 * Fixed-size ring buffer base for queues: slots live in an AtomicReferenceArray whose length is a
 * power of two, so positions wrap with a bitmask, and subclasses supply offer, poll, peek and size
 * on top of the read and write helpers.
 */
package queue.spsc;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import rx.internal.util.unsafe.Pow2;

abstract class AbstractRingQueue<E> extends AbstractQueue<E> {

    protected final AtomicReferenceArray<E> buffer;
    protected final int mask;

    public AbstractRingQueue(int capacity) {
        // Rounds up, e.g. 100 becomes 128 with mask 127, so index 130 maps to slot 2.
        capacity = Pow2.roundToPowerOfTwo(capacity);
        mask = capacity - 1;
        buffer = new AtomicReferenceArray<E>(capacity);
    }

    protected final int toIndex(long index) {
        return (int) index & mask;
    }

    protected final int toIndexWithMask(long index, int mask) {
        return (int) index & mask;
    }

    protected final E elementAt(int index) {
        return readElement(buffer, index);
    }
    
    @Override
    public void clear() {
        while (poll() != null || !isEmpty());
    }


    protected final E readElement(AtomicReferenceArray<E> buf, int index) {
        return buf.get(index);
    }

    protected final void writeElement(AtomicReferenceArray<E> buf, int index, E e) {
        buf.lazySet(index, e);
    }

    @Override
    public Iterator<E> iterator() {
        throw new UnsupportedOperationException();
    }
}
