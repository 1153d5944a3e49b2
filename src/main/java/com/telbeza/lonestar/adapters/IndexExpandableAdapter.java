package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.repository.models.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of Item groups whose children are in items. groups is the source and
 * filteredGroups is what is shown. Only listType "hierarchical" exposes children; any other value
 * shows groups alone.
 */
public class IndexExpandableAdapter extends BaseExpandableListAdapter implements Filterable {

    private Context context;
    private List<Item> groups;
    private List<Item> filteredGroups;
    private String listType, listName;
    private IndexFilter filter;

    public IndexExpandableAdapter(Context context, List<Item> groups, String listType, String listName) {
        this.context = context;
        this.groups = groups;
        this.listType = listType;
        this.listName=listName;

        // A separate list, so filtering never alters groups.
        this.filteredGroups = new ArrayList<>();
        resetFiltered();
    }

    private void resetFiltered() {
        this.filteredGroups.clear();
        this.filteredGroups.addAll(groups);
    }

    /**
     * groups is cleared and refilled in place, so the list handed to the constructor changes too.
     * Any active filter is dropped until the filter runs again.
     */
    public void updateItems(List<Item> items) {
        groups.clear();
        groups.addAll(items);
        resetFiltered();
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index the filtered list, whose child list may be a trimmed copy made by
        // filtering.
        return this.filteredGroups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //Get the relevant child at the give indexes
        Item child = (Item) this.getChild(groupPosition, childPosition);
        //Initiate elements
        TextView header;
        int readLineColor;
        View topLine, bottomLine;
        ImageView indicatorImage;
        //declare holder string to set the appropriate title to header cells
        String headerTitle = child.Name;
        //if convert view does not exist inflate it
        if (convertView == null) {//initial
            convertView = LayoutInflater.from(this.context).inflate(R.layout.hierarchical_list_item, null);
        }
        //get Item Title element from view
        header = convertView.findViewById(R.id.txt_item_title);
        //and set its text to appropriate title from title Header.
        header.setText(headerTitle);

        //get group indicator Image element from view
        indicatorImage = convertView.findViewById(R.id.img_item);
        //check if list item is locked, and replace indicator image with locked image
        if (child.Locked != null && child.Locked.equals("true")) {
            indicatorImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.group_indicator_locked_item_hierarchical_index));
        } //otherwise treat it as a normal group item
        else {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ring);
            indicatorImage.setImageDrawable(drawable);
        }
        //Get vertical line Views from view
        topLine = convertView.findViewById(R.id.line_vertical_top);
        bottomLine = convertView.findViewById(R.id.line_vertical_bottom);

        //Get Resource value for circle color
        readLineColor = ContextCompat.getColor(context, R.color.flat_index_circle_bg);
        //Set readLine color for hierarchical index
        if (listType.equals("hierarchical")) {
            readLineColor = ContextCompat.getColor(context, R.color.hierarchical_index_circle_bg);
        }
        //Set readLine line colors
        topLine.setBackgroundColor(readLineColor);
        bottomLine.setBackgroundColor(readLineColor);
        //return generated view
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Flat indexes report no children even when item.items is filled, so their groups never
        // expand.
        if (listType.equals("hierarchical")) {
            return this.filteredGroups.get(groupPosition).items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new IndexFilter();
        }
        return filter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.filteredGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.filteredGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //Initiate elements
        TextView header;
        int readLineColor;
        View topLine, bottomLine;
        ImageView indicatorImage;
        //declare holder string to set the appropriate title to header cells
        String headerTitle = "";
        //if convert view does not exist inflate it
        if (convertView == null) {//initial
            convertView = LayoutInflater.from(this.context).inflate(R.layout.hierarchical_list_group, null);
        }
        //Get appropriate title
        Item item = (Item) this.getGroup(groupPosition);
        // A null item or name shows an empty title.
        if ((item != null ? item.Name : null) != null) {
            headerTitle = item.Name;
        }
        //get Item Title element from view
        header = convertView.findViewById(R.id.label_list_header);
        //and set its text to appropriate title from title Header.
        header.setText(headerTitle);

        //get group indicator Image element from view
        indicatorImage = convertView.findViewById(R.id.img_group_indicator);
        // Stays null when listType or item is null, or when a "Favorites & Notes" title matches
        // none of the four names. Setting null then clears any drawable left on a recycled view.
        Drawable drawable = null;
        //if list view type is present continue construction view content
        if (listType != null && item != null) {
            //check if list item is locked, and replace indicator image with locked image based on list type
            if (item.Locked != null && item.Locked.equals("true")) {
                //get relevant drawable depending on list type
                if (listType.equals("hierarchical")) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_locked_item_hierarchical_index);
                } else {
                    drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_locked_item_flat_index);
                }
            } //otherwise treat it as a normal group item
            else {
                //check if it is a hierarchical index showing "Favorites & Notes"
                if (listType.equals("hierarchical") && listName.equals("Favorites & Notes")) {
                    //change icon according to the group title
                    if (headerTitle.equals("Favorites"))
                        drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_favorites);

                    if (headerTitle.equals("Notes"))
                        drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_notes);

                    if (headerTitle.equals("Voice Notes"))
                        drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_voice_notes);

                    if (headerTitle.equals("Recent Topics History"))
                        drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_history);
                } else {
                    //check item list type/hierarchical index
                    if (listType.equals("hierarchical")) {
                        //get hierarchical indicator icon
                        drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_hierarchical_index);
                    } else {
                        //check if the parent of flat index has subitems
                        if (item.items != null && item.items.size() > 0) {
                            //get appropriate icon
                            drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_flat_index_multi_level);

                        } else {
                            //get flat index indicator icon
                            drawable = ContextCompat.getDrawable(context, R.drawable.group_indicator_flat_index);
                        }
                    }
                }
            }
        }
        //Apply appropriate drawable into appropriate holder.
        indicatorImage.setImageDrawable(drawable);

        //Get vertical line Views from view
        topLine = convertView.findViewById(R.id.line_vertical_top);
        bottomLine = convertView.findViewById(R.id.line_vertical_bottom);

        //Get Resource value for circle color
        readLineColor = ContextCompat.getColor(context, R.color.flat_index_circle_bg);
        //Set readLine color for hierarchical index
        if (listType.equals("hierarchical")) {
            readLineColor = ContextCompat.getColor(context, R.color.hierarchical_index_circle_bg);
        }
        //Set readLine line colors
        topLine.setBackgroundColor(readLineColor);
        bottomLine.setBackgroundColor(readLineColor);

        //return generated view
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class IndexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full source list.
            if (sequence != null && sequence.length() != 0) {
                // Matching is a case-insensitive substring test on trimmed text. Every group and
                // subitem Name must be non-null.
                String searchText = sequence.toString().toLowerCase().trim();
                ArrayList<Item> temp = new ArrayList<>();

                for (Item item : groups) {
                    // Groups with a child list match by their own name or by any child. Groups
                    // without one match by name only.
                    if (item.items != null) {
                        /**
                         * Content element & title validation
                         */
                        String contentTxt = item.Name.toLowerCase().trim();
                        /**
                         * Once the text found, add it into Temporary collection
                         */
                        if (contentTxt.contains(searchText)) {
                            // A group whose name matches is added whole, with every child.
                            temp.add(item);
                        }


                        ArrayList<Item> updatedItems = new ArrayList<>();
                        for (Item subitem : item.items) {
                            String subItemTxt = subitem.Name.toLowerCase().trim();
                            if (subItemTxt.contains(searchText)) {
                                updatedItems.add(subitem);
                            }
                        }
                        // When no child matches, the group appears only if its own name matched
                        // above.
                        if (updatedItems.isEmpty()) {
                            continue;
                        }
                        // The group's own name did not match, so a copy holding only the matching
                        // children is added, and the source group keeps all its children. For
                        // example, query "ab" on group "Heart" with children "Abdomen" and "Back"
                        // adds a "Heart" copy with just "Abdomen".
                        if (!temp.contains(item)) {
                            // the group with only its matching sub-items, the source keeps them all
                            Item group = new Item();
                            group.Name = item.Name;
                            group.Locked = item.Locked;
                            group.items = updatedItems;
                            temp.add(group);
                        }

                    } else {
                        //search items egzamination with title
                        String itemText = item.Name.toLowerCase().trim();
                        /**
                         * Once the text found, add it into Temporary collection
                         */
                        if (itemText.contains(searchText)) {
                            temp.add(item);
                        }
                    }
                }


                results.count = temp.size();
                results.values = temp;
            } else {
                results.count = groups.size();
                // With no query the result is groups itself. publishResults copies it into
                // filteredGroups, so the two lists stay separate objects.
                results.values = groups;
            }

            return results;
        }

        @Override
        protected void publishResults(
                CharSequence charSequence, FilterResults results) {
            // Clearing and refilling keeps the same filteredGroups object that all getters read
            // from.
            filteredGroups.clear();
            filteredGroups.addAll((List<Item>) results.values);
            notifyDataSetChanged();
        }
    }
}
