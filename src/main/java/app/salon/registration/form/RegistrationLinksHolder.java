/*
 * Inflates the first registration layout and turns two texts into links. The whole help text
 * becomes a white link that opens HelpActivity. A fixed-length tail of the agreement text becomes
 * a coloured link that opens the user agreement page. initialize does nothing.
 */
package app.salon.registration.form;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import ui.registration.fragment.BusBoundView;

import ru.dalvetix.screens.HelpActivity;

public class RegistrationLinksHolder extends BusBoundView {

    @Override
    public void initialize() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_1;
    }

    public RegistrationLinksHolder(Fragment fragment, ViewGroup parent) {
        super(fragment, parent);

        TextView helpView = (TextView) rootView.findViewById(R.id.reg_help);
        SpannableString helpText = new SpannableString(helpView.getText());
        // The span covers the full text, so a tap anywhere on it opens help.
        helpText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                fragment.startActivity(new Intent(fragment.getActivity(), HelpActivity.class));
            }
        }, 0, helpText.length(), 0);
        helpText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, helpText.length(), 0);
        helpView.setText(helpText);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        helpView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView agreementView = (TextView) rootView.findViewById(R.id.user_agreement);
        SpannableString agreementText = new SpannableString(agreementView.getText());
        // the link covers a fixed-length part at the end of the agreement text
        int startIndex = agreementText.length() - 28;
        // For a 100-character text, start is 72 and end 99, so 27 characters are linked and the
        // last one is left out. Texts shorter than 28 characters give a negative start, which
        // setSpan rejects with an exception.
        int endIndex = startIndex + 27;
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A VIEW intent with this URI opens the page in whatever app handles it.
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/user_agreement")));
            }
        }, startIndex, endIndex, 0);
        // The colour is a packed ARGB int and covers the same range as the link.
        agreementText.setSpan(new ForegroundColorSpan(-5198162), startIndex, endIndex, 0);
        agreementView.setText(agreementText);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
