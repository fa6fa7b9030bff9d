/*
 * Banner adapter that shows each BannerItem's local drawable in an ImageView built in code. The
 * view fills its parent and is center-cropped, so no layout file is needed.
 */
package com.mivivel.business.home.banner;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class ImageAdapter extends BannerImageAdapter<BannerItem> {
    public ImageAdapter(List<BannerItem> datas) {
        super(datas);
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the banner and trims any overflow, instead of leaving bars around
        // images of another aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageHolder(imageView);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItem data, int position, int size) {
        // Only the item's icon resource is used; position and size are not read.
        holder.imageView.setImageResource(data.getIconId());
    }
}
