package com.telbeza.lonestar.catalog;

import com.telbeza.lonestar.repository.models.Item;

import java.util.List;

public class CatalogItems {
    public long catalogId;
    public List<Item> items;

    public CatalogItems(long catalogId, List<Item> items) {
        this.catalogId = catalogId;
        this.items = items;
    }
}
