package com.jaldano.qianzibaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.jaldano.qianzibaixiu.utils.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over its own copy of the items: setList replaces them, addList appends; both
 * refresh the list. Subclasses build the rows in getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> list = new ArrayList<>();

    public MyBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<T> list) {
        this.list.clear();
        addList(list);
    }

    public void addList(List<T> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getLayoutInflaterView(int layoutId) {
        return inflater.inflate(layoutId, null);
    }

    /**
     * The same lookup as BaseViewHolder.get, under the adapter's name.
     */
    public static class ViewHolder extends BaseViewHolder {
    }
}
