package com.tellavia.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellavia.app.Tools.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved items: the bookmark rows (NEWS_KEY kMARK_KEY, ID "M" + article id), newest first.
 */
public class NewsMarkListFragment extends Fragment {
    private static final String[] COLUMNS = {"ID", "TITLE", "IMAGEURL", "FROMNAME", "LISTSHOWTIME", "CONTENTTEXT"};

    private VolleyImageViewListAdapter mAdapter;

    public static NewsMarkListFragment newInstance() {
        return new NewsMarkListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        mAdapter = new VolleyImageViewListAdapter(getContext(), new ArrayList<HashMap<String, String>>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> row = mAdapter.mDataList.get(position);
                openArticle(getActivity(), row, row.get("ID").substring(1));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so an article unsaved on its own screen is gone on return.
        SQLiteDatabase db = new DatabaseHelper(getActivity()).getReadableDatabase();
        Cursor cursor = db.query("news", COLUMNS, "NEWS_KEY=?", new String[]{getString(R.string.kMARK_KEY)},
                null, null, "LISTSHOWTIME DESC");
        mAdapter.mDataList = readRows(cursor);
        mAdapter.notifyDataSetChanged();
    }

    /** Each cursor row as a map from column name to value, as the list adapter takes them. */
    static ArrayList<HashMap<String, String>> readRows(Cursor cursor) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** Opens the article with the extras the news lists send; catalogId is the row's NEWS_KEY, if read. */
    static void openArticle(Context context, HashMap<String, String> row, String id) {
        Intent intent = new Intent(context, MainNewDetailActivity.class);
        intent.putExtra("contentID", id);
        intent.putExtra("contenttitle", row.get("TITLE"));
        intent.putExtra("contenttext", row.get("CONTENTTEXT"));
        intent.putExtra("contentfrom", row.get("FROMNAME"));
        intent.putExtra("contenttime", row.get("LISTSHOWTIME"));
        intent.putExtra("contentimgeurl", row.get("IMAGEURL"));
        intent.putExtra("catalogId", row.get("NEWS_KEY"));
        context.startActivity(intent);
    }
}
