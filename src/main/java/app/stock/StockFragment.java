/*
 * Keeps two child fragments in one container, a grouped remains list and a movements list, and
 * shows only one at a time according to the toggle. On first creation both are added in a single
 * transaction with the movements one hidden. When the child manager already holds fragments after
 * a restore, the existing instances are picked up by type instead of being added again. The
 * initial onViewCreated call and every toggle change go through switchFragment, which hides one
 * child and shows the other. Activity results are passed on to both children, and the action bar
 * custom display is enabled on view creation and disabled on detach.
 */
package app.stock;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.leeloostore.R;

import app.stock.movement.StockMovementsFragment;
import app.stock.remains.StockRemainsFragment;
import app.stock.remains.GroupedStockRemainsFragment;
import app.client.ui.BaseFragment;

import ru.dalvetix.view.ToggleSelectionView;

/**
 * Shows the stock remains and the stock movements, switched by a toggle.
 */
public class StockFragment extends BaseFragment {

    /**
     * Position 1 selects the movements list; any other position selects the remains list.
     */
    public ToggleSelectionView toggle;

    /**
     * Assigned in onViewCreated, either freshly or from restored children; switchFragment and
     * onActivityResult use both without null checks, so they must be set first.
     */
    public GroupedStockRemainsFragment remainsFragment;
    public StockMovementsFragment movementFragment;

    public StockFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stock, container, false);

        FrameLayout fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        toggle = (ToggleSelectionView) view.findViewById(R.id.toggle);

        // Custom action bar views stay enabled while this fragment is attached; onDetach turns
        // them off again.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
        }

        return view;
    }

    @Override
    public String getScreenName() {
        return "StockFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getFragments().isEmpty()) { // First creation: no child fragments restored yet
            remainsFragment = new GroupedStockRemainsFragment();
            movementFragment = new StockMovementsFragment();

            // Both children live in the same container, so only the hide/show state decides which
            // one is visible.
            childFragmentManager.beginTransaction().add(R.id.fragment_child_container, remainsFragment, "StockRemainsFragment").add(R.id.fragment_child_container, movementFragment, "StockMovementFragmentNew").hide(movementFragment).commit();
        } else{
            // Reuses the restored children rather than adding new ones, which would stack
            // duplicates in the container.
            for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                Fragment fragmentAtIndex = getChildFragmentManager().getFragments().get(i);
                if (fragmentAtIndex instanceof StockRemainsFragment) {
                    remainsFragment = (GroupedStockRemainsFragment) fragmentAtIndex;
                }
                if (fragmentAtIndex instanceof StockMovementsFragment) {
                    movementFragment = (StockMovementsFragment) fragmentAtIndex;
                }
            } }
        // The listener ignores the position it receives; switchFragment reads toggle.getSelected()
        // itself.
        toggle.setListener((v, position) -> switchFragment());
        // Applies the current toggle state right away, so a restored selection shows the matching
        // child.
        switchFragment();
    }


    public final void switchFragment() {

        FragmentActivity activity = this.getActivity();
        if(activity == null) return; // Can happen

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            if (toggle.getSelected()==1) {
                fragmentManager.beginTransaction().hide(remainsFragment).show(movementFragment).commit();
                // The movements page is reloaded every time it becomes visible, not only the first
                // time.
                movementFragment.reloadCurrentPage();
            }else {
                fragmentManager.beginTransaction().show(remainsFragment).hide(movementFragment).commit();
            }
        }
    }


    @Override
    public void onDetach() {
        ActionBar actionBar=getActivity().getActionBar();
        if(actionBar != null) actionBar.setDisplayShowCustomEnabled(false);
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both children receive every result, whatever the request code.
        movementFragment.onActivityResult(requestCode, resultCode, data);
        remainsFragment.onActivityResult(requestCode, resultCode, data);
    }
}
