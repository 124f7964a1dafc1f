/*
 * RecyclerView adapter that shows one tag label per JSON object, using the fragment_area_item
 * layout. bindTag puts TagName on the row's TextView. It stores the name, TagID, Lng, Lat and Type
 * on that view under five tag keys. A tap passes the TextView to clickListener, which reads those
 * tags back.
 */
package com.solravik.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravik.activity.R;
import com.solravik.util.DebugLog2;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnTagClickListener {
        public void onTagClick(View itemView);
    }

    private JSONArray tags;

    private LayoutInflater inflater;

    private Context context;

    private String tag = "AreaAdapter";

    /**
     * Set through setClickListener; while it is null, taps do nothing.
     */
    public OnTagClickListener clickListener;

    public TagAdapter(Context context, JSONArray tags) {
        this.context = context;
        this.tags = tags;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return (tags == null) ? 0 : tags.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return this.createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, final int position) {
        // The cast holds because createTagViewHolder returns only TagViewHolder instances.
        TagViewHolder vh = (TagViewHolder) baseViewHolder;
        this.bindTag(vh, position);
    }

    public void setClickListener(OnTagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindTag(TagViewHolder holder, int position) {
        try {
            JSONObject jsonObject = tags.getJSONObject(position);
            String TagName = jsonObject.getString("TagName");
            String TagID = jsonObject.getString("TagID");

            holder.tagText.setText(TagName);

            // "Lng" and "Lat" are required. If either is missing, the name is already shown, but
            // the tags and listener keep whatever the recycled row had, and the error is logged.
            String Lng = jsonObject.getString("Lng");
            String Lat = jsonObject.getString("Lat");
            String Type = "";

            // "Type" is optional and stays an empty string when absent.
            if (jsonObject.has("Type")) {
                Type = jsonObject.getString("Type");
            }

            // Keys tag_f to tag_fffff hold, in order, the name, ID, longitude, latitude and type
            // for the click listener.
            holder.tagText.setTag(R.id.tag_f, TagName);
            holder.tagText.setTag(R.id.tag_ff, TagID);
            holder.tagText.setTag(R.id.tag_fff, Lng);
            holder.tagText.setTag(R.id.tag_ffff, Lat);
            holder.tagText.setTag(R.id.tag_fffff, Type);

            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onTagClick(view);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog2.logDebug(tag, e.toString());
        }
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        return new TagViewHolder(inflater.inflate(R.layout.fragment_area_item, parent, false));
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public TagViewHolder(View view) {
            super(view);

            tagText = (TextView) view.findViewById(R.id.tv_item_text);
        }
    }
}
