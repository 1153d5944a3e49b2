/*
 * Lists table-of-contents entries so the user can pick an index, then returns the choice to the
 * caller. The entries come as a parcelable list under index_list and are shown through
 * HierarchicalListAdapter in a vertical RecyclerView. returnSelectedIndex sends the chosen name
 * back with result code 5 and finishes. The toolbar's up arrow acts like the back button, which
 * closes the screen without that result.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.adapters.HierarchicalListAdapter;
import com.telbeza.lonestar.binding.SelectIndexBinding;

import java.util.ArrayList;

  /**
 * Displays an interface for choosing an index from the table of contents.
 */
public class SelectIndexActivity extends BaseActivity {
    /**
     * Log tag used by the Log.i calls in this class.
     */
    private static final String TAG = SelectIndexActivity.class.getSimpleName();
    /**
     * Toolbar at the top of the layout.
     */
    private Toolbar                  toolbar;
    /**
     * Recycler view containing all the indexes available.
     */
    private RecyclerView             indexRecyclerView;
    /* UI */
    private SelectIndexBinding binding;

    /**
     * Reads index_list as a raw ArrayList and gives it to the adapter along with this activity.
     * The recycler view is marked fixed-size, so adapter changes do not resize it.
     */
    private void setupIndexList() {
        Log.i(TAG, "setIndexSelectionDisplay");
        Intent intent = getIntent();
        ArrayList tableOfContentList = intent.getParcelableArrayListExtra("index_list");

        indexRecyclerView = binding.indexListRecyclerView;
        indexRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        indexRecyclerView.setLayoutManager(mLayoutManager);
        HierarchicalListAdapter hierarchicalListAdapter = new HierarchicalListAdapter(this, this,
                tableOfContentList);
        indexRecyclerView.setAdapter(hierarchicalListAdapter);
    }
    /**
     * toolbar must already be assigned, as onCreate does, before setSupportActionBar is called;
     * after that getSupportActionBar returns the bar used to enable the up arrow.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        int toolbarTitleColor = getResources().getColor(R.color.Gray50);
        toolbar.setTitleTextColor(toolbarTitleColor);
    }


    /**
     * Returns an index name through a return intent after an index has been selected from a list of indexes.
     *
     * @param indexName the name of the index being returned
     */
    public void returnSelectedIndex(String indexName) {
        // Sets result code 5 with the selected_index extra and finishes at once, so the caller
        // gets the name in onActivityResult.
        Log.i(TAG, "openSelectedIndex");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selected_index", indexName);
        setResult(5, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SelectIndexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Log.i(TAG, "SelectIndexActivity Launched");
        // The toolbar comes from the layout's included toolbar binding. Its title is set before
        // setupToolbar makes it the action bar.
        toolbar = binding.toolbar.toolbar;
        toolbar.setTitle(getResources().getString(R.string.select_index));
        setupToolbar();

        setupIndexList();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow goes through onBackPressed, so it closes the screen with no
            // selected_index result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
