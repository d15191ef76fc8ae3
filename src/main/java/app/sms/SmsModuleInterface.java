/*
 * Defines the calls the app makes into the SMS module and a binder proxy that carries them.
 * wrapBinder turns the module's IBinder into an SmsModuleInterface; each Proxy method passes a
 * fixed index and its arguments to call, which parcels them, runs a blocking transaction and
 * unparcels any reply value. Boolean queries go through callBoolean, and getDispatchesInProgress
 * is the only method that reads a non-boolean result.
 */
package app.sms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.SmsNotification;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

/**
 * Binder contract of the external SMS module app (the sending engine the app binds to): it sends
 * single messages, dispatches and reminder notifications for the bound master.
 */
public interface SmsModuleInterface extends IInterface {

    /**
     * Written as the interface token of every transaction and used to find a local implementation,
     * so the module side has to use the same string.
     */
    String DESCRIPTOR = "app.sms.SmsModuleInterface";

    void registerCallback(SmsCallbackInterface callback) throws RemoteException;

    void bindMaster(String sessionKey, Master master) throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    void setAutoSend(boolean autoSend) throws RemoteException;

    void applyConfig(Bundle config) throws RemoteException;

    boolean isBusy() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isSmsActive() throws RemoteException;

    boolean hasProblems() throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void startDispatch() throws RemoteException;

    void clearMessages() throws RemoteException;

    void sendSms(String phones, String message) throws RemoteException;

    void sendDispatch(SmsDispatch dispatch, ArrayList<Contact> contacts, long time) throws RemoteException;

    List<SmsDispatchInProgress> getDispatchesInProgress() throws RemoteException;

    void setDispatchState(SmsDispatchInProgress dispatch, int state) throws RemoteException;

    void ignoreFailed() throws RemoteException;

    void sendNotification(SmsNotification notification) throws RemoteException;

    /**
     * Turns the binder the module hands over into the interface: the object itself when it lives
     * in this process, otherwise a proxy that sends each call as one transaction (codes in the
     * order of the methods above, arguments and result as parcel values).
     */
    abstract class SmsModuleStub {
        public static SmsModuleInterface wrapBinder(IBinder binder) {
            // A null binder gives null, so callers must check the result.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SmsModuleInterface) return (SmsModuleInterface) local;
            return new Proxy(binder);
        }
    }

    /**
     * The index each method passes is its offset from FIRST_CALL_TRANSACTION, from 0 for
     * registerCallback up to 18 for sendNotification, following the declaration order; reordering
     * or inserting a method shifts the codes the module receives.
     */
    class Proxy implements SmsModuleInterface {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private Object call(int index, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token lets the receiving side check that the transaction is for this
                // interface before it reads the arguments.
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object arg : args) {
                    // writeValue tags each value with its type, so primitives travel boxed:
                    // setActive(true) sends a Boolean and sendDispatch's time a Long, and the
                    // module must read them in the same order.
                    data.writeValue(arg);
                }
                // Flags 0 make the call synchronous, so the calling thread waits for the module's
                // reply. Example: isEnabled uses index 6, so the code is FIRST_CALL_TRANSACTION +
                // 6, which is 7.
                remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                // Rethrows an exception the module wrote into the reply, before any result is
                // read.
                reply.readException();
                // Void methods leave the reply empty and get null; this class's loader is passed
                // so model classes in the reply can be rebuilt.
                return reply.dataAvail() > 0 ? reply.readValue(getClass().getClassLoader()) : null;
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        private boolean callBoolean(int index) throws RemoteException {
            // A missing or non-Boolean reply counts as false.
            return Boolean.TRUE.equals(call(index));
        }

        @Override
        public void registerCallback(SmsCallbackInterface callback) throws RemoteException {
            // Only the callback's binder crosses to the module, which gets a handle to the
            // app-side object, not a copy of it.
            call(0, callback != null ? callback.asBinder() : null);
        }

        @Override
        public void bindMaster(String sessionKey, Master master) throws RemoteException {
            call(1, sessionKey, master);
        }

        @Override
        public void setActive(boolean active) throws RemoteException {
            call(2, active);
        }

        @Override
        public void setAutoSend(boolean autoSend) throws RemoteException {
            call(3, autoSend);
        }

        @Override
        public void applyConfig(Bundle config) throws RemoteException {
            call(4, config);
        }

        @Override
        public boolean isBusy() throws RemoteException {
            return callBoolean(5);
        }

        @Override
        public boolean isEnabled() throws RemoteException {
            return callBoolean(6);
        }

        @Override
        public boolean isSmsActive() throws RemoteException {
            return callBoolean(7);
        }

        @Override
        public boolean hasProblems() throws RemoteException {
            return callBoolean(8);
        }

        @Override
        public void stop() throws RemoteException {
            call(9);
        }

        @Override
        public void pause() throws RemoteException {
            call(10);
        }

        @Override
        public void startDispatch() throws RemoteException {
            call(11);
        }

        @Override
        public void clearMessages() throws RemoteException {
            call(12);
        }

        @Override
        public void sendSms(String phones, String message) throws RemoteException {
            call(13, phones, message);
        }

        @Override
        public void sendDispatch(SmsDispatch dispatch, ArrayList<Contact> contacts, long time) throws RemoteException {
            call(14, dispatch, contacts, time);
        }

        @Override
        public List<SmsDispatchInProgress> getDispatchesInProgress() throws RemoteException {
            // Unchecked cast of whatever list readValue rebuilt; an empty reply becomes an empty
            // list, so callers need no null check.
            List<SmsDispatchInProgress> list = (List<SmsDispatchInProgress>) call(15);
            return list != null ? list : new ArrayList<SmsDispatchInProgress>();
        }

        @Override
        public void setDispatchState(SmsDispatchInProgress dispatch, int state) throws RemoteException {
            call(16, dispatch, state);
        }

        @Override
        public void ignoreFailed() throws RemoteException {
            call(17);
        }

        @Override
        public void sendNotification(SmsNotification notification) throws RemoteException {
            call(18, notification);
        }
    }
}
