/*
 * Lets the user pick the group a service belongs to from a tree of groups, then stores the choice
 * in the shared service object. The tree is built from the groups cached in SalonUtils or, when
 * that cache is empty, from a server request. Both paths install the same kind of root into
 * groupAdapter, refill its visible-node list and scroll to the current group. The selection
 * listener keeps at most one highlighted path in the visible list and writes service.group_id; the
 * save button hands the edited service back through returnResult.
 */
package app.registration.service.edit;

import app.storage.SalonUtils;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.leeloostore.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.api.callbacks.RequestManager;
import app.salon.ui.ClearFlagAction;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.screens.ServiceSpecializationGroupActivity;

public class ServiceKindFragment extends ServiceFieldEditFragment {

    /**
     * Set in onViewCreated before the adapter is attached, so the selection listener, which reads
     * it through this field, always finds an adapter.
     */
    public ServiceSpecializationGroupActivity.GroupAdapter groupAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        ServiceSpecializationGroupActivity.GroupAdapter.OnGroupSelectedListener selectCallback = new ServiceSpecializationGroupActivity.GroupAdapter.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(final int groupId) {
                // Clears old highlights first. Only visible rows are notified here, and
                // ClearFlagAction is then applied from the root across the tree.
                ServiceSpecializationGroupActivity.GroupAdapter adapter = groupAdapter;

                for (ServiceSpecializationGroupActivity.GroupNode node : adapter.visibleNodes) {
                    if (node.selected) {
                        node.selected = false;
                        adapter.notifyItemChanged(adapter.visibleNodes.indexOf(node));
                    }
                }

                adapter.root.forEachNode(ClearFlagAction.INSTANCE);

                // Only nodes currently in visibleNodes are searched. If the chosen group is
                // hidden, nothing is highlighted, but group_id is still stored below.
                ServiceSpecializationGroupActivity.GroupNode groupNode = AppUtils.findFirst(adapter.visibleNodes,
                        item -> ServiceSpecializationGroupActivity.GroupAdapter.matchesGroupId(groupId, item));
                if (groupNode != null) {
                    // Walks upward while a parent exists, so the root itself is never marked. For
                    // a group two levels below the root, the group and its parent are marked, each
                    // row refreshed at its position.
                    for (ServiceSpecializationGroupActivity.GroupNode node = groupNode; node.parent != null; node = node.parent) {
                        node.selected = true;
                        adapter.notifyItemChanged(adapter.visibleNodes.indexOf(node));
                    }
                }

                service.group_id = groupId;
            }
        };

        groupAdapter = new ServiceSpecializationGroupActivity.GroupAdapter(list, selectCallback);
        list.setAdapter(groupAdapter);

        // Read once when the view is created. Values of 0 or below mean no current group, so
        // nothing is preselected.
        final int groupId = service.group_id;

        List<ProfGroup> groups = SalonUtils.getProfGroups();
        // Group ids taken from the master's kinds through MasterKindGroupIdFunction; both
        // tree-building paths pass this same set to buildTree.
        final HashSet<Integer> groupIds = new HashSet(AppUtils.map(GlobalData.getInstance().getMaster().getMasterKinds(), MasterKindGroupIdFunction.INSTANCE));
        // Cached groups build the tree at once; an empty cache switches to the network branch with
        // a progress indicator.
        if (!groups.isEmpty()) {
            ServiceSpecializationGroupActivity.GroupNode root = ServiceSpecializationGroupActivity.GroupNode.buildTree(groups, groupIds);
            // In this branch a preselected group also expands the root.
            if (groupId > 0) {
                root.markSelected(groupId);
                root.expanded = true;
            }
            groupAdapter.root = root;
            // Cleared before addVisible so the list holds only the new tree's visible nodes;
            // notifyDataSetChanged must follow before scrolling to the group.
            groupAdapter.visibleNodes.clear();
            root.addVisible(groupAdapter.visibleNodes);
            groupAdapter.notifyDataSetChanged();
            groupAdapter.scrollToGroup(groupId);
        } else {
            AppUtils.showProgress(false);
            RequestManager.getInstance().getMasterKindsGroups(new Callback<List<ProfGroup>>() {
                @Override
                public void success(List<ProfGroup> profGroups, Response response) {
                    // The response can arrive after the fragment is detached; then the tree is not
                    // built at all.
                    if (getActivity() != null) {
                        ServiceSpecializationGroupActivity.GroupNode root = ServiceSpecializationGroupActivity.GroupNode.buildTree(profGroups, groupIds);
                        if (groupId > 0) {
                            root.markSelected(groupId);
                        }
                        groupAdapter.root = root;
                        groupAdapter.visibleNodes.clear();
                        root.addVisible(groupAdapter.visibleNodes);
                        groupAdapter.notifyDataSetChanged();
                        groupAdapter.scrollToGroup(groupId);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure the error goes to handleError and the list stays empty.
                    RequestManager.getInstance().handleError(retrofitError, true);
                }
            });
        }

        view.findViewById(R.id.save).setOnClickListener(v -> returnResult());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service_kind;
    }

}
