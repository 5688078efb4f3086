/*
 * Full-screen image pager, one ImageView per image. On Android 10+ (is29) paths are content URI
 * strings, otherwise file paths.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.galrezo.pdftojpg.models.AllImage;

import java.util.ArrayList;

/**
 * Each page is a new ImageView added straight to the container and returned as the page key.
 */
public class ViewImageAdapter extends PagerAdapter {
    Context context;
    ArrayList<AllImage> list;
    /**
     * A Boolean object; only TRUE selects URI loading, so null behaves like false.
     */
    Boolean is29;

    public ViewImageAdapter(Context context, ArrayList<AllImage> list, Boolean is29) {
        this.context = context;
        this.list = list;
        this.is29 = is29;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = list.get(position).getFolder_path();
        Glide.with(context).load(Boolean.TRUE.equals(is29) ? Uri.parse(path) : path).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, which is also the key passed here.
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so deleted images disappear.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // The cost is that every visible page is recreated and reloaded on each change.
        return POSITION_NONE;
    }
}
