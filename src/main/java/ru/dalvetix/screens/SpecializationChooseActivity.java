/*
 * Lets the user pick the master's specializations in SpecializationChooseFragment and, on OK,
 * stores them as MasterToMasterKind rows and passes the updated master to RequestManager.saveUser.
 * The OK and cancel buttons live in a custom action bar view, and both route to onClick. There, OK
 * saves the choices and sets RESULT_OK before falling into the cancel branch, which finishes the
 * screen. Adjust is told about pause and resume.
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.adjust.sdk.Adjust;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.client.ui.SpecializationChooseFragment;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.MasterToMasterKind;
import ru.dalvetix.view.TransparentButton;

public class SpecializationChooseActivity extends BaseActivity implements View.OnClickListener {

        public ActionBar actionBar;
        public SpecializationChooseFragment masterKindsFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_specialization_choose);

            this.actionBar = getActionBar();
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayShowTitleEnabled(false);

            View customActionBarView = getLayoutInflater().inflate(
                    R.layout.action_bar_edit_layout, null);
            this.actionBar.setCustomView(customActionBarView);
            this.actionBar.setDisplayShowCustomEnabled(true);
            TransparentButton saveButton = (TransparentButton) customActionBarView
                    .findViewById(R.id.action_bar_button_ok);
            saveButton.setOnClickListener(this);
            TransparentButton cancelButton = (TransparentButton) customActionBarView
                    .findViewById(R.id.action_bar_button_cancel);
            cancelButton.setOnClickListener(this);

            // A new fragment replaces whatever is in the container on each onCreate, including
            // when the activity is recreated.
            this.masterKindsFragment = new SpecializationChooseFragment();
            FragmentManager fm = this.getSupportFragmentManager();
            // begin new transaction
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, this.masterKindsFragment, null);

            // end transaction
            ft.commit();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_button_ok:

                    Master master = GlobalData.getInstance().getMaster();
                    // Every existing link for this master is deleted first, so a kind that is no
                    // longer selected loses its row and the loop below only has to insert.
                    new Delete().from(MasterToMasterKind.class)
                            .where("MasterId = ?", master.id).execute();
                    List<MasterKind> kinds = new ArrayList<>();
                    // Without the fragment the list stays empty, so saving removes every link.
                    if (this.masterKindsFragment != null)
                        kinds = this.masterKindsFragment.getKinds();
                    // save changes

                    for (MasterKind kind : kinds) {
                        // After the delete above, a link can only be found here when kinds holds
                        // the same kind twice. The lookup then skips the second insert, so each
                        // kind gets exactly one row.
                        MasterToMasterKind masterKindLink = new Select().from(
                                MasterToMasterKind.class).where(
                                "MasterId = ?", master.id).and(
                                "MasterKindId = ?", kind.id).executeSingle();
                        if (masterKindLink == null) {
                            masterKindLink = new MasterToMasterKind();
                            masterKindLink.master_id = master.id;
                            masterKindLink.master_kind_id = kind.id;
                            masterKindLink.save();
                        }
                    }
                    // The in-memory master gets the same list that was just written to the link
                    // table, and then it is passed to saveUser with a plain ErrorCallback.
                    master.master_kinds = kinds;
                    RequestManager.getInstance().saveUser(master, new RequestManager.ErrorCallback<Object>());

                    setResult(RESULT_OK);
                    // continue to cancel action! no break!
                case R.id.action_bar_button_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with Adjust.onResume below, so the SDK sees when this screen leaves and re-enters
        // the foreground.
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    public void onDestroy() {
            super.onDestroy();

            // Fields are cleared after super.onDestroy, so the destroyed activity no longer holds
            // the action bar or the fragment.
            this.actionBar = null;
            this.masterKindsFragment = null;
        }
    }
