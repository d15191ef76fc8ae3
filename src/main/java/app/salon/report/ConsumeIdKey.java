/*
 * Maps a Consume to its id field; NetBalanceReport passes the shared INSTANCE to
 * ImagePicker.distinctBy as the key.
 */
package app.salon.report;

import l.a.n.reflect.ToIntMapper;

import ru.dalvetix.model.consumption.Consume;

public final class ConsumeIdKey implements ToIntMapper {
    public static final ConsumeIdKey INSTANCE = new ConsumeIdKey();

    @Override
    public final int map(Object arg) {
        return ((Consume)arg).id;
    }

    private ConsumeIdKey() { }
}
