/*
 * Feeds a RecyclerView with one row per account, showing the account master's first name and
 * avatar. The layout mode set at construction picks a horizontal or vertical row layout. Each bind
 * loads the avatar through Universal Image Loader with a BitmapLoadListener that makes it
 * circular. A tap on a row passes that account's id to the click callback.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.callbacks.ValueCallback;
import app.util.AppUtils;

import ru.dalvetix.model.Account;
import ru.dalvetix.model.Master;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
	/**
	 * The constructor stores this list reference as given, and binding and clicks read it live, so
	 * changes show only after the adapter is notified.
	 */
	public List<Account> accounts;
	public ValueCallback clickListener;

	public enum LayoutMode {HORIZONTAL, VERTICAL}

	public LayoutMode layoutMode;

	// Provide a suitable constructor (depends on the kind of dataset)
	public AccountAdapter(List<Account> accounts, ValueCallback listener, LayoutMode viewMode) {
		this.accounts = accounts;
		clickListener = listener;
		layoutMode = viewMode;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if (layoutMode == LayoutMode.HORIZONTAL) {
			view = inflater.inflate(R.layout.list_item_account_horizontal, parent, false);
		} else {
			view = inflater.inflate(R.layout.list_item_account_vertical, parent, false);
		}
		// Both row layouts must have a LinearLayout root, because the holder constructor takes one
		// and this cast fails otherwise.
		LinearLayout viewHolder = (LinearLayout)view;
		return new AccountViewHolder(viewHolder);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(AccountViewHolder holder, int position) {
		// Each account must carry a non-null master; its first name and avatar fill the row.
		Master master = accounts.get(position).master;

		holder.nameView.setText(master.first_name);
		final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		// Avatars are cached on disk but not in memory; a missing or failed URL shows the profile
		// placeholder.
		options.cacheOnDisk(true);
		options.cacheInMemory(false);
		options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
		options.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
		ImageLoader imageLoader = ImageLoader.getInstance();
		String url = master.avatar;
		if (!AppUtils.isEmpty(url)) {
			imageLoader.displayImage(url, holder.avatarView, options.build(), new BitmapLoadListener(this));
		} else {
			// An empty URL sets the placeholder directly, so a recycled row does not keep the
			// previous account's avatar.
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
					// The position is checked against the current list before use, so a click
					// whose index is out of range is ignored.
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
