/*
 * Walks the onboarding course from the Help screen to a completed task. It opens the course from
 * the drawer, advances from the start page to task 1, then writes stage 3 straight into
 * CourseManager and refreshes. Three next clicks start the working-time screen and mark the stage
 * started. Setting a start time there completes the stage, and the MainActivity started on return
 * opens the success page. Its next button moves the stored task to 4.
 */
package ru.dalvetix.screens.onboarding_course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.onboarding.CourseManager;
import ru.dalvetix.model.OnboardingStage;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.OperationTimeChooseActivity;
import ru.dalvetix.screens.fragments.HelpFragment;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 98: the onboarding course started from Help; setting the working time advances its stage. */
@RunWith(AppTestRunner.class)
public class OnboardingStageActivityTest {

    private static OnboardingStageActivity open(Intent intent) {
        // Asserts the intent targets the stage screen before building it, so a wrong intent fails
        // here rather than as a later cast or view error.
        assertEquals(OnboardingStageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnboardingStageActivity.class, intent).setup().get();
    }

    @Test
    public void workingTimeTaskCompletesAndCourseMovesOn() {
        Accounts.master(true);
        MainActivity main = Screens.drawerRow(R.string.title_help);
        ((HelpFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getView().findViewById(R.id.onboarding_course).performClick();
        OnboardingStageActivity course = open(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.course_header_start), course.title.getText().toString());
        course.nextButton.performClick();
        // The first next click on the start page moves the stored task to 1.
        assertEquals(1, CourseManager.instance.loadStage().task);
        assertEquals("Add a client", course.title.getText().toString());

        // Writes stage 3 directly to skip the earlier tasks; refresh makes the open screen re-read
        // the stored stage.
        CourseManager.instance.saveStage(new OnboardingStage(3, 0, false));
        OnboardingStageActivity.refresh(course);
        assertEquals("Your working hours", course.title.getText().toString());
        for (int i = 0; i < 3; i++) course.nextButton.performClick();
        Intent task = shadowOf(course).getNextStartedActivity();
        assertEquals(OperationTimeChooseActivity.class.getName(), task.getComponent().getClassName());
        assertTrue(CourseManager.instance.loadStage().started);

        OperationTimeChooseActivity week = Robolectric.buildActivity(OperationTimeChooseActivity.class, task).setup().get();
        Ui.idleUntil(() -> week.adapter != null);
        // Builds row 6 of the week adapter directly and clicks its start-time field, which opens
        // the time picker that Ui.pickTime answers with 9:00.
        week.adapter.getView(6, null, week.timeList).findViewById(R.id.ll_start_time).performClick();
        Ui.pickTime(week, "9:00");
        Ui.idleUntil(() -> CourseManager.instance.loadStage().completed);

        Intent back = shadowOf(week).getNextStartedActivity();
        // The week screen may start another activity first; in that case the MainActivity intent
        // is the next one in the queue.
        if (!MainActivity.class.getName().equals(back.getComponent().getClassName())) back = shadowOf(week).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // MainActivity opens the success page only after it has started, so the test polls for it.
        Ui.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        OnboardingStageActivity success = open(shadowOf(again).getNextStartedActivity());
        assertEquals(main.getString(R.string.course_header_success), success.title.getText().toString());
        success.nextButton.performClick();
        assertEquals(4, CourseManager.instance.loadStage().task);
    }
}
