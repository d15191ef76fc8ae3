/*
 * Screen for creating, renaming or deleting one expense category. onCreate takes the category from
 * the intent or starts a new one. Save sends the name and session key as an update when the id is
 * positive and as a create otherwise, while the delete button sends a delete for the current id.
 * Replies go to CategoryEditCallback or CategoryEditResponseCallback, both built around this
 * activity, and showProgress is called before each request.
 */
package ru.dalvetix.screens.consumption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.ObjectPassCallback;
import app.api.callbacks.CategoryCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.consumption.CategoryEditCallback;
import app.consumption.CategoryEditResponseCallback;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.consumption.Category;

public class CategoryEditActivity extends BaseActivity {

	public static final String EXTRA_CATEGORY = CategoryEditActivity.class.getName() + ".CATEGORY";

	public Category category;
	public EditText nameField;
	public View deleteButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(getString(R.string.consumption_category));
		logScreenStart();
		
		setContentView(R.layout.activity_category_edit);
		
		nameField = findViewById(R.id.consumption_category_name);
		deleteButton = findViewById(R.id.consumption_remove);
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				deleteCategory(CategoryEditActivity.this);
				
			}
		});
		
		// The delete button is shown only when an existing category is passed in. For a new
		// Category, Save creates rather than updates whenever its id is not positive.
		if (getIntent().hasExtra(EXTRA_CATEGORY)) {
			
			category = getIntent().getParcelableExtra(EXTRA_CATEGORY);

			deleteButton.setVisibility(View.VISIBLE);
			
			nameField.setText(category.name);
			
		} else {
			
			category = new Category();
			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_session, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;

			case R.id.action_save:

				// An empty name shows a hint and sends no request.
				if (TextUtils.isEmpty(nameField.getText())) {
					AppUtils.showToast(this, R.string.consumption_category_name_hint);
				} else {
					category.name = nameField.getText().toString();
					RequestManager requestManager = RequestManager.getInstance();
					CategoryEditCallback callback = new CategoryEditCallback(this);
					AppUtils.showProgress(false);
					SalonsAPI api = ApiProvider.getApi();
					// The request carries two form fields: the session key and
					// expense_category[name].
					HashMap<String, String> params = new HashMap<>();
					params.put("session_key", requestManager.getSessionKey());
					params.put("expense_category[name]", category.name);
					CategoryCallback saveCallback = new CategoryCallback(requestManager, callback);
					// Existing categories are updated, new ones are created
					if (category.id > 0) {
						api.putExpenseCategory(category.id, params, saveCallback);
					} else {
						api.postExpenseCategory(params, saveCallback);
					}
				}
				break;

		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Opens the screen for result. A null category opens an empty form for a new category.
	 */
	public static void start(Activity context, Category category, int actionCode) {

		Intent intent = new Intent(context, CategoryEditActivity.class);
		if (category != null) {
			intent.putExtra(EXTRA_CATEGORY, category);
		}

		context.startActivityForResult(intent, actionCode);
		
	}
	
	/**
	 * Although static, this reads context.category, so it needs onCreate to have set the category
	 * first. The reply passes through ObjectPassCallback to CategoryEditResponseCallback.
	 */
	public static void deleteCategory(CategoryEditActivity context) {
		
		RequestManager requestManager = RequestManager.getInstance();
		int id = context.category.id;
		CategoryEditResponseCallback callback = new CategoryEditResponseCallback(context);
		AppUtils.showProgress(false);
		ApiProvider.getApi().deleteExpenseCategory(id, requestManager.getSessionKey(), new ObjectPassCallback(requestManager, callback));
		
	}
	
}
