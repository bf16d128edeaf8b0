/*
 * Shows three image buttons, and each opens MainH5Activity with a page address under "url" and a
 * heading under "title" in its extras. The inflated root view is kept in a field, so when this
 * page is shown again the same views and listeners are reused.
 */
package com.tellavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class MainInfoTwoFragment extends Fragment implements View.OnClickListener{

    private View mRootView;
    private ImageButton mOneBtn,mTwoBtn,mThreeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the listeners only once per fragment instance; later calls skip
        // straight to detaching and returning the cached view.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_main_info_two,container,false);
            mOneBtn = (ImageButton) mRootView.findViewById(R.id.one_btn);
            mTwoBtn = (ImageButton) mRootView.findViewById(R.id.two_btn);
            mThreeBtn = (ImageButton) mRootView.findViewById(R.id.three_btn);
            mOneBtn.setOnClickListener(this);
            mTwoBtn.setOnClickListener(this);
            mThreeBtn.setOnClickListener(this);

        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }


        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // A new intent and bundle are built for each click; an id not handled by the switch still
        // starts MainH5Activity, with an empty bundle.
        Intent i = new Intent();
        i.setClass(getActivity(),MainH5Activity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.one_btn:
                bundle.putString("url","http://www.portal.example/m/html/app3/ldcy.html");
                bundle.putString("title","主席、副主席");
                break;
            case R.id.two_btn:
                bundle.putString("url","http://www.portal.example/m/html/app3/cwwy.html");
                bundle.putString("title","常务委员");
                break;
            case R.id.three_btn:
                bundle.putString("url","http://www.portal.example/m/html/app3/zywy.html");
                bundle.putString("title","中央委员");
                break;
        }
        i.putExtras(bundle);
        startActivity(i);

    }
}
