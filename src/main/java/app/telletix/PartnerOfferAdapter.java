package app.telletix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.leeloostore.R;

import app.salon.partner.TelleTixFragment;
import app.ui.service.list.BaseListAdapter;

import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.screens.partner.PartnerDetailsActivity;

/**
 * Binds partner offers into rows. An unread offer is shown by the selected state and a visible
 * indicator.
 */
public class PartnerOfferAdapter extends BaseListAdapter<PartnerOffer> {

    public PartnerOfferAdapter.OnOfferClickListener clickListener;
    public DisplayImageOptions imageOptions;

    public PartnerOfferAdapter(Context context, OnOfferClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;

        // Memory and disk caching let rebound rows reuse banners without downloading them again.
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptions = imageOptionsBuilder.build();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PartnerOfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partner_simple, parent, false), imageOptions, clickListener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PartnerOfferViewHolder partnerOfferViewHolder = (PartnerOfferViewHolder) viewHolder;
        PartnerOffer item = items.get(position);
        partnerOfferViewHolder.itemView.setSelected(!item.is_read);
        partnerOfferViewHolder.notReadIndicator.setVisibility(item.is_read ? View.GONE : View.VISIBLE);
        // The tag carries the offer to the click handler in the view holder.
        partnerOfferViewHolder.itemView.setTag(item);
        partnerOfferViewHolder.logoText.setText(item.partner_name);
        // description must not be null. Text over 200 characters is cut to 200 plus an ellipsis,
        // so 250 characters show as 201.
        String description = item.description.length() > 200 ? item.description.substring(0, 200) + "…" : item.description;
        partnerOfferViewHolder.descriptionText.setText(description);
        partnerOfferViewHolder.discountText.setVisibility(item.discount != null ? View.VISIBLE : View.GONE);
        if (item.discount != null) {
            // intValue drops any fraction, so a discount of 12.5 shows as "12%".
            partnerOfferViewHolder.discountText.setText(Integer.toString(item.discount.intValue()) + "%");
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Holders are recycled, so any display task still tied to this ImageView is cancelled
        // before the new banner is requested.
        imageLoader.cancelDisplayTask(partnerOfferViewHolder.logoImage);
        if (!TextUtils.isEmpty(item.banner)) {
            imageLoader.loadImage(item.banner, partnerOfferViewHolder.imageOptions, new BannerImageListener(partnerOfferViewHolder, partnerOfferViewHolder.logoImage));
        } else {
            // Without a banner the image is cleared, so a recycled row does not keep the previous
            // offer's picture.
            partnerOfferViewHolder.logoImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public String getHintText() {
        return context.getString(R.string.partner_empty);
    }

    public interface OnOfferClickListener {
        void onOfferClicked(PartnerOffer offer, Activity activity);
    }

    public static class PartnerOfferViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoImage;
        public TextView logoText;
        public TextView descriptionText;
        public TextView discountText;
        public DisplayImageOptions imageOptions;
        public View notReadIndicator;

        public PartnerOfferViewHolder(View v, DisplayImageOptions imageOptions, final OnOfferClickListener clickListener) {
            super(v);
            this.imageOptions = imageOptions;
            logoImage = (ImageView) v.findViewById(R.id.partner_logo_image);
            logoText = (TextView) v.findViewById(R.id.partner_logo_text);
            descriptionText = (TextView) v.findViewById(R.id.partner_description);
            discountText = (TextView) v.findViewById(R.id.partner_discount);
            notReadIndicator = v.findViewById(R.id.partner_not_read_indicator);
            // clickListener must be a TelleTixFragment.OfferClickListener; any other
            // implementation fails the cast below.
            v.setOnClickListener(clicked -> {
                PartnerOffer offer = (PartnerOffer) clicked.getTag();
                if (clickListener != null) {
                    // Opens the offer details, marking the offer read first when the fragment allows it
                    TelleTixFragment fragment = ((TelleTixFragment.OfferClickListener) clickListener).fragment;
                    boolean markRead = fragment.isOnline();
                    if (markRead) {
                        // The offer is marked read and the list redrawn before the details screen
                        // opens, so the unread indicator goes at once.
                        offer.is_read = true;
                        fragment.adapter.notifyDataSetChanged();
                    }
                    PartnerDetailsActivity.start(fragment, offer, markRead, 3303);
                }
            });
        }
    }
}
