/*
 * Shows three guide images in a ViewPager and opens the login screen when the last image is
 * tapped. onCreate builds one center-cropped ImageView per drawable into pages, and
 * ImagePagerAdapter serves those same views by index. The last page's click listener is attached
 * only in onPageSelected, so a tap there starts login only after that page has been selected by
 * swiping.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private int[] guideImages;
    private ViewPager pager;
    private List<ImageView> pages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pager = (ViewPager) findViewById(R.id.vp_start);
        MyApplication.getInstance().addActivity(this);
        guideImages = guideImageIds();
        pages = new ArrayList<ImageView>();
        // The page listener and a new adapter are set on each pass; the adapter reads pages when
        // the pager asks for them, so after the last pass it covers all three images.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(guideImages[i]);
            pages.add(iv);
            pager.setOnPageChangeListener(this);

            ImagePagerAdapter adapter = new ImagePagerAdapter();
            pager.setAdapter(adapter);
        }
    }

    private int[] guideImageIds() {
        return new int[]{
                R.mipmap.guide_1,
                R.mipmap.guide_2,
                R.mipmap.guide_3
        };
    }




    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // With three guide images, the last index is 2; selecting it again just replaces the
        // listener with an equal one.
        if (arg0 == pages.size() - 1) {
            pages.get(arg0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.toActivity(SplashActivity.this, LoginActivity.class, true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the activity's pages list directly, so its count and views follow that list.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the same view that instantiateItem added lets it be added again when the
            // page returns into range.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
