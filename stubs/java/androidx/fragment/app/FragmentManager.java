// Stand-in for AndroidX FragmentManager (not served as a jar): only the members this app uses.
package androidx.fragment.app;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    public interface BackStackEntry {
        String getName();
    }

    private final FragmentActivity mActivity;
    final Fragment mParent;
    int mCurState = Fragment.INITIALIZING;
    boolean mStateSaved;
    private boolean mExecuting;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    FragmentActivity getHost() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        // Unlike AndroidX, this runs pending transactions first, so a fragment committed moments
        // ago is found. It also searches only the added fragments, by container id, while AndroidX
        // also searches back-stack fragments.
        execPendingActions();
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        execPendingActions();
        if (tag != null) {
            for (int i = mAdded.size() - 1; i >= 0; i--) {
                Fragment f = mAdded.get(i);
                if (tag.equals(f.mTag)) {
                    return f;
                }
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return mBackStack.get(index);
    }

    boolean popBackStackImmediate() {
        execPendingActions();
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).popOps();
        return true;
    }

    public boolean isStateSaved() {
        return mParent != null ? mParent.isStateSaved() : mStateSaved;
    }

    // Transactions run on a later turn of the main loop, in commit order.
    int enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        if (mPending.size() == 1) {
            mHandler.post(mExecCommit);
        }
        return transaction.mAddToBackStack ? mBackStack.size() : -1;
    }

    void execPendingActions() {
        mHandler.removeCallbacks(mExecCommit);
        // A nested call returns without running anything, where AndroidX throws
        // IllegalStateException because transactions are already executing.
        if (mExecuting) {
            return;
        }
        mExecuting = true;
        try {
            runPending();
        } finally {
            mExecuting = false;
        }
    }

    private void runPending() {
        while (!mPending.isEmpty()) {
            FragmentTransaction transaction = mPending.remove(0);
            transaction.executeOps();
            if (transaction.mAddToBackStack) {
                mBackStack.add(transaction);
            }
        }
    }

    void addFragment(Fragment f) {
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        f.mAdded = true;
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        // A removed fragment is always destroyed and detached, even when its transaction is on the
        // back stack; AndroidX keeps such a fragment created and destroys only its view.
        moveToState(f, Fragment.INITIALIZING);
        f.mFragmentManager = null;
        f.mParentFragment = null;
    }

    void showFragment(Fragment f, boolean show) {
        // Unlike AndroidX, onHiddenChanged is not called on the fragment.
        f.mHidden = !show;
        if (f.mView != null) {
            f.mView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (f.mHasMenu && f.mHost != null) {
            f.mHost.invalidateOptionsMenu();
        }
    }

    void dispatchState(int state) {
        mCurState = state;
        execPendingActions();
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    // Fragments declared with a <fragment> tag in a layout: created at once, their view goes to the inflater.
    View onCreateFromLayout(Fragment f, int id, String tag, ViewGroup parent) {
        f.mFromLayout = true;
        f.mContainerId = id;
        f.mTag = tag;
        mAdded.add(f);
        f.mAdded = true;
        moveToState(f, Fragment.CREATED);
        if (f.mView == null) {
            f.performCreateView(getHost().getLayoutInflater(), parent, false);
        }
        if (f.mView == null) {
            throw new IllegalStateException("Fragment " + f.getClass().getName() + " did not create a view.");
        }
        if (id != 0) {
            f.mView.setId(id);
        }
        if (mCurState > Fragment.CREATED) {
            moveToState(f, mCurState);
        }
        return f.mView;
    }

    void moveToState(Fragment f, int newState) {
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(getHost(), this);
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    if (f.mView == null) {
                        ViewGroup container = null;
                        if (f.mContainerId != 0) {
                            View root = mParent != null ? mParent.mView : null;
                            View found = mParent != null ? (root != null ? root.findViewById(f.mContainerId) : null)
                                    : getHost().findViewById(f.mContainerId);
                            if (!(found instanceof ViewGroup)) {
                                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                                        + " for fragment " + f);
                            }
                            container = (ViewGroup) found;
                        }
                        f.performCreateView(getHost().getLayoutInflater(), container, true);
                    }
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                case Fragment.STARTED:
                    f.performResume();
                    break;
            }
            f.mState++;
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroy();
                    f.performDetach();
                    break;
            }
            f.mState--;
        }
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (!f.mHidden) {
                if (f.mHasMenu) {
                    f.onCreateOptionsMenu(menu, inflater);
                    show = true;
                }
                if (f.mChildFragmentManager != null) {
                    show |= f.mChildFragmentManager.dispatchCreateOptionsMenu(menu, inflater);
                }
            }
        }
        return show;
    }

    void dispatchPrepareOptionsMenu(Menu menu) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (!f.mHidden) {
                if (f.mHasMenu) {
                    f.onPrepareOptionsMenu(menu);
                }
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.dispatchPrepareOptionsMenu(menu);
                }
            }
        }
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (!f.mHidden) {
                if (f.mHasMenu && f.onOptionsItemSelected(item)) {
                    return true;
                }
                if (f.mChildFragmentManager != null && f.mChildFragmentManager.dispatchOptionsItemSelected(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onConfigurationChanged(newConfig);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchConfigurationChanged(newConfig);
            }
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onLowMemory();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchLowMemory();
            }
        }
    }
}
