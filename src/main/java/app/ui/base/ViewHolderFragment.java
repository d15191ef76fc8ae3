/*
 * Base fragment that builds its view through a holder. onCreateView asks the subclass for a
 * holder, passes the holder's view to bindHolder and returns that same view. createHolder must
 * return a holder whose view is set, because both bindHolder and the return use it.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.connection.OnlineAwareFragment;

public abstract class ViewHolderFragment<T extends ViewHolder> extends OnlineAwareFragment {
    /**
     * Kept after onCreateView so subclasses can reach their views later.
     */
    public T holder;

    public abstract T createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void bindHolder(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = createHolder(inflater, container, savedInstanceState);
        bindHolder(holder.view);
        return holder.view;
    }
}
