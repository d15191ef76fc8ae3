/*
 * On each received broadcast, rebuilds the shared calendar in GlobalData, then starts the
 * SyncManager sync, requests currencies with an EmptyListCallback bound to this receiver, and
 * finally runs ChangeSynchronizer's sync, in that order.
 */
package ru.dalvetix.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.api.callbacks.RequestManager;
import app.sync.EmptyListCallback;
import app.sync.SyncManager;
import l.a.n.reflect.sync.ChangeSynchronizer;

import ru.dalvetix.model.GlobalData;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalData.getInstance().initCalendar();
        SyncManager.getInstance().startSync();
        RequestManager.getInstance().getCurrencies(new EmptyListCallback(this));
        ChangeSynchronizer.instance.sync();
    }
}
