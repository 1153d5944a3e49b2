/*
 * Shows a flat list of Item rows in a RecyclerView, each with its name, a ring icon and a vertical
 * connector line above and below, and passes the tapped Item to the listener given at
 * construction. Rows are created from a view binding in onCreateViewHolder and filled in
 * onBindViewHolder, which trims the connector at the two ends so the rows draw as one continuous
 * line.
 */
package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.HierarchicalListItemBinding;
import com.telbeza.lonestar.repository.models.Item;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    private ArrayList<Item> items;
    private Context context;
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(Item item);
    }
    public ItemListAdapter(Context context, ArrayList<Item> items, OnItemClickListener listener){
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        // Assumes items is non-null; a null list throws here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Final so the click listener below reports the item bound at this position.
        final Item item = items.get(position);
        int readLineColor;
        holder.title.setText(item.Name);
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ring));
        readLineColor=ContextCompat.getColor(context,R.color.flat_index_circle_bg);
        holder.topLine.setBackgroundColor(readLineColor);
        holder.bottomLine.setBackgroundColor(readLineColor);
        //Draw Vertical Line relative to group index
        //if the adapter is only around one item handle top/bottom line differently
        if(getItemCount()==1){
            //hide both top and bottom lines
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.topLine.setVisibility(View.INVISIBLE);
        }//handle first item
        else if(position==0){
            //hide top line element
            holder.topLine.setVisibility(View.INVISIBLE);
            // Each branch sets both lines explicitly because holders are reused; a holder that hid
            // a line at an end would keep it hidden when rebound to a middle position.
            holder.bottomLine.setVisibility(View.VISIBLE);
        }//handle last item
        else if(position==getItemCount()-1){
            //hide bottom line element
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.topLine.setVisibility(View.VISIBLE);
        }//otherwise show both top and bottom line
        else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item);
            }
        });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        HierarchicalListItemBinding binding=HierarchicalListItemBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
        return new ItemViewHolder(binding);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View topLine, bottomLine;

        public ItemViewHolder(HierarchicalListItemBinding binding) {
            super(binding.getRoot());
            title = binding.txtItemTitle;
            icon = binding.imgItem;
            topLine = binding.lineVerticalTop;
            bottomLine = binding.lineVerticalBottom;

        }
    }
}
