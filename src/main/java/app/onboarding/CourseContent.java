/*
 * Builds the fixed onboarding course as a list of stages. Each stage holds steps that pair a
 * drawable with title, body and button string resources. Index 0 is a start stage with a single
 * step and no success or failure step. Indexes 1 to 10 are task stages: each ends in a step that
 * uses the complete button and carries a stepNumber equal to the stage's index. All task stages
 * share one success step and one failure step. CourseManager picks a stage by the saved stage's
 * task number.
 */
package app.onboarding;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.onboarding.CourseContent.CourseStage.CourseStep;

public class CourseContent {

	// courseIndex - stages
	public List<CourseStage> stages = new ArrayList<>();

	public CourseContent() {
		// The start stage passes null for both success and failure, so code that reads those
		// fields must handle null for stage 0.
		CourseStage startStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man_1, R.string.course_header_start, R.string.course_text_start, R.string.course_start_tour, R.string.course_other_time,  null)
		), null, null);
		stages.add(startStage);
		// These two step objects are shared by every task stage, so changing a field on either one
		// changes it for all of them.
		CourseStep successStep = new CourseStep(R.drawable.man6, R.string.course_header_success, R.string.course_text_success, R.string.course_continue, R.string.course_prev, null);
		CourseStep failStep = new CourseStep(R.drawable.man_3, R.string.course_header_fail, R.string.course_text_fail, R.string.course_retry, R.string.course_prev, null);
		// Only the last step gets a stepNumber, here 1. Steps built with the six-argument
		// constructor keep the default of 0.
		CourseStage oneStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_1_1, R.string.course_text_1_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_1_2, R.string.course_text_1_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_1_3, R.string.course_text_1_3, R.string.course_complete, R.string.course_prev, null, 1)
		), successStep, failStep);
		stages.add(oneStage);
		CourseStage twoStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_2_1, R.string.course_text_2_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_2_2, R.string.course_text_2_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_2_3, R.string.course_text_2_3, R.string.course_complete, R.string.course_prev, null, 2)
		), successStep, failStep);
		stages.add(twoStage);
		CourseStage threeStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_3_1, R.string.course_text_3_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_3_2, R.string.course_text_3_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_3_3, R.string.course_text_3_3, R.string.course_complete, R.string.course_prev, null, 3)
		), successStep, failStep);
		stages.add(threeStage);
		CourseStage fourStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_4_1, R.string.course_text_4_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_4_2, R.string.course_text_4_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_4_3, R.string.course_text_4_3, R.string.course_complete, R.string.course_prev, null, 4)
		), successStep, failStep);
		stages.add(fourStage);
		CourseStage fiveStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_5_1, R.string.course_text_5_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_5_2, R.string.course_text_5_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_5_3, R.string.course_text_5_3, R.string.course_complete, R.string.course_prev, null, 5)
		), successStep, failStep);
		stages.add(fiveStage);
		CourseStage sixStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_6_1, R.string.course_text_6_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_6_2, R.string.course_text_6_2, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man_2, R.string.course_header_6_3, R.string.course_text_6_3, R.string.course_complete, R.string.course_prev, null, 6)
		), successStep, failStep);
		stages.add(sixStage);
		// Stages 7 to 10 have two steps instead of three, and their second step is the one that
		// completes the stage.
		CourseStage sevenStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_7_1, R.string.course_text_7_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_7_2, R.string.course_text_7_2, R.string.course_complete, R.string.course_prev, null, 7)
		), successStep, failStep);
		stages.add(sevenStage);
		CourseStage eightStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_8_1, R.string.course_text_8_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_8_2, R.string.course_text_8_2, R.string.course_complete, R.string.course_prev, null, 8)
		), successStep, failStep);
		stages.add(eightStage);
		CourseStage nineStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_9_1, R.string.course_text_9_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_9_2, R.string.course_text_9_2, R.string.course_complete, R.string.course_prev, null, 9)
		), successStep, failStep);
		stages.add(nineStage);
		CourseStage tenStage = new CourseStage(Arrays.asList(
				new CourseStep(R.drawable.man2, R.string.course_header_10_1, R.string.course_text_10_1, R.string.course_next, R.string.course_prev, null),
				new CourseStep(R.drawable.man3, R.string.course_header_10_2, R.string.course_text_10_2, R.string.course_complete, R.string.course_prev, null, 10)
		), successStep, failStep);
		stages.add(tenStage);

	}

	/**
	 * One screen sequence of the course, plus the steps shown after a success or a failure. Those
	 * two are null for the start stage.
	 */
	public static class CourseStage {
		public List<CourseStep> steps = new ArrayList<>();
		public CourseStep success;
		public CourseStep failure;

		public CourseStage() {
		}

		public CourseStage(List<CourseStep> steps, CourseStep success, CourseStep failure) {
			// The list comes from Arrays.asList, which has a fixed size, so calling add or remove
			// on steps throws UnsupportedOperationException.
			this.steps = steps;
			this.success = success;
			this.failure = failure;
		}

		/**
		 * A single course screen. tag is null in every step built here.
		 */
		public static class CourseStep {

			public String tag;
			public int imageRes;
			public int titleRes;
			public int textRes;
			public int nextButtonRes;
			public int prevButtonRes;
			/**
			 * Non-zero only on a stage's completing step, where it equals that stage's index.
			 */
			public int stepNumber;

			public CourseStep(int imageRes, int titleRes, int textRes, int nextButtonRes, int prevButtonRes, String tag) {
				this.tag = tag;
				this.imageRes = imageRes;
				this.titleRes = titleRes;
				this.textRes = textRes;
				this.nextButtonRes = nextButtonRes;
				this.prevButtonRes = prevButtonRes;
			}

			public CourseStep(int imageRes, int titleRes, int textRes, int nextButtonRes, int prevButtonRes, String tag, int stepNumber) {
				// Delegates the shared fields to the six-argument constructor and then sets
				// stepNumber.
				this(imageRes, titleRes, textRes, nextButtonRes, prevButtonRes, tag);
				this.stepNumber = stepNumber;
			}

		}

	}

}
