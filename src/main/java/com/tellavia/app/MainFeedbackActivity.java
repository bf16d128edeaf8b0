/*
 * A feedback screen where the user types advice and submits it as a GET request on the app's
 * shared Volley queue. Blank input is refused with an inline error. Otherwise the trimmed text is
 * URL-encoded into the query, and a looping GIF shows while the request is in flight. On success
 * the screen shows a toast and closes, and the reply is only logged. On failure the loading
 * indicators are hidden and the screen stays open, so the user can submit again.
 */
package com.tellavia.app;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedbackActivity extends MainBaseActivity
{

    private TextView mNav_Title;
    private ImageButton mBack;
    private Button mSubmitBtn;
    private EditText mSuggestET;
    private ProgressBar mPB;
    private ImageView gif_loading;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_feedback);

        mNav_Title = (TextView) findViewById(R.id.back_title);
        mNav_Title.setText("意见反馈");
        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                finish();
            }
        });

        mSuggestET = (EditText) findViewById(R.id.suggest_et);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // Whitespace-only input counts as empty and keeps focus on the field; the same
                // trimmed text is what gets sent.
                if (mSuggestET.getText().toString().trim().isEmpty()) {
                    mSuggestET.setError("输入内容不能为空");
                    mSuggestET.requestFocus();
                } else {
                    postData(mSuggestET.getText().toString().trim());
                }
            }
        });

        mPB = (ProgressBar) findViewById(R.id.news_detail_loading);
        // This progress bar starts hidden and the callbacks only hide it again, so the GIF below
        // is the visible loading cue.
        mPB.setVisibility(View.GONE);

        gif_loading = (ImageView) this.findViewById(R.id.gif_loading);
        // The GIF is loaded now but kept invisible until postData runs.
        Glide.with(getBaseContext())
                .load(R.drawable.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gif_loading);
        gif_loading.setVisibility(View.INVISIBLE);
    }

    private void postData(String adv)
    {
        gif_loading.setVisibility(View.VISIBLE);
        // Uri.encode percent-escapes the text, so advice such as "a b" is sent as ?advice=a%20b.
        String url = getString(R.string.kFeedback_URL) + "?advice=" + Uri.encode(adv);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        mPB.setVisibility(View.GONE);
                        gif_loading.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "提交成功，感谢反馈", Toast.LENGTH_LONG).show();
                        Log.i("TAG_FEEDBACK", response);
                        // finish() does not stop this callback, so the JSON parsing below still
                        // runs and only logs the "success" array.
                        finish();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("success");
                            Log.i("TAG_FEEDBACK", jsonArray.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e("TAG", error.getMessage(), error);
                        // The activity stays open with the user's text still in the field.
                        mPB.setVisibility(View.GONE);
                        gif_loading.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                try {
                    // Decodes the body as UTF-8 whatever charset the response headers declare.
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds one fixed header to this request.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("key", "value");
                return headers;
            }
        };
        // Uses the application-wide queue rather than creating a new one per submission.
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed()
    {
        scrollToFinishActivity();
    }

}
