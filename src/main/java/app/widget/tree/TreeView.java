package app.widget.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Shows a TreeNode tree as a flat list: nodes holds the visible rows (the root's children and the
 * subtrees of expanded nodes). A row shows its item's toString(), indented by depth, with the
 * disclosure icon when the node has children. Tapping a row tells the listener and opens or
 * closes the node's subtree; a long press only tells the listener.
 */
public abstract class TreeView<I, N extends TreeNode<I, N>> extends RecyclerView.Adapter<TreeView.ViewHolder> {

    /**
     * Receives the item of a tapped or long-pressed row.
     */
    public interface Listener<I> {
        void onNodeClick(I item);

        void onNodeLongClick(I item);
    }

    public final RecyclerView recyclerView;
    public final Listener<I> listener;
    public N root;
    public ArrayList<N> nodes = new ArrayList<>();

    public TreeView(RecyclerView recyclerView, Listener<I> listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void setRoot(N root) {
        this.root = root;
        refreshNodes();
    }

    /**
     * Rebuilds the visible rows from root and redraws the list.
     */
    public void refreshNodes() {
        nodes.clear();
        if (root != null) {
            root.flatten(nodes);
        }
        notifyDataSetChanged();
    }

    public void toggle(TreeNode node) {
        node.expanded = !node.expanded;
        refreshNodes();
    }

    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder<>(createItemView(parent, viewType), recyclerView, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        N node = nodes.get(position);
        holder.node = node;
        TextView text = (TextView) holder.itemView.findViewById(R.id.text);
        text.setText(node.item != null ? node.item.toString() : "");
        ImageView expand = (ImageView) holder.itemView.findViewById(R.id.expand);
        if (expand != null) {
            if (node.hasChildren()) {
                expand.setImageResource(node.expanded ? R.drawable.ic_disclosure_down : R.drawable.ic_disclosure);
            } else {
                expand.setImageDrawable(null);
            }
        }
        // 16 dp plus 16 dp per level below the top.
        int paddingLeft = (int) AppUtils.dpToPx(16 + node.depth * 16, holder.itemView.getContext());
        holder.itemView.setPadding(paddingLeft, 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    /**
     * A row. It is its own view's tag, so a shared click listener can reach the bound node.
     */
    public static class ViewHolder<I> extends RecyclerView.ViewHolder {
        public final RecyclerView recyclerView;
        public TreeNode node;

        /**
         * Tapping the row calls the listener with the item and opens or closes the subtree; a
         * long press calls the listener only.
         */
        public ViewHolder(View itemView, RecyclerView recyclerView, final Listener<I> listener) {
            super(itemView);
            this.recyclerView = recyclerView;
            itemView.setTag(this);
            itemView.setOnClickListener(v -> {
                if (node == null) return;
                if (listener != null) listener.onNodeClick((I) node.item);
                if (node.hasChildren()) ((TreeView) ViewHolder.this.recyclerView.getAdapter()).toggle(node);
            });
            itemView.setOnLongClickListener(v -> {
                if (node == null || listener == null) return false;
                listener.onNodeLongClick((I) node.item);
                return true;
            });
        }

        /**
         * The row's taps go to clickListener alone, which finds this holder as the view's tag.
         */
        public ViewHolder(View itemView, RecyclerView recyclerView, View.OnClickListener clickListener) {
            super(itemView);
            this.recyclerView = recyclerView;
            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);
        }
    }
}
