package oracle.iam.oimcommon.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks a collection in batches of a fixed size: getValues gives the current batch, next moves to
 * the following one, and hasValues tells whether a batch is left.
 */
public class ListBatcher<T> {

    private final List<T> list;

    private final int batchSize;

    private int start;

    public ListBatcher(Collection<T> values, int batchSize) {
        // Copies the values, so later changes to the caller's collection do not shift the batches;
        // null gives a batcher with no batches.
        this.list = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
        // A size below 1 becomes 1, so next always moves forward and the batch-count divisions
        // never divide by zero.
        this.batchSize = batchSize < 1 ? 1 : batchSize;
    }

    public boolean hasValues() {
        return start < list.size();
    }

    public List<T> getValues() {
        // The last batch may be shorter: 10 values in batches of 4 give 4, 4 and 2. The list
        // returned is a view of the internal copy.
        return list.subList(start, Math.min(start + batchSize, list.size()));
    }

    public void next() {
        start += batchSize;
    }

    /**
     * The 1-based number of the current batch.
     */
    public int getCurrentBatchNumber() {
        return start / batchSize + 1;
    }

    public int getNumberOfBatches() {
        // Rounds up: 10 values in batches of 4 give (10 + 3) / 4 = 3 batches; no values give 0.
        return (list.size() + batchSize - 1) / batchSize;
    }
}
