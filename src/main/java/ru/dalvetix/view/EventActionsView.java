/*
 * Shows one to three action buttons for an event inside a frame. Builder collects string resource
 * ids together with runnables and priorities, and build picks the Action subtype that fits the
 * count. setState then inflates that action's layout, binds the labels and click handlers, and
 * replaces whatever the frame was showing. Passing null to setState only empties the frame.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;

public class EventActionsView extends FrameLayout {
    /**
     * createView only inflates, without attaching to root; bindView fills that same view and
     * returns it for setState to add.
     */
    public static abstract class Action {
        public abstract View createView(Context context, ViewGroup root);
        public abstract View bindView(Context context, View view);
    }

    public static class Builder {
        public static class ButtonSpec {
            /**
             * A string resource id, handed to TextView.setText as such.
             */
            public int label;
            public Runnable action;
            public int priority;

            public ButtonSpec(int label, Runnable action, int priority) {
                this.label = label;
                this.action = action;
                this.priority = priority;
            }
        }

        public ArrayList<ButtonSpec> actions = new ArrayList<>();

        /**
         * Adds the button with priority 0, so it sorts after any button that has a positive
         * priority.
         */
        public Builder addAction(int name, Runnable action) {
            actions.add(new ButtonSpec(name, action, 0));

            return this;
        }

        public Builder addAction(int name, Runnable action, int priority) {
            actions.add(new ButtonSpec(name, action, priority));

            return this;
        }

        /**
         * More than three buttons throws IllegalStateException, and zero buttons returns null. A
         * single button skips sorting. Two or three buttons are sorted by descending priority and
         * placed first to last, so priorities 0, 5 and 2 give buttons in the order 5, 2, 0.
         * Buttons with equal priority keep the order they were added in, because Collections.sort
         * is stable.
         */
        public Action build() {
            if (actions.size() > 3)
                throw new IllegalStateException("Too many action buttons for Event, max valid is 3");

            if (actions.size() == 1)
                return new OneButtonAction(actions.get(0).label, actions.get(0).action);

            Collections.sort(actions, (b1, b2) -> b2.priority - b1.priority);

            if (actions.size() == 2)
                return new TwoButtonsAction(actions.get(0).label, actions.get(1).label, actions.get(0).action, actions.get(1).action);

            else if (actions.size() == 3)
                return new ThreeButtonsAction(actions.get(0).label, actions.get(1).label, actions.get(2).label,
                        actions.get(0).action, actions.get(1).action, actions.get(2).action);
            return null;
        }
    }

    public static class ThreeButtonsAction extends Action {
        public int firstLabel;
        public int secondLabel;
        public int thirdLabel;

        public Runnable firstAction;
        public Runnable secondAction;
        public Runnable thirdAction;

        public ThreeButtonsAction(int firstLabel, int secondLabel, int thirdLabel, Runnable firstAction, Runnable secondAction, Runnable thirdAction) {
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
            this.thirdLabel = thirdLabel;

            this.firstAction = firstAction;
            this.secondAction = secondAction;
            this.thirdAction = thirdAction;
        }

        @Override
        public View createView(Context context, ViewGroup root) {
            // This layout must provide the three view_session button ids that bindView looks up.
            return LayoutInflater.from(context).inflate(R.layout.view_three_buttons_actions, root, false);
        }

        @Override
        public View bindView(Context context, View view) {
            TextView firstBtn = (TextView) view.findViewById(R.id.view_session_first_button);
            TextView secondBtn = (TextView) view.findViewById(R.id.view_session_second_button);
            TextView thirdBtn = (TextView) view.findViewById(R.id.view_session_third_button);

            firstBtn.setText(firstLabel);
            secondBtn.setText(secondLabel);
            thirdBtn.setText(thirdLabel);

            firstBtn.setOnClickListener((v) -> firstAction.run());
            secondBtn.setOnClickListener((v) -> secondAction.run());
            thirdBtn.setOnClickListener((v) -> thirdAction.run());

            return view;
        }
    }

    public static class TwoButtonsAction extends Action {
        public int firstLabel;
        public int secondLabel;

        public Runnable firstAction;
        public Runnable secondAction;

        public TwoButtonsAction(int firstLabel, int secondLabel, Runnable firstAction, Runnable secondAction) {
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;

            this.firstAction = firstAction;
            this.secondAction = secondAction;
        }

        @Override
        public View createView(Context context, ViewGroup root) {
            return LayoutInflater.from(context).inflate(R.layout.view_two_buttons_actions, root, false);
        }

        @Override
        public View bindView(Context context, View view) {
            TextView firstBtn = (TextView) view.findViewById(R.id.view_session_first_button);
            TextView secondBtn = (TextView) view.findViewById(R.id.view_session_second_button);

            firstBtn.setText(firstLabel);
            secondBtn.setText(secondLabel);

            firstBtn.setOnClickListener((v) -> firstAction.run());
            secondBtn.setOnClickListener((v) -> secondAction.run());

            return view;
        }
    }

    public static class OneButtonAction extends Action {
        public int label;

        public Runnable action;

        public OneButtonAction(int label, Runnable action) {
            this.label = label;

            this.action = action;
        }

        @Override
        public View createView(Context context, ViewGroup root) {
            // Reuses the two-button layout; bindView hides the second button and fills only the
            // first.
            return LayoutInflater.from(context).inflate(R.layout.view_two_buttons_actions, root, false);
        }

        @Override
        public View bindView(Context context, View view) {
            TextView firstBtn = (TextView) view.findViewById(R.id.view_session_first_button);
            TextView secondBtn = (TextView) view.findViewById(R.id.view_session_second_button);

            secondBtn.setVisibility(View.GONE);

            firstBtn.setText(label);

            firstBtn.setOnClickListener((v) -> action.run());

            return view;
        }
    }



    public interface EventActionsCallback {
        void onAccept();
        void onChange();
        void onCancel();
        void onRetry();
        void onDo();
        void onReject();
    }

    public EventActionsView(Context context) {
        super(context);
    }

    public EventActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventActionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clearing the children first means at most one action view is shown. The new view is inflated
     * with this frame as its parent for layout params, and it is attached only by addView.
     */
    public void setState(Action state) {
        removeAllViews();
        if (state != null) {
            Context c = getContext();
            addView(state.bindView(c, state.createView(c, this)));
        }
    }
}
