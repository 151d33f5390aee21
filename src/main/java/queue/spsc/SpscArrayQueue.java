package queue.spsc;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Single-producer, single-consumer ring: one thread may offer and one thread may poll.
 * producerLimit is a plain field touched only by the producer.
 */
public final class SpscArrayQueue<E> extends AbstractRingQueue<E> {
    /**
     * A system property can change the cap, which defaults to 4096.
     */
    private static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final int lookAheadStep;

    public SpscArrayQueue(int capacity) {
        super(capacity);
        // The step uses the requested capacity, not the rounded one. For example, 100 gives a step
        // of 25 on a 128-slot buffer, and a capacity below 4 gives a step of 0, so every offer
        // checks its own slot.
        int lookAheadStep = Math.min(capacity / 4, SpscArrayQueue.maxLookAheadStep);
        this.lookAheadStep = lookAheadStep;
    }

    long producerLimit;
    final AtomicLong producerIndex = new AtomicLong();


    final AtomicLong consumerIndex = new AtomicLong();

    private long lvConsumerIndex() {
        return consumerIndex.get();
    }

    private long lvProducerIndex() {
        return producerIndex.get();
    }

    // Extend 'Release' semantics
    private void soConsumerIndex(long v) {
        consumerIndex.lazySet(v);
    }

    // Extend 'Release' semantics
    private void soProducerIndex(long v) {
        producerIndex.lazySet(v);
    }

    @Override
    public boolean isEmpty() {
        return lvProducerIndex() == lvConsumerIndex();
    }

    @Override
    public boolean offer(E e) {
        if (null == e) {
            throw new NullPointerException("Null is not a valid element");
        }
        AtomicReferenceArray<E> buffer = this.buffer;
        final int mask = this.mask;
        final long producerIndex = this.producerIndex.get();
        final int offset = toIndexWithMask(producerIndex, mask);
        // test field to avoid reading the buffer when we don't have to
        if (producerIndex >= producerLimit) {
            final long limit = producerIndex + lookAheadStep;
            // the slot lookAheadStep ahead is free, so every slot before it is free too
            if (readElement(buffer, toIndexWithMask(limit, mask)) == null) {
                producerLimit = limit;
            } else if (readElement(buffer, offset) != null) {
                return false;
            }
        }
        // The slot is stored before producerIndex advances, so size() never counts an element that
        // is not yet in place.
        writeElement(buffer, offset, e);
        soProducerIndex(producerIndex + 1); // ordered store -> atomic and ordered for size()
        return true;
    }

    @Override
    public E peek() {
        // Returns null when the next slot is empty. Only the consumer thread should call this.
        return elementAt(toIndex(consumerIndex.get()));
    }

    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex.get();
        final int offset = toIndex(consumerIndex);
        final AtomicReferenceArray<E> buffer = this.buffer;
        // Copy field to avoid re-reading after volatile load

        // If we can't see the next available element we can't poll
        final E e = readElement(buffer, offset);
        // A null slot means nothing is ready, which is why offer rejects null elements.
        if (null == e) {
            return null;
        }
        // Clearing the slot is what frees it for the producer, whose offer tests slots for null.
        writeElement(buffer, offset, null);
        soConsumerIndex(consumerIndex + 1); // ordered store -> atomic and ordered for size()
        return e;
    }

    @Override
    public int size() {
        // Loop until the view is consistent, otherwise size may be out of range
        long after = lvConsumerIndex();
        while (true) {
            final long before = after;
            // The producer index is read between two consumer reads. If the consumer moved in
            // between, the loop retries, so the result is never negative.
            final long currentProducerIndex = lvProducerIndex();
            after = lvConsumerIndex();
            if (before == after) {
                return (int) (currentProducerIndex - after);
            }
        }
    }

}
