package com.brinofen.ivrclient.adapter;

import android.content.Context;

import com.brinofen.ivrclient.db.BaseInfo;

/**
 * Album and magazine list rows, drawn as on the home page. The list view may put header rows
 * before these; setChildCount says how many, so getItem maps list positions to rows.
 */
public class HomeListAdapter extends HomeAndADListAdapter
{
    /** Header rows before the adapter's rows; one (the pull-down header) unless set. */
    private int childCount = 1;

    public HomeListAdapter(Context context)
    {
        super(context);
    }

    public void setChildCount(int count)
    {
        this.childCount = count;
    }

    public BaseInfo getItem(int position)
    {
        return list == null ? null : list.get(position - childCount);
    }
}
