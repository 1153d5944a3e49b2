/*
 * Feeds a RecyclerView with HierarchicalList entries in one of two modes, and the constructor used
 * decides which. Built with a SelectIndexActivity, it inflates the selection layout, shows only
 * the display name and passes that name back to the activity on a tap. Built with a listener, it
 * inflates the list layout, gives the first and last rows a box icon and the rows between a
 * rotating icon from iconIds, and reports the tapped entry to the listener. Whether activity is
 * non-null selects the mode in both onCreateViewHolder and onBindViewHolder.
 */
package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import java.util.ArrayList;

public class HierarchicalListAdapter extends RecyclerView.Adapter<HierarchicalListAdapter.IndexViewHolder> {

    private ArrayList<HierarchicalList>indexes;
    /**
     * Index into iconIds for the next middle row. It lives on the adapter, not the holder, so the
     * icon a row gets follows the order in which rows are bound, not the row's position.
     */
    private int iconIndex =0;
    private Context context;
    private int[] iconIds={R.drawable.directions, R.drawable.index_map, R.drawable.layers, R.drawable.mind_map};

    private OnIndexClickListener listener;
    private SelectIndexActivity activity=null;



    public interface OnIndexClickListener{
        void onIndexClick(HierarchicalList index);
    }
    public HierarchicalListAdapter(Context context,ArrayList<HierarchicalList>indexes,OnIndexClickListener listener){
        this.context=context;
        this.indexes=indexes;
        this.listener=listener;
    }

    /**
     * In selection mode the listener stays null, and onBindViewHolder never reaches bindItem.
     */
    public HierarchicalListAdapter(SelectIndexActivity activity, Context context, ArrayList<HierarchicalList>indexes){
        this.activity=activity;
        this.context=context;
        this.indexes=indexes;
        this.listener=null;

    }


    @Override
    public void onBindViewHolder(final IndexViewHolder holder, final int position) {

        if(activity!=null){
            String type=indexes.get(position).getType();
            if("flat".equals(type)){
                Math.random();
            }

            // Captured as final so the anonymous click listener sends the name of the row bound at
            // this moment.
            final String displayName = indexes.get(position).getDisplayName();

            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.returnSelectedIndex(displayName);
                }
            });
            holder.title.setText(indexes.get(position).getDisplayName());
        }else{
            holder.bindItem(indexes.get(position),listener,position);
        }




    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(activity!=null){
            v= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_selection_item,parent,false);
        }else{
            v= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_list_item,parent,false);
        }
        return new IndexViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if(indexes==null || indexes.size()==0){
            return 0;
        }
        return indexes.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    public class IndexViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        CardView frame;

        public IndexViewHolder(View v) {
            super(v);
            icon= v.findViewById(R.id.index_image);
            title= v.findViewById(R.id.index_displayName);
            frame=v.findViewById(R.id.item_frame);
        }

        public void bindItem(final HierarchicalList index, final OnIndexClickListener listener, int position) {
            // Wraps the counter back to 0 when it reaches 4, the length of iconIds. Middle rows
            // bound in order take indexes 0, 1, 2 and 3, then the fifth sees 4 and starts again at
            // 0.
            if(iconIndex % 4==0) {
                iconIndex =0;
            }

            // The first and last positions get the box icon and do not advance the counter, so
            // with 6 entries, positions 1 to 4 take the four rotating icons.
            if(indexes != null && (position==0 ||position==indexes.size()-1)){
                icon.setImageResource(R.drawable.box);
            }else{
                icon.setImageResource(iconIds[iconIndex++]);
            }
            title.setText(index.getDisplayName());
            title.setContentDescription(index.getDisplayName());
            icon.setContentDescription(index.getDisplayName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIndexClick(index);
                }
            });
        }
    }
}
