/*
 * Shows one screen of the onboarding course and moves through it. The position comes from
 * CourseManager.instance as an OnboardingStage holding a task index, a step index, started and
 * completed flags and endCourse. updateViews reads that stage together with the current
 * CourseStage and SetupTask, then fills the image, texts, video link and buttons. The click
 * listener saves a changed stage for back, next and skip, then calls refresh, which runs
 * updateViews again, so each click stores the state before the screen reads it. On the last step
 * of a task, next hands control to the task's check, and its result goes to
 * CourseManager.advanceStage with a callback that redraws.
 */
package ru.dalvetix.screens.onboarding_course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.onboarding.CourseContent.CourseStage;
import app.onboarding.CourseContent.CourseStage.CourseStep;
import app.onboarding.CourseManager;
import app.onboarding.SetupTask;
import app.salon.ui.BaseActivity;
import app.util.FontManager;

import ru.dalvetix.model.OnboardingStage;
import ru.dalvetix.screens.VideoPlayerActivity;

public class OnboardingStageActivity extends BaseActivity {
  public ImageView image;
  public TextView taskHeader;
  public TextView title;
  public TextView text;
  public View video;
  public TextView nextButton;
  public TextView backButton;
  public TextView skipButton;
  public View closeButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding_course);
    image = findViewById(R.id.image);
    taskHeader = findViewById(R.id.task_header);
    title = findViewById(R.id.title);
    text = findViewById(R.id.text);
    video = findViewById(R.id.video);
    nextButton = findViewById(R.id.next);
    backButton = findViewById(R.id.back);
    skipButton = findViewById(R.id.task_skip);
    closeButton = findViewById(R.id.close);

    taskHeader.setTypeface(FontManager.fontBoldAlt);
    title.setTypeface(FontManager.fontBoldAlt);
    text.setTypeface(FontManager.fontMediumAlt);
    nextButton.setTypeface(FontManager.fontBoldAlt);
    backButton.setTypeface(FontManager.fontMediumAlt);

    nextButton.setOnClickListener(clickListener);
    backButton.setOnClickListener(clickListener);

    // Fonts and listeners for next and back are set once here, while updateViews rewires skip and
    // close on every call.
    updateViews();
  }

  public final void updateViews() {
    OnboardingStage stage = CourseManager.instance.loadStage();
    CourseStage courseStageCmp = CourseManager.instance.currentStage();
    SetupTask task = CourseManager.instance.currentTask();
    // With no steps the success step is shown; otherwise stage.step indexes the list, so it must
    // lie within the size of steps.
    CourseStep step = courseStageCmp.steps.isEmpty() ?
            courseStageCmp.success : courseStageCmp.steps.get(stage.step);
    // Once the task has been started and the stage has a success step, the result replaces the
    // regular step: success if completed, failure otherwise. Without a success step the regular
    // step stays.
    if (stage.started && courseStageCmp.success != null)
      step = stage.completed ? courseStageCmp.success : courseStageCmp.failure;
    image.setImageResource(step.imageRes);
    // A step number of zero or less marks a step outside the numbered sequence, and INVISIBLE
    // hides the header while keeping its space in the layout.
    if (step.stepNumber > 0) {
      taskHeader.setVisibility(View.VISIBLE);
      taskHeader.setText(getString(R.string.course_header, step.stepNumber));
    } else {
      taskHeader.setVisibility(View.INVISIBLE);
    }
    if (step.titleRes > 0) {
      title.setText(step.titleRes);
    }
    // For a completed task the text resource is formatted with the number of the stage's last
    // step; for example, steps numbered 1 to 4 pass 4.
    if (step.titleRes > 0 && stage.started && stage.completed) {
      text.setText(getString(step.textRes, courseStageCmp.steps.get(courseStageCmp.steps.size() - 1).stepNumber));
    } else {
      text.setText(step.textRes);
    }
    video.setVisibility(TextUtils.isEmpty(step.tag) ? View.GONE : View.VISIBLE);
    // The tag is copied into a local so the lambda launches the video for this step's tag.
    if (!TextUtils.isEmpty(step.tag)) {
      String tag = step.tag;
      video.setOnClickListener(v -> VideoPlayerActivity.launch(this, tag));
    }
    // A resource id of zero or less means this step has no such button.
    nextButton.setVisibility(step.nextButtonRes > 0 ? View.VISIBLE : View.INVISIBLE);
    backButton.setVisibility(step.prevButtonRes > 0 ? View.VISIBLE : View.INVISIBLE);
    if (step.nextButtonRes > 0) nextButton.setText(step.nextButtonRes);
    if (step.prevButtonRes > 0) backButton.setText(step.prevButtonRes);
    boolean shouldSkip = task.shouldSkip();
    // Skip is offered only when the task allows it and the step is numbered.
    skipButton.setVisibility(shouldSkip && step.stepNumber > 0 ? View.VISIBLE : View.GONE);
    skipButton.setOnClickListener(clickListener);
    closeButton.setOnClickListener(clickListener);
  }

  /**
   * Handled cases that save a new stage break to the refresh at the end, while cases that finish
   * or redraw themselves return early.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.back: {
          CourseManager manager = CourseManager.instance;
          OnboardingStage stage = manager.loadStage();
          manager.currentStage();
          int step = stage.step;
          boolean changed = false;
          // At step 0 of a task that has not been started, there is nothing earlier inside the
          // task.
          if (step - 1 < 0 && !stage.started) {
            // first step of a task: go to the last step of the previous task, if any
            if (stage.task - 1 >= 0) {
              CourseStage previousStage = manager.content.stages.get(stage.task - 1);
              // Jumps to the last step of the previous task; for example, from task 2 step 0, with
              // task 1 having 5 steps, the saved stage is task 1, step 4.
              manager.saveStage(new OnboardingStage(stage.task - 1, previousStage.steps.size() - 1, stage.endCourse));
              changed = true;
            }
          } else {
            OnboardingStage newStage;
            // Leaving a result screen returns to the same step with started cleared, so
            // updateViews shows the regular step again; otherwise the step index drops by one.
            if (stage.started) {
              newStage = new OnboardingStage(stage.task, step, stage.endCourse);
              newStage.started = false;
            } else {
              newStage = new OnboardingStage(stage.task, step - 1, stage.endCourse);
            }
            manager.saveStage(newStage);
            changed = true;
          }
          // Back from the first step of the first task closes the screen.
          if (!changed) {
            finish();
            return;
          }
          break;
        }
        case R.id.close:
          finish();
          return;
        case R.id.next: {
          CourseManager manager = CourseManager.instance;
          Activity context = OnboardingStageActivity.this;
          Runnable onUpdated = () -> refresh(OnboardingStageActivity.this);
          OnboardingStage stage = manager.loadStage();
          CourseStage courseStage = manager.currentStage();
          // On the last step, advancing depends on the task check. Its result arrives through the
          // lambda, and advanceStage receives onUpdated to redraw, so there is no refresh here.
          if (stage.step == courseStage.steps.size() - 1) {
            SetupTask task = manager.currentTask();
            task.check(context, result -> manager.advanceStage(stage, onUpdated, task, context, result));
            return;
          }
          // Before the last step the index simply grows by one and the screen redraws at once.
          manager.saveStage(new OnboardingStage(stage.task, stage.step + 1, stage.endCourse));
          onUpdated.run();
          return;
        }
        case R.id.task_skip: {
          CourseManager manager = CourseManager.instance;
          Activity context = OnboardingStageActivity.this;
          OnboardingStage stage = manager.loadStage();
          // Skipping the last task saves a finished stage, with started, completed and endCourse
          // all true, then closes the screen.
          if (stage.task + 1 == manager.content.stages.size()) {
            // skipping the last task finishes the course
            OnboardingStage finalStage = new OnboardingStage(stage.task, 0, true);
            finalStage.started = true;
            finalStage.completed = true;
            manager.saveStage(finalStage);
            context.finish();
            return;
          }
          // Otherwise the stage moves to step 0 of the next task with both flags cleared.
          OnboardingStage nextStage = new OnboardingStage(stage.task + 1, 0, stage.endCourse);
          nextStage.started = false;
          nextStage.completed = false;
          manager.saveStage(nextStage);
          break;
        }
        default:
          return;
      }
      refresh(OnboardingStageActivity.this);
    }
  };

  public static void start(Context context) {
    context.startActivity(new Intent(context, OnboardingStageActivity.class));
  }

  public static void start(Fragment fragment) {
    fragment.startActivity(new Intent(fragment.getContext(), OnboardingStageActivity.class));
  }

  public static void refresh(OnboardingStageActivity context) {
    context.updateViews();
  }
}
