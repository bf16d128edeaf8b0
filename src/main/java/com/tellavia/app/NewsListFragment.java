/*
 * Shows a pull-to-refresh, load-more list of news articles for one catalog key taken from the
 * fragment arguments, and opens a detail screen when a row is tapped. On first view creation it
 * shows the rows cached in a local SQLite "news" table under that key, or fetches page 1 if there
 * are none, and two seconds later fetches page 1 again. Each fetch is a Volley GET whose JSON
 * "articleList" is parsed into NewsItem objects, appended to mNewsItemList and inserted into the
 * cache; a page-1 answer first deletes the cached rows of the items it replaces. The adapter's
 * rows come from mNewsItemList or, for the cached first view, from maps built in the same order,
 * so a tapped position indexes mNewsItemList. MainApplication.isLoadingData is raised when a fetch
 * starts and lowered once its answer has been parsed or has failed to parse.
 */
package com.tellavia.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tellavia.app.Tools.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsListFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Argument key under which newInstance stores the catalog key that onCreate reads back into
     * mNewUrlKey.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SwipeToLoadLayout swipeToLoadLayout;
    private VolleyImageViewListAdapter volleyAdapter;
    /**
     * Items in display order; item clicks index into it and updateListView rebuilds the adapter
     * rows from it.
     */
    private List<NewsItem> mNewsItemList;
    private ListView mNewsListView;
    private View mRootView;
    private ProgressBar mPB;
    /**
     * Catalog key: it is appended to the request URL, stored in the NEWS_KEY column to separate
     * each catalog's cache, and passed to the detail screen as "catalogId".
     */
    private String mNewUrlKey;
    /**
     * Next page to request on load-more; reset to 1 by refresh and moved to page + 1 after a page
     * parses.
     */
    private int currPage = 1;
    /**
     * Set by load-more and cleared by refresh; updateListView reads it to decide whether to scroll
     * after new rows arrive.
     */
    private boolean isLoadMoreData = false;

    /**
     * Writable connection opened in onCreateView and used by cacheData and deleteData; queryData
     * opens and closes its own.
     */
    private SQLiteDatabase mSqLiteDatabase;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsListFragment.
     */
    public static NewsListFragment newInstance(String newsUrl) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // The key goes into the arguments Bundle, which the framework restores when it re-creates
        // the fragment, rather than into a field.
        args.putString(ARG_PARAM1, newsUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNewUrlKey = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, so the list, its
        // scroll state and the single loadData call survive for the life of this fragment
        // instance.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_news_list, container, false);

            swipeToLoadLayout = (SwipeToLoadLayout) mRootView.findViewById(R.id.swipeToLoadLayout);
            swipeToLoadLayout.setOnRefreshListener(this);
            swipeToLoadLayout.setOnLoadMoreListener(this);
            mNewsListView = (ListView) mRootView.findViewById(R.id.swipe_target);

            mNewsItemList = new ArrayList<NewsItem>();

            mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
                @Override
                public void onItemClick(final AdapterView<?> parent, View convertView, int pos, long id) {
                    NewsItem mTempItem = mNewsItemList.get(pos);
                    openWebPage(mTempItem);
                }
            });

            mPB = (ProgressBar) mRootView.findViewById(R.id.news_loading);
            mPB.setVisibility(View.GONE);

            // The adapter starts with an empty row list, because mNewsItemList is still empty
            // here; loadData or a fetch fills it.
            volleyAdapter = new VolleyImageViewListAdapter(getContext(), getNewsData());
            mNewsListView.setAdapter(volleyAdapter);

            // Opened before loadData, whose fetches call cacheData and deleteData on this
            // connection.
            mSqLiteDatabase = (new DatabaseHelper(getActivity()).getWritableDatabase());

            loadData();

        }
        // A View can have only one parent, so the reused view is detached from the container it
        // was last added to before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void openWebPage(NewsItem mItem){
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainNewDetailActivity.class);
        Bundle bundle = new Bundle();
        // Items read back from the cache carry no SUBTITLE, so "contentsubtitle" is null for them
        // until a fetch replaces them.
        bundle.putString("contentID", mItem.getID());
        bundle.putString("contenttitle", mItem.getTITLE());
        bundle.putString("contentsubtitle", mItem.getSUBTITLE());
        bundle.putString("contenttext", mItem.getCONTENTTEXT());
        bundle.putString("contentfrom", mItem.getFROMNAME());
        bundle.putString("contenttime", mItem.getLISTSHOWTIME());
        bundle.putString("contentimgeurl", mItem.getIMAGEURL());
        bundle.putString("catalogId",mNewUrlKey);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadNewsData(final int page){
        MainApplication.isLoadingData = true;
        // With a key of "abc" and page 3 this yields the kNews_URL string followed by
        // "abc&pageSize=10&pageNo=3"; getString here needs the fragment to be attached.
        String newUrlWithPageNo = getString(R.string.kNews_URL) + mNewUrlKey + "&pageSize=10&pageNo=" + page;
        String mTAB_2_1_TAB_key = getString(R.string.kTAB_2_1_WEB_KEY);
        String mTAB_2_2_TAB_key = getString(R.string.kTAB_2_2_WEB_KEY);
        String mTAB_3_1_TAB_key = getString(R.string.kTAB_3_1_WEB_KEY);
        String mTAB_3_2_TAB_key = getString(R.string.kTAB_3_2_WEB_KEY);
        String mTAB_3_3_TAB_key = getString(R.string.kTAB_3_3_WEB_KEY);

        // The five tab keys below use a different base URL with the same key and paging suffix.
        if (mNewUrlKey.equals(mTAB_2_1_TAB_key) ||
                mNewUrlKey.equals(mTAB_2_2_TAB_key) ||
                mNewUrlKey.equals(mTAB_3_1_TAB_key) ||
                mNewUrlKey.equals(mTAB_3_2_TAB_key)||
                mNewUrlKey.equals(mTAB_3_3_TAB_key)){
            newUrlWithPageNo = getString(R.string.kTAB_2_3_NEW_URL) + mNewUrlKey + "&pageSize=10&pageNo=" + page;
        }
        Log.i("TAG_NEWS", newUrlWithPageNo);
        StringRequest req = new StringRequest(Request.Method.GET, newUrlWithPageNo,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        mPB.setVisibility(View.GONE);
                        Log.i("TAG_NEWS", response);
                        try {

                            // A page-1 answer replaces the whole list: the cached rows of the
                            // items now shown are deleted, then the list is emptied before the new
                            // items are appended.
                            if (page == 1){
                                if (mNewsItemList.size()>0){
                                    cleanOldData();
                                }
                                mNewsItemList.clear();

                            }
                            JSONObject mDataObject = new JSONObject(response);
                            JSONArray mArticleArray = mDataObject.getJSONArray("articleList");

                            // If any field is missing, getString or getInt throws partway through.
                            // Items parsed before that entry stay in the list and the cache, the
                            // view is refreshed to show them, and currPage does not advance.
                            for(int i = 0;i<mArticleArray.length();i++){
                                JSONObject mObjectAtIndex = (JSONObject) mArticleArray.opt(i);
                                NewsItem newsItem = new NewsItem();
                                newsItem.setID(mObjectAtIndex.getString("ID"));
                                newsItem.setTITLE(mObjectAtIndex.getString("TITLE"));
                                newsItem.setSUBTITLE(mObjectAtIndex.getString("SUBTITLE"));
                                newsItem.setIMAGEURL(mObjectAtIndex.getString("IMAGEURL"));
                                newsItem.setFOCUSIMAGE(mObjectAtIndex.getString("FOCUSIMAGE"));
                                newsItem.setDOCIMAGE(mObjectAtIndex.getString("DOCIMAGE"));
                                newsItem.setFROMNAME(mObjectAtIndex.getString("FROMNAME"));
                                newsItem.setLISTSHOWTIME(mObjectAtIndex.getString("LISTSHOWTIME"));
                                newsItem.setCONTENTTEXT(mObjectAtIndex.getString("CONTENTTEXT"));
                                // RN is read with getInt, so a non-numeric value throws like a
                                // missing field, but it is neither cached nor shown.
                                newsItem.setRN(mObjectAtIndex.getInt("RN"));

                                mNewsItemList.add(newsItem);
                                cacheData(newsItem);
                            }
                            updateListView();
                            // The page only advances after a page parses, so a failed load-more
                            // asks for the same page again. It follows the page answered, so two
                            // answers for page 1 still lead to page 2.
                            currPage = page + 1;
                        } catch (JSONException e) {
                            // A body that is not valid JSON or lacks "articleList" lands here too;
                            // the list still refreshes and the loading flag is cleared.
                            e.printStackTrace();
                            updateListView();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        // A network or HTTP failure leaves the list, the cache and currPage
                        // unchanged.
                        mPB.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers name, and
                    // the cache entry is built from the response headers.
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e){
                    // Any other failure while building the response is also handed to the error
                    // listener as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The same fixed header pair is sent with every news request.
                headers.put("key", "value");
                return headers;
            }
        };

        // All fetches go through the one queue held by the application object, which needs an
        // attached activity.
        RequestQueue queue = ((MainApplication) getActivity().getApplication()).getRequestQueue();
        queue.add(req);
    }

    private void updateListView(){
        // The adapter gets a fresh list of maps rebuilt from mNewsItemList, so rows removed from
        // or added to that list show up only after this call.
        volleyAdapter.mDataList = getNewsData();
        volleyAdapter.notifyDataSetChanged();
        if (isLoadMoreData){
            // After a load-more, the list scrolls 120 pixels over 500 ms so that the appended rows
            // come into view.
            mNewsListView.smoothScrollBy(120,500);
        }
        MainApplication.isLoadingData = false;
    }

    /**
     * Converts each item to a map keyed by its field names, in list order; RN is left out.
     */
    private ArrayList<HashMap<String, String>> getNewsData(){
        ArrayList<HashMap<String, String>> mDataList = new ArrayList<HashMap<String, String>>();
        for (NewsItem item : mNewsItemList){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ID", item.getID());
            map.put("TITLE",item.getTITLE());
            map.put("SUBTITLE",item.getSUBTITLE());
            map.put("IMAGEURL",item.getIMAGEURL());
            map.put("FOCUSIMAGE",item.getFOCUSIMAGE());
            map.put("DOCIMAGE",item.getDOCIMAGE());
            map.put("FROMNAME",item.getFROMNAME());
            map.put("LISTSHOWTIME",item.getLISTSHOWTIME());
            map.put("CONTENTTEXT",item.getCONTENTTEXT());
            mDataList.add(map);
        }
        return mDataList;
    }

    @Override
    public void onRefresh() {
        // The request is sent one second after the pull, and the refresh indicator is hidden then,
        // before the answer arrives.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
                isLoadMoreData = false;
                currPage = 1;
                loadNewsData(currPage);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMoreData = true;
                loadNewsData(currPage);
                // The load-more indicator is stopped as soon as the request is queued, not when
                // its answer is shown.
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 1000);
    }

    /**
     * Runs on the layout's next message-loop pass, resets paging to page 1, fetches it, and shows
     * the refresh indicator.
     */
    private void autoRefresh() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                isLoadMoreData = false;
                currPage = 1;
                loadNewsData(currPage);
                swipeToLoadLayout.setRefreshing(true);
            }
        });

    }

    public void loadData() {
        // Each call to queryData appends every cached row to mNewsItemList as well as returning
        // them, so it runs once here, and this branch adds rows to the list that item clicks
        // index into.
        ArrayList<HashMap<String, String>> mCachedList = queryData();
        if (mCachedList.size()>0){ //数据库中有保存数据
            // The cached maps are used as they are, so these rows have no SUBTITLE, FOCUSIMAGE or
            // DOCIMAGE entries.
            volleyAdapter.mDataList = mCachedList;
            volleyAdapter.notifyDataSetChanged();
        }else{
            // loadData runs once per fragment instance, so currPage is still 1 here.
            loadNewsData(currPage);
        }

        Handler mAutoRefreshHandler = new Handler();
        // This fetch runs 2000 ms later whether or not cached rows were shown, so the network
        // always replaces the cache with page 1. It is skipped once the fragment has left its
        // activity.
        mAutoRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新数据
                if (isAdded()) {
                    // Page 1 resets the list, so the cached rows shown at first are replaced by
                    // the fresh ones once they arrive.
                    loadNewsData(1);
                }
            }
        }, 2000);

    }

    /**
     * Only ID, TITLE, IMAGEURL, FROMNAME, LISTSHOWTIME and CONTENTTEXT are stored, tagged with the
     * catalog key; subtitle and the other images are not, so queryData cannot restore them.
     */
    private void cacheData(NewsItem mNewsItem){
        ContentValues values = new ContentValues();
        values.put("ID",mNewsItem.getID());
        values.put("TITLE",mNewsItem.getTITLE());
        values.put("IMAGEURL",mNewsItem.getIMAGEURL());
        values.put("FROMNAME",mNewsItem.getFROMNAME());
        values.put("LISTSHOWTIME",mNewsItem.getLISTSHOWTIME());
        values.put("CONTENTTEXT",mNewsItem.getCONTENTTEXT());
        values.put("NEWS_KEY", mNewUrlKey);
        mSqLiteDatabase.insert("news",null,values);

    }

    /**
     * Called before a page-1 answer clears the list, so it removes from the cache exactly the
     * items that answer replaces.
     */
    private void cleanOldData(){
        for (NewsItem mItem : mNewsItemList){
            deleteData(mItem.getID());
        }
    }

    private void deleteData(String mID){
        //删除操作
        String[] whereArgs = new String[] {mID};
        // Rows are matched by ID alone, whatever their NEWS_KEY; the ID is bound as an argument,
        // not spliced into the SQL.
        mSqLiteDatabase.delete("news", "ID=?", whereArgs);
    }

    private ArrayList<HashMap<String, String>> queryData(){
        ArrayList<HashMap<String, String>> mLoopArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = (new DatabaseHelper(getActivity()).getWritableDatabase());
        String[] whereArgs = new String[]{mNewUrlKey};
        // Only rows stored under the current catalog key are read, newest LISTSHOWTIME first.
        Cursor cursor = db.query("news",
                new String[]{"ID","TITLE","IMAGEURL","FROMNAME","LISTSHOWTIME","CONTENTTEXT"},
                "NEWS_KEY=?",
                whereArgs ,
                null,
                null,
                "LISTSHOWTIME DESC");

        while (cursor.moveToNext()) {
            String mIDValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("ID"));
            String mTITLEValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("TITLE"));
            String mIMAGEURLValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("IMAGEURL"));
            String mFROMNAMEValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("FROMNAME"));
            String mLISTSHOWTIMEValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("LISTSHOWTIME"));
            String mCONTENTTEXTValue = cursor.getString(cursor
                    .getColumnIndexOrThrow("CONTENTTEXT"));
            Log.i("MARK", ":" + mIDValue + "|" + mTITLEValue + ".");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ID", mIDValue);
            map.put("TITLE",mTITLEValue);
            map.put("IMAGEURL",mIMAGEURLValue);
            map.put("FROMNAME",mFROMNAMEValue);
            map.put("LISTSHOWTIME",mLISTSHOWTIMEValue);
            map.put("CONTENTTEXT",mCONTENTTEXTValue);
            mLoopArray.add(map);

            NewsItem newsItem = new NewsItem();
            newsItem.setID(mIDValue);
            newsItem.setTITLE(mTITLEValue);
            newsItem.setIMAGEURL(mIMAGEURLValue);
            newsItem.setFROMNAME(mFROMNAMEValue);
            newsItem.setLISTSHOWTIME(mLISTSHOWTIMEValue);
            newsItem.setCONTENTTEXT(mCONTENTTEXTValue);
            // Items are appended in the same order as the maps, so a row position in the adapter
            // indexes the matching item in mNewsItemList.
            this.mNewsItemList.add(newsItem);

        }
        cursor.close();
        // This closes only the connection opened at the top of this method; mSqLiteDatabase stays
        // open for later inserts and deletes.
        db.close();
        return mLoopArray;
    }

}
