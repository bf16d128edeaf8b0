/*
 * Shows one news category as a pull-to-refresh, load-more list whose header is an image banner.
 * Both are fed from JSON over Volley and cached in the SQLite table "news". The fragment arguments
 * give the news key, which is added to the list URL and tags cached list rows, and the banner URL,
 * which is fetched as is and tags cached banner rows. onCreateView builds the views once, shows
 * any cached rows at once and queues network loads; each parsed page reply fills mNewsItemList,
 * goes into the cache and is copied into the adapter as maps, while banner replies fill mCoverList
 * and rebuild the pager. Item clicks read mNewsItemList, so it must keep the adapter's row order;
 * currPage and isLoadMoreData carry paging state between the swipe callbacks and the reply
 * handler.
 */
package com.tellavia.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tellavia.app.BannerAD.AdViewpagerUtil;
import com.tellavia.app.Tools.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMainListFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView mNewsListView;
    /**
     * Key of the news category: appended to the list URL in loadNewsData, stored as NEWS_KEY on
     * cached list rows, passed on as catalogId, and compared with kTAB_4_1_WEB_KEY to pick the
     * banner image field.
     */
    private String mNewUrlKey;
    /**
     * Used unchanged as the banner request URL and as the NEWS_KEY of cached banner rows, which
     * keeps them apart from list rows in the same table.
     */
    private String mADUrlKey;//广告链接
    /**
     * Parsed or cached items in display order; the adapter only gets map copies from getNewsData,
     * so clicks look items up here, shifted by the header.
     */
    private List<NewsItem> mNewsItemList;
    public List<NewsItem> mCoverList;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Next page to request; reset to 1 by refresh and set to page + 1 after a reply parses in
     * full.
     */
    private int currPage = 1;
    /**
     * Kept across onCreateView calls, so the views and loaded data survive when the fragment's
     * view is created again.
     */
    private View mRootView;
    private VolleyImageViewListAdapter volleyAdapter;
    private ViewPager viewpager;
    private LinearLayout lydots;
    private TextView tvtxt;
    private TextView tv_txt_bg;
    /**
     * Banner image URLs, one per cover item, in the same order as mCoverList.
     */
    private String[] urls;
    private AdViewpagerUtil adViewpagerUtil;
    /**
     * True while the latest request came from a load-more swipe; updateListView then scrolls the
     * list a little to show the new rows.
     */
    private boolean isLoadMoreData = false;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsMainListFragment.
     */
    public static NewsMainListFragment newInstance(String param1, String param2) {
        NewsMainListFragment fragment = new NewsMainListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsMainListFragment() {
        // Required empty public constructor
    }
    /**
     * ARG_PARAM1 carries the news key and ARG_PARAM2 the banner URL; onCreate reads both.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are read here, before onCreateView, which uses them for the first loads.
        if (getArguments() != null) {
            mNewUrlKey = getArguments().getString(ARG_PARAM1);
            mADUrlKey = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds views and starts loading; later calls return the same root.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_news_main_list, container, false);
            // Inflated without a parent because this banner block becomes the list's header view
            // further down.
            View v =  View.inflate(getActivity(), R.layout.fragment_news_main_ad_layout, null);
            viewpager = (ViewPager) v.findViewById(R.id.viewpager);
            lydots = (LinearLayout) v.findViewById(R.id.ly_dots);
            tvtxt = (TextView) v.findViewById(R.id.tv_txt);
            tvtxt.setBackgroundColor(Color.argb(0, 0, 0, 0));
            tv_txt_bg = (TextView) v.findViewById(R.id.tv_txt_bg);
            // The title sits on a transparent background over tv_txt_bg, which is black at alpha
            // 100 of 255, tinting the area behind the title.
            tv_txt_bg.setBackgroundColor(Color.argb(100, 0, 0, 0));
            mCoverList = new ArrayList<>();
            // Runs before mSqLiteDatabase is assigned; this works because queryCoverData opens its
            // own connection and the Volley callbacks that write through mSqLiteDatabase are
            // delivered later on the main thread.
            loadInitCoverData();
            currPage = 1;
            swipeToLoadLayout = (SwipeToLoadLayout) mRootView.findViewById(R.id.swipeToLoadLayout);
            swipeToLoadLayout.setOnRefreshListener(this);
            swipeToLoadLayout.setOnLoadMoreListener(this);
            mNewsListView = (ListView) mRootView.findViewById(R.id.swipe_target);
            mNewsItemList = new ArrayList<>();
            mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Header views count as list positions, so position 1 maps to mNewsItemList
                    // index 0.
                    NewsItem newsItem = mNewsItemList.get(position - 1);
                    openWebPage(newsItem);
                }
            });

            // Added before setAdapter, which ListView requires for header views on older Android
            // versions.
            mNewsListView.addHeaderView(v);
            // Starts with an empty list, as mNewsItemList has no items yet.
            volleyAdapter = new VolleyImageViewListAdapter(getContext(),getNewsData());
            mNewsListView.setAdapter(volleyAdapter);
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            mSqLiteDatabase = databaseHelper.getWritableDatabase();
            // This must follow the adapter and mNewsItemList setup: the cached path writes into
            // volleyAdapter.mDataList, and queryData appends to mNewsItemList.
            loadData();
        }
        // A reused root may still be attached to the container of an earlier view; a view can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void loadNewsData(final int page) {
        // For page 2 the URL ends in "&pageSize=10&pageNo=2", asking for ten articles per page.
        String url = getString(R.string.kNews_URL)+mNewUrlKey+"&pageSize=10&pageNo="+page;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG_NEWS", response);
                        try {
                            // A first-page reply replaces everything: rows cached for the items
                            // now listed are deleted by ID and the list is emptied, so those rows
                            // are not kept next to the new ones.
                            if (page == 1) {
                                cleanNewsOldData();
                                mNewsItemList.clear();
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // Every field is read with getString or getInt, so a missing key
                            // throws JSONException and stops the loop at that article.
                            JSONArray jsonArray = jsonObject.getJSONArray("articleList");
                            for (int i = 0;i<jsonArray.length();i++) {
                                JSONObject object = (JSONObject)jsonArray.opt(i);
                                NewsItem newsItem = new NewsItem();
                                newsItem.setID(object.getString("ID"));
                                newsItem.setTITLE(object.getString("TITLE"));
                                newsItem.setSUBTITLE(object.getString("SUBTITLE"));
                                newsItem.setIMAGEURL(object.getString("IMAGEURL"));
                                newsItem.setFOCUSIMAGE(object.getString("FOCUSIMAGE"));
                                newsItem.setDOCIMAGE(object.getString("DOCIMAGE"));
                                newsItem.setFROMNAME(object.getString("FROMNAME"));
                                newsItem.setLISTSHOWTIME(object.getString("LISTSHOWTIME"));
                                newsItem.setCONTENTTEXT(object.getString("CONTENTTEXT"));
                                newsItem.setRN(object.getInt("RN"));
                                mNewsItemList.add(newsItem);

                                //缓存到sqlite数据库
                                cacheData(newsItem,mNewUrlKey);
                            }
                            updateListView();
                            // The page counter only advances after the whole array has been
                            // parsed, so a failed load-more asks for the same page again; it
                            // follows the page answered, so two answers for page 1 lead to page 2.
                            // If parsing fails partway, the items already added and cached stay,
                            // and the list view is updated to show them.
                            currPage = page + 1;
                        }catch (JSONException e){
                            e.printStackTrace();
                            updateListView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list keeps its current rows and currPage is
                // unchanged.
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers give, and
                    // the Volley cache entry is built from those headers.
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("key","value");
                return header;
            }
        };
        ((MainApplication) getActivity().getApplication()).getRequestQueue().add(stringRequest);
    }
    private void updateListView(){
        // The adapter's rows are rebuilt in full from mNewsItemList on every update.
        volleyAdapter.mDataList = getNewsData();
        volleyAdapter.notifyDataSetChanged();
        // After a load-more the list scrolls down 120 pixels over 500 ms to bring new rows into
        // view.
        if(isLoadMoreData) mNewsListView.smoothScrollBy(120,500);
        // Clears the app-wide loading flag once a reply has been handled, whether or not it
        // parsed.
        MainApplication.isLoadingData = false;
    }
    private ArrayList<HashMap<String, String>> getNewsData(){
        // Converts each item into a map keyed by the same names as the JSON fields; RN is not
        // copied.
        ArrayList<HashMap<String, String>>  mlist =new ArrayList<>();
        for (NewsItem item : mNewsItemList) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ID", item.getID());
            map.put("TITLE", item.getTITLE());
            map.put("SUBTITLE", item.getSUBTITLE());
            map.put("IMAGEURL", item.getIMAGEURL());
            map.put("FOCUSIMAGE", item.getFOCUSIMAGE());
            map.put("DOCIMAGE", item.getDOCIMAGE());
            map.put("FROMNAME", item.getFROMNAME());
            map.put("LISTSHOWTIME", item.getLISTSHOWTIME());
            map.put("CONTENTTEXT", item.getCONTENTTEXT());
            mlist.add(map);
        }
        return mlist;
    }
    @Override
    public void onRefresh() {
        // After a 1000 ms delay the spinner is stopped before the request is queued, so the reply
        // arrives with no refresh indicator showing.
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
                // Asks for currPage, which the last fully parsed reply set to the page after it;
                // the load-more indicator is stopped as soon as the request is queued, not when it
                // answers.
                isLoadMoreData = true;
                loadNewsData(currPage);
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 1000); // 1s
    }
    private void autoRefresh(){
        // Unlike onRefresh there is no delay, and the refresh indicator is switched on rather than
        // off after page 1 is queued.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                currPage = 1;
                loadNewsData(currPage);
                isLoadMoreData = false;
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }
    private void loadCoverData(){
        // mADUrlKey is the complete request URL, with no base prefix or paging.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mADUrlKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the fragment left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // Rows cached for the banners now shown are deleted by ID before the list
                        // is cleared, so the reply replaces them.
                        cleanADOldData();
                        mCoverList.clear();
                        cleanADOldData();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("articleList");
                            for (int i = 0;i<jsonArray.length();i++) {
                                JSONObject object = (JSONObject)jsonArray.opt(i);
                                NewsItem newsItem = new NewsItem();
                                newsItem.setID(object.getString("ID"));
                                newsItem.setTITLE(object.getString("TITLE"));
                                newsItem.setSUBTITLE(object.getString("SUBTITLE"));
                                newsItem.setIMAGEURL(object.getString("IMAGEURL"));
                                newsItem.setFOCUSIMAGE(object.getString("FOCUSIMAGE"));
                                newsItem.setDOCIMAGE(object.getString("DOCIMAGE"));
                                newsItem.setFROMNAME(object.getString("FROMNAME"));
                                newsItem.setLISTSHOWTIME(object.getString("LISTSHOWTIME"));
                                newsItem.setCONTENTTEXT(object.getString("CONTENTTEXT"));
                                newsItem.setRN(object.getInt("RN"));
                                mCoverList.add(newsItem);
                                //缓存
                                cacheCoverData(newsItem,mADUrlKey);
                            }
                            updateADview();
                        }catch (JSONException e){
                            e.printStackTrace();
                            updateADview();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("key","value");
                return header;
            }
        };
        ((MainApplication) getActivity().getApplication()).getRequestQueue().add(stringRequest);
    }
    private void updateADview(){
        // One URL per cover, each kMAIN_URL followed by an image path: DOCIMAGE when the news key
        // is kTAB_4_1_WEB_KEY, FOCUSIMAGE otherwise.
        urls = new String[mCoverList.size()];
        Log.i("TAG",mCoverList.toString());
        for (int i = 0; i < mCoverList.size(); i++) {
            NewsItem item = mCoverList.get(i);
            String DOC_KEY = getString(R.string.kTAB_4_1_WEB_KEY);
            if (mNewUrlKey.equals(DOC_KEY)) {
                urls[i] = getString(R.string.kMAIN_URL)+item.getDOCIMAGE();
            } else {
                urls[i] = getString(R.string.kMAIN_URL)+item.getFOCUSIMAGE();
            }
        }
        // The field is replaced on each update, and the listeners below are set on the new
        // instance.
        adViewpagerUtil = new AdViewpagerUtil(getContext(), viewpager, lydots, 8, 4, urls);
        adViewpagerUtil.initVps();
        // With no covers the caption shows a single space.
        String tvTxt = mCoverList.isEmpty() ? "" : mCoverList.get(0).getTITLE();
        tvtxt.setText(" "+tvTxt);
        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Click positions index mCoverList directly, unlike the page positions handled
                // below.
                NewsItem item = mCoverList.get(position);
                openWebPage(item);
            }
        });
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions are treated as 1-based with one extra page at each end: with 3
                // covers, pages 1 to 3 show the titles of items 0 to 2, page 0 shows item 0's and
                // page 4 item 2's.
                if (position == 0)
                    position = 1;
                if (position == (urls.length + 1))
                    position = urls.length;
                NewsItem item = mCoverList.get(position-1);
                String tvTxt = item.getTITLE();
                tvtxt.setText(" "+tvTxt);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    /**
     * True for null, for length zero, and for a String holding "null", which is what org.json's
     * getString returns for a JSON null value.
     */
    public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0 || str.equals("null"))
            return true;
        else
            return false;
    }
    private void openWebPage(NewsItem item){
        Intent intent = new Intent();
        // The detail screen gets the item's text fields and IMAGEURL under fixed keys, plus
        // mNewUrlKey as catalogId.
        intent.setClass(getActivity(), MainNewDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("contentID",item.getID());
        bundle.putString("contenttitle",item.getTITLE());
        bundle.putString("contentsubtitle",item.getSUBTITLE());
        bundle.putString("contenttext",item.getCONTENTTEXT());
        bundle.putString("contentfrom",item.getFROMNAME());
        bundle.putString("contenttime",item.getLISTSHOWTIME());
        bundle.putString("contentimgeurl",item.getIMAGEURL());
        bundle.putString("catalogId",mNewUrlKey);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Cached banners are shown at once when any exist, otherwise they are fetched. In both cases a
     * fresh fetch follows after 2000 ms, so an empty cache means two requests. The later fetch is
     * skipped once the fragment has left its activity.
     */
    public void loadInitCoverData(){
        // When the cache has rows, queryCoverData runs twice: once for the size test and once for
        // the list that is kept.
        if(queryCoverData(mADUrlKey).size()>0){
            mCoverList = queryCoverData(mADUrlKey);
            updateADview();
        }else{
            loadCoverData();
        }
        // new Handler() binds to the calling thread's looper, here the main thread, so the delayed
        // fetch runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    loadCoverData();
                }
            }
        }, 2000);//2秒后执行Runnable中的run方法
    }
    /**
     * Cached rows go straight to the adapter, with a network reload of page 1 after 2000 ms,
     * skipped once the fragment has left its activity. queryData runs once, as each call appends
     * the cached rows to mNewsItemList.
     */
    public void loadData(){
        ArrayList<HashMap<String, String>> cachedList = queryData(mNewUrlKey);
        if(cachedList.size()>0){
            // The cached maps go to the adapter directly; queryData has already appended the
            // matching items to mNewsItemList in the same order, which keeps click lookups
            // aligned.
            volleyAdapter.mDataList = cachedList;
            volleyAdapter.notifyDataSetChanged();
        }else {
            // currPage is 1 here, so with an empty cache page 1 is requested now and again after
            // 2000 ms.
            loadNewsData(currPage);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    loadNewsData(1);
                }
            }
        }, 2000);//2秒后执行Runnable中的run方法
    }
    /**
     * Only ID, TITLE, IMAGEURL, FROMNAME, LISTSHOWTIME and CONTENTTEXT are stored, tagged with the
     * key; SUBTITLE, FOCUSIMAGE, DOCIMAGE and RN are not cached.
     */
    private void cacheData(NewsItem item,String key) {
        ContentValues cv = new ContentValues();
        cv.put("ID", item.getID());
        cv.put("TITLE", item.getTITLE());
        cv.put("IMAGEURL", item.getIMAGEURL());
        cv.put("FROMNAME", item.getFROMNAME());
        cv.put("LISTSHOWTIME", item.getLISTSHOWTIME());
        cv.put("CONTENTTEXT", item.getCONTENTTEXT());
        cv.put("NEWS_KEY", key);
        mSqLiteDatabase.insert("news", null, cv);
    }
    /**
     * Stores in IMAGEURL the one image path updateADview will use, chosen by the same
     * kTAB_4_1_WEB_KEY test, so cached banners need no second image column.
     */
    private void cacheCoverData(NewsItem item,String key) {
        ContentValues cv = new ContentValues();
        cv.put("ID", item.getID());
        cv.put("TITLE", item.getTITLE());
        cv.put("FROMNAME", item.getFROMNAME());
        cv.put("LISTSHOWTIME", item.getLISTSHOWTIME());
        cv.put("CONTENTTEXT", item.getCONTENTTEXT());
        cv.put("NEWS_KEY", key);
        String DOC_KEY = getString(R.string.kTAB_4_1_WEB_KEY);
        if (mNewUrlKey.equals(DOC_KEY)) {
            cv.put("IMAGEURL", item.getDOCIMAGE());
        } else {
            cv.put("IMAGEURL", item.getFOCUSIMAGE());
        }
        mSqLiteDatabase.insert("news", null, cv);
    }
    /**
     * Must run before mNewsItemList is cleared, as it needs the old IDs.
     */
    private void cleanNewsOldData(){
        for (NewsItem item : mNewsItemList) {
            deleteData(item.getID());
        }
    }
    private void cleanADOldData(){
        for (NewsItem item : mCoverList) {
            deleteData(item.getID());
        }
    }
    /**
     * Deletes every row with this ID in table news whatever its NEWS_KEY, so a list refresh also
     * removes a banner row sharing that ID, and the other way round.
     */
    private void deleteData(String id){
        String whereClause = "ID=?";
        String[] whereArgs = {id};
        mSqLiteDatabase.delete("news", whereClause, whereArgs);
    }
    /**
     * Each row yields both a map for the adapter and a NewsItem for click lookups, built from the
     * same cursor position so both lists share one order.
     */
    private ArrayList<HashMap<String, String>> queryData(String key) {
        ArrayList<HashMap<String, String>>  mlist =new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // Uses a separate connection from its own helper and closes it before returning.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] columns = new String[]{"ID"
                , "TITLE"
                , "IMAGEURL"
                , "FROMNAME"
                , "LISTSHOWTIME"
                , "CONTENTTEXT"};
        String where = "NEWS_KEY=?";
        String[] selectionArgs = {key};
        String orderBy = "LISTSHOWTIME DESC";//按照时间降序排列
        Cursor cursor = db.query("news", columns, where, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndexOrThrow("ID");
            int titleIndex = cursor.getColumnIndexOrThrow("TITLE");
            int urlnameIndex = cursor.getColumnIndexOrThrow("IMAGEURL");
            int fromIndex = cursor.getColumnIndexOrThrow("FROMNAME");
            int timeIndex = cursor.getColumnIndexOrThrow("LISTSHOWTIME");
            int contentIndex = cursor.getColumnIndexOrThrow("CONTENTTEXT");
            String id = cursor.getString(idIndex);
            String title = cursor.getString(titleIndex);
            String imageUrl = cursor.getString(urlnameIndex);
            String fromname = cursor.getString(fromIndex);
            String time = cursor.getString(timeIndex);
            String content = cursor.getString(contentIndex);
            Log.i("MARK",":"+id+"|"+title+".");

            HashMap<String, String> map = new HashMap<>();
            map.put("ID",id);
            map.put("TITLE",title);
            map.put("IMAGEURL",imageUrl);
            map.put("FROMNAME",fromname);
            map.put("LISTSHOWTIME",time);
            map.put("CONTENTTEXT",content);
            mlist.add(map);

            NewsItem newsItem = new NewsItem();
            newsItem.setID(id);
            newsItem.setTITLE(title);
            newsItem.setIMAGEURL(imageUrl);
            newsItem.setFROMNAME(fromname);
            newsItem.setLISTSHOWTIME(time);
            newsItem.setCONTENTTEXT(content);
            mNewsItemList.add(newsItem);
        }
        cursor.close();
        db.close();
        return mlist;
    }
    /**
     * Returns cover items without touching mCoverList; the caller assigns the result.
     */
    private ArrayList<NewsItem> queryCoverData(String key) {
        ArrayList<NewsItem>  mlist =new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // A separate connection is needed here, because loadInitCoverData calls this before
        // onCreateView assigns mSqLiteDatabase.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] columns = new String[]{"ID"
                , "TITLE"
                , "IMAGEURL"
                , "FROMNAME"
                , "LISTSHOWTIME"
                , "CONTENTTEXT"};
        String where = "NEWS_KEY=?";
        String[] selectionArgs = {key};
        String orderBy = "LISTSHOWTIME DESC";//按照时间降序排列
        Cursor cursor = db.query("news", columns, where, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndexOrThrow("ID");
            int titleIndex = cursor.getColumnIndexOrThrow("TITLE");
            int urlnameIndex = cursor.getColumnIndexOrThrow("IMAGEURL");
            int fromIndex = cursor.getColumnIndexOrThrow("FROMNAME");
            int timeIndex = cursor.getColumnIndexOrThrow("LISTSHOWTIME");
            int contentIndex = cursor.getColumnIndexOrThrow("CONTENTTEXT");
            String id = cursor.getString(idIndex);
            String title = cursor.getString(titleIndex);
            String imageUrl = cursor.getString(urlnameIndex);
            String fromname = cursor.getString(fromIndex);
            String time = cursor.getString(timeIndex);
            String content = cursor.getString(contentIndex);
            String DOC_KEY = getString(R.string.kTAB_4_1_WEB_KEY);
            NewsItem newsItem = new NewsItem();
            newsItem.setID(id);
            newsItem.setTITLE(title);
            newsItem.setIMAGEURL(imageUrl);
            newsItem.setFROMNAME(fromname);
            newsItem.setLISTSHOWTIME(time);
            newsItem.setCONTENTTEXT(content);
            // The cached IMAGEURL goes back into the field updateADview reads for this key:
            // DOCIMAGE for kTAB_4_1_WEB_KEY, FOCUSIMAGE for any other.
            if (mNewUrlKey.equals(DOC_KEY)) {
                newsItem.setDOCIMAGE(imageUrl);
            } else {
                newsItem.setFOCUSIMAGE(imageUrl);
            }
            mlist.add(newsItem);

        }
        cursor.close();
        db.close();
        return mlist;
    }
}
