/*
 * Builds the strip cell for one ad: a 96 dp wide image cropped from the ad's main image file,
 * padded so the background shows as a frame around it. The selected flag sets the frame colour and
 * the opacity. It is read only when getView runs, so a change appears once the list rebuilds its
 * views.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.layouts.FullScreenSelectCarousel;

/**
 * A thumbnail of one ad in a FullScreenSelectCarousel's strip: the ad's main image, framed and
 * opaque while its ad is shown, faded otherwise. Only a thumbnail not shown can be selected.
 */
public class ListViewCarouselThumbnail implements ListViewItem {
    private final NativeAd ad;
    private boolean selected = false;

    public ListViewCarouselThumbnail(FullScreenSelectCarousel layout, int index, NativeAd ad) {
        this.ad = ad;
    }

    public boolean isSelectable() {
        return !selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public View getView(Context context) {
        ImageView thumbnail = new ImageView(context);
        // 96 dp in pixels: at density 2.0 this is 192 px, and the frame below is then 192 / 16 =
        // 12 px.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        thumbnail.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (ad.getMainImgUri() != null) {
            // The file is decoded on every getView call, on the calling thread; with no path the
            // image stays empty.
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(ad.getMainImgUri()));
        }
        int frame = size / 16;
        thumbnail.setPadding(frame, frame, frame, frame);
        thumbnail.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        thumbnail.setAlpha(selected ? 1.f : 0.5f);
        return thumbnail;
    }
}
