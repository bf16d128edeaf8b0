/*
 * Adapts a list of string maps to news rows. getView fills a recycled or newly inflated item_news
 * view from one map. A Volley ImageLoader, built for each adapter with its own request queue and a
 * small in-memory cache, fetches each row's picture.
 */
package com.tellavia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * News rows: each map gives TITLE, FROMNAME, LISTSHOWTIME and the IMAGEURL picture, which Volley
 * loads. Callers replace mDataList and call notifyDataSetChanged.
 */
public class VolleyImageViewListAdapter extends BaseAdapter {
    /**
     * Public so callers can swap in a whole new list; getCount and getView read it on every call.
     */
    public ArrayList<HashMap<String, String>> mDataList;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    public VolleyImageViewListAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            // This LruCache counts entries because sizeOf is not overridden, so it holds at most
            // 20 bitmaps whatever their size.
            private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; every field is set below, so nothing from the
        // row's earlier item is left showing.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_news, parent, false);
        }
        HashMap<String, String> map = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(map.get("TITLE"));
        ((TextView) convertView.findViewById(R.id.news_from)).setText(map.get("FROMNAME"));
        ((TextView) convertView.findViewById(R.id.news_time)).setText(map.get("LISTSHOWTIME"));
        ((NetworkImageView) convertView.findViewById(R.id.news_img)).setImageUrl(map.get("IMAGEURL"), mImageLoader);
        return convertView;
    }
}
