/*
 * Lists the current master's linked accounts and offers buttons to create an account or quit. The
 * fragment is the adapter's ValueCallback, so adapter events and its own buttons share the same
 * handlers. onBegin and onProgress clear the request session and restart onboarding, and
 * onProgress passes its value as "account_id". onFinish asks for confirmation, and LogoutHandler
 * receives the answer. On yes it logs out and returns to the app's start activity.
 */
package app.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui.adapter.AccountAdapter;
import app.api.callbacks.RequestManager;
import app.callbacks.ValueCallback;
import app.util.AppUtils;
import app.util.CountryData;

import app.storage.SalonUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

/**
 * This fragment helps to switch accounts.
 */
public class AccountsFragment extends BaseFragment implements ValueCallback, View.OnClickListener {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_accounts, container, false);

        root.findViewById(R.id.create_account).setOnClickListener(this);
        root.findViewById(R.id.quit).setOnClickListener(this);

        RecyclerView list = (RecyclerView) root.findViewById(R.id.accounts_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);

        Master data = GlobalData.getInstance().getMaster();

        LinearLayout chooseLayout = (LinearLayout) root.findViewById(R.id.choose_account_layout);
        // Hidden by default and shown only when the master has at least one account, so a missing
        // master, a null list or an empty list keeps this section hidden.
        chooseLayout.setVisibility(View.GONE);

        if (data != null) {
            List<Account> accounts = SalonUtils.getAccountsForMaster(data);

            if (accounts != null && accounts.size() > 0) {
                chooseLayout.setVisibility(View.VISIBLE);
                // Passing the fragment as the callback routes adapter events to onBegin,
                // onProgress and onFinish below.
                AccountAdapter adapter = new AccountAdapter(accounts, this, AccountAdapter.LayoutMode.VERTICAL);
                list.setAdapter(adapter);
            }
        }

        return root;
    }

    @Override
    public void onBegin() {
        startOnboarding(null);
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is the account id handed on to onboarding.
        startOnboarding(progress);
    }

    @Override
    public void onFinish() {
        // The handler gets the dialog's answer as a Message and acts only on the positive button.
        Handler handler = new LogoutHandler(this);
        AppUtils.showConfirmDialog(getActivity(), handler,
                getResources().getString(R.string.alert_dialog_exit_title),
                getResources().getString(R.string.alert_dialog_exit),
                getResources().getString(R.string.alert_dialog_yes),
                getResources().getString(R.string.alert_dialog_no));
    }

    @Override
    public String getScreenName() {
        return "AccountsFragment";
    }

    public void startOnboarding(Integer progress) {
        RequestManager.getInstance().clearSession();
        Intent intent = new Intent(getActivity(), OnboardingActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null progress, from the create button or onBegin, starts onboarding with no account_id
        // extra.
        if (progress != null)
            intent.putExtra("account_id", progress);
        startActivity(intent);
        // Finishing the host after the launch removes it, so back does not return to this screen.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account:
                startOnboarding(null);
                break;
            case R.id.quit:
                onFinish();
                break;
        }
    }

    public static class LogoutHandler extends Handler {

        /**
         * A weak reference lets a queued message run without keeping the fragment alive.
         */
        public final WeakReference<AccountsFragment> activityRef;
        public LogoutHandler(AccountsFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CountryData.DIALOG_POSITIVE) {
                AccountsFragment activity = activityRef.get();

                try {
                    // Logout is attempted even if the fragment is gone. Any exception is printed
                    // and swallowed, so navigation still follows.
                    RequestManager.getInstance().logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Navigation needs a fragment still attached to an activity; otherwise the handler
                // stops after logging out.
                if (activity == null || activity.getActivity() == null) {
                    return;
                }

                Intent intent = new Intent(activity.getActivity(), SalonApp.getStartActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.getActivity().finish();
            }
        }
    }
}
