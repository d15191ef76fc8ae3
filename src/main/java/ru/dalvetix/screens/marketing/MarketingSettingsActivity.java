/*
 * Lists the master's saved marketing notifications and lets the user open one for editing or add a
 * new one. loadTemplates draws rows from local storage at once, then asks the server for the first
 * page and redraws from local storage when the request succeeds. Opening a row fetches the default
 * templates and takes the restrictions for that row's type from them; the add button fetches them
 * through MarketingSettingsCallback. An OK result from a child screen reloads the list. onResume,
 * and onDestroy when the screen is closing, sync the SMS service and the DateEventSynchronizer
 * with the stored templates and the user's contacts.
 */
package ru.dalvetix.screens.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;
import app.marketing.MarketingSettingsCallback;
import app.marketing.sync.DateEventSynchronizer;
import app.util.AppUtils;

import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MarketingRestrictions;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplatePagination;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.template_edit.MarketingTemplateEditActivity;

public class MarketingSettingsActivity extends BaseActivity {

	/**
	 * Тэг для представления шаблона уведомления
	 */
	public static class NotificationTag {
		/**
		 * A row's tag holds the saved template and the index of one of its notices, so each notice
		 * gets its own row.
		 */
		public MarketingTemplate template;
		public int index;

		public NotificationTag(MarketingTemplate template, int index) {
			this.template = template;
			this.index = index;
		}
	}

	public View addButton;
	public LinearLayout templateList;

	public DateEventSynchronizer tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.marketing_title));
		setContentView(R.layout.activity_marketing);

		templateList = findView(R.id.sms_template_list);
		addButton = findView(R.id.add_notification);

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The defaults are fetched only through runIfOnline with the marketing_tools key.
				runIfOnline("marketing_tools", new Runnable() {
					@Override public void run() {
						RequestManager.getInstance().getMarketingDefaultTemplates(
								new MarketingSettingsCallback(MarketingSettingsActivity.this));
					}
				});
			}
		});

		loadTemplates();

		TextView advert = findViewById(R.id.about_pro);
		// The whole text becomes one clickable green span that opens the pro version.
		// LinkMovementMethod is what lets the span receive taps.
		SpannableString message = new SpannableString(getString(R.string.profile_pro_version));
		message.setSpan(new ClickableSpan() {
			@Override public void onClick(View widget) {
				AppUtils.openProVersion(MarketingSettingsActivity.this);
			}
		}, 0, message.length(), 0);
		message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 0, message.length(), 0);
		advert.setText(message);
		advert.setMovementMethod(LinkMovementMethod.getInstance());
		advert.setTextColor(getResources().getColor(R.color.main_green));
		advert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// The tracker created here is used in onResume and onDestroy, both of which run after
		// onCreate.
		tracker = new DateEventSynchronizer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Отображает сохраненные шаблоны и обновляет их с сервера
	 */
	public final void loadTemplates() {
		// One listener is shared by all rows. It reads the tapped row's tag only after the
		// defaults arrive, looks up restrictions by the template's type, and opens the editor with
		// request code 8483.
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override public void onClick(final View v) {
				RequestManager.getInstance().getMarketingDefaultTemplates(new Callback<MarketingTemplates>() {
					@Override public void success(final MarketingTemplates templates, Response response) {
						runIfOnline("marketing_tools", new Runnable() {
							@Override public void run() {
								NotificationTag tag = (NotificationTag) v.getTag();
								MarketingRestrictions restrictions = templates.types.get(tag.template.type).restrictions;
								MarketingTemplates.TemplateSet set = new MarketingTemplates.TemplateSet(tag.template, restrictions);
								MarketingTemplateEditActivity.start(MarketingSettingsActivity.this, set, tag.index, 8483);
							}
						});
					}
					// A failed fetch leaves the screen as it is.
					@Override
					public void failure(RetrofitError error) {

					}
				});
			}
		};
		// Stored templates are drawn first, so the list is filled while the request is running.
		renderTemplates(SalonUtils.getAllMarketingTemplates(), clickListener);

		// Requests page 1. On success the list is redrawn from local storage, not from the reply
		// object.
		RequestManager.getInstance().getMarketingTemplates(1, true,
				new Callback<MarketingTemplatePagination>() {
				@Override
				public void success(MarketingTemplatePagination template, Response response) {
					renderTemplates(SalonUtils.getAllMarketingTemplates(), clickListener);
				}
				@Override
				public void failure(RetrofitError error) {

				}
			});
	}

	@Override public void onResume() {
		super.onResume();
		final SmsServiceManager manager = SmsServiceManager.instance;
		// When the SMS app is compatible, master data and the dispatch schedule are synced,
		// waiting for a connection first if none is open. Otherwise nothing is synced with that
		// app.
		if (manager.isSmsAppCompatible() && !manager.isConnected()) {
			manager.runWhenConnected(new Runnable() {
				@Override
				public void run() {
					manager.syncMaster();
					manager.syncDispatchSchedule();
				}
			});
		} else if (manager.isSmsAppCompatible() && manager.isConnected()) {
			manager.syncMaster();
			manager.syncDispatchSchedule();
		}
		// Runs on every resume, whether or not the SMS app is compatible.
		tracker.syncTemplates(SalonUtils.getMarketingTemplates(),
				SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()));
	}

	public static void start(Fragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(), MarketingSettingsActivity.class));
	}

	/**
	 * Отрисовка шаблонов в списке
	 * @param templateList Список шаблонов
	 */
	public final void renderTemplates(List<MarketingTemplate> templateList, View.OnClickListener clickListener) {
		StringBuilder builder = new StringBuilder();
		// Rows are rebuilt from scratch on each call, so repeated calls do not stack duplicate
		// rows.
		this.templateList.removeAllViews();
		ArrayList<NotificationTag> noticeTags = new ArrayList<>();
		for (MarketingTemplate template : templateList) {
			for (int i = 0; i < template.notices.size(); ++i) {
				noticeTags.add(new NotificationTag(template, i));
			}
		}
		for (NotificationTag tag : noticeTags) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.list_item_sms_notification, this.templateList, false);
			// The label is "template (notice)" when both names are set, or whichever one is
			// non-empty. For example, template Birthday with notice Day before gives "Birthday
			// (Day before)".
			builder.setLength(0);
			if (!TextUtils.isEmpty(tag.template.name)) {
				builder.append(tag.template.name);
			}
			if (!TextUtils.isEmpty(tag.template.notices.get(tag.index).name)) {
				if (builder.length() > 0) {
					builder.append(" (").append(tag.template.notices.get(tag.index).name).append(')');
				} else {
					builder.append(tag.template.notices.get(tag.index).name);
				}
			}
			((TextView) view.findViewById(R.id.notification_name)).setText(builder.toString());

			view.setTag(tag);
			view.setOnClickListener(clickListener);
			// Inserting at index 0 reverses the order, so the last notice of the last template
			// ends up at the top.
			this.templateList.addView(view, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads the list, whatever the request code, including the editor's 8483.
		if (resultCode == RESULT_OK) {
			loadTemplates();
		}
	}

	@Override
	public void onDestroy() {
		// Syncs only when the activity is actually finishing, not when it is torn down for a
		// configuration change.
		if (isFinishing()) {
			tracker.syncTemplates(SalonUtils.getMarketingTemplates(),
					SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()));
		}
		super.onDestroy();
	}
}
