/*
 * Shows a list of text entries, each drawn in its own font, and marks one of them as selected.
 * Both onBindViewHolder overloads route to bindItem, which sets the text, the font and the click
 * handlers. Tapping a row or its edit icon reports the item to the inherited listener, stores
 * selectedPosition and refreshes the list, so only the selected row shows the edit icon and the
 * selected state.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字适配器
 */
public class AETextMediaAdapter extends BaseRVAdapter<AETextMediaAdapter.ViewHolder> {
    public LayoutInflater inflater;

    public String tag = "AEModeAdapter";

    public AETextMediaAdapter(Context context) {
        super();
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentView;
        public TextView textView;
        public ImageView editIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ca_view);
            textView = itemView.findViewById(R.id.tvText);
            editIcon = itemView.findViewById(R.id.tvEdit);
        }
    }

    public List<AEMediaInfo> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {

        // The view type is the ordinal of the item's type, although every type inflates the same
        // layout.
        return getItem(position).getType().ordinal();
    }

    public AEMediaInfo getItem(int pos) {
        if (pos < 0 || pos > getItemCount() - 1) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, List<Object> payloads) {
        // With no payloads the call passes to the superclass; with payloads the row is rebound in
        // full by bindItem, whatever the payload holds.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.velite_item_ae_text_layout,
                parent, false);
        return new ViewHolder(view);
    }

    public void updateItem(int pos, AEMediaInfo item) {
        // A negative position or a null item leaves the list unchanged, but the list is still
        // refreshed.
        if (pos >= 0 && item != null) {
            items.set(pos, item);
        }
        notifyDataSetChanged();
    }

    public final void bindItem(ViewHolder holder, final int position) {
        AEMediaInfo mediaInfo = items.get(position);
        // When the text is empty, the view is still shown with its text cleared and the default font.
        holder.textView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mediaInfo.getText())) {
            holder.textView.setText(mediaInfo.getText());

            String fontPath = "";
            //以/开头的本地字体路径直接使用,否则使用ttf路径
            if (!TextUtils.isEmpty(fontPath = mediaInfo.getFontPath()) && fontPath.startsWith("/")) {
            } else {
                fontPath = mediaInfo.getTextLayerInfo().getTtfPath();
            }
            // If the font file cannot be loaded, the error is printed and the view keeps whatever
            // typeface it already had.
            try {
                Typeface typeface = Typeface.createFromFile(fontPath);
                holder.textView.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.textView.setText("");
            holder.textView.setTypeface(Typeface.DEFAULT);
        }

        // Reports the position captured at bind time, then refreshes everything so that the
        // previously selected row drops its edit icon.
        holder.contentView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onItemClick(position, getItem(position));
            }
            //修改选择位置
            selectedPosition = position;
            notifyDataSetChanged();
        });
        if (selectedPosition == position) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }

        holder.contentView.setSelected(selectedPosition == position);

        // Behaves the same as tapping the row.
        holder.editIcon.setOnClickListener(v -> {
            if (null != listener) {
                listener.onItemClick(position, getItem(position));
            }
            //修改选择位置
            selectedPosition = position;
            notifyDataSetChanged();
        });
    }


    /**
     * Copies the contents of the given list into the adapter's own list, so later changes to the
     * caller's list object are not seen.
     */
    public void setItems(List<AEMediaInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
