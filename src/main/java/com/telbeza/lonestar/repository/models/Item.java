/*
 * One node of a nested list with public fields; items holds the child nodes, so nodes form a tree.
 */
package com.telbeza.lonestar.repository.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Item{

    public String Type;

    public String Name;

    public String Anchor;

    public String TargetId;
    public String hiddenId;
    public String IconName;

    public String Locked;

    public List<Item> items;
}
