/*
 * Lets a master pick a service template from a tree of profession groups, or search templates by
 * name, and hands the choice to the hosting ServiceActivity or ProfessionServiceCreateActivity.
 * onCreateView builds a ServiceGroupNode tree from the SalonUtils group list or, when that is
 * empty, from a server request, keeping only top-level groups whose ids belong to the master's
 * kinds. GroupAdapter shows the tree flattened into visibleNodes and rebuilds that list after each
 * expand or collapse. SearchAdapter keeps a flat list of every template under each top-level
 * group. The options-menu SearchView swaps the RecyclerView between the two adapters depending on
 * whether the query is empty.
 */
package app.client.ui;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.option.Predicate;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.screens.ServiceActivity;
import ru.dalvetix.screens.profs_service_flow.ProfessionServiceCreateActivity;
import ru.dalvetix.view.TransparentButton;

public class ServiceChooseFromBaseFragment extends BaseFragment {

	public GroupAdapter adapter;
	public RecyclerView recyclerView;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_choose_service_from_base, container, false);
		final TransparentButton transparentButton = (TransparentButton) view.findViewById(R.id.choose_service_form_base_add_manualy);
		transparentButton.setOnClickListener(clickListener);

		recyclerView = (RecyclerView) view.findViewById(R.id.choose_service_form_base_list);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(itemDecoration);
		adapter = new GroupAdapter();
		recyclerView.setAdapter(adapter);

		final List<ProfGroup> groups = ((SalonUtils) null).getProfGroups();
		// Each of the master's kinds is mapped to its service group id, and the resulting set
		// decides which top-level groups appear.
		List<MasterKind> masterKinds = GlobalData.getInstance().getMaster().getMasterKinds();
		List<Integer> serviceGroups = AppUtils.map(masterKinds, ServicesGroupIdFunction.INSTANCE);
		final HashSet<Integer> grouId = new HashSet<>(serviceGroups);
		searchAdapter = new SearchAdapter();
		if(!groups.isEmpty()){
			final ServiceGroupNode rootNode = ServiceGroupNode.buildRoots(groups, grouId);
			// With a single top-level group the whole tree opens at once, so the user does not
			// have to tap the one row first.
			if(rootNode.children.size() == 1){
				rootNode.expandAll();
			}
			adapter.rootNode = rootNode;
			// visibleNodes is cleared before being refilled because collectVisible only appends.
			adapter.visibleNodes.clear();
			rootNode.collectVisible(adapter.visibleNodes);
			adapter.notifyDataSetChanged();

			searchAdapter.updateFromNode(rootNode);
		}else{
			AppUtils.showProgress(false);
			// The server result goes through the same build, flatten and search-index steps as the
			// branch above, but without the single-group expandAll.
			RequestManager.getInstance().getMasterKindsGroups(new retrofit.Callback<List<ProfGroup>>() {

				@Override
				public void success(List<ProfGroup> result, Response response) {
					final ServiceGroupNode rootNode = ServiceGroupNode.buildRoots(result, grouId);
					adapter.rootNode = rootNode;
					adapter.visibleNodes.clear();
					rootNode.collectVisible(adapter.visibleNodes);
					adapter.notifyDataSetChanged();

					searchAdapter.updateFromNode(rootNode);
				}

				@Override
				public void failure(RetrofitError error) {
					RequestManager.getInstance().handleError(error, true);
				}
			});
		}


		Analytics.instance.trackEvent("ServiceChooseFromBaseFragment.start");
		return view;
	}

	@Override
	public String getScreenName() {
		return "ServiceChooseFromBaseFragment";
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added to the menu before this fragment's own menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.choose_service_from_base, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(final String query) {

				// An empty query shows the tree, and any other query shows the flat search
				// results. The filter still runs so that searchAdapter matches the current text.
				if(TextUtils.isEmpty(query)){
					recyclerView.setAdapter(adapter);
				}else{
					recyclerView.setAdapter(searchAdapter);
				}

				searchAdapter.filter(query);
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {

				if(TextUtils.isEmpty(newText)){
					recyclerView.setAdapter(adapter);
				}else{
					recyclerView.setAdapter(searchAdapter);
				}

				searchAdapter.filter(newText);
				return false;
			}
		});
	}

	/**
	 * One row of the group tree. children stays null for a group with neither subgroups nor
	 * templates. depth is 0 for top-level groups. The synthetic root made by buildRoots has a null
	 * group.
	 */
	public static class ServiceGroupNode {
		public ProfGroup group;
		public ArrayList<ServiceGroupNode> children;
    	public ServiceGroupNode parent;
		public int depth;

		public boolean expanded = false;

		/**
		 * Recursively builds the subtree for group by scanning the whole list for entries whose
		 * parent_id equals group.id, so every node costs a full pass over list. Subgroups take
		 * priority: a group's templates only become children when it has no subgroups.
		 */
		public static ServiceGroupNode buildNode(final ProfGroup group, final ServiceGroupNode parent, final List<ProfGroup> list, int depth) {
			final ServiceGroupNode item = new ServiceGroupNode();
			item.group = group;
			item.parent = parent;
			item.depth = depth;
			final ArrayList<ProfGroup> filtered = AppUtils.filter(list, new Predicate<ProfGroup>() {
				@Override
				public boolean apply(ProfGroup profGroup) {
					return profGroup.parent_id == group.id;
				}
			});
			if(!filtered.isEmpty()){
				item.children = new ArrayList<>();
				for(ProfGroup prof : filtered){
					final ServiceGroupNode child = buildNode(prof, item, list, depth + 1);
					item.children.add(child);
				}
			}else if(group.templates != null){
				// Each template becomes a leaf whose group has id -1 and takes the template's
				// name. That -1 id is what the click handlers use to recognise a template row,
				// with the real group reached through parent.
				item.children = new ArrayList<>();
				for(MasterKind.TemplateService serv : group.templates){
					ProfGroup gr = new ProfGroup();
					gr.id = -1;
					gr.parent_id = group.id;
					gr.name = serv.name;

					final ServiceGroupNode child = new ServiceGroupNode();
					child.group = gr;
					child.parent = item;
					child.depth = depth + 1;

					item.children.add(child);
				}
			}
			return item;
		}

		/**
		 * Top-level groups are those with parent_id of zero or less whose id is in grouId. For
		 * example, groups 5 (parent 0), 7 (parent 5) and 9 (parent 0) with grouId {5} give a root
		 * with one child, 5, whose own child is 7.
		 */
		public static ServiceGroupNode buildRoots(final List<ProfGroup> list, final HashSet<Integer> grouId) {
			ServiceGroupNode root = new ServiceGroupNode();
			root.children = new ArrayList<>();

			final ArrayList<ProfGroup> filtered = AppUtils.filter(list, new Predicate<ProfGroup>() {
				@Override
				public boolean apply(ProfGroup profGroup) {
					return profGroup.parent_id <= 0 && grouId.contains(profGroup.id);
				}
			});

			for(ProfGroup group : filtered){
				final ServiceGroupNode node = buildNode(group, root, list, 0);
				root.children.add(node);
			}
			// The root must be expanded, or collectVisible on it would produce an empty list.
			root.expanded = true;
			return root;
		}

    	/**
    	 * For each direct child, which is a top-level group when called on the root, gathers the
    	 * templates of its whole subtree. It writes that list back into the child's ProfGroup, so
    	 * the objects in the original group list are changed in place.
    	 */
    	public List<ProfGroup> collectGroups(){
    		ArrayList<ProfGroup> profGroups = new ArrayList<ProfGroup>();

    		for(ServiceGroupNode node : children){
    			ProfGroup grouo = node.group;
    			ArrayList<MasterKind.TemplateService> templates = new ArrayList<>();
    			node.collectTemplates(templates);
    			grouo.templates = templates;

    			profGroups.add(grouo);
    		}

    		return profGroups;
    	}

    	/**
    	 * Appends in pre-order: this node's templates first, then each child's subtree in order.
    	 */
    	public final void collectTemplates(ArrayList<MasterKind.TemplateService> templates) {

    		if(group.templates != null){
    			templates.addAll(group.templates);
    		}

    		if(children != null){
    			for (ServiceGroupNode node : children) {
    				node.collectTemplates(templates);
    			}
    		}
		}

    	public void expandAll(){
    		expanded = true;
			if(children != null){
				for(ServiceGroupNode node : children){
					node.expandAll();
				}
			}
		}

		/**
		 * Appends, in pre-order, every descendant whose ancestors up to this node are all
		 * expanded, without this node itself. Example: an expanded root with A (expanded, children
		 * A1, A2) and B (collapsed) yields [A, A1, A2, B].
		 */
		public void collectVisible(ArrayList<ServiceGroupNode> visibleNodes){
			if(!expanded || children == null || children.isEmpty()){
				return;
			}
			for(ServiceGroupNode node : children){
				visibleNodes.add(node);
				if(node.children != null && !node.children.isEmpty()){
					node.collectVisible(visibleNodes);
				}
			}
		}

    	/**
    	 * Counts the same nodes collectVisible would append, which gives the size of the block of
    	 * rows below this node.
    	 */
    	public int countVisible(){
			if(!expanded || children == null){
				return 0;
			}
			int count = 0;
			for(ServiceGroupNode node : children){
				count++;
				count += node.countVisible();
			}
			return count;
		}

		/**
		 * Returns the parent of the first node in pre-order whose group name equals name, not the
		 * matching node itself. name must be non-null.
		 */
		public ServiceGroupNode findNodeByName(String name) {
			if(group != null && name.equals(group.name)){
				return parent;
			}
			if(children != null){
				for(ServiceGroupNode node : children){
					ServiceGroupNode res = node.findNodeByName(name);
					if(res != null){
						return res;
					}
				}
			}
			return null;
		}

		/**
		 * Adds every group id in the subtree, including the -1 of template leaves.
		 */
		public void collectIds(HashSet<Integer> blockedH) {
			if(group != null){
				blockedH.add(group.id);
			}
			if(children != null){
				for(ServiceGroupNode node : children){
					node.collectIds(blockedH);
				}
			}
		}

		/**
		 * Nodes are equal when their group ids are equal, so all template leaves (id -1) compare
		 * equal to one another. visibleNodes.indexOf depends on this.
		 */
		@Override
		public boolean equals(Object o) {

			return group.id == ((ServiceGroupNode) o).group.id;
		}
	}

	public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

		public ServiceGroupNode rootNode;
		/**
		 * The tree flattened to adapter positions. It is always rebuilt from rootNode rather than
		 * edited piece by piece.
		 */
		public ArrayList<ServiceGroupNode> visibleNodes = new ArrayList<>();

		public View.OnClickListener expandClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupViewHolder holder = (GroupViewHolder)v.getTag();

				// A group with nothing beneath it opens service creation directly, with an empty
				// name and that group's id.
				if(holder.node.children == null || holder.node.children.isEmpty()){

					if(getActivity() instanceof ServiceActivity){
						((ServiceActivity)getActivity()).showCreateService("", holder.node.group.id);
					}
					if(getActivity() instanceof ProfessionServiceCreateActivity){
						((ProfessionServiceCreateActivity)getActivity()).showServiceCreate("", holder.node.group.id);
					}

					return;
				}

				// countVisible returns 0 for a collapsed node, so expanded is set to true briefly
				// to measure the rows that appear or vanish. The real new state is then restored.
				boolean expandNode = !holder.node.expanded;
				holder.node.expanded = true;
				final int countVisible = holder.node.countVisible();
				holder.node.expanded = expandNode;

				visibleNodes.clear();
				rootNode.collectVisible(visibleNodes);
				final int position = visibleNodes.indexOf(holder.node);
				// The row itself is refreshed for its disclosure icon, and its descendant block is
				// inserted or removed just after it. Example: a node at position 3 with 2 visible
				// descendants inserts or removes positions 4..5.
				notifyItemChanged(position);
				if(holder.node.expanded){
					notifyItemRangeInserted(position + 1, countVisible);
				}else{
					notifyItemRangeRemoved(position + 1, countVisible);
				}
				// when the expanded row is the last visible one, scroll so its children come into view
				if(expandNode && position == ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition()){
					// The 100 ms delay lets the layout settle before positions are read again.
					// With the first visible row at 0, the last complete row at 9, a clicked
					// position of 9 and 3 new rows, it scrolls to 9 + min(9, 3) - 1 = 11.
					recyclerView.postDelayed(() -> {
						int maxVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
						if(position >= maxVisible){
							recyclerView.getLayoutManager().scrollToPosition(position + Math.min(maxVisible, countVisible) - 1);
						}
					}, 100);
				}
			}
		};

		public View.OnClickListener selectClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupViewHolder holder = (GroupViewHolder)v.getTag();

				// For a template row, its name and the real parent group's id are passed on to
				// service creation.
				if(holder.node.group.id == -1){
					final String name = holder.node.group.name;

					if(getActivity() instanceof ServiceActivity){
						((ServiceActivity)getActivity()).showCreateService(name, holder.node.parent.group.id);
					}
					if(getActivity() instanceof ProfessionServiceCreateActivity){
						((ProfessionServiceCreateActivity)getActivity()).showServiceCreate(name, holder.node.parent.group.id);
					}
				}else{
					expandClickListener.onClick(holder.titleView);
				}
			}
		};

		@Override
		public void onBindViewHolder(GroupViewHolder holder, int position) {
			final ServiceGroupNode serviceGroup = visibleNodes.get(position);

			holder.node = serviceGroup;
			holder.titleView.setText(serviceGroup.group.name);
			// Rows with nothing beneath them show no disclosure icon.
			if(serviceGroup.children == null || serviceGroup.children.isEmpty()){
				holder.expandIcon.setImageDrawable(null);
			}else{
				final int resource = serviceGroup.expanded ? R.drawable.ic_disclosure_down : R.drawable.ic_disclosure;
				holder.expandIcon.setImageResource(resource);
			}

			// Indent is 16 dp per depth level plus 16 dp, so depth 2 gets 48 dp, converted to
			// pixels.
			int pl = serviceGroup.depth * 16 + 16;
			pl = (int)AppUtils.dpToPx(pl, holder.rootView.getContext());
			holder.rootView.setPadding(pl, 0, 0, 0);

			// Template rows send both tap areas to the select listener and real groups send both
			// to the expand listener. holder.node is set above, and the listeners read it through
			// the holder stored as the area's tag.
			if(serviceGroup.group.id < 0){
				holder.expandClickArea.setOnClickListener(holder.selectListener);
				holder.selectClickArea.setOnClickListener(holder.selectListener);
			}else{
				holder.expandClickArea.setOnClickListener(holder.expandListener);
				holder.selectClickArea.setOnClickListener(holder.expandListener);
			}
		}

		@Override
		public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
			return new GroupViewHolder(v, expandClickListener, selectClickListener);
		}

		@Override
		public int getItemCount() {

			return visibleNodes.size();
		}
	}
	public SearchAdapter searchAdapter;

	public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    	/**
    	 * allItems holds every template, and filteredItems is the list currently shown. It stays
    	 * empty until filter is first called.
    	 */
    	public ArrayList<SearchItem> allItems = new ArrayList<>();
    	public ArrayList<SearchItem> filteredItems = new ArrayList<>();

    	public View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchItem si = (SearchItem)v.getTag();

				final String name = si.name;
				if(getActivity() instanceof ServiceActivity){
					((ServiceActivity)getActivity()).showCreateService(name, si.group.id);
				}
				if (getActivity() instanceof ProfessionServiceCreateActivity) {
					((ProfessionServiceCreateActivity) getActivity()).showServiceCreate(name, si.group.id);
				}
			}
		};

		/**
		 * Each search item points to the top-level group returned by collectGroups, so a search
		 * hit passes that top-level group's id rather than the subgroup the template came from.
		 */
		public void updateFromNode(final ServiceGroupNode serviceGroupNode) {

    		final List<ProfGroup> searchArrayList = serviceGroupNode.collectGroups();

    		allItems = new ArrayList<>();

    		for(ProfGroup group : searchArrayList){
    			if(group.templates != null){
    				for(MasterKind.TemplateService template : group.templates){
    					SearchItem itm = new SearchItem(template.name, group);
    					allItems.add(itm);
    				}
    			}
    		}
    	}

    	public class SearchItem{

    		public String name;
    		public ProfGroup group;

    		public SearchItem(String name, ProfGroup group) {
				this.name = name;
				this.group = group;
			}
    	}

		public class SearchViewHolder extends RecyclerView.ViewHolder {

			public View rootView;
			public TextView titleView;

			public SearchViewHolder(View view) {
				super(view);
				rootView = view;
				view.setOnClickListener(clickListener);
				titleView = (TextView) view.findViewById(R.id.text);
			}
		}

		@Override
		public void onBindViewHolder(SearchViewHolder holder, int position) {
			final SearchItem serviceGroup = filteredItems.get(position);

			holder.titleView.setText(serviceGroup.name);
			// The click listener recovers the item through this tag.
			holder.rootView.setTag(serviceGroup);
		}

		@Override
		public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
			// Reuses the tree row layout, hiding its disclosure icon and giving the text 16 dp of
			// padding on every side.
			v.findViewById(R.id.expand).setVisibility(View.GONE);

			final int padding = (int)AppUtils.dpToPx(16, parent.getContext());
			v.findViewById(R.id.text).setPadding(padding, padding, padding, padding);
			return new SearchViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return filteredItems != null ? filteredItems.size() : 0;
		}

		/**
		 * Matching is a case-insensitive prefix test on the trimmed query, so "  Hair" finds
		 * "Haircut" but not "Long hair". An empty query shares the allItems list itself.
		 */
		public void filter(String query) {

			query = query.trim().toLowerCase();

			if(TextUtils.isEmpty(query)){
				filteredItems = allItems;
			}else{
				final String fquery = query;
				filteredItems = AppUtils.filter(allItems, new Predicate<SearchItem>() {
					@Override
					public boolean apply(SearchItem searchItem) {

						return searchItem.name.toLowerCase().startsWith(fquery);
					}
				});
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * The constructor tags both tap areas with the holder itself, which is how the shared adapter
	 * listeners find the row's node.
	 */
	public static class GroupViewHolder extends RecyclerView.ViewHolder {

		public View rootView;
		public TextView titleView;
		public ImageView expandIcon;
		public View selectClickArea;
    	public View expandClickArea;

		public ServiceGroupNode node;
    	public View.OnClickListener expandListener;
    	public View.OnClickListener selectListener;

		public GroupViewHolder(View view, View.OnClickListener expandListener, View.OnClickListener selectListener) {
			super(view);
			rootView = view;
			titleView = (TextView) view.findViewById(R.id.text);
			expandIcon = (ImageView) view.findViewById(R.id.expand);
			expandClickArea = view.findViewById(R.id.expand_click);
			expandClickArea.setTag(this);
			selectClickArea = view.findViewById(R.id.select_click);
			selectClickArea.setTag(this);

			this.expandListener = expandListener;
			this.selectListener = selectListener;
		}
	}
}
