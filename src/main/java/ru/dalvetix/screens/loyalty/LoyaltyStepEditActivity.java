/*
 * Edits one step of a loyalty program, made of a number of sessions and a discount percent. The
 * step arrives as an id in the intent and is read from the local database; when no id is given, a
 * blank step is made instead. Save sends a PUT for a step that already has an id and a POST for a
 * new one. The delete button sends a DELETE. Both requests show progress and pass the reply to
 * callback classes. Tapping a row container moves focus to its input, and gaining focus puts the
 * cursor after the existing text.
 */
package ru.dalvetix.screens.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import app.api.callbacks.LoyaltyProgramStepCallback;
import app.api.callbacks.LoyaltyStepDeleteCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.loyalty.LoyaltyStepEditCallback;
import app.loyalty.LoyaltyStepSaveCallback;
import app.util.AppUtils;
import app.input.filter.MinMaxFilter;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.LoyaltyProgramStep;

public class LoyaltyStepEditActivity extends BaseActivity {
	/**
	 * Ключ для интента к данному активити.
	 * Параметр - ид шага программы лояльности.
	 * Если по указанному ключу ничего не передается, то,
	 * значит данный шаг на текущий момент не сохранен в локальную БД
	 */
	public static final String EXTRA_STEP = LoyaltyStepEditActivity.class.getSimpleName() + ".EXTRA_LOYALTY_PROGRAM_STEP";

	public ViewGroup sessionsContainer;
	public ViewGroup percentContainer;

	public EditText sessionsInput;
	public EditText percentInput;

	public Button deleteButton;

	public LoyaltyProgramStep step;

	/**
	 * Container taps fall through the switch to requestFocus on the matching input. The delete
	 * button returns early once the delete has started, and any other id is ignored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			EditText destination;
			switch (v.getId()) {
				case R.id.ll_loyalty_sessions:
					destination = sessionsInput;
					break;

				case R.id.ll_loyalty_percent:
					destination = percentInput;
					break;

				case R.id.delete_loyalty_step:
					deleteStep();
					return;

				default:
					return;
			}
			destination.requestFocus();
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loyalty_step);
		setActionBarTitle(getString(R.string.loyalty_edit_title));

		logScreenStart();

		// The lookup is limited to the current master, so an id that matches no row for that
		// master yields null and the screen closes just below.
		if (getIntent().hasExtra(EXTRA_STEP)) {
			step = new Select().from(LoyaltyProgramStep.class)
					.where("MasterId=? AND StepId = ?", GlobalData.getInstance().getMaster().id,
							getIntent().getIntExtra(EXTRA_STEP, 0))
					.executeSingle();
		} else {
			// A fresh step keeps its default field values. Unless its id is above zero, the delete
			// button stays hidden.
			step = new LoyaltyProgramStep();
		}
		if (step == null) {
			finish();
			return;
		}

		sessionsContainer = (ViewGroup) findView(R.id.ll_loyalty_sessions);
		percentContainer = (ViewGroup) findView(R.id.ll_loyalty_percent);

		sessionsInput = (EditText) findView(R.id.loyalty_sessions);
		percentInput = (EditText) findView(R.id.loyalty_percent);

		deleteButton = (Button) findView(R.id.delete_loyalty_step);

		// Sessions use MinMaxFilter(0, 100) and percent uses MinMaxFilter(1, 100). Save still
		// rejects a zero in either field.
		sessionsInput.setFilters(new InputFilter[] { new MinMaxFilter(0, 100) });
		percentInput.setFilters(new InputFilter[] { new MinMaxFilter(1, 100) });
		// Zero values are left blank rather than shown as 0, so a new step starts with empty
		// inputs.
		if (step.discount > 0) {
			percentInput.setText(Integer.toString(step.discount));
		}
		if (step.events_count > 0) {
			sessionsInput.setText(Integer.toString(step.events_count));
		}

		sessionsContainer.setOnClickListener(clickListener);
		percentContainer.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);

		// Deleting is offered only for a step with a positive id, the same test save uses to
		// choose PUT over POST.
		deleteButton.setVisibility(step.id > 0 ? View.VISIBLE : View.GONE);

		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					// The cursor move is posted so that it runs on a later pass of the main loop,
					// after the focus change has finished. Any index error from a selection past
					// the text end is swallowed.
					v.post(new Runnable() {
						@Override public void run() {
							EditText input = (EditText) v;
							try {
								input.setSelection(input.length());
							} catch (IndexOutOfBoundsException ignore) {}
						}
					});
				}
			}
		};

		sessionsInput.setOnFocusChangeListener(focusListener);
		percentInput.setOnFocusChangeListener(focusListener);

		// Places the cursor for prefilled values now, because the focus listener only reacts to
		// later focus changes.
		if (sessionsInput.getText().length() > 0) {
			sessionsInput.setSelection(sessionsInput.getText().length());
		}
		if (percentInput.getText().length() > 0) {
			percentInput.setSelection(percentInput.getText().length());
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.action_save:
				// Both fields must parse to a nonzero value. For example, sessions 5 with an empty
				// percent gives 0, so nothing is sent and the screen stays open.
				if (parseIntText(percentInput) != 0
						&& parseIntText(sessionsInput) != 0) {
					// If neither value differs from the loaded step, the screen closes without
					// sending a request.
					boolean changed = step.events_count != parseIntText(sessionsInput)
							|| step.discount != parseIntText(percentInput);
					if (changed) {
						// A separate object carries the new values, so the loaded step is not
						// modified here.
						LoyaltyProgramStep newStep = new LoyaltyProgramStep();
						newStep.id = step.id;
						newStep.discount = parseIntText(percentInput);
						newStep.events_count = parseIntText(sessionsInput);

						RequestManager requestManager = RequestManager.getInstance();
						LoyaltyStepSaveCallback callback = new LoyaltyStepSaveCallback(this);
						AppUtils.showProgress(false);
						SalonsAPI api = ApiProvider.getApi();
						LoyaltyProgramStepCallback requestCallback = new LoyaltyProgramStepCallback(requestManager, callback);
						// Существующий шаг обновляется, новый создается
						if (newStep.id > 0) {
							api.putMasterLoyaltySteps(requestManager.getToken(), newStep.id, newStep.events_count,
									newStep.discount, requestCallback);
						} else {
							api.postMasterLoyaltySteps(requestManager.getToken(), newStep.events_count,
									newStep.discount, requestCallback);
						}
					} else {
						finish();
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the step id is passed. A null step opens the screen for creating a new step, and the
	 * caller gets the result under requestCode.
	 */
	public static void start(Activity from, LoyaltyProgramStep programStep, int requestCode) {
		Intent intent = new Intent(from, LoyaltyStepEditActivity.class);

		if (programStep != null) {
			intent.putExtra(EXTRA_STEP, programStep.id);
		}

		from.startActivityForResult(intent, requestCode);
	}

	/**
	 * Empty text returns 0, so a blank field counts as missing. Any other text goes straight to
	 * Integer.parseInt.
	 */
	public final int parseIntText(TextView text) {
		String value = text.getText().toString();
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * Запускает удаление данного шага
	 */
	private void deleteStep() {
		// Deletes by the loaded step's id. LoyaltyStepDeleteCallback also receives the step object
		// itself.
		RequestManager requestManager = RequestManager.getInstance();
		LoyaltyStepEditCallback callback = new LoyaltyStepEditCallback(this);
		AppUtils.showProgress(false);
		ApiProvider.getApi().deleteMasterLoyaltySteps(requestManager.getToken(), step.id,
				new LoyaltyStepDeleteCallback(requestManager, step, callback));
	}
}
