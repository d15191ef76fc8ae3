/*
 * Checks that an offline-created expense held by a ConsumptionHolder adopts the server id when a
 * create change for its temporary id is posted on the default EventBus.
 */
package ru.dalvetix.sync.offline.sync.consume;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.consumption.Consume;
import sync.consume.ConsumeChange;
import testing.AppTestRunner;

/** An expense added offline takes the id the server gave it once its creation is synced. */
@RunWith(AppTestRunner.class)
public class ConsumptionHolderTest {

    @Test
    public void heldExpenseTakesTheServerIdWhenSynced() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Consume expense = new Consume();
        // The negative id marks the expense as not yet on the server; the change below names it as
        // entityId and carries the synced copy with id 41.
        expense.id = -2;
        ConsumptionHolder holder = new ConsumptionHolder(screen, expense);
        EntityChanges created = new EntityChanges();
        created.action = EntityChanges.ACTION_CREATE;
        created.entityId = -2;
        Consume synced = new Consume();
        synced.id = 41;
        EventBus.getDefault().post(new ConsumeChange(created, synced));
        // Read straight after post, so the holder must have handled the event before post
        // returned.
        assertEquals(41, holder.getEntity().id);
    }
}
