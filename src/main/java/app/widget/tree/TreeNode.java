package app.widget.tree;

import java.util.ArrayList;
import java.util.List;

import app.util.option.Predicate;

/**
 * A node of the tree that TreeView shows. The root built by build is synthetic: it has no item,
 * its children are the top-level nodes and it is never a row. Leaves keep an empty children list.
 */
public class TreeNode<I, N extends TreeNode<I, N>> {
    public I item;
    public ArrayList<N> children = new ArrayList<>();
    public boolean expanded;
    public boolean selected;
    public boolean marked;
    public int depth;

    /**
     * Decides which node an item hangs under while a tree is built, and creates the nodes.
     */
    public interface Matcher<T> {
        /** True when child belongs under parent. */
        boolean matches(T parent, T child);

        /** A new, empty node of the tree's node type. */
        Object createNode();
    }

    /**
     * Items that pass isRoot become the top-level nodes, in list order. Every other item goes
     * under the first node built so far that the matcher accepts as its parent; an item with no
     * parent is dropped. The result is the synthetic root.
     */
    public static <N extends TreeNode> N build(List<?> items, Predicate isRoot, Matcher matcher) {
        N root = (N) matcher.createNode();
        root.depth = -1;
        ArrayList<TreeNode> built = new ArrayList<>();
        for (Object item : items) {
            if (isRoot.apply(item)) {
                TreeNode node = (TreeNode) matcher.createNode();
                node.item = item;
                node.depth = 0;
                root.children.add(node);
                built.add(node);
            }
        }
        for (Object item : items) {
            if (isRoot.apply(item)) continue;
            for (TreeNode parent : new ArrayList<>(built)) {
                if (matcher.matches(parent.item, item)) {
                    TreeNode node = (TreeNode) matcher.createNode();
                    node.item = item;
                    node.depth = parent.depth + 1;
                    parent.children.add(node);
                    built.add(node);
                    break;
                }
            }
        }
        return root;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public void expandAll() {
        expanded = true;
        for (N child : children) {
            child.expandAll();
        }
    }

    /**
     * Adds the visible nodes below this one, in display order: each child, then its subtree when
     * the child is expanded. This node itself is not added.
     */
    public void flatten(List<N> list) {
        for (N child : children) {
            list.add(child);
            if (child.expanded) {
                child.flatten(list);
            }
        }
    }

    /**
     * The first node below this one, depth first, whose item passes the test; null if none does.
     */
    public N find(Predicate<I> predicate) {
        for (N child : children) {
            if (predicate.apply(child.item)) {
                return child;
            }
            N found = child.find(predicate);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
