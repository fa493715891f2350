/*
 * Full-screen pager for viewing images: the items and the start position are read from
 * GlobalCurrentData when the activity is created. GalleryAdapter builds each page and
 * ViewPagerAdapter wraps it for the pager. The close button and a tap on any page both finish the
 * activity.
 */
package com.obsazo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.XingyuanViewPager;
import android.view.View;
import android.widget.Button;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.adapter.GalleryAdapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;

/**
 * 本类功能：用于图片查看的Activity
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private Button xyh_activity_gallery_close;
    private XingyuanViewPager xyh_activity_gallery_pager;

    private GalleryAdapter mGalleryAdapter;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyh_activity_gallery);
        // initView must run first, since initShow uses the pager it looks up.
        initView();
        initShow();
    }

    private void initView() {
        xyh_activity_gallery_close = (Button) findViewById(R.id.xyh_activity_gallery_close);
        xyh_activity_gallery_close.setOnClickListener(this);

        xyh_activity_gallery_pager = (XingyuanViewPager) findViewById(R.id.xyh_activity_gallery_pager);
    }

    private void initShow() {
        mGalleryAdapter = new GalleryAdapter(this, R.layout.xyh_listitem_gallery);
        mGalleryAdapter.setItemList(GlobalCurrentData.getDisplayItems());

        mViewPagerAdapter = new ViewPagerAdapter(mGalleryAdapter);
        xyh_activity_gallery_pager.setAdapter(mViewPagerAdapter);
        // The position is set after the adapter, so the pager can open on the chosen item.
        xyh_activity_gallery_pager.setCurrentItem(GlobalCurrentData.getDisplayItemsPosition());

        // A tap on a page closes the viewer, the same as the close button.
        mGalleryAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
