/*
 * Shows products in a RecyclerView as an image with its price, loading each image with Picasso
 * from a catalog images folder under the path StoragePaths gives, or a placeholder when the file
 * is absent. Tapping an image starts ProductDetailActivity with the product as the
 * catalog_sorted_product extra. ProductFilter narrows the products field by a case-insensitive
 * name substring, lists names that start with the query ahead of those that only contain it, then
 * swaps the filtered array in and redraws.
 */
package com.telbeza.lonestar.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.ProductDetailActivity;
import com.telbeza.lonestar.binding.ProductItemBinding;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements Filterable {

    private File imageDir;
    private Product[] products;
    private Activity activity;
    private ProductFilter filter;

    public ProductAdapter(Activity activity, Product[] products){
        this.activity=activity;
        // The image folder is resolved once here; each row's file is this folder joined with the
        // product's image path.
        this.imageDir=new File(StoragePaths.getCatalogPath(activity)+File.separator+"Lonestar_catalog_images");
        this.products=products;
    }
    public void openDetail(Product product){
        Intent i=new Intent(activity, ProductDetailActivity.class);
        i.putExtra("catalog_sorted_product",product);
        activity.startActivity(i);
    }
    /**
     * Replaces the array without notifying, so the list redraws only when the caller or a later
     * filter run triggers a notify.
     */
    public void setProducts(Product[] products){
        this.products=products;
    }
    @Override
    public int getItemCount() {
        return products.length;
    }

    @Override
    public Filter getFilter() {
        if (filter==null){
            filter=new ProductFilter();
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Picks the product by the holder's current adapter position rather than by the position
        // argument.
        Product p=products[holder.getAdapterPosition()];
        holder.priceText.setText(p.getPrice());
        holder.icon.setContentDescription(p.getProductName());
        File imgfile=new File(imageDir+File.separator+p.getImagePath());
        if(imgfile.exists()){
            Picasso.get().load(imgfile).into(holder.icon);
        }else {
            holder.icon.setImageResource(R.drawable.dummy);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // p is effectively final, so the listener opens the product bound at this moment.
                openDetail(p);
            }
        });

    }
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        ProductItemBinding binding=ProductItemBinding.inflate(LayoutInflater.from(parent.getContext()),parent, false);
        return new ProductViewHolder(binding);
    }
    class ProductViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView priceText;

        ProductViewHolder(ProductItemBinding binding) {
            super(binding.getRoot());
            this.icon = binding.carouselImage;
            this.priceText = binding.carouselPrice;


        }
    }
    public class ProductFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults results=new FilterResults();
            // A null or empty query returns the products array unchanged as the result.
            if(sequence!=null && sequence.length()!=0){
                String searchText=sequence.toString().toLowerCase().trim();
                ArrayList<Product> temp=new ArrayList<>();
                for (Product product:products){
                    String productName=product.getProductName().toLowerCase().trim();
                    if(productName.contains(searchText))
                        temp.add(product);
                }
                // Matches are reordered so prefix matches come first. For the query "ca", "Cable"
                // and "Blue cap" both match, and the result is [Cable, Blue cap].
                ArrayList<Product> updatedList=sortByPrefix(temp,searchText);
                Product[] updatedProduct=updatedList.toArray(new Product[updatedList.size()]);
                results.count=updatedProduct.length;
                results.values=updatedProduct;
            }else {
                results.count=products.length;
                results.values=products;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence sequence, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the array swap and the notify happen where views may be touched.
            products=(Product[])results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * Splits the list into names that start with searchKey and the rest, keeps each group in its
     * incoming order, and writes them back into temp, which is the same list it returns.
     */
    public ArrayList<Product> sortByPrefix(ArrayList<Product> temp, String searchKey){
        ArrayList<Product> startsWithList = new ArrayList<>();
        ArrayList<Product> containsList = new ArrayList<>();

        for (Product product:temp){
            if(product.getProductName().toLowerCase().startsWith(searchKey)){
                startsWithList.add(product);
            }else{
                containsList.add(product);
            }
        }
        temp.clear();
        temp.addAll(startsWithList);
        temp.addAll(containsList);
        return temp;
    }
}
