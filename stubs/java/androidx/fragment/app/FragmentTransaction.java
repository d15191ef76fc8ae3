// Stand-in for AndroidX FragmentTransaction (not served as a jar): only the members this app uses.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction implements FragmentManager.BackStackEntry {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_HIDE = 4;
    private static final int OP_SHOW = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    private String mName;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAddOp(0, fragment, tag, OP_ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, OP_ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAddOp(containerViewId, fragment, tag, OP_ADD);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, OP_REPLACE);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return doAddOp(containerViewId, fragment, tag, OP_REPLACE);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(OP_HIDE, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(OP_SHOW, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    public int commit() {
        // There is no state-saved check: AndroidX throws IllegalStateException when commit is
        // called after the state is saved, while here it acts as commitAllowingStateLoss.
        return commitAllowingStateLoss();
    }

    public int commitAllowingStateLoss() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.enqueue(this);
    }

    // Used by FragmentStatePagerAdapter, which needs its pages at once.
    void commitNow() {
        // Unlike the public AndroidX commitNow, this does not check for an earlier commit or for
        // addToBackStack, and the transaction never goes onto the back stack.
        mCommitted = true;
        mManager.execPendingActions();
        executeOps();
    }

    private FragmentTransaction doAddOp(int containerViewId, Fragment fragment, String tag, int cmd) {
        // A different tag or container id silently overwrites the fragment's old one, where
        // AndroidX throws IllegalStateException.
        if (tag != null) {
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            fragment.mContainerId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    void executeOps() {
        for (Op op : mOps) {
            switch (op.cmd) {
                case OP_REPLACE:
                    for (Fragment old : mManager.getFragments()) {
                        if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                            op.removed.add(old);
                            mManager.removeFragment(old);
                        }
                    }
                    mManager.addFragment(op.fragment);
                    break;
                case OP_ADD:
                    mManager.addFragment(op.fragment);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(op.fragment);
                    break;
                case OP_HIDE:
                    mManager.showFragment(op.fragment, false);
                    break;
                case OP_SHOW:
                    mManager.showFragment(op.fragment, true);
                    break;
            }
        }
    }

    // Undoes the operations, last first (back press on a back-stack entry).
    void popOps() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            switch (op.cmd) {
                case OP_REPLACE:
                    mManager.removeFragment(op.fragment);
                    for (Fragment old : op.removed) {
                        mManager.addFragment(old);
                    }
                    break;
                case OP_ADD:
                    mManager.removeFragment(op.fragment);
                    break;
                case OP_REMOVE:
                    mManager.addFragment(op.fragment);
                    break;
                case OP_HIDE:
                    mManager.showFragment(op.fragment, true);
                    break;
                case OP_SHOW:
                    mManager.showFragment(op.fragment, false);
                    break;
            }
        }
    }
}
