/*
 * Lets the user change one day's flexible work schedule: the start and end of work and an
 * administrative break, all counted in slots. onCreate reads the date and an optional master id
 * from the intent and posts LoadScheduleTask, which requests that day's schedule.
 * LoadScheduleCallback then fills schedule, breakDetector and the slot fields, attaches the click
 * handlers and rebuilds the menu. The time pickers and the break screen change the current slot
 * values. Save compares them with the original values and builds and posts a new slot list only
 * when something changed.
 */
package ru.dalvetix.screens.schedule;

import app.storage.SalonUtils;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.dialog.CustomTimePickerDialogFragment;
import app.salon.ui.BaseActivity;
import app.schedule.holidays.DateResultCallback;
import app.schedule.holidays.FlexScheduleResultCallback;
import app.schedule.holidays.SlotsLoadCallback;
import app.util.AppUtils;
import app.util.CountryData;
import app.cache.master.MasterRangeCache;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.TimeChooseActivity;
import ru.dalvetix.screens.work_time_break.BreakTimeSlotsActivity;

/**
 * Экран редактирования гибкого графика на выбранную дату.
 */
public class EditFlexScheduleActivity extends BaseActivity {

    /**
     * When not null, save and delete address this master; otherwise save uses the request without
     * a master and delete picks one from GlobalData.
     */
    public Master master;
    // редактируемый график рабочего времени
    public ScheduleSlots schedule;
    // слоты начала, конца по умолчанию в графике конкретного дня
    public int originalStartSlot;
    public int originalEndSlot;
    // текущие (выбираемые) значения слотов начала, конца
    public int startSlot;
    /**
     * Keep the loaded values until a picker or onActivityResult changes them; Save compares them
     * with originalStartSlot and originalEndSlot.
     */
    public int endSlot;
    // исходные значения слотов административного нерабочего времени
    public int originalBreakStart;
    public int originalBreakEnd;
    // слоты админ нерабочего времени
    public int breakStart;
    /**
     * A break counts as absent when both ends are 0, which is also their value when the loaded
     * schedule has no break.
     */
    public int breakEnd;
    // раб. время со сложным нерабочим периодом
    public WorkSlots.BreakDetector breakDetector;

    // код для результата ответа на редактирование административного перерыва
    private static final int REQUEST_CODE_BREAK_TIME = 4842;

    /**
     * Carries the date as epoch milliseconds; getDateToEdit falls back to the current time when it
     * is missing.
     */
    private static final String EXTRA_DATE_TO_EDIT = "EditFlexScheduleActivity.EXTRA_DATE_TO_EDIT";
    /**
     * Optional; when absent onCreate reads 0, and LoadScheduleTask then uses the request that
     * takes no master id.
     */
    private static final String EXTRA_MASTER_ID = "EditFlexScheduleActivity.EXTRA_MASTER_ID";

    /** Обработчик нажатий */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The handlers are attached only in LoadScheduleCallback.success, so every branch here
            // can rely on breakDetector and the slot fields being loaded.
            switch (v.getId()) {
                // The start may go up to one slot before the end of the first work interval, never
                // below 0; e.g. a first interval ending at slot 20 allows 0..19, and one ending at
                // 0 allows only 0.
                case R.id.ll_start_time:

                    // вычислить слот до которого можно наредактировать начало работы дня
                    int maxSlot = Math.max(breakDetector.getFirstInterval().end - 1, 0);
                    // запустить диалог выбора времени
                    CustomTimePickerDialogFragment startTimeDialogFragment = CustomTimePickerDialogFragment
                            .newInstance(0, maxSlot, startSlot);
                    startTimeDialogFragment.listener = new CustomTimePickerDialogFragment.TimeSelectListener() {
                        @Override
                        public void onSelected(float value) {
                            // The picker reports a time, which is turned back into a slot by
                            // dividing by the ratio and truncating; if ratio were 0.5, a value of
                            // 9.4 gives 18.8 and so slot 18, while onActivityResult would round it
                            // to 19.
                            startSlot = (int) (value / CountryData.ratio);
                            updateTimeViews();
                        }
                    };
                    startTimeDialogFragment.show(getSupportFragmentManager(), "start");
                    break;

                // The end may begin one slot after the start of the last work interval, capped at
                // the slots in a day; if ratio were 0.5 the day has 48 slots, so a last interval
                // starting at 30 allows 31..48.
                case R.id.ll_end_time:

                    // получить количество слотов в сутках
                    int slotCount = (int) (24.0F / CountryData.ratio);

                    // вычислить слот, с которого можно наредактировать конец работы дня
                    int minSlot = Math.min(breakDetector.getLastInterval().start + 1, slotCount);
                    // запустить диалог выбора времени
                    CustomTimePickerDialogFragment endTimeDialogFragment = CustomTimePickerDialogFragment
                            .newInstance(minSlot, slotCount, endSlot);
                    endTimeDialogFragment.listener = new CustomTimePickerDialogFragment.TimeSelectListener() {
                        @Override
                        public void onSelected(float value) {
                            // Same truncating conversion as the start picker; only endSlot
                            // changes, and originalEndSlot stays for Save's comparison.
                            endSlot = (int) (value / CountryData.ratio);
                            updateTimeViews();
                        }
                    };
                    endTimeDialogFragment.show(getSupportFragmentManager(), "end");

                    break;

                // Sends the edited date and a master to the request layer; deleteSchedule shows
                // how the master is chosen.
                case R.id.delete_schedule:
                    // удалить график
                    deleteSchedule(EditFlexScheduleActivity.this);
                    break;

                case R.id.order_slots:
                    // загрузить слоты
                    Date date = getDateOf(EditFlexScheduleActivity.this);
                    AppUtils.showProgress(false);
                    // Works on the current employee, not the master field, and evicts and then
                    // loads the same one-day range, date to date.
                    Master employee = GlobalData.getInstance().getCurrentEmployee();
                    MasterRangeCache.getInstance().evict(employee, date, date);
                    MasterRangeCache.getInstance().load(GlobalData.getInstance().getCurrentEmployee(), date, date,
                            new SlotsLoadCallback(EditFlexScheduleActivity.this, date));
                    break;

                // The break screen gets the current intervals and answers through onActivityResult
                // under REQUEST_CODE_BREAK_TIME.
                case R.id.break_time:
                    // запустить редактирование административного перерыва
                    BreakTimeSlotsActivity.startBreakTimeSlots(EditFlexScheduleActivity.this,
                            breakDetector.intervals, REQUEST_CODE_BREAK_TIME);
                    break;
            }
        }
    };

    /** Запустить редактирование графика */
    public static void startEdit(Fragment fragment, Date date, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditFlexScheduleActivity.class);
        // Stored as milliseconds; no master id is set, so loading later uses the request without a
        // master.
        intent.putExtra(EXTRA_DATE_TO_EDIT, date.getTime());
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Запустить редактирование конкретного мастера */
    public static void startEditForMaster(Fragment fragment, int masterId, Date date, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditFlexScheduleActivity.class);
        intent.putExtra(EXTRA_DATE_TO_EDIT, date.getTime());
        intent.putExtra(EXTRA_MASTER_ID, masterId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        setContentView(R.layout.activity_flex_schedule);
        setActionBarTitle(getString(R.string.schedule_menu_schedule));

        // Only this local copy is trimmed to the start of the day; getDateToEdit, used by save and
        // delete, returns the instant as it was passed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateToEdit());
        // Both the day-name title and the schedule request use the edited date, from midnight.
        Date day = AppUtils.startOfDay(calendar).getTime();
        ((TextView) findViewById(R.id.tv_name_week_day)).setText(AppUtils.formatWeekDay(day));

        // 0 means that no master id was given.
        int id = getIntent().getIntExtra(EXTRA_MASTER_ID, 0);
        // The request is posted to a view, so it runs on the main thread after onCreate returns;
        // master is set before that because the callback reads it when building slots.
        master = SalonUtils.getMasterById(id);

        // загрузить (или получить) график
        findViewById(R.id.tv_name_week_day).post(new LoadScheduleTask(this, day, id));
    }

    /** Получить выбраную дату редактирования */
    public final Date getDateToEdit() {
        long dateToEdit = getIntent().getLongExtra(EXTRA_DATE_TO_EDIT, System.currentTimeMillis());
        return new Date(dateToEdit);
    }

    /** Загрузить (или получить) график */
    private static class LoadScheduleTask implements Runnable {
        /** Активность, где происходит редактирование */
        private final EditFlexScheduleActivity activity;
        /** Дата загружаемого графика */
        private final Date date;
        /** Идентификатор мастера, для которого редактируем */
        private final int masterId;

        public LoadScheduleTask(EditFlexScheduleActivity activity, Date date, int masterId) {
            this.activity = activity;
            this.date = date;
            this.masterId = masterId;
        }

        @Override
        public void run() {
            // With a positive master id the per-master request is used, otherwise the general one;
            // both ask for the single day date..date with the flag true.
            LoadScheduleCallback callback = new LoadScheduleCallback(this);
            // запросить сервер
            if (masterId > 0) {
                RequestManager.getInstance().getScheduleForMaster(date, date, masterId,
                        true, callback);
            } else {
                RequestManager.getInstance().getSchedule(date, date, true, callback);
            }
        }
    }

    /**
     * Fills the activity from the server answer; it keeps the task only to reach the activity, the
     * date and, through the activity, the master.
     */
    private static class LoadScheduleCallback implements Callback {
        /** Задача, запросившая график */
        private final LoadScheduleTask task;

        public LoadScheduleCallback(LoadScheduleTask task) {
            this.task = task;
        }

        @Override
        public void success(Object result, Response response) {
            // полученные с сервера графики
            ArrayList<ScheduleSlots> body = (ArrayList<ScheduleSlots>) result;
            // график был собран из слотов, а не получен с сервера
            boolean corrected = false;
            // An empty answer means no stored schedule, so one is built from the master's slot map
            // for this date and marked as corrected.
            if (body.isEmpty()) {
                // графика нет - собрать его из слотов мастера
                TreeMap<Date, ArrayList<Integer>> dateArrayListTreeMap =
                        ImagePicker.loadSlotMap(task.activity.master, task.date, task.date);
                task.activity.schedule =
                        new ScheduleSlots(task.date, dateArrayListTreeMap.get(task.date));
                corrected = true;
            } else {
                task.activity.schedule = body.get(0);
            }
            // график пуст - взять слоты соседних дней недели
            if (task.activity.schedule.isWorkSlotsEmpty()) {
                // When the working slots are still empty, the date's own map is read again, and
                // then the week around the date is searched for a day whose slots can be copied.
                ArrayList<Integer> scheduleSlots;
                TreeMap<Date, ArrayList<Integer>> dateArrayListTreeMap =
                        ImagePicker.loadSlotMap(task.activity.master, task.date, task.date);
                scheduleSlots = dateArrayListTreeMap.get(task.date);
                task.activity.schedule = new ScheduleSlots(task.date, scheduleSlots);
                corrected = true;
                // This week is built around task.date, like the neighbour days below.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(task.date);
                AppUtils.moveToWeekStart(calendar);
                Date weekStart = calendar.getTime();
                // Adding 6 days to the week start gives the last day; the map for the whole week
                // is loaded once and searched below.
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                Date weekEnd = calendar.getTime();
                TreeMap<Date, ArrayList<Integer>> weekSlotMap =
                        ImagePicker.loadSlotMap(task.activity.master, weekStart, weekEnd);
                calendar.setTime(task.date);
                // nextDay is the date plus one, and adding -2 then gives the day before; e.g. for
                // a Wednesday, Thursday is tried first, then Tuesday.
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                Date nextDay = calendar.getTime();
                calendar.add(Calendar.DAY_OF_WEEK, -2);
                Date prevDay = calendar.getTime();
                // TreeMap lookups need keys equal to these computed dates, including the time of
                // day.
                if (weekSlotMap.containsKey(nextDay) && !weekSlotMap.get(nextDay).isEmpty()) {
                    task.activity.schedule = new ScheduleSlots(task.date, weekSlotMap.get(nextDay));
                } else if (weekSlotMap.containsKey(prevDay) && !weekSlotMap.get(prevDay).isEmpty()) {
                    task.activity.schedule = new ScheduleSlots(task.date, weekSlotMap.get(prevDay));
                } else {
                    // Otherwise the first non-empty day from weekStart onwards is copied; the date
                    // itself lies in that range but was already empty. If no day has slots, the
                    // schedule built from the date's own slots stays.
                    for (int i = 0; i < 7; i++) {
                        calendar.setTime(weekStart);
                        calendar.add(Calendar.DAY_OF_WEEK, i);
                        Date curDay = calendar.getTime();
                        if (weekSlotMap.containsKey(curDay) && !weekSlotMap.get(curDay).isEmpty()) {
                            task.activity.schedule = new ScheduleSlots(task.date, weekSlotMap.get(curDay));
                            break;
                        }
                    }
                }
            }

            // получить слоты начала/конца/нерабочего времени
            task.activity.breakDetector = new WorkSlots.BreakDetector(task.activity.schedule);
            // range[0] is used as the work start slot and range[1] as the work end slot.
            int[] range = task.activity.breakDetector.getWorkRange();
            task.activity.startSlot = task.activity.originalStartSlot = range[0];
            // для собранного из слотов графика конец смещается на один слот
            int workEnd = range[1] - (corrected ? 1 : 0);
            // A schedule built from slots has its end moved one slot earlier and floored at 0;
            // e.g. a range of [18, 36] gives endSlot 35 when corrected and 36 when taken from the
            // server. Current and original values start out equal, so Save sees no change yet.
            task.activity.endSlot = task.activity.originalEndSlot = Math.max(0, workEnd);

            work:{
                task.activity.startSlot = range[0];
                int endSlot = range[1] - (corrected ? 1 : 0);
                task.activity.endSlot = Math.max(0, endSlot);
            }

            // получить нерабочее время
            WeekDay breakDay = task.activity.breakDetector.findFirstBreak();
            // Without a break, the four break fields keep their default 0, which Save reads as no
            // break.
            if (breakDay != null) {
                task.activity.breakStart = task.activity.originalBreakStart = breakDay.start;
                task.activity.breakEnd = task.activity.originalBreakEnd = breakDay.end;
            }

            // Handlers are attached only now, so clicks made before the answer arrives do nothing.
            task.activity.findViewById(R.id.ll_start_time).setOnClickListener(task.activity.clickListener);
            task.activity.findViewById(R.id.ll_end_time).setOnClickListener(task.activity.clickListener);
            task.activity.findViewById(R.id.delete_schedule).setOnClickListener(task.activity.clickListener);
            task.activity.findViewById(R.id.order_slots).setOnClickListener(task.activity.clickListener);
            ((TextView) task.activity.findViewById(R.id.break_time)).setOnClickListener(task.activity.clickListener);

            // обновить отображение перерыва и времени
            task.activity.updateBreakTimeView();
            task.activity.updateTimeViews();
            // Rebuilds the menu, so onCreateOptionsMenu now sees a schedule and adds the save
            // menu.
            task.activity.invalidateOptionsMenu();
        }

        /**
         * A failed request sets nothing: schedule stays null, so no menu is inflated and the
         * controls keep no listeners.
         */
        @Override
        public void failure(RetrofitError error) {
        }
    }

    /** Обновить отображение административного перерыва */
    public final void updateBreakTimeView() {
        // Shows the first break of the current detector, turning slots into time by multiplying
        // them by the ratio.
        TextView breakTimeText = findViewById(R.id.break_time);
        WeekDay blockDay = breakDetector.findFirstBreak();
        if (blockDay != null) {
            // перерыв найден, вывести его
            breakTimeText.setText(getString(R.string.non_working_time_period,
                    AppUtils.formatTime(blockDay.start * CountryData.ratio),
                    AppUtils.formatTime(blockDay.end * CountryData.ratio)));
        } else {
            // перерыв не добавлен или удален, вывести "не добавлен"
            breakTimeText.setText(R.string.non_working_time_title);
        }
    }

    public final void updateTimeViews() {
        // Skipped once the activity is finishing; both the picker callbacks and the load callback
        // call this.
        if (!isFinishing()) {
            TextView startTime = findViewById(R.id.start_time);
            startTime.setText(AppUtils.formatTime(startSlot * CountryData.ratio));
            TextView endTime = findViewById(R.id.end_time);
            endTime.setText(AppUtils.formatTime(endSlot * CountryData.ratio));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ничего не было выбрано
        if (resultCode == 0 || data == null || data.getExtras() == null) {
            // Cancelled results (code 0) and results without extras change nothing.
            return;
        }

        // вернулись из настройки административного перерыва
        if (requestCode == REQUEST_CODE_BREAK_TIME) {
            // The returned intervals replace the detector, so the start and end pickers now use
            // the new first and last intervals. The break fields reset to 0 when no break remains,
            // which Save treats as no break.
            breakDetector = new WorkSlots.BreakDetector(data.
                    <WeekDay>getParcelableArrayListExtra("BreakTimeSlotsActivity.EXTRA_WEEK_DAY"));
            WeekDay blockDay = breakDetector.findFirstBreak();
            if (blockDay != null) {
                breakStart = blockDay.start;
                breakEnd = blockDay.end;
            } else {
                breakStart = breakEnd = 0;
            }
            updateBreakTimeView();
            return;
        }

        Bundle bundle = data.getExtras();
        // The type is read as an ordinal that defaults to 2, which neither branch below handles.
        // The time becomes a slot by rounding; e.g. 9.4 with a ratio of 0.5 gives 19.
        TimeChooseActivity.TimeChooseType type =
                TimeChooseActivity.TimeChooseType.values()[bundle.getInt("type_end", 2)];
        float time = bundle.getFloat("time", 0);

        GlobalData.getInstance().getCurrentEmployee();

        // первый тип - время начала, второй - время конца
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            startSlot = Math.round(time / CountryData.ratio);
        } else if (ordinal == 1) {
            endSlot = Math.round(time / CountryData.ratio);
        }

        updateTimeViews();
    }

    /** Вспомогательный метод позволяющий получить исходную дату редактирования */
    public static Date getDateOf(EditFlexScheduleActivity editFlexScheduleActivity) {
        return editFlexScheduleActivity.getDateToEdit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                // When none of the four values changed, nothing is sent and the screen just
                // closes.
                if (startSlot != originalStartSlot ||
                        endSlot != originalEndSlot ||
                        breakStart != originalBreakStart ||
                        breakEnd != originalBreakEnd) {
                    // Without a break, one loop is bounded by startSlot and endSlot. With a break,
                    // two loops are bounded by startSlot..breakStart and breakEnd..endSlot, each
                    // end exclusive, so the break range is left out.
                    ArrayList<Integer> slots = new ArrayList<Integer>();
                    // генерируем слоты
                    if (breakStart == 0 && breakEnd == 0) {
                        // нет административного перерыва
                        for (int i = startSlot; i < endSlot; i = app.db.ActiveQuery.addAndAdvance(i, slots, i, 1)) ;
                    } else {
                        for (int i = startSlot; i < breakStart; i = app.db.ActiveQuery.addAndAdvance(i, slots, i, 1)) ;
                        for (int i = breakEnd; i < endSlot; i = app.db.ActiveQuery.addAndAdvance(i, slots, i, 1)) ;
                    }
                    // The slots are saved under the untrimmed date from the intent, wrapped in a
                    // one-item list.
                    ScheduleSlots scheduleSlots = new ScheduleSlots(getDateToEdit(), slots);
                    ArrayList<ScheduleSlots> list = new ArrayList<>();
                    list.add(scheduleSlots);
                    FlexScheduleResultCallback callback = new FlexScheduleResultCallback(this);
                    // With a master the schedule is posted for that master. Otherwise postSchedule
                    // is called with no master.
                    if (master != null) {
                        RequestManager.getInstance().postSchedule(list, master, callback);
                    } else {
                        RequestManager.getInstance().postSchedule(list, callback);
                    }
                } else {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu appears only after the load callback has set schedule and called
        // invalidateOptionsMenu.
        if (schedule != null) {
            getMenuInflater().inflate(R.menu.edit_session, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Удаляем график */
    public static void deleteSchedule(EditFlexScheduleActivity editFlexScheduleActivity) {
        DateResultCallback callback = new DateResultCallback(editFlexScheduleActivity);
        // A known master is used directly; otherwise isEmployer chooses between the current
        // employee and the GlobalData master.
        if (editFlexScheduleActivity.master != null) {
            RequestManager.getInstance().deleteSchedule(
                    editFlexScheduleActivity.getDateToEdit(), editFlexScheduleActivity.master, callback);
        } else {
            RequestManager requestManager = RequestManager.getInstance();
            Date dateToEdit = editFlexScheduleActivity.getDateToEdit();
            Master currentEmployee = app.db.ActiveQuery.isEmployer() ?
                    GlobalData.getInstance().getCurrentEmployee() :
                    GlobalData.getInstance().getMaster();
            requestManager.deleteSchedule(dateToEdit, currentEmployee, callback);
        }
    }

}
