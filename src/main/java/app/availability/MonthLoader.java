/*
 * Loads calendar events one month at a time, newest request first. requestMonth truncates a date
 * to its month start and queues it. loadNext moves the newest queued month into loadingMonths and
 * fetches from its start to the next month's start, either through RequestManager or from local
 * storage in an AsyncTask, depending on ConnectionManager.isUsable(). Every completion path moves
 * loadingMonths into loadedMonths, calls the listener and calls loadNext again, so only one month
 * loads at a time.
 */
package app.availability;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class MonthLoader {

    public interface MonthLoadListener{
        public void onEventsLoaded(ArrayList<Event> eventList);
    }

    /**
     * Insertion-ordered; loadNext treats the last element as the newest request.
     */
    public LinkedHashSet<Date> queuedMonths;
    /**
     * A TreeSet, so first() and last() bound the fetched range; loadNext only ever puts one month
     * in it.
     */
    public TreeSet<Date> loadingMonths;
    public HashSet<Date> loadedMonths;
    public MonthLoadListener listener;
    /**
     * While true, requestMonth ignores requests and loadNext starts nothing; already queued months
     * stay queued.
     */
    public boolean paused = false;

    public MonthLoader(MonthLoadListener listener) {
        queuedMonths = new LinkedHashSet<Date>();
        loadingMonths = new TreeSet<Date>();
        loadedMonths = new HashSet<Date>();
        this.listener = listener;
    }

    public void requestMonth(Date month) {
        Calendar start = Calendar.getInstance();
        start.setTime(month);
        Calendar end = Calendar.getInstance();
        AppUtils.startOfMonth(start);
        end.setTime(start.getTime());
        end.add(Calendar.MONTH, 1);

        // Months already loaded or in flight are ignored, so returning to a month does not fetch
        // it again.
        if (!loadedMonths.contains(start.getTime())
                && !loadingMonths.contains(start.getTime())
                && !paused) {
            // LinkedHashSet.add does not reorder an existing element, so removing first moves the
            // month to the end. With A and B queued, requesting A again gives B, A, and A loads
            // first.
            if (queuedMonths.contains(start.getTime())){
                queuedMonths.remove(start.getTime());
            }
            queuedMonths.add(start.getTime());
            loadNext();
        }
    }


    public void loadNext() {
        // Starts nothing while a month is loading; each completion path calls loadNext again.
        if (!queuedMonths.isEmpty() && loadingMonths.isEmpty() && !paused) {
            Date month = null;
            Iterator<Date> iterator = queuedMonths.iterator();
            // Walks to the last element, the most recently requested month.
            while (iterator.hasNext()){
                month = iterator.next();
            }
            loadingMonths.add(month);
            queuedMonths.remove(month);
            final Calendar start = Calendar.getInstance();
            start.setTime(loadingMonths.first());
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.setTime(loadingMonths.last());
            final Calendar end = Calendar.getInstance();
            AppUtils.startOfMonth(lastMonth);
            end.setTime(lastMonth.getTime());
            // end is the first day of the following month, so March is fetched from 1 March to 1
            // April.
            end.add(Calendar.MONTH, 1);
            if (!ConnectionManager.instance.isUsable()) {
                RequestManager.getInstance().getEvents(start.getTime(),
                        end.getTime(),
                        false,
                        new MonthLoadCallback(this, start, end));

            } else {
                new AsyncTask<Void, Void, Void>() {
                    public ArrayList<Event> events;

                    @Override
                    protected Void doInBackground(Void... params) {
                        Master master = GlobalData.getInstance().getCurrentEmployee();
                        if (master != null) {
                            // events stays null when there is no current employee, and the
                            // listener receives null.
                            events = (ArrayList<Event>) SalonUtils.getEventsBetween(master, start, end);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The months are marked loaded on the UI thread, before the
                        // listener runs.
                        loadedMonths.addAll(loadingMonths);
                        loadingMonths.clear();
                        listener.onEventsLoaded(events);
                        loadNext();
                        super.onPostExecute(aVoid);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
