/*
 * Bundles a list of Item objects with a millisecond count in one holder; both fields are public
 * and can be reassigned.
 */
package com.telbeza.lonestar.catalog;

import com.telbeza.lonestar.repository.models.Item;

import java.util.List;

public class CatalogItems {
    public long elapsedMillis;
    public List<Item> items;

    public CatalogItems(long elapsedMillis, List<Item> items) {
        this.elapsedMillis = elapsedMillis;
        this.items = items;
    }
}
