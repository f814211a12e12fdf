/*
 * Backs a grid where the user picks up to mMaxCount images from the list given to refresh. The
 * picks live in mSelectImages, which refresh leaves untouched. Clicks, selectAllImage,
 * unSelectAllImage and setSelectedImages change the picks and redraw, and onBindViewHolder shows
 * the select mark for every image they contain. Image has no equals of its own, so membership is
 * by object identity, and images passed in a later refresh do not match earlier picks.
 */
package com.solnero.androidtxtocr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.bean.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片网格：点击选中或取消，最多选 maxCount 张
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context mContext;
    private final int mMaxCount;
    private ArrayList<Image> mImages = new ArrayList<>();
    /**
     * Returned as is by getSelectImages, so callers see later changes and can also alter it.
     */
    private final ArrayList<Image> mSelectImages = new ArrayList<>();

    public ImageAdapter(Context context, int maxCount) {
        mContext = context;
        mMaxCount = maxCount;
    }

    public void refresh(ArrayList<Image> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    public ArrayList<Image> getSelectImages() {
        return mSelectImages;
    }

    public void selectAllImage() {
        mSelectImages.clear();
        mSelectImages.addAll(mImages);
        notifyDataSetChanged();
    }

    public void unSelectAllImage() {
        mSelectImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds, in list order, each image whose path is in paths and that is not yet picked, while the
     * picks are under the cap; existing picks are kept. With a cap of 3, one image already picked
     * and four matching paths, only the first two matches are added.
     */
    public void setSelectedImages(ArrayList<String> paths) {
        for (Image image : mImages) {
            if (paths.contains(image.getPath()) && !mSelectImages.contains(image) && mSelectImages.size() < mMaxCount) {
                mSelectImages.add(image);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_image_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Image image = mImages.get(position);
        Glide.with(mContext).load(new File(image.getPath())).into(holder.image);
        // Set on every bind because a recycled holder keeps the mark visibility of the image it
        // showed before.
        holder.select.setVisibility(mSelectImages.contains(image) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectImages.contains(image)) {
                    mSelectImages.remove(image);
                } else if (mSelectImages.size() < mMaxCount) {
                    mSelectImages.add(image);
                } else {
                    Toast.makeText(mContext, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                // Uses the holder's current adapter position rather than the position it was bound
                // at, which can be stale after items move.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView select;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_image);
            select = itemView.findViewById(R.id.img_select);
        }
    }
}
