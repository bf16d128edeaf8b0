/*
 * Shows one article in a WebView and lets the user bookmark, share and like it. onCreate reads the
 * article fields from the intent extras and opens a writable SQLite database that stays open until
 * onDestroy. It sets the bookmark icon from whether a matching row exists, then loads a page
 * address made of a base string resource plus contentID and ".do". While the page loads,
 * MyWebChromeClient runs javaScriptHandle again and again to hide player elements and set font
 * sizes, and hides the loading GIF near the end. Bookmarks are rows in table "news" matched on "M"
 * plus contentID and the kMARK_KEY string. A like is sent as a Volley GET on the application's
 * request queue, and once one succeeds no more are sent from this activity.
 */
package com.tellavia.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellavia.app.Tools.DatabaseHelper;
import com.tellavia.app.Tools.SystemUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MainNewDetailActivity extends MainBaseActivity {
    private ImageButton mBack, mShare, mZan, mMark;
    private WebView mWebView;
    private ProgressBar mPB;
    private ImageView gif_loading;
    private SQLiteDatabase mSqLiteDatabase;    //声明一个SQLiteDatabase对象。
    private MainApplication application;
    private static final String TAG = "TAG";

    /**
     * Filled from the extras in onCreate; Bundle.getString gives null for any key the caller did
     * not send.
     */
    String contentID, contenttext, contenttitle, contentimgeurl, contentsubtitle, contentfrom, contenttime;
    String catalogId;

    /**
     * Appended to the getFilesDir() path to form the WebView app cache directory, set in
     * initWebView and removed in clearWebViewCache.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache"; // web缓存目录

    /**
     * Set only by a successful like response. From then on postData returns at once, so a second
     * tap sends nothing, while a failed request leaves it false so the user can try again.
     */
    boolean isZaned=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_detail);
        // The caller must supply extras, since b is used with no null check.
        Bundle b = this.getIntent().getExtras();
        contentID = b.getString("contentID");
        contenttext = b.getString("contenttext");
        // The subtitle is read under the key the lists send it with, contentsubtitle.
        contentsubtitle = b.getString("contentsubtitle");
        contentfrom = b.getString("contentfrom");
        contenttime = b.getString("contenttime");
        contenttitle = b.getString("contenttitle");
        contentimgeurl = b.getString("contentimgeurl");

        catalogId = b.getString("catalogId");

        application = (MainApplication) getApplication();
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The database is opened once here and used by every bookmark method; onDestroy closes it.
        mSqLiteDatabase = dbHelper.getWritableDatabase();

        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMark = (ImageButton) findViewById(R.id.nav_mark);
        mMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table is queried on each tap, so the toggle follows the stored rows rather
                // than the current icon.
                if (queryOneData(contentID)) {
                    deleteData(contentID);
                } else {
                    addData();
                }
            }
        });
        if (queryOneData(contentID)) {
            mMark.setImageResource(R.drawable.mark);
        } else {
            mMark.setImageResource(R.drawable.mark_white);
        }
        mShare = (ImageButton) findViewById(R.id.nav_share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        mZan = (ImageButton) findViewById(R.id.nav_zan);
        mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zan();
            }
        });


        mPB = (ProgressBar) findViewById(R.id.news_detail_loading);
        mPB.setVisibility(View.GONE);

        // For example, contentID "123" gives kH5_URL + "123.do"; a push launch uses kPUSHT_URL
        // instead, but showShare always builds its link from kH5_URL.
        String u = this.getString(R.string.kH5_URL) + this.contentID + ".do";
        boolean push = b.getBoolean("push");
        if (push) {
            u = this.getString(R.string.kPUSHT_URL) + this.contentID + ".do";
        }
        // Sets mWebView, so this must run before any progress callback can reach javaScriptHandle.
        this.openWebView(u);

        gif_loading = (ImageView) findViewById(R.id.gif_loading);
        // The animated loading image stays visible until progress passes 90, and postData shows it
        // again while a like request is in flight.
        Glide.with(getBaseContext()).load(R.drawable.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_loading);
    }

    private void openWebView(String url) {
        // The plain WebViewClient keeps link navigation inside this view, and MyWebChromeClient
        // reports load progress; initWebView then sets JavaScript, cache and storage options.
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        initWebView();
    }

    /**
     * Each step uses one javascript: URL to define a function and a second loadUrl to call it.
     * Each loop pass redefines the same function name, so each call runs the definition just made.
     * onProgressChanged calls this each time progress is above 20, so the scripts can run several
     * times for one page.
     */
    public void javaScriptHandle() {

        String strIds = "player1&player2&player3&player4";
        // Splitting on "&" gives four element ids, and each of them gets display none.
        String[] arrayIds = strIds.split("&");
        for (int i = 0; i < arrayIds.length; i++) {
            System.out.println(TAG + arrayIds[i]);
            String fun = "javascript:function HidenID(){document.getElementById('" + arrayIds[i] + "').style.display='none';}";
            Log.i(TAG, fun);
            mWebView.loadUrl(fun);
            mWebView.loadUrl("javascript:HidenID()");
        }

        String strClasss = "article-title icb-width&article-data icb-width clearself";
        String[] arrayClasss = strClasss.split("&");
        // Paired by index with arrayClasss, so the first class gets 18px and the second 10px; this
        // array must be at least as long as arrayClasss or the loop throws.
        String[] arrayfontSize = {"18", "10"};
        for (int i = 0; i < arrayClasss.length; i++) {
            System.out.println(TAG + arrayClasss[i]);
            String fun = "javascript:function HidenClass(){var x = document.getElementsByClassName('" + arrayClasss[i] + "');var i;" +
                    "for (i = 0; i < x.length; i++) {x[i].style.fontSize = '" + arrayfontSize[i] + "px';}}";
            Log.i(TAG, fun);
            mWebView.loadUrl(fun);
            mWebView.loadUrl("javascript:HidenClass()");
        }

        // The font size of the content element comes from MainApplication.getH5FontSize() each
        // time the script runs.
        String fun = "javascript:function HidenIDCONTENT(){document.getElementById('content').style.fontSize = '" + application.getH5FontSize() + "px';}";
        mWebView.loadUrl(fun);
        mWebView.loadUrl("javascript:HidenIDCONTENT()");

    }

    /**
     * The stored ID is "M" + contentID and NEWS_KEY is kMARK_KEY, the same pair that queryOneData
     * and deleteData match on, so the prefix and key must stay the same in all three. If insert
     * returns -1, no toast shows and the icon stays as it was.
     */
    private void addData() {
        ContentValues cv = new ContentValues();
        cv.put("ID", "M" + contentID);
        cv.put("TITLE", contenttitle);
        cv.put("IMAGEURL", contentimgeurl);
        cv.put("FROMNAME", contentfrom);
        cv.put("LISTSHOWTIME", contenttime);                                       //参数 1 是字段名称，参数 2 为添加的内容。
        cv.put("CONTENTTEXT", contenttext);
        cv.put("NEWS_KEY", getString(R.string.kMARK_KEY));
        long row = mSqLiteDatabase.insert("news", null, cv);
        if (row != -1) {                                               //插入失败时返回-1。
            Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
            mMark.setImageResource(R.drawable.mark);
        }
    }

    private void queryData() {
        Cursor cursor = mSqLiteDatabase.query("news", new String[]{"ID", "TITLE", "IMAGEURL", "FROMNAME", "LISTSHOWTIME", "CONTENTTEXT"}, null, null, null, null, null);
        while (cursor.moveToFirst()) {
            for (int j = 0, n = cursor.getCount(); j < n; j++) {
                String ret = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                String contenttitle = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
                Log.i(TAG, j + ":" + ret + "|" + contenttitle + ".");
            }
        }
    }

    /**
     * For example, id "42" matches rows with ID "M42" and NEWS_KEY equal to kMARK_KEY, and any
     * match at all gives true. The cursor is closed before the result is returned.
     */
    private boolean queryOneData(String id) {
        String NEWS_KEY = this.getString(R.string.kMARK_KEY);
        String[] whereArgs = new String[]{"M" + id, NEWS_KEY};
        Cursor cursor = mSqLiteDatabase.query("news", new String[]{"ID", "NEWS_KEY", "TITLE", "IMAGEURL", "FROMNAME", "LISTSHOWTIME", "CONTENTTEXT"}, "ID=? AND NEWS_KEY=?", whereArgs, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    private void deleteData(String id) {
        String NEWS_KEY = this.getString(R.string.kMARK_KEY);
        // Removes every row that matches the ID and key pair, then shows the unmarked icon.
        String[] whereArgs = new String[]{"M" + id, NEWS_KEY};
        long row = mSqLiteDatabase.delete("news", "ID=? AND NEWS_KEY=?", whereArgs);                        //参数1 是表名，参数2 跟sql语句的where作用一样，参数3 要跟参数2 配合使用。
        if (row != -1) {
            Toast.makeText(this, "取消收藏", Toast.LENGTH_LONG).show();
            mMark.setImageResource(R.drawable.mark_white);
        }
    }

    private void updateData(String _id) {
        ContentValues cv = new ContentValues();
        cv.put("TITLE", "国庆假已经结束了");                                                          //参数 1 是字段名称，参数 2 为更新后的结果。
        String[] whereArgs = new String[]{_id};
        mSqLiteDatabase.update("news", cv, "ID=?", whereArgs);
    }

    private void showShare1() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(this.contenttitle);
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("我是分享文本");
        oks.setImageUrl("http://fastdfs.jpush.cn:8080/push01/M00/02/38/eS4UL1oBx_yAYdYTAAAirvKw700279.png");
        oks.setUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }

    private void showShare() {

        // The subtitle field is overwritten with the title when it is empty, so later shares also
        // use the title as their text. An empty image address falls back to a fixed default image,
        // and the link, site and title addresses are all set to the same page address.
        String url = this.getString(R.string.kH5_URL) + this.contentID + ".do";
        String title = this.contenttitle;
        if (this.isEmpty(this.contentsubtitle)) {
            this.contentsubtitle = this.contenttitle;
        }

        String text = this.contentsubtitle;
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);

        oks.setText(text);

        // 没有图片时使用默认图片
        if (this.isEmpty(this.contentimgeurl)) {
            oks.setImageUrl("http://fastdfs.jpush.cn:8080/push01/M00/02/38/eS4UL1oBx_yAYdYTAAAirvKw700279.png");
        } else {
            oks.setImageUrl(this.contentimgeurl);
        }
        oks.setUrl(url);

        oks.setSiteUrl(url);
        oks.setTitleUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Counts null, an empty string and the literal four-character text "null" as empty; so a
     * subtitle of "null" falls back to the title.
     */
    public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0 || str.equals("null")) return true;
        return false;
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    @Override
    protected void onDestroy() {
        // The database is closed before the superclass teardown, after which no bookmark method
        // may use it.
        mSqLiteDatabase.close();
        super.onDestroy();
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Online, every load goes to the network; offline, a cached copy is used even if it has
        // expired.
        if (SystemUtils.isNetworkAvailable(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        // LOAD_NO_CACHE，不使用缓存，只从网络获取数据。

        //关闭Dom Storage
        mWebView.getSettings().setDomStorageEnabled(false);

        //支持数据库
        mWebView.getSettings().setDatabaseEnabled(true);

        // The same directory path is rebuilt in clearWebViewCache, so both must use
        // APP_CACHE_DIRNAME.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        Log.i(TAG,"cacheDirPath="+cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);//支持缓存
    }

    //删除Web 缓存
    public void clearWebViewCache() {
        // Exceptions from deleteDatabase are printed and swallowed, so the directory removal below
        // still runs.
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }

        //删除webview缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    public void clearWebViewCache1() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }

        //删除webview缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     *
     * @param file
     */
    public void deleteFile(File file) {

        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        // Children are removed first because File.delete fails on a directory that is not empty;
        // the last delete then removes the emptied directory, or repeats the attempt for a plain
        // file. A path that does not exist is only logged.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }



    /**
     * This is an inner class, so it uses the activity's gif_loading and javaScriptHandle directly.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Every progress callback above 20 runs the scripts again; for example, reports of 30,
            // 60 and 100 run them three times.
            if (newProgress > 20) {
                javaScriptHandle();
            }

            if (newProgress > 90) {
                gif_loading.setVisibility(View.GONE);
            }
        }
    }


    public void zan(){
        postData();
    }



    private void postData(){

        // The like request is sent at most once after a success; taps during a request still in
        // flight are not blocked, because the flag is set only when the response arrives.
        if(isZaned){
            return;
        }

        gif_loading.setVisibility(View.VISIBLE);

        // A null or empty catalogId becomes "", so the query reads "catalogId=" and not
        // "catalogId=null"; for example, contentID "7" gives the base URL +
        // "?topicId=7&catalogId=".
        if(TextUtils.isEmpty(this.catalogId)){
            this.catalogId = "";
        }
        String str = getString(R.string.kArticle_Like_Add_URL) + "?topicId=" + this.contentID + "&catalogId=" + this.catalogId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, str,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so the views can be
                        // updated here directly.
                        isZaned = true;
                        gif_loading.setVisibility(View.GONE);
                        mZan.setImageResource(R.drawable.zan);
                        Toast.makeText(getBaseContext(), "点赞成功", Toast.LENGTH_LONG).show();
                        Log.i("TAG_ZAN", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading image is hidden; isZaned stays false and the icon is
                // unchanged.
                Log.e(TAG, error.getMessage(), error);
                gif_loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers declare,
                    // and the cache entry is built from those headers.
                    String str = new String(response.data, "UTF-8");
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception je) {
                    return Response.error(new ParseError(je));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each like request carries this fixed header pair.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("key", "value");
                return headers;
            }
        };
        // Likes go through the app's one request queue.
        RequestQueue queue = application.getRequestQueue();
        queue.add(stringRequest);
    }





}
