/*
 * Shows a tree of profession groups and returns the id the user picks as EXTRA_MASTER_KIND_ID in a
 * RESULT_OK intent. Groups come from SalonUtils.getProfGroups() or, when that list is empty, from
 * a network request. GroupNode.buildTree keeps only top-level groups whose ids appear among the
 * master's services, with all their descendants. markSelected expands the path to the preselected
 * id, and addVisible flattens the expanded rows into adapter.visibleNodes for display. Rows pass
 * their holder as a view tag to shared listeners, which toggle expansion or report the chosen id
 * to the activity's callback.
 */
package ru.dalvetix.screens;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.storage.SalonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import app.db.ActiveQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.ServicesGroupIdFunction;
import app.util.AppUtils;

import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;

public class ServiceSpecializationGroupActivity extends BaseActivity {
    public static final String EXTRA_MASTER_KIND_ID = ServiceSpecializationGroupActivity.class.getName() + ".EXTRA_MASTER_KIND_ID";

    public RecyclerView groupList;
    public GroupAdapter adapter;
    public int selectedGroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.profile_specialization_select));
        setContentView(R.layout.activity_service_specialization_group_selection);
        logScreenStart();
        groupList = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        groupList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecorator = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        groupList.addItemDecoration(dividerItemDecorator);
        // The callback puts the chosen group id in the result under the same key the caller used
        // to pass the preselected id, then closes the screen.
        adapter = new GroupAdapter(groupList, (groupId) -> {
            Intent result = new Intent();
            result.putExtra(EXTRA_MASTER_KIND_ID, groupId);
            setResult(RESULT_OK, result);
            finish();
        });
        groupList.setAdapter(adapter);
        // A missing extra yields 0, and every later check treats values of 0 or below as "nothing
        // preselected".
        this.selectedGroupId = getIntent().getIntExtra(EXTRA_MASTER_KIND_ID, 0);
        final var groups = SalonUtils.getProfGroups();
        final var master = GlobalData.getInstance().getMaster();
        final var services = master.getServices();
        // A set of the ids produced from the master's services; buildTree uses it only to filter
        // first-level groups, so nested groups are shown whatever their ids.
        final var masterGroupIds = new HashSet<Integer>(AppUtils.map(services, ServicesGroupIdFunction.INSTANCE));
        if (!groups.isEmpty()) {
            GroupNode groupNode = GroupNode.buildTree(groups, masterGroupIds);
            if (selectedGroupId > 0) {
                groupNode.markSelected(selectedGroupId);
                // markSelected sets the root's expanded flag to whether the id was found, so when
                // it is not found the root would collapse and the list would be empty; forcing it
                // back to true keeps the first level visible.
                groupNode.expanded = true;
            }
            adapter.root = groupNode;
            adapter.visibleNodes.clear();
            // visibleNodes is cleared before refilling because addVisible only appends.
            groupNode.addVisible(adapter.visibleNodes);
            adapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so the lookup sees the rebuilt visibleNodes; the
            // scroll itself is posted later.
            adapter.scrollToGroup(selectedGroupId);
        } else {
            AppUtils.showProgress(false);
            // The success branch builds the tree exactly as the cached-groups branch above does;
            // on failure the error goes to handleError and the list stays empty.
            RequestManager.getInstance().getMasterKindsGroups((Callback) new Callback<ArrayList<ProfGroup>>() {
                @Override
                public void success(ArrayList<ProfGroup> profGroups, Response response) {
                    GroupNode groupNode = GroupNode.buildTree(profGroups, masterGroupIds);
                    if (selectedGroupId > 0) {
                        groupNode.markSelected(selectedGroupId);
                        groupNode.expanded = true;
                    }
                    adapter.root = groupNode;
                    adapter.visibleNodes.clear();
                    groupNode.addVisible(adapter.visibleNodes);
                    adapter.notifyDataSetChanged();
                    adapter.scrollToGroup(selectedGroupId);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    RequestManager.getInstance().handleError(retrofitError, true);
                }
            });
        }
    }

    /**
     * Passes the current selection so the tree opens expanded down to it and scrolled to its row.
     */
    public static void startForResult(Fragment from, int selectedGroupId, int requestCode) {
        Intent intent = new Intent(from.getActivity(), ServiceSpecializationGroupActivity.class);
        intent.putExtra(EXTRA_MASTER_KIND_ID, selectedGroupId);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Closes only when a group was preselected, and without calling setResult on this
            // path; a pick made in the list finishes through the adapter callback instead.
            case R.id.action_save:
                if (selectedGroupId > 0) {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View selectClickArea;
        public View expandClickArea;
        public TextView titleView;
        public ImageView selectedIcon;
        public ImageView expandIcon;

        public GroupNode node;

        /**
         * Each holder stores itself as the tag of both click areas, so the shared listeners can
         * read the node that onBindViewHolder last bound to this row.
         */
        public GroupViewHolder(View view, View.OnClickListener expandListener, View.OnClickListener selectListener) {
            super(view);
            this.itemView = view;
            this.titleView = (TextView) view.findViewById(R.id.text);
            this.expandIcon = (ImageView) view.findViewById(R.id.expand);
            this.selectedIcon = (ImageView) view.findViewById(R.id.selected);
            this.expandClickArea = view.findViewById(R.id.expand_click);
            this.expandClickArea.setTag(this);
            this.expandClickArea.setOnClickListener(expandListener);
            this.selectClickArea = view.findViewById(R.id.select_click);
            this.selectClickArea.setTag(this);
            this.selectClickArea.setOnClickListener(selectListener);
        }
    }

    /**
     * Renders the flat visibleNodes list rather than the tree; whenever expanded flags change,
     * visibleNodes must be rebuilt from root before notifying, or positions drift from the data.
     */
    public static class GroupAdapter extends RecyclerView.Adapter {
        public interface OnGroupSelectedListener {
            void onGroupSelected(int groupId);
        }

        public GroupNode root;
        public OnGroupSelectedListener selectCallback;
        public RecyclerView recyclerView;

        public ArrayList<GroupNode> visibleNodes = new ArrayList<>();

        public GroupAdapter(RecyclerView recyclerView, OnGroupSelectedListener selectCallback) {
            this.recyclerView = recyclerView;
            this.selectCallback = selectCallback;
        }

        public void scrollToGroup(int selectedGroupId) {
            // Scroll to select group

            if (selectedGroupId > 0) {
                // Posted with a delay so the layout pass after the data change has run. Only
                // visible rows are searched, which works for the preselected group because
                // markSelected expanded its ancestors.
                recyclerView.postDelayed(() -> {
                    final var node = AppUtils.findFirst(visibleNodes, candidate -> matchesGroupId(selectedGroupId, candidate));
                    if (node != null) {
                        // indexOf matches through GroupNode.equals, which compares group ids.
                        recyclerView.getLayoutManager().scrollToPosition(visibleNodes.indexOf(node));
                    }
                }, 50);
            }
        }

        /**
         * A row without children is treated as a tap on select. For a row with children,
         * subItemCount is the number of rows its subtree adds when expanded or removes when
         * collapsed. Nested nodes keep their own flags, so a collapsed grandchild's subtree is not
         * counted.
         */
        public View.OnClickListener expandListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final var viewHolder = (GroupViewHolder) view.getTag();
                if (viewHolder.node.children == null || viewHolder.node.children.isEmpty()) {
                    selectListener.onClick(view);
                } else {
                    // Count the subtree rows as if expanded, then apply the toggled state.
                    boolean wasExpanded = viewHolder.node.expanded;
                    viewHolder.node.expanded = true;
                    final var subItemCount = viewHolder.node.countVisible();
                    viewHolder.node.expanded = !wasExpanded;

                    visibleNodes.clear();
                    root.addVisible(visibleNodes);

                    final var nodePosition = visibleNodes.indexOf(viewHolder.node);
                    // Rebinds the tapped row so its disclosure icon reflects the new state.
                    notifyItemChanged(nodePosition);
                    if (viewHolder.node.expanded) {
                        notifyItemRangeInserted(nodePosition + 1, subItemCount);
                    } else {
                        notifyItemRangeRemoved(nodePosition + 1, subItemCount);
                    }
                    if (!wasExpanded) {
                        // Runs only after an expand, and only when the node sits at the position
                        // findLastCompletelyVisibleItemPosition() reports.
                        if (nodePosition == ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
                            recyclerView.postDelayed(() -> {
                                // count is how many rows separate the first visible row from the
                                // last fully visible one. Example: rows 10 to 17 on screen gives
                                // count 7; a tapped row at 17 with 3 children scrolls to 17 - 1 +
                                // min(7, 3) = 19, bringing the new children into view.
                                final var count = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                if (nodePosition >= count) {
                                    recyclerView.getLayoutManager().scrollToPosition(nodePosition - 1 + Math.min(count, subItemCount));
                                }
                            }, 100);
                        }
                    }
                }
            }
        };
        public View.OnClickListener selectListener = new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               final var viewHolder = (GroupViewHolder) view.getTag();
               // Reports the id of the node currently bound to this row; the activity's callback
               // then sets the result and finishes.
               selectCallback.onGroupSelected(viewHolder.node.group.id);
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ActiveQuery.inflate(parent, R.layout.list_item_group, parent, false);
            return new GroupViewHolder(itemView, expandListener, selectListener);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            final var node = visibleNodes.get(position);
            viewHolder.node = node;
            viewHolder.titleView.setText(node.group.name);
            if (node.children != null && !node.children.isEmpty()) {
                // The disclosure icon appears only for rows with children and shows their expanded
                // state; leaf rows get no image.
                viewHolder.expandIcon.setImageResource(node.expanded ? R.drawable.ic_disclosure_down : R.drawable.ic_disclosure);
            } else {
                viewHolder.expandIcon.setImageDrawable(null);
            }
            // markSelected also flags every ancestor of the chosen group, so the whole path shows
            // the enabled icon.
            viewHolder.selectedIcon.setImageResource(node.selected ? R.drawable.ic_slot_enabled : R.drawable.ic_slot_disabled);
            // Each tree level indents one more 16 dp step: depth 0 gives 16 dp and depth 2 gives
            // 48 dp, converted to pixels for the row's left padding.
            int paddingLeftDp = 16 + node.depth * 16;
            int paddingLeftPx = (int) AppUtils.dpToPx(paddingLeftDp, viewHolder.itemView.getContext());
            viewHolder.itemView.setPadding(paddingLeftPx, 0, 0, 0);
        }

        @Override
        public int getItemCount() {
            return visibleNodes.size();
        }

        public static boolean matchesGroupId(int groupId, GroupNode node) {
            // The group check lets the root node, which has no group, be tested without failing.
            return node.group != null && node.group.id == groupId;
        }
    }

    /**
     * The node built by buildTree is a root with no group and is never shown. Its children are the
     * first-level rows at depth 0, and each deeper level adds 1.
     */
    public static class GroupNode {
        public GroupNode parent;
        public ProfGroup group;
        public boolean expanded;
        public ArrayList<GroupNode> children;
        public boolean selected;
        public int depth;

        // Returns the number of visible descendants; 0 if the node is collapsed.
        public int countVisible() {
            // Counts each child plus that child's own visible descendants. Example: an expanded
            // node with two children, the first of them expanded with three leaves, gives 2 + 3 =
            // 5.
            if (expanded && children != null) {
                int count = 0;
                for (GroupNode node : children) {
                    count++;
                    count += node.countVisible();
                }
                return count;
            }
            return 0;
        }

        /**
         * A matching node is flagged and its subtree is not searched. Any node with children is
         * set expanded and selected only when the id lies below it, which also clears flags on
         * other branches. Leaves that do not match are left unchanged.
         */
        public boolean markSelected(int groupId) {
            if (group != null && group.id == groupId) {
                selected = true;
                return true;
            }
            if (children != null) {
                boolean markedInSubtree = false;
                for (GroupNode node : children) {
                    // The call comes before || so that short-circuiting never skips the remaining
                    // children.
                    markedInSubtree = node.markSelected(groupId) || markedInSubtree;
                }
                expanded = markedInSubtree;
                selected = markedInSubtree;
                return markedInSubtree;
            }
            return false;
        }

        /**
         * Collects this node's group templates, then its descendants' templates, in depth-first
         * order.
         */
        public final void collectTemplates(ArrayList<MasterKind.TemplateService> out) {
            ArrayList<MasterKind.TemplateService> templates = group.templates;
            if (templates != null) {
                out.addAll(templates);
            }
            if (children != null) {
                for (GroupNode node : children) {
                    node.collectTemplates(out);
                }
            }
        }

        /**
         * Visits this node before its children, in depth-first order.
         */
        public void forEachNode(Action1<GroupNode> callback) {
            callback.call(this);
            if (children != null) {
                for (GroupNode node : children) {
                    node.forEachNode(callback);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares group ids only; indexOf on visibleNodes relies on this.
            GroupNode node = (GroupNode) o;
            return group.id == node.group.id;
        }

        /**
         * Appends the children of an expanded node in depth-first order, each followed by its
         * visible descendants; the node itself is not added.
         */
        public void addVisible(ArrayList<GroupNode> out) {
            if (children != null && expanded) {
                for (GroupNode node : children) {
                    out.add(node);
                    if (node.children != null && !node.children.isEmpty()) {
                        node.addVisible(out);
                    }
                }
            }
        }

        public static GroupNode buildTree(List<ProfGroup> groups, HashSet<Integer> groupIds) {
            GroupNode root = new GroupNode();
            root.children = new ArrayList<>();
            // Only groups with no parent (parent_id 0 or below) whose id is in groupIds start a
            // first-level branch.
            final var firstLevel = AppUtils.filter(groups, (scrGroup) -> scrGroup.parent_id <= 0 && groupIds.contains(scrGroup.id));
            for (ProfGroup group : firstLevel) {
                final var child = GroupNode.buildSubtree(group, root, groups, 0);
                root.children.add(child);
            }
            root.expanded = true;
            return root;
        }

        /**
         * Children are found by scanning the full list for parent_id equal to this group's id.
         * Nodes without children keep a null children list, which the other methods check for.
         */
        public static GroupNode buildSubtree(ProfGroup group, GroupNode parent, List<ProfGroup> groups, int depth) {
            final var node = new GroupNode();
            node.group = group;
            node.parent = parent;
            node.depth = depth;
            final var children = AppUtils.filter(groups, (scrGroup) -> scrGroup.parent_id == group.id);
            if (!children.isEmpty()) {
                node.children = new ArrayList<>();
                for (ProfGroup child : children) {
                    node.children.add(buildSubtree(child, node, groups, depth + 1));
                }
            }
            return node;
        }
    }
}
