package app.transaction;

import java.io.IOException;

public abstract class Transaction {
    public abstract int getId();

    public abstract void onStart();
    public abstract void execute() throws IOException, InterruptedException;
    public abstract void onSuccess();
    public abstract void onError(Throwable e);
    public abstract void onCleanup();

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only getId(), so two transactions with the same id count as
        // duplicates in the queue.
        return (o != null && o instanceof Transaction && ((Transaction) o).getId() == getId());
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
