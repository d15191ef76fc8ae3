package app.transaction;

import java.io.IOException;

public abstract class Transaction {
    public abstract int getId2();

    public abstract void onStart();
    public abstract void execute2() throws IOException, InterruptedException;
    public abstract void onSuccess();
    public abstract void onError(Throwable e);
    public abstract void onCleanup();

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only getId2(), so two transactions with the same id count as
        // duplicates in the queue.
        return (o != null && o instanceof Transaction && ((Transaction) o).getId2() == getId2());
    }

    @Override
    public int hashCode() {
        return getId2();
    }
}
