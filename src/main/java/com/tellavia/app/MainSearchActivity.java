/*
 * Runs a title search over the local news table. The button handler trims the input and either
 * flags it as empty or runs search, whose rows replace the list adapter's data. Reading rows and
 * opening an article reuse NewsMarkListFragment's static helpers.
 */
package com.tellavia.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tellavia.app.Tools.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds cached articles by title. Bookmark rows are left out and each article ID is listed once.
 */
public class MainSearchActivity extends MainBaseActivity {
    /**
     * NEWS_KEY is fetched so openArticle can pass it on as catalogId.
     */
    private static final String[] COLUMNS = {"ID", "TITLE", "IMAGEURL", "FROMNAME", "LISTSHOWTIME", "CONTENTTEXT", "NEWS_KEY"};

    private EditText mSearchET;
    private VolleyImageViewListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);

        ((TextView) findViewById(R.id.back_title)).setText("搜索");
        ImageButton back = (ImageButton) findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSearchET = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mSearchET.getText().toString().trim();
                if (text.isEmpty()) {
                    mSearchET.setError("输入内容不能为空");
                    mSearchET.requestFocus();
                } else {
                    search(text);
                }
            }
        });

        mAdapter = new VolleyImageViewListAdapter(this, new ArrayList<HashMap<String, String>>());
        ListView listView = (ListView) findViewById(R.id.search_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> row = mAdapter.mDataList.get(position);
                // The ID goes through unchanged because the query leaves out bookmark rows, whose
                // IDs carry the prefix that the bookmark list strips.
                NewsMarkListFragment.openArticle(MainSearchActivity.this, row, row.get("ID"));
            }
        });
    }

    private void search(String text) {
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        // The text is bound as an argument wrapped in %, so quotes in it are not SQL, though a
        // typed % or _ still acts as a wildcard. Grouping by ID keeps one row per article when it
        // is cached under several keys. LISTSHOWTIME is sorted as text, so the order is newest
        // first only if its format sorts that way.
        Cursor cursor = db.query("news", COLUMNS, "TITLE LIKE ? AND NEWS_KEY<>?",
                new String[]{"%" + text + "%", getString(R.string.kMARK_KEY)}, "ID", null, "LISTSHOWTIME DESC");
        // readRows closes the cursor, and the previous list is replaced rather than added to.
        mAdapter.mDataList = NewsMarkListFragment.readRows(cursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }
}
