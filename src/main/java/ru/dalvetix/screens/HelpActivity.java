package ru.dalvetix.screens;

import com.leeloostore.R;

import app.client.ui.BaseFragment;
import app.salon.ui.SingleFragmentActivity;

import ru.dalvetix.screens.fragments.HelpFragment;

/**
 * Hosts HelpFragment on its own, for the screens before sign-in.
 */
public class HelpActivity extends SingleFragmentActivity {

    @Override
    public BaseFragment createFragment() {
        return new HelpFragment();
    }

    @Override
    public String getFragmentTag() {
        return getString(R.string.faq_title);
    }
}
