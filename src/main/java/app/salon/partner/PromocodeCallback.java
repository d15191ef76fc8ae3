/*
 * Retrofit callback for a promo code request made from a dropdown on the partner details screen.
 * On success it triggers the dropdown header's click listener, then shows the trimmed code.
 * Failure does nothing.
 */
package app.salon.partner;

import android.widget.TextView;

import com.leeloostore.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.partner.PartnerDetailsActivity;

public class PromocodeCallback implements Callback<String> {

    public final PartnerDetailsActivity.DropdownPromocodeCallback owner;

    public PromocodeCallback(PartnerDetailsActivity.DropdownPromocodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void success(String promocode, Response response) {
        // Calls the header's click listener directly, as if the user had tapped the header, before
        // the text is set.
        owner.layout.headerClickListener.onClick(owner.layout.header);

        ((TextView)owner.activity.findViewById(R.id.partner_promocode))
                .setText(promocode.trim());
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
