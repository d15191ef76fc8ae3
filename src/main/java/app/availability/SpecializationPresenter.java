/*
 * Shows and edits the specialization of a service inside a fragment. The constructor fills the
 * title view from the service supplied by serviceProvider, and openSpecializationChooser launches
 * a picker activity. The host fragment must forward results to onActivityResult, which writes the
 * picked id back to the service and refreshes the title. validateSpecialization checks that some
 * specialization is set.
 */
package app.availability;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.util.AppUtils;

import rx.functions.Func0;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.screens.ServiceSpecializationGroupActivity;
import ru.dalvetix.screens.SpecializationChooseActivity;

public class SpecializationPresenter {
    public TextView titleView;
    public Func0<IService> serviceProvider;
    public Fragment fragment;

    public SpecializationPresenter(Fragment fragment, TextView titleView, Func0<IService> serviceProvider){
        this.titleView = titleView;
        this.serviceProvider = serviceProvider;
        this.fragment = fragment;
        String title = "";

        // A group id below 1 means no group is set, so the title comes from the master's kind
        // whose id matches the service's master kind id instead of from a prof group.
        IService srv = serviceProvider.call();
        if (srv.getGroupId() < 1){
            Master m = GlobalData.getInstance().getMaster();
            MasterKind kind = null;
            int kindId = srv.getMasterKindId();
            for(MasterKind k : m.getMasterKinds()){
                if (k.id == kindId){
                    kind = k;
                    break;
                }
            }
            if (kind == null){
                // When no kind matches, the constructor returns early and the title view's text is
                // left untouched.
                return;
            }
            title = kind.name;
        } else {
            ProfGroup pg = SalonUtils.getProfGroupById(srv.getGroupId());
            // An unknown group id shows an empty title.
            title = pg != null ? pg.name : "";
        }

        titleView.setText(title);
    }

    public static boolean hasTemplateNamed(String name, ProfGroup pg){
        // Template names are matched exactly and case-sensitively.
        return AppUtils.findFirst(pg.templates, t -> t.name.equals(name)) != null;
    }

    public ProfGroup pickSpecializationByServiceName(String name){
        return AppUtils.findFirst(SalonUtils.getProfGroupsWithTemplates(), pg -> hasTemplateNamed(name, pg));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // This result comes back from SpecializationChooseActivity. If the master now has at least
        // one kind, the group chooser opens with sort order 0; otherwise nothing happens.
        if (requestCode == 2234){
            if (!GlobalData.getInstance().getMaster().getMasterKinds().isEmpty()){
                openSpecializationChooser(0);
            }
        }
        if (requestCode == 2084){
            if (resultCode == Activity.RESULT_OK){
                // The picked master kind id is stored as the service's group id and also used to
                // look up the group for the title. A missing extra yields 0, which finds no group
                // and blanks the title.
                int masterKindId = data.getIntExtra(ServiceSpecializationGroupActivity.EXTRA_MASTER_KIND_ID, 0);
                if (serviceProvider.call() != null){
                    serviceProvider.call().setGroupId(masterKindId);
                }
                ProfGroup group = SalonUtils.getProfGroupById(masterKindId);
                if (group != null){
                    titleView.setText(group.name);
                } else {
                    titleView.setText("");
                }
            }
        }
    }

    public void openSpecializationChooser(int sortOrder){
        if (!GlobalData.getInstance().getMaster().getMasterKinds().isEmpty()){
            ServiceSpecializationGroupActivity.startForResult(fragment, sortOrder, 2084);
        } else {
            // no master kinds yet: choose one first, the result reopens this chooser
            fragment.startActivityForResult(new Intent(fragment.getActivity(), SpecializationChooseActivity.class),
                    2234);
        }
    }

    public boolean validateSpecialization(){
        IService service = serviceProvider.call();
        int groupId = service.getGroupId();
        // Fails only when neither a group nor a master kind is set, and the check is skipped
        // entirely when the host activity's intent carries EXTRA_FROM_SESSION.
        if (groupId <= 0 && service.getMasterKindId() <= 0){
            if (!fragment.getActivity().getIntent().hasExtra("EXTRA_FROM_SESSION")) {
                AppUtils.showAlert(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.new_session_wrong_time_alert_title), fragment.getActivity().getResources().getString(R.string.create_service_alert_empty_spec));
                return false;
            }
        }

        return true;
    }
}
