/*
 * Keeps one master's days off in memory, grouped by month, and mirrors them to the database. The
 * constructor reads every stored row for the master and parses each row's JSON string list with
 * Gson. setDayoff and replaceDayoffs edit the map, getDayoffs reads it, and save writes every
 * month in the map back. Lookups and inserts go through monthStart, so a loaded month only matches
 * when its parsed date is the first of the month at midnight.
 */
package app.availability;

import app.db.ActiveQuery;

import app.util.ApiDateConverter;
import app.util.AppUtils;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.DayoffsModel;

public class DayoffsStore {
    public HashMap<Date, Dayoffs> dayoffsByMonth;
    public Gson gson;
    public int masterId;
    public DayoffsStore(int aMasterId){

        this.masterId = aMasterId;
        dayoffsByMonth = new HashMap<Date, Dayoffs>();
        gson = new Gson();
        dayoffsByMonth.clear();

        for (DayoffsModel model :new Select("*").from(DayoffsModel.class).where("MasterId=?", masterId).<DayoffsModel>execute()){
            Date date = new ApiDateConverter(model.month).toDate();
            // The TypeToken subclass keeps ArrayList<String> as a generic type at runtime, which
            // Gson needs to rebuild the elements as strings.
            Type stringList = new StringListTypeToken(this).getType();
            ArrayList<String> datesList = gson.fromJson(model.dayoffs, stringList);

            Dayoffs days = new Dayoffs();
            days.dayoffs = datesList;
            dayoffsByMonth.put(date, days);
        }
    }

    /**
     * Deletes the rows of every month in the map, then inserts one row per month; months missing
     * from the map keep their old rows.
     */
    public void save(){
        for (Date month: dayoffsByMonth.keySet()) {
            ActiveQuery.delete(DayoffsModel.class).
                    where("Month=? AND MasterId=?", AppUtils.formatDate(month), masterId).execute();
        }
        ArrayList<DayoffsModel> models = new ArrayList<DayoffsModel>();
        for (Date month: dayoffsByMonth.keySet()){
            DayoffsModel model = new DayoffsModel();
            model.month = (new ApiDateConverter(month).dateString);
            model.masterId = masterId;
            // Stored as a JSON array string, the same form the constructor reads back.
            model.dayoffs = gson.toJson(dayoffsByMonth.get(month).dayoffs);
            models.add(model);
        }
        for (DayoffsModel dayoffsModel: models) dayoffsModel.save();
    }

    /**
     * The month's list is created on first use, so even a call with false leaves an empty month in
     * the map, and save then writes it.
     */
    public void setDayoff(Date date, boolean isDayoff) {
        Dayoffs days = dayoffsByMonth.get(monthStart(date));
        if (days == null){
            days = new Dayoffs();
            days.dayoffs = new ArrayList<String>();
            dayoffsByMonth.put(monthStart(date), days);
        }

        String dateStr= new ApiDateConverter(date).dateString;

        // Together the two checks make the call idempotent: adding a day already present or
        // removing one that is absent changes nothing, and no duplicates are stored.
        if (days.dayoffs.contains(dateStr) && !isDayoff) days.dayoffs.remove(dateStr);
        if (!days.dayoffs.contains(dateStr) && isDayoff) days.dayoffs.add(dateStr);
    }


    /**
     * Returns null when the string does not parse; the exception is only printed.
     */
    public static Date parseDate(SimpleDateFormat dateFormat, String dateStr){
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * An unknown month gets a new empty Dayoffs that is not put into the map, so edits to it are
     * not kept.
     */
    public Dayoffs getDayoffs(Date day) {
        Dayoffs days = dayoffsByMonth.get(monthStart(day));
        if (days == null) {
            days = new Dayoffs();
            days.dayoffs = new ArrayList<String>();
        }
        return  days;
    }

    /**
     * Every month that appears in the input is wiped and rebuilt from the input alone, and months
     * not mentioned keep their days. For example, input holding 3 May and 9 May leaves May with
     * just those two days and leaves June untouched. An empty list changes nothing.
     */
    public void replaceDayoffs(ArrayList<String> daysToReplace) {
        HashSet<Date> months = new HashSet<Date>();
        ArrayList<Date> daysToReplaceDates = new ArrayList<Date>();

        for (String date: daysToReplace){
            daysToReplaceDates.add(new ApiDateConverter(date).toDate());
        }

        for (Date date: daysToReplaceDates) {
            months.add(monthStart(date));
        }

        for (Date date: months) {
            dayoffsByMonth.remove(date);

        }

        for (Date date: daysToReplaceDates) {
            setDayoff(date, true);
        }
    }

    /**
     * Same truncation as MonthRange start: 20 May 14:05 becomes 1 May 00:00:00.000 in the default
     * time zone.
     */
    public final Date monthStart(Date day){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
}
