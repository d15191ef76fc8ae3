/*
 * Slide-up dialog that, once its view exists, sets the sheet's top content padding and makes a
 * view with id close, if there is one, dismiss the dialog.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.leeloostore.R;

public abstract class CloseableDialog extends SlideUpDialog {

    @Override
    public void onViewCreated(View view, Bundle state) {
        sheetView.setTopContentPadding(100);
        View close = getView().findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(v -> dismiss());
        }
    }
}
