/*
 * Dialog with create-account, quit and cancel buttons, plus a horizontal strip of the current
 * master's accounts when there are any. For customers it dismisses itself at once in onCreate. A
 * tap on create-account calls onBegin on the ValueCallback, and a tap on quit calls onFinish. The
 * same callback is handed to the account adapter.
 */
package app.dialog;

import app.callbacks.ValueCallback;
import app.storage.SalonUtils;
import app.ui.adapter.AccountAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.List;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class QuitDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public ValueCallback listener;
    /**
     * When true, full_mode_layout is hidden in onCreate.
     */
    public boolean fullMode;


    public QuitDialog(Context context, ValueCallback listener, boolean fullMode) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.fullMode = fullMode;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quit);

        if (SalonApp.instance.isCustomer()) {
            // Dismissed before any click listener is attached, so no callbacks fire for customers.
            dismiss();
        } else {
            findViewById(R.id.create_account).setOnClickListener(this);
            findViewById(R.id.quit).setOnClickListener(this);
            findViewById(R.id.quit_cancel).setOnClickListener(this);

            if (fullMode) { findViewById(R.id.full_mode_layout).setVisibility(View.GONE); }

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.accounts_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            Master master = GlobalData.getInstance().getMaster();

            LinearLayout chooseAccountLayout = (LinearLayout) findViewById(R.id.choose_account_layout);
            // Hidden by default; shown only when the master has at least one account.
            chooseAccountLayout.setVisibility(View.GONE);

            if (master != null) {
                List<Account> list = SalonUtils.getAccountsForMaster(master);

                // A null master, a null list or an empty list leaves the recycler without an
                // adapter.
                if (list != null && list.size() > 0) {
                    chooseAccountLayout.setVisibility(View.VISIBLE);
                    AccountAdapter adapter = new AccountAdapter(list, listener, AccountAdapter.LayoutMode.HORIZONTAL);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_account:
                if (listener != null) {
                    listener.onBegin();
                }
                break;
            case R.id.quit:
                if (listener != null) {
                    listener.onFinish();
                }
                break;
        }
        // Every tap, cancel included, closes the dialog after any callback has run.
        dismiss();
    }
}
