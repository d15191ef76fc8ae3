/*
 * Dialog that edits a service's description. The field starts from service.getDescription(), and
 * Save stores the trimmed text in service.description before returning the service to the editor.
 */
package app.registration.service.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.leeloostore.R;

public class DescriptionEditFragment extends ServiceFieldEditFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service_description;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText description = (EditText) view.findViewById(R.id.description);

        description.setText(service.getDescription());
        // listener
        view.findViewById(R.id.save).setOnClickListener(v -> {
            // The text is trimmed, so input made only of whitespace is saved as an empty string.
            service.description = description.getText().toString().trim();
            returnResult();
        });
    }
}
