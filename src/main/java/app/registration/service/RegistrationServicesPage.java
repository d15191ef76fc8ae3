/*
 * Setup runs in a fixed order: the constructor reads the master's kinds and requests getMe,
 * ServicesLoadCallback selects the first tab, and selectKind calls refreshServices to rebuild the
 * adapter rows from SalonUtils data. Both the template lookup and the service filter use the whole
 * group tree rooted at the selected kind's services_group_id, so nested groups count too. Tapping
 * a row opens RegServiceEditFragment, and a ServiceEvent on the bus is handed to flowListener with
 * a ServiceRefreshCallback.
 */
package app.registration.service;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.client.ui.ServiceChooseFromBaseFragment.ServiceGroupNode;
import bus.core.EventHandler;
import bus.core.BusMessage;
import ui.registration.fragment.BusBoundView;
import app.registration.service.edit.RegServiceEditFragment;
import app.util.AppUtils;

import app.storage.SalonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;

/**
 * Services step: one tab per master kind and a list of the master's services plus templates still
 * to add. Views and adapter are bound by ServicesLoadCallback once getMe answers.
 */
public class RegistrationServicesPage extends BusBoundView
{
	public List<MasterKind> kinds;
	public MasterKind selectedKind;
	/**
	 * continueButton, adapter, specContainer and listView stay null until
	 * ServicesLoadCallback.success runs, so refreshServices and selectKind must not be called
	 * earlier.
	 */
	public View continueButton;
	public ServicesAdapter adapter;
	public LinearLayout specContainer;
	public ListView listView;

	public ServiceItem flowListener;

	public RegistrationServicesPage(Fragment fragment, ViewGroup container, ServiceItem flowListener)
	{
		super(fragment, container);
		this.flowListener = flowListener;

		kinds = GlobalData.getInstance().getMaster().getMasterKinds();

		AppUtils.showProgress(false);

		// The views are bound only when getMe answers, and a failed request binds them the same
		// way.
		RequestManager.getInstance().getMe(new ServicesLoadCallback(RegistrationServicesPage.this, fragment), false);

	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_registration_5;
	}

	@Override
	public void initialize()
	{
		boundRouter.handlers.put(ServiceEvent.class, new EventHandler<>(ServiceEvent.class, event -> {
			flowListener.addOrUpdateService(event.service, new ServiceRefreshCallback(this));
		}));
	}

	public void onKindClick(View view)
	{
		selectKind(view);
	}

	/**
	 * Bus message carrying one service to be added or updated through flowListener.
	 */
	public static class ServiceEvent extends BusMessage
	{
		public Service service;

		public ServiceEvent(Service s)
		{
			service = s;
		}
	}

	/**
	 * Positions run: added header, added rows, available header, available rows, and each header
	 * appears only when its list is non-empty. Rows are recovered from views through their tags,
	 * so getItem and getItemId carry no row data.
	 */
	public class ServicesAdapter extends BaseAdapter
	{
		public final RegistrationServicesPage page = RegistrationServicesPage.this;
		public ArrayList<ServiceRow> addedRows = new ArrayList<>();
		public ArrayList<ServiceRow> availableRows = new ArrayList<>();
		/**
		 * Shared by every row view and by the add button; the row comes from the clicked view's
		 * tag, which is set on each bind.
		 */
		public View.OnClickListener itemClickListener = (View view) ->
		{
			ServiceRow row = (ServiceRow) view.getTag();

			final HashSet<Integer> set = new HashSet<>();
			set.add(selectedKind.services_group_id);
			ServiceGroupNode rootNode = ServiceGroupNode.buildRoots(SalonUtils.getProfGroups(), set);
			// The row name is looked up in the selected kind's group tree; when no node has that
			// name, the kind's own group is used.
			ServiceGroupNode targetNodeByRow = rootNode.findNodeByName(row.name);

			int groupId = (targetNodeByRow != null)
					? targetNodeByRow.group.id
					: selectedKind.services_group_id;

			Service service = row.service;
			// Only rows without a service get a new Service; the add-service caption row leaves
			// the name unset, while template rows pass their own name.
			if (service == null)
			{
				service = new Service();
				final String addServiceCaption = fragment.getString(R.string.choose_service_from_base_add_service);
				if (!addServiceCaption.equals(row.name))
				{
					service.name = row.name;
				}
				service.master_kind_id = selectedKind.id;
				service.group_id = groupId;
			}
			RegServiceEditFragment.newInstance(service).showIn(R.id.top_parent_view, fragment.getFragmentManager());
		};
		/**
		 * Asks for confirmation in a non-cancellable dialog; DeleteServiceListener receives the
		 * adapter and the clicked button, whose tag holds the row.
		 */
		public View.OnClickListener removeClickListener = v -> {
			new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.service_service).setMessage(R.string.alert_dialog_delete_service_msg).setPositiveButton(R.string.alert_dialog_ok, new DeleteServiceListener(ServicesAdapter.this, v)).setNegativeButton(R.string.cancel, null).setCancelable(false).create().show();
		};

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Type 1 is a header and type 0 a service row; with 2 added and 3 available rows,
			// positions 0 and 3 are headers.
			return ((position == getAvailableHeaderPosition()) || (position == getAddedHeaderPosition()))
					? 1
					: 0;
		}

		public ServiceRow toRow(Service s)
		{
			return new ServiceRow(s.name, s);
		}

		public ServiceRow toRowFromName(String name)
		{
			return new ServiceRow(name, null);
		}

		@Override
		public int getCount()
		{
			// Example: 2 added and 3 available rows give 2 + 3 + 1 + 1 = 7 positions; with nothing
			// added, 0 + 3 + 0 + 1 = 4.
			int c = 0;
			c += addedRows.size();
			c += availableRows.size();
			// заголовок добавленных услуг
			c += (getAddedHeaderPosition() >= 0) ? 1 : 0;
			// заголовок доступных услуг
			c += (getAvailableHeaderPosition() >= 0) ? 1 : 0;
			return c;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = convertView;
			final int type = getItemViewType(position);

			switch (type)
			{
				case 0:
				{
					if (convertView == null)
					{
						result = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reg_service, parent, false);
						// всегда используем этого же слушателя
						// строку он получает через тег вью
						result.setOnClickListener(itemClickListener);
					}

					// пропускаем заголовок добавленных услуг
					if (getAddedHeaderPosition() >= 0)
					{
						position--;
					}
					ArrayList<ServiceRow> rows;
					// Example with 2 added and 3 available rows: position 1 becomes index 0 of
					// addedRows; position 4 becomes 3 after the header, is not below 2, then drops
					// by 3 to index 0 of availableRows.
					if (position < addedRows.size())
					{
						rows = addedRows;
					} else
					{
						// пропускаем добавленные услуги и заголовок доступных
						if (getAvailableHeaderPosition() >= 0)
						{
							position -= addedRows.size() + 1;
						}
						rows = availableRows;
					}

					ServiceRow row = rows.get(position);

					TextView name = (TextView) result.findViewById(pro.userx.R.id.text);
					ImageView button = (ImageView) result.findViewById(R.id.add_remove_button);

					// Rows with a service get a remove button; template rows and the add-service
					// row get an add button that acts like tapping the row. The listener is set on
					// every bind because a recycled view may switch between the two kinds.
					if (row.service != null)
					{
						name.setText(row.service.name);
						button.setImageResource(R.drawable.ic_reg_serv_remove);
						button.setOnClickListener(removeClickListener);
					} else
					{
						name.setText(row.name);
						button.setImageResource(R.drawable.ic_reg_serv_add);
						// default action
						button.setOnClickListener(itemClickListener);
					}

					// Tags are reset on each bind so a reused view never points at the row from
					// its earlier position.
					result.setTag(row);
					button.setTag(row);
					break;
				}
				case 1:
				{
					if (convertView == null)
					{
						result = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reg_service_header, parent, false);
					}
					// The added header can only sit at 0, so any other header position is the
					// available header.
					if (getAddedHeaderPosition() == position)
					{
						((TextView) result).setText(R.string.reg_srv_services_added);
					} else
					{
						((TextView) result).setText(R.string.reg_srv_services_to_add);
					}
					break;
				}
			}

			return result;
		}

		public final int getAddedHeaderPosition()
		{
			return addedRows.isEmpty() ? -1 : 0;
		}

		public final int getAvailableHeaderPosition()
		{
			if (availableRows.isEmpty())
			{
				return -1;
			}
			/*
			 * Заголовок доступных идёт после добавленных услуг,
			 * а если добавленных нет, то стоит наверху
			 */
			return addedRows.isEmpty() ? 0 : addedRows.size() + 1;
		}

		public class ServiceRow
		{
			public String name;
			public Service service;

			public ServiceRow(String name, Service service)
			{
				this.name = name;
				this.service = service;
			}
		}

		// true, если среди услуг нет услуги с таким именем
		public static boolean containsName(List<Service> services, String name)
		{
			return AppUtils.findFirst(services, (Service c) ->
			{
				return c.name.equals(name);
			}) == null;
		}
	}

	public final void refreshServices()
	{
		if (selectedKind == null && specContainer.getChildCount() > 0)
		{
			selectedKind = (MasterKind) specContainer.getChildAt(0).getTag();
		}

		if (selectedKind != null)
		{
			SalonUtils.getProfGroupById(selectedKind.services_group_id);

			List<ProfGroup> groups;

			// всегда показываем шаблоны и из вложенных групп
			final HashSet<Integer> groupIds = new HashSet<>();
			groupIds.add(selectedKind.services_group_id);

			ServiceGroupNode rootNode = ServiceGroupNode.buildRoots(SalonUtils.getProfGroups(), groupIds);
			groups = rootNode.collectGroups();
			// groupIds is reused: it is cleared of the single root id and refilled with every id
			// in the tree, which the service filter below matches against.
			groupIds.clear();
			rootNode.collectIds(groupIds);

			ArrayList<MasterKind.TemplateService> templates = new ArrayList<>();
			for (ProfGroup g : groups)
			{
				collectTemplates(g, templates);
			}
			// Template names are not deduplicated, so a name repeated in several groups gets one
			// row each.
			List<String> templateNames = AppUtils.map(templates, TemplateNameMapper.INSTANCE);

			final List<Service> services = SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());
			final List<Service> availableMasterServices = AppUtils.filter(services, item ->
			{
				// A service counts as added when it belongs to the selected kind or sits in any
				// group of that kind's tree.
				return (selectedKind.id == item.master_kind_id) || groupIds.contains(item.group_id);
			});

			/*
			 * 1. добавляем все услуги мастера
			 * 2. добавляем все шаблоны, которых нет в услугах
			 */
			adapter.addedRows.clear();
			adapter.availableRows.clear();
			// The add-service caption row always comes first, so after a refresh availableRows is
			// never empty and its header always shows.
			adapter.availableRows.add(adapter.new ServiceRow(fragment.getString(R.string.choose_service_from_base_add_service), null));
			adapter.addedRows.addAll(AppUtils.map(availableMasterServices, item -> adapter.toRow(item)));
			// containsName is true when no added service has the name, so only templates not yet
			// added become rows; templates A and B with an added service B leave just A.
			adapter.availableRows.addAll(AppUtils.map(AppUtils.filter(templateNames, item -> ServicesAdapter.containsName(availableMasterServices, item)), item -> adapter.toRowFromName(item)));

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a group's templates to target when it has any and returns target; a group with null
	 * templates adds nothing.
	 */
	public static ArrayList collectTemplates(ProfGroup group, ArrayList target)
	{
		if (group.templates != null)
			target.addAll(group.templates);
		return target;
	}

	public final void selectKind(View v)
	{
		// Clears the selected state on every tab before marking the clicked one, so only the
		// clicked tab stays highlighted.
		for (int i = 0; i < specContainer.getChildCount(); i++)
		{
			specContainer.getChildAt(i).setSelected(false);
		}
		v.setSelected(true);
		selectedKind = (MasterKind) v.getTag();

		refreshServices();
	}

}
