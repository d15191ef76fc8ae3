/*
 * Shows a tree of default marketing notification templates from which the user picks one to add.
 * The templates arrive as JSON in the intent and are turned into SelectionItem entries.
 * TreeNode.build then groups them: each non-holiday set becomes a root with its notices beneath
 * it, and holiday sets go under a single titled header. Picking an entry opens the template editor
 * with request code 1, and the editor's result is passed straight back to this screen's caller.
 */
package ru.dalvetix.screens.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.net.convert.GsonFactory;
import app.salon.ui.BaseActivity;
import app.util.option.Predicate;
import app.widget.tree.TreeNode;
import app.widget.tree.TreeView;

import app.storage.SalonUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.marketing.template_edit.MarketingTemplateEditActivity;
import ru.dalvetix.screens.settings.EditNotificationActivity;

public class MarketingNotificationAddActivity extends BaseActivity {
	public static final String SMS_SETTINGS_EXTRA = MarketingNotificationAddActivity.class.getName() +
			".EXTRA_SMS_SETTINGS";
	public static final String RESULT_SELECTION_EXTRA = MarketingNotificationAddActivity.class.getName() +
			".RESULT_SELECTION";

	/**
	 * Пункт выбора шаблона
	 */
	public static class SelectionItem {
		/**
		 * An entry is one of three kinds: a header with only title set, a whole set with position
		 * -1, or a single notice of a set at index position.
		 */
		public MarketingTemplates.TemplateSet set;
		public int position = -1;
		public String title;

		public SelectionItem(String title) {
			this.title = title;
		}

		public SelectionItem(MarketingTemplates.TemplateSet set, int index) {
			this.set = set;
			this.position = index;
		}

		@Override
		public String toString() {
			// The label is the title for the header, the set's event name for a set entry, or the
			// name of the notice at position otherwise.
			if (title != null) {
				return title;
			} else if (position < 0) {
				return set.date_event.name;
			} else {
				return set.date_event.notices.get(position).name;
			}
		}
	}

	public static class ItemGroup extends TreeNode<SelectionItem, ItemGroup> {}

	public RecyclerView listView;

	public MarketingTemplates templates;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.marketing_add_notification));
		logScreenStart();

		setContentView(R.layout.activity_add_notification_marketing);

		listView = findViewById(R.id.list_view);

		// A null result from Gson is replaced by a newly constructed MarketingTemplates.
		templates = GsonFactory.getGson().fromJson(
				getIntent().getStringExtra(SMS_SETTINGS_EXTRA),
				MarketingTemplates.class
		);
		if (templates == null) {
			templates = new MarketingTemplates();
		}

		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(manager);

		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		listView.addItemDecoration(divider);

		// Click and long click are handled the same way.
		TreeView.Listener<SelectionItem> listener = new TreeView.Listener<SelectionItem>() {
			@Override
			public void onNodeClick(SelectionItem item) {
				handleSelection(item);
			}

			@Override
			public void onNodeLongClick(SelectionItem item) {
				handleSelection(item);
			}
		};
		TemplateItemAdapter adapter = new TemplateItemAdapter(listView, listener);
		listView.setAdapter(adapter);

		List<SelectionItem> sources = new ArrayList<>();
		// Each set adds a set entry. Its notices get their own entries only when there are two or
		// more, so a set with one notice is picked directly from its set entry (see
		// handleSelection).
		for (String type : templates.types.keySet()) {
			sources.add(new SelectionItem(templates.types.get(type), -1));
			if (templates.types.get(type).date_event.notices.size() > 1) {
				for (MarketingTemplate.Notice notice : templates.types.get(type).date_event.notices) {
					sources.add(new SelectionItem(
							templates.types.get(type), templates.types.get(type).date_event.notices.indexOf(notice)
					));
				}
			}
		}

		// The header entry, which has no set, is the parent the matcher gives to holiday sets.
		sources.add(new SelectionItem(getString(R.string.marketing_holidays_partition)));
		// Roots are set items that are not holiday templates, plus the header. matches is true when
		// e2 is a holiday set and e1 is the header. It is also true when e2 is a notice and e1 is
		// the set with the same date_event instance, compared by reference.
		ItemGroup root = TreeNode.build(sources,
				new Predicate<SelectionItem>() {
					@Override
					public boolean apply(SelectionItem selection) {
						return selection.position < 0
								&& (selection.set == null
								|| !selection.set.date_event.isHolidayTemplate());
					}
				},
				new TreeNode.Matcher<SelectionItem>() {
					@Override
					public boolean matches(SelectionItem parent, SelectionItem child) {
						return child.title == null && (parent.title != null && (child.position < 0 || parent.position >= 0) && child.set.date_event.isHolidayTemplate()
								|| parent.title == null && child.position >= 0 && parent.position < 0 && child.set.date_event == parent.set.date_event);
					}

					@Override
					public ItemGroup createNode() {
						return new ItemGroup();
					}
				}
		);

		// The header is the only entry built without a set, so this finds its node.
		ItemGroup holidayGroup = root.find(new Predicate<SelectionItem>() {
			@Override public boolean apply(SelectionItem selection) {
				return selection != null && selection.set == null;
			}
		});
		if (holidayGroup != null) {
			// The header's children are holiday sets. The comparator gives the custom and new_year
			// types special handling and otherwise compares start dates.
			Collections.sort(holidayGroup.children, new Comparator<ItemGroup>() {
				@Override public int compare(ItemGroup lhs, ItemGroup rhs) {
					return rhs.item.set.date_event.type.equals("custom")
							? 1000
							: lhs.item.set.date_event.type.equals("new_year")
							? 100
							: lhs.item.set.date_event.getStartDate().compareTo(rhs.item.set.date_event.getStartDate());
				}
			});
		}

		// The adapter displays a flat node list, so the list is cleared and refilled from the tree
		// before the adapter is notified.
		adapter.root = root;
		adapter.nodes.clear();
		root.flatten(adapter.nodes);
		adapter.notifyDataSetChanged();
		logScreenStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the code handleSelection uses to open the editor.
		if (resultCode == RESULT_OK
				&& requestCode == 1) {
			// The editor's SmsSetting and its is-new flag are forwarded to this screen's caller
			// under this screen's own result key, and then the screen closes.
			SmsSetting setting = data.getParcelableExtra(EditNotificationActivity.RESULT_SELECTION);
			boolean isNew = data.hasExtra(EditNotificationActivity.EXTRA_IS_NEW);
			Intent resultData = new Intent();
			resultData.putExtra(RESULT_SELECTION_EXTRA, setting);
			if (isNew) {
				resultData.putExtra(EditNotificationActivity.EXTRA_IS_NEW, true);
			}
			setResult(RESULT_OK, resultData);
			finish();
		}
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
	 * Обрабатывает выбор шаблона.
	 * @param selection Выбранный элемент
	 */
	private void handleSelection(SelectionItem selection) {
		// A notice entry opens that notice. A set entry is handled only when its set has exactly
		// one notice, so the header or a set with several notices does nothing here.
		if (selection.position >= 0) {
			// If a saved template of this type exists, the chosen default notice is appended to
			// it, and the editor opens at the new last index with the default set's restrictions.
			// Otherwise the default set itself is edited at the chosen position.
			MarketingTemplate template = SalonUtils.getMarketingTemplateByType(
					selection.set.date_event.type);
			if (template == null) {
				MarketingTemplateEditActivity.start(this, selection.set, selection.position, 1);
			} else {
				MarketingTemplates.TemplateSet set = new MarketingTemplates.TemplateSet(
						template, selection.set.restrictions);
				template.notices.add(selection.set.date_event.notices.get(selection.position));
				MarketingTemplateEditActivity.start(this, set, template.notices.size() - 1, 1);
			}
		} else if (selection.set != null && selection.set.date_event.notices.size() == 1) {
			MarketingTemplate template = SalonUtils.getMarketingTemplateByType(
					selection.set.date_event.type);
			if (template == null) {
				MarketingTemplateEditActivity.start(this, selection.set, 0, 1);
			} else {
				MarketingTemplates.TemplateSet set = new MarketingTemplates.TemplateSet(
						template, selection.set.restrictions);
				template.notices.add(selection.set.date_event.notices.get(0));
				MarketingTemplateEditActivity.start(this, set, template.notices.size() - 1, 1);
			}
		}
	}

	/**
	 * The templates travel as JSON text, which onCreate parses back.
	 */
	public static void start(Activity from, MarketingTemplates templates, int requestCode) {
		Intent intent = new Intent(from, MarketingNotificationAddActivity.class);
		intent.putExtra(SMS_SETTINGS_EXTRA, GsonFactory.getGson().toJson(templates));
		from.startActivityForResult(intent, requestCode);
	}

	/**
	 * Адаптер дерева
	 */
	public class TemplateItemAdapter extends TreeView<SelectionItem, ItemGroup> {
		public TemplateItemAdapter(RecyclerView view, Listener<SelectionItem> listener) {
			super(view, listener);
		}

		@Override
		public View createItemView(ViewGroup parent, int type) {
			View view = super.createItemView(parent, type);
			// Rows come from the base tree view, and the selected marker is hidden in each one.
			view.findViewById(R.id.selected).setVisibility(View.GONE);
			return view;
		}
	}
}
