package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.List;

import app.callbacks.ValueCallback;
import app.ui.util.AppUtils;

import ru.dalvetix.model.Account;
import ru.dalvetix.model.Master;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
	public List<Account> accounts;
	public ValueCallback clickListener;

	public enum LayoutMode {HORIZONTAL, VERTICAL}

	public LayoutMode layoutMode;

	// Provide a suitable constructor (depends on the kind of dataset)
	public AccountAdapter(List<Account> accounts, ValueCallback listener, LayoutMode viewMode) {
		// The list is kept by reference, so changes to it show only after a notify call.
		this.accounts = accounts;
		clickListener = listener;
		layoutMode = viewMode;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		// The layout mode is fixed per adapter; both layouts need a LinearLayout root with
		// account_name and account_avatar, or the cast below fails.
		if (layoutMode == LayoutMode.HORIZONTAL) {
			view = inflater.inflate(R.layout.list_item_account_horizontal, parent, false);
		} else {
			view = inflater.inflate(R.layout.list_item_account_vertical, parent, false);
		}
		LinearLayout viewHolder = (LinearLayout)view;
		return new AccountViewHolder(viewHolder);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(AccountViewHolder holder, int position) {
		// Only the account's master is shown; a null master throws here.
		Master master = accounts.get(position).master;

		holder.nameView.setText(master.first_name);
		final c.i.a.b.c_2.b_2 options = new c.i.a.b.c_2.b_2();
		options.i = true;
		options.h = false;
		options.b = R.drawable.ic_profile_placeholder_icon;
		options.c_4 = R.drawable.ic_profile_placeholder_icon;
		c.i.a.b.d_2 imageLoader = c.i.a.b.d_2.c();
		String url = master.avatar;
		// Without a URL the placeholder is set directly, so a reused holder does not keep another
		// account's avatar.
		if (!AppUtils.isEmpty(url)) {
			imageLoader.a(url, holder.avatarView, options.a(), new BitmapLoadListener(this));
		} else {
			holder.avatarView.setImageResource(R.drawable.ic_profile_placeholder_icon);
		}

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return accounts.size();
	}

	public class AccountViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public ImageView avatarView;

		public AccountViewHolder(LinearLayout v) {
			super(v);
			nameView = v.findViewById(R.id.account_name);
			avatarView = v.findViewById(R.id.account_avatar);
			v.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// The position can be stale or -1 while the list changes, so it is
					// range-checked before the account id is passed on.
					int index = getPosition();
					if (null != accounts && index >= 0 && index < accounts.size()) {
						if (null != clickListener) {
							clickListener.onProgress(accounts.get(index).id);
						}
					}
				}
			});

		}
	}
}
