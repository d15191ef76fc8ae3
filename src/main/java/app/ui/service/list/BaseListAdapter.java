/*
 * Base RecyclerView adapter over a PagedList that adds an optional header row at the top and an
 * optional loading row at the end. getItemViewType assigns 2 to the header, 1 to the loading row
 * and 3 to list items. onCreateViewHolder builds holders by type, and onBindViewHolder binds only
 * item types, through the subclass's bindItemViewHolder.
 */
package app.ui.service.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import app.util.PagedList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean showLoading = false;
    public boolean hintEnabled = false;

    public Context context;

    public PagedList<T> items;

    public BaseListAdapter(Context context){
        this.context = context;
    }

    public boolean hasHeader(){
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header, 10 items and showLoading set: position 0 gives type 2, positions
        // 1 to 10 give type 3, and position 11 gives type 1.
        if (hasHeader()){
            if (position == 0){
                return 2;
            }
            if (position == items.size + 1 && showLoading){
                return 1;
            }
            return 3;
        } else {
            if (position == items.size && showLoading){
                return 1;
            }
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types above 3 come only from subclasses that override getItemViewType, and are built by
        // createItemViewHolder.
        if (viewType >3){
            return createItemViewHolder(parent, viewType);
        } else {
            switch (viewType){
                case 1:
                    return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_loading, parent, false));
                case 2:
                    return createHintViewHolder(parent);
                case 3:
                    return createItemViewHolder(parent, viewType);
            }
        }
        return null;
    }

    public RecyclerView.ViewHolder createHintViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_text_hint, parent, false);
        // Stretches the hint row to fill the list height.
        view.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        return new HintViewHolder(view);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int pos);

    public String getHintText(){
        return "";
    }

    public class HintViewHolder extends RecyclerView.ViewHolder {

        public HintViewHolder(View itemView) {
            super(itemView);
            TextView hint = itemView instanceof TextView ? (TextView) itemView : itemView.findViewById(R.id.hint);
            hint.setText(getHintText());
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // items must be set before the list queries the adapter, since the count reads its size.
        return items.size + (showLoading ? 1 : 0) + (hasHeader() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int type = getItemViewType(pos);

        // pos is passed unchanged, so with a header the first list item arrives at pos 1 and
        // subclasses must subtract the header.
        if (type > 2){
            bindItemViewHolder(holder, pos);
        }
    }
}
