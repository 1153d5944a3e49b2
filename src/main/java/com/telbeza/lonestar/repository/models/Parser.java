/*
 * Reads a JSON stream on a background thread, turning each object that follows an "items" field
 * into an Item and optionally filtering it by a lowercase search text. Callers set the stream and
 * the search text, then start the thread. run times the parse, hands results to onPartialComplete
 * each time the list reaches a multiple of a thousand items, and passes the final list to
 * onComplete. Both hooks are empty here, so results reach a caller only through an override. Only
 * the search text travels through a Parcel.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbeza.lonestar.catalog.CatalogItems;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Keep
public class Parser extends Thread implements Parcelable {

    public static final Creator<Parser> CREATOR = new Creator<Parser>() {
        @Override
        public Parser createFromParcel(Parcel in) {
            return new Parser(in);
        }

        @Override
        public Parser[] newArray(int size) {
            return new Parser[size];
        }
    };
    /**
     * Closed by the parsing step when it ends, whether or not parsing succeeded, so one stream
     * serves one run.
     */
    private InputStream mJsonInputStream;
    /**
     * Stored lowercased by setSearchText and must be set before the thread starts; an empty string
     * turns off filtering.
     */
    private String mSearchText;

    public Parser() {
    }

    protected Parser(Parcel in) {
        this.mSearchText = in.readString();
    }

    /**
     * Adds the item whole if its name contains the search text. Otherwise it keeps only the direct
     * sub-items whose names match, and drops the item if none do. For search "ab", an item "Xyz"
     * with sub-items "Abc" and "Def" is added with its items replaced by just "Abc".
     */
    private void filterItems(List<Item> itemList, Item item) {
        if (!item.Name.toLowerCase().contains(this.mSearchText)) {
            List<Item> subItemList = new ArrayList<>();
            if (item.items != null) {
                for (Item subItem : item.items) {

                    if (subItem.Name.toLowerCase().contains(this.mSearchText)) {
                        subItemList.add(subItem);
                    }
                }
            }
            if (subItemList.size() <= 0)
                return;
            item.items = subItemList;
        }

        itemList.add(item);

    }

    /**
     * Returns whatever was collected when the stream ends, when the thread is interrupted, or when
     * an exception is caught and logged, so callers may get a partial list.
     */
    private List<Item> parseItemsListFromJSONfile(long start, InputStream jsonInputStream) {

        List<Item> itemList = new ArrayList<>();

        try {
            Log.i("Parser", "Start Json Parsing");
            boolean isItems = false;


            JsonParser parser = new JsonFactory().createParser(jsonInputStream);
            ObjectMapper objectMapper = new ObjectMapper();
            while (parser.nextToken() != null) {

                // Stop reading the stream if the thread was interrupted
                if (Thread.interrupted()) {
                    break;
                }
                String name = parser.getCurrentName();

                // The "items" name is current for both its field token and the array start after
                // it, so both are skipped; once seen, isItems stays true.
                if ("items".equals(name)) {
                    isItems = true;
                    continue;
                }
                // Only objects that start after the "items" name are read. readValue consumes each
                // whole object, nested ones included, so inner objects never reach this loop.
                if (!isItems || parser.getCurrentToken() != JsonToken.START_OBJECT) {
                    continue;
                }
                Item item = objectMapper.readValue(parser, Item.class);
                int before = itemList.size();
                if (this.mSearchText.equals("")) {
                    itemList.add(item);
                } else {
                    filterItems(itemList, item);
                    // Reorders the whole list after every parsed item, even one that filterItems
                    // dropped, so prefix matches stay first.
                    sortItems(itemList);
                }

                // Reports only when this item grew the list onto a multiple of 1000, so a dropped
                // item cannot repeat a report at the same size.
                if (itemList.size() != before && itemList.size() % 1000 == 0) {
                    long time = System.nanoTime();
                    // Micro seconds divided by 1000 give milli seconds
                    long finalTime = TimeUnit.NANOSECONDS.toMicros(time - start) / 1000;
                    this.onPartialComplete(this, new CatalogItems(finalTime, itemList));
                }

            }

            parser.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Parser", e.toString());
        } finally {

            try {
                mJsonInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Stable split: names that start with the search text move to the front in their old order.
     * With search "ab", ["cab", "abc"] becomes ["abc", "cab"].
     */
    private void sortItems(List<Item> itemList) {
        List<Item> prefixMatches = new ArrayList<>();
        List<Item> otherItems = new ArrayList<>();
        for (Item item : itemList) {
            if (item.Name.toLowerCase().startsWith(this.mSearchText))
                prefixMatches.add(item);
            else
                otherItems.add(item);
        }
        itemList.clear();
        itemList.addAll(prefixMatches);
        itemList.addAll(otherItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty hook, run once on the parsing thread after parsing stops; onPartialComplete below runs
     * during parsing.
     */
    public void onComplete(Parser parser, CatalogItems catalogItems) {
    }

    public void onPartialComplete(Parser parser, CatalogItems catalogItems) {
    }

    @Override
    public void run() {
        super.run();

        Log.i("Parser", "Doing in Background");

        long start = System.nanoTime();

        List<Item> itemList = this.parseItemsListFromJSONfile(start, mJsonInputStream);

        // Elapsed time covers the whole parse, callbacks included; 2,500,000,000 ns becomes
        // 2,500,000 µs, then 2500 ms.
        long time = System.nanoTime();
        // Micro seconds divided by 1000 give milli seconds
        long finalTime = TimeUnit.NANOSECONDS.toMicros(time - start) / 1000;

        this.onComplete(this, new CatalogItems(finalTime, itemList));

    }

    public void setInputStream(InputStream jsonInputStream) {
        this.mJsonInputStream = jsonInputStream;
    }

    /**
     * Lowercasing here matches the lowercased names compared in filterItems and sortItems; a null
     * argument throws.
     */
    public void setSearchText(String searchText) {
        this.mSearchText = searchText.toLowerCase();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchText);
    }
}
