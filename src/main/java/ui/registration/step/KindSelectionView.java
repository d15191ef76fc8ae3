/*
 * Registration step where the user picks master kinds from a list that arrives in a
 * KindsLoadedEvent. The constructor registers the handler for that event in boundRouter,
 * preselects the master's current kinds and wires the continue button, which is enabled only while
 * at least one kind is selected. The handler moves ids found in kindIds to the front and passes
 * the list to populateKinds, which lays the kinds out as rows of tappable items. Continue stores
 * the selection on the master and sends it with putUser.
 */
package ui.registration.step;

import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import rx.functions.Action1;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;

import bus.core.EventHandler;

import ui.registration.fragment.BusBoundView;

public class KindSelectionView extends BusBoundView {

    public LinearLayout specContainer;
    public Button continueButton;
    /**
     * A LinkedHashSet holds each kind once and keeps insertion order, and AppUtils.map iterates
     * that order when continue builds master_kinds.
     */
    public Set<MasterKind> selectedKinds = new LinkedHashSet<>();
    /**
     * Ids of the standard kinds, in the order they are shown first; in collapsed mode only these
     * are listed.
     */
    public List<Integer> kindIds = Arrays.asList(5, 1, 2, 3, 10, 7, 4, 6);
    public boolean expanded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_4;
    }

    public KindSelectionView(final Fragment fragment, ViewGroup container) {
        super(fragment, container);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(com.facebook.R.id.progress_bar);
        specContainer = (LinearLayout) rootView.findViewById(R.id.spec_container);
        continueButton = (Button) rootView.findViewById(R.id.btn_reg_continue);

        ((TextView) rootView.findViewById(R.id.welcome_text)).setText(fragment.getString(R.string.reg_welcome_with_name,
                GlobalData.getInstance().getMaster().getName()));

        // Once master kinds are loaded, put the standard ones first and show them on the screen.
        boundRouter.handlers.put(KindsLoader.KindsLoadedEvent.class, new EventHandler<>(KindsLoader.KindsLoadedEvent.class, (Action1<KindsLoader.KindsLoadedEvent>) result -> {
            // Example: loaded ids [1, 9, 5] give standard [5, 1] in kindIds order. 1 and 5 are
            // removed from result.kinds itself, leaving [9], which is then appended to give [5, 1,
            // 9]. Ids in kindIds that are missing from the response are skipped.
            final List<MasterKind> standard = new ArrayList<>();
            for (Integer i : kindIds) {
                final MasterKind found = AppUtils.findFirst(result.kinds, input -> input.id == i);
                if (found != null) {
                    standard.add(found);
                    result.kinds.remove(found);
                }
            }
            standard.addAll(result.kinds);
            populateKinds(standard);
        }));

        // Preselects the master's existing kinds before any item is built, so items render
        // selected and continue starts enabled if the master already has kinds.
        selectedKinds.addAll(GlobalData.getInstance().getMaster().getMasterKinds());
        expanded = true;
        continueButton.setEnabled(!selectedKinds.isEmpty());

        // Sets registration_status to "4", replaces master_kinds with the selected kinds, and
        // sends the master with putUser; RegistrationCallback(this) receives the result.
        setClickListener(R.id.btn_reg_continue, v -> {
            final Master master = GlobalData.getInstance().getMaster();
            master.registration_status = "4";
            master.master_kinds = AppUtils.map(selectedKinds, MasterKindCaster.INSTANCE);
            RequestManager.getInstance().putUser(master, new RegistrationCallback(this));
        });
    }

    /**
     * Rebuilds the whole list on each call: it clears specContainer, then greedily packs kinds
     * into horizontal rows whose joined names measure less than one fifth of the screen width.
     * Every row takes at least one kind, so a long name gets a row of its own.
     */
    public final void populateKinds(final List<MasterKind> kinds) {
        specContainer.removeAllViews();
        // Shared by every item: toggles the kind read from the view tag in selectedKinds, copies
        // the result to the view's selected state and re-checks the continue button.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterKind kind = (MasterKind) view.getTag();
                if (selectedKinds.contains(kind)) {
                    selectedKinds.remove(kind);
                } else {
                    selectedKinds.add(kind);
                }
                view.setSelected(selectedKinds.contains(kind));
                continueButton.setEnabled(!selectedKinds.isEmpty());
            }
        };

        final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        final TextPaint textPaint = new TextPaint(AppUtils.createPaint(15, rootView.getContext()));
        ArrayList<MasterKind> kindsInnerCopy;
        // Rows are built by removing from the front of this copy, so the caller's list stays whole
        // for a later rebuild from the expand link.
        if (expanded) {
            kindsInnerCopy = new ArrayList<>(kinds);
        } else {
            kindsInnerCopy = new ArrayList<>(AppUtils.filter(kinds, input -> kindIds.contains(input.id)));
        }
        StringBuilder textBuilder = new StringBuilder();
        while (!kindsInnerCopy.isEmpty()) {
            ArrayList<MasterKind> innerList = new ArrayList<>();
            textBuilder.setLength(0);

            // Example: a screen 1080 px wide gives a limit of 216 px. If the joined names measure
            // 90, 170 and then 230 px, the first two kinds share a row and the third starts a new
            // one, since 230 is not below 216.
            while (!kindsInnerCopy.isEmpty()
                    && (innerList.isEmpty()
                    || textPaint.measureText(textBuilder.toString() + kindsInnerCopy.get(0).name) < metrics.widthPixels / (float) 5)) {
                MasterKind kind = kindsInnerCopy.remove(0);
                innerList.add(kind);
                textBuilder.append(kind.name);
            }

            final LinearLayout container = new LinearLayout(rootView.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setPadding((int)AppUtils.dpToPx(16, rootView.getContext()), 0, (int)AppUtils.dpToPx(8, rootView.getContext()), 0);
            for (MasterKind kind : innerList) {
                final TextView item = (TextView)LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_reg_service_item, container, false);
                item.setText(kind.name);
                item.setSelected(selectedKinds.contains(kind));
                item.setTag(kind);
                item.setOnClickListener(onClickListener);
                ((LinearLayout.LayoutParams)item.getLayoutParams()).weight = kind.name.length() + 5f;
                container.addView(item);
            }
            specContainer.addView(container);
        }
        // add 'expand' link
        if (!expanded) {
            // The expand link sits alone in a centred row, with wrap-content width and no weight;
            // tapping it sets expanded and rebuilds from the original list, which now shows every
            // kind.
            LinearLayout container = new LinearLayout(rootView.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setGravity(Gravity.CENTER);
            container.setPadding((int)AppUtils.dpToPx(16, rootView.getContext()), 0, (int)AppUtils.dpToPx(8, rootView.getContext()), 0);
            TextView item = (TextView)LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_reg_service_item, container, false);
            ((LinearLayout.LayoutParams)item.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams)item.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
            final int px32 = (int) AppUtils.dpToPx(32, rootView.getContext());
            final int px10 = (int) AppUtils.dpToPx(10, rootView.getContext());
            item.setPadding(px32, px10, px32, px10);
            item.setText(fragment.getString(R.string.reg_kinds_expand));
            item.setOnClickListener(view -> {
                expanded = true;
                populateKinds(kinds);
            });
            container.addView(item);
            specContainer.addView(container);
        }
    }
}
