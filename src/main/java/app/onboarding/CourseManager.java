/*
 * Drives the onboarding course. Progress is an OnboardingStage (task index, started and completed
 * flags, endCourse) saved as JSON in SharedPreferences under a key suffixed by the master id, and
 * each save is also sent to the server. The task index selects both a stage in content.stages and
 * an entry in tasks; each has eleven entries. advanceStage updates progress when the user acts on
 * a course screen. completeTask and continueCourse run when a setup task reports it is done: they
 * check the task and bring the user back to the course. source remembers where the course was
 * opened from.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiProvider;
import app.net.convert.GsonFactory;
import app.api.callbacks.RequestManager;
import app.api.callbacks.StringCallback3;
import app.tasks.checks.CategoryDataTask;
import app.tasks.checks.CompletedEventsTask;
import app.tasks.checks.ConsumableTask;
import app.tasks.checks.MasterClientsTask;
import app.tasks.checks.MasterEventsTask;
import app.tasks.checks.MasterReviewTask;
import app.tasks.checks.NoopTask;
import app.tasks.checks.OperationTimeTask;
import app.tasks.checks.PersonalSiteTask;
import app.tasks.checks.ServicesTask;
import app.tasks.checks.SmsSettingsTask;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.managers.onboarding_course.TaskCompletedActivity;
import ru.dalvetix.model.OnboardingStage;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.fragments.HelpFragment;
import ru.dalvetix.screens.onboarding_course.OnboardingStageActivity;

import rx.functions.Action1;

public class CourseManager {

	public String source;

    public Context context; // Context, needed for SharedPreferences

    public static CourseManager instance;

	/**
	 * Position i is the task for course stage i, so the order must match CourseContent. Index 0
	 * pairs with the start stage.
	 */
	public List<SetupTask> tasks = Arrays.asList(
			new NoopTask(),
			new ConsumableTask(),
			new SmsSettingsTask(),
			new OperationTimeTask(),
			new ServicesTask(),
			new MasterEventsTask(),
			new PersonalSiteTask(),
			new MasterClientsTask(),
			new MasterReviewTask(),
			new CompletedEventsTask(),
			new CategoryDataTask()
	);

	public CourseContent content; // to hold tree of course everything

    public static void install(Context context){
        instance = new CourseManager(context);
    }

    public CourseManager(Context context) {
        this.context = context;
	    this.content = new CourseContent();

     }

	// appends the current master id to the key, if there is a master
	public static String prefixedKey(String key) {
		// No separator is added. Example: master id 42 gives "CourseManager.KEY_CURRENT_STAGE42".
		// Each master on a device therefore keeps separate progress, while the no-master case uses
		// the bare key.
		return GlobalData.getInstance().getMaster() != null ? key + GlobalData.getInstance().getMaster().id : key;
	}

	// stage management
	// loads course state (proceeding where user has ended)
	public OnboardingStage loadStage() {
		SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
		if (prefs.contains(prefixedKey("CourseManager.KEY_CURRENT_STAGE"))) { // if contains what to show next...
			return GsonFactory.getGson().fromJson(prefs.getString(prefixedKey("CourseManager.KEY_CURRENT_STAGE"), ""), OnboardingStage.class);
		}
		// With nothing saved, the course starts at task 0 with endCourse false.
		return new OnboardingStage(0, 0, false);
	}

	// saves state locally and sends it to the server
	public final void saveStage(OnboardingStage stage) {
		SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
		// The local copy is committed synchronously before the request is sent. Both callbacks are
		// empty, so loadStage reads the local value whatever the server answers.
		prefs.edit().putString(prefixedKey("CourseManager.KEY_CURRENT_STAGE"), GsonFactory.getGson().toJson(stage)).commit();
		RequestManager requestManager = RequestManager.getInstance();
		Callback<String> callback = new Callback<String>() {
			@Override
			public void success(String s, Response response) {
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		};
		AppUtils.showProgress(false);
		ApiProvider.getApi().putMasterCustomSettings(requestManager.getMasterId(), GsonFactory.getGson().toJson(stage), new StringCallback3(requestManager, callback));
	}

	// remembers where the course was opened from and opens it
	public void startCourse(Fragment fragment) {
		// Kept only in memory. When it is unset, continueCourse takes the calendar branch, because
		// it compares against the help value only.
		source = (fragment instanceof HelpFragment) ? "CourseManager.SOURCE_HELP" : "CourseManager.SOURCE_CALENDAR";
		OnboardingStageActivity.start(fragment);
	}

	/**
	 * Trace of the branches. On failure, a started task is reset to not started and afterSave
	 * runs, while an unstarted task is launched, marked started and the activity finished. On
	 * success below stage 10, stage 0 or an already completed stage moves on to task+1; otherwise
	 * the stage is marked completed and stays put. Example: task 3 not completed marks it
	 * completed, and the next success saves task 4. success is unboxed, so null throws.
	 */
	public void advanceStage(OnboardingStage stage, Runnable afterSave, SetupTask task, Activity activity, Boolean success) {
		if (!success) { // failure action from task
			if (stage.started) {
				stage.started = false; // ends task, needs launching after this
				saveStage(stage);
				afterSave.run();
				return;
			} else {
				task.launch(activity);
				stage.started = true;
				saveStage(stage);
			}
		} else { // success action from task
			// content.stages.size() - 1 is 10, the last task stage.
			if (stage.task < content.stages.size() - 1) {
				if (stage.completed || stage.task <= 0) { // next task if last is completed
					OnboardingStage newStage = new OnboardingStage(stage.task + 1, 0, stage.endCourse);
					newStage.started = false;
					newStage.completed = false;
					saveStage(newStage);
				} else {
					stage.started = true;
					stage.completed = true;
					saveStage(stage);
				}
				afterSave.run();
				return;
			} else {
				// On the last stage, the first success marks the course ended and completed, then
				// runs afterSave.
				if (!stage.completed) {
					stage.endCourse = true; // end course on last stage completed
					stage.completed = true;
					stage.started = true;
					saveStage(stage);
					afterSave.run();
					return;
				} else if (stage.task == content.stages.size() - 1 && stage.completed) { // view success last task
					stage.endCourse = true; // marks the course as ended
					saveStage(stage);
				}
			}
		}
		// Reached on two paths only: after a task has been launched, or after the completed last
		// stage is confirmed.
		activity.finish();
	}

	// stores the current task's id as done when it matches, then continues the course
	public void completeTask(int taskId, Activity activity) {
		SetupTask task = currentTask();
		// Reports for any task other than the current one are ignored.
		if (task != null && task.getTaskId() == taskId) {
			SharedPreferences prefs = activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
			// Gson returns null when parsing the empty default, which the else branch below turns
			// into a fresh list.
			ArrayList<Integer> doneIds = GsonFactory.getGson().fromJson(prefs.getString(task.buildKey(), ""), new CompletedTaskIdsToken(task).getType());
			if (doneIds != null) {
				// Keeps the stored list free of duplicate ids when a task is reported more than
				// once.
				if (!doneIds.contains(task.getTaskId())) {
					doneIds.add(Integer.valueOf(task.getTaskId()));
				}
			} else {
				doneIds = new ArrayList<>();
				doneIds.add(Integer.valueOf(task.getTaskId()));
			}
			prefs.edit().putString(task.buildKey(), GsonFactory.getGson().toJson(doneIds)).commit();
			continueCourse(activity);
		}
	}

	// checks the started task and returns to the course once it is done
	public void continueCourse(Activity activity) {
		// Once the saved task index goes past the end of the task list, nothing more happens.
		if (loadStage().task < tasks.size()) { // only while there are tasks left
			final SetupTask task = currentTask();
			final OnboardingStage stage = loadStage();
			// Only a task that advanceStage launched and that has not yet passed its check is
			// verified.
			if (stage.started && !stage.completed) { // check only a started, unfinished task
				if (activity != null && task != null) {
					task.check(activity, new Action1<Boolean>() {
						@Override
						public void call(Boolean success) {
							// The check result is saved either way. A failed check keeps the stage
							// started and not completed, so a later call checks it again.
							stage.completed = success;
							saveStage(stage);
							if (success) {
								// If MainActivity is already open, the matching fragment is shown
								// and the course is opened on top of it. From any other activity,
								// MainActivity is restarted with an extra that tells it which
								// course entry to open.
								if (activity instanceof MainActivity) { // enters course on main activity
									MainActivity mainActivity = (MainActivity) activity;
									if ("CourseManager.SOURCE_HELP".equals(source)) {
										mainActivity.showHelpFragment();
										CourseManager.instance.source = "CourseManager.SOURCE_HELP";
									} else {
										mainActivity.showCalendarFragment();
										CourseManager.instance.source = "CourseManager.SOURCE_CALENDAR";
									}
									OnboardingStageActivity.start(mainActivity);
								} else { // otherwise restarts MainActivity
									if ("CourseManager.SOURCE_HELP".equals(source)) {
										Intent intent = new Intent(activity, MainActivity.class);
										intent.putExtra(MainActivity.EXTRA_START_WITH_ONBOARDING_HELP, "true");
										intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
										// NEW_TASK with CLEAR_TOP brings an existing MainActivity
										// forward and closes the activities above it.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent(activity, MainActivity.class);
										intent.putExtra(MainActivity.EXTRA_START_WITH_ONBOARDING, "true");
										intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										activity.startActivity(intent);
									}
									activity.finish();
								}
								// the done task is shown over the course for a moment
								activity.startActivity(new Intent(activity, TaskCompletedActivity.class));
							}
						}
					});
				}
			}
		}
	}

	public CourseContent.CourseStage currentStage() {
		OnboardingStage loaded = loadStage();
		// Unlike currentTask, this does not check bounds, so a saved task index above 10 throws
		// IndexOutOfBoundsException.
		return content.stages.get(loaded.task);
	}

	public SetupTask currentTask() {
		OnboardingStage loaded = loadStage();
		// Returns null instead of throwing once the saved index passes the last task.
		if (loaded.task < tasks.size()) {
			return tasks.get(loaded.task);
		}
		return null;
	}

}
