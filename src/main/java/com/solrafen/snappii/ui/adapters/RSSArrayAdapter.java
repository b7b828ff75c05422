/*
 * Builds each feed row in code, without a layout file: a horizontal strip with a square image slot
 * and a weight-1 column holding the title and a description of at most three lines. getView reuses
 * the Row stored as a recycled view's tag, so a row's widgets are made once and then rebound.
 * clear lets the list's owner cancel a pending image load on a recycled row before it is bound
 * again. Images load through the GlideRequests given at construction.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.rssfeeds.RssItem;

import org.apache.commons.lang3.StringUtils;

/**
 * The rows of an RSS feed: the item's image, when it has one, beside its title and description.
 */
public class RSSArrayAdapter extends ArrayAdapter<RssItem> {
    /**
     * Title text size in scaled pixels; zero or less keeps the TextView's default size.
     */
    private final float fontSize;
    private final GlideRequests glide;

    public RSSArrayAdapter(Context context, float fontSize, GlideRequests glide) {
        // Resource id 0 because getView builds its own rows; items are added later through the
        // ArrayAdapter methods.
        super(context, 0);
        this.fontSize = fontSize;
        this.glide = glide;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a Row's layout, and the Row constructor stores the Row itself
        // as that layout's tag.
        Row row = convertView != null ? (Row) convertView.getTag() : new Row(getContext());
        RssItem item = getItem(position);
        row.title.setText(item.getTitle());
        // A null description becomes an empty string before the HTML is parsed; compact mode
        // separates block elements with single line breaks.
        row.description.setText(Html.fromHtml(StringUtils.defaultString(item.getDescription()), Html.FROM_HTML_MODE_COMPACT));
        if (fontSize > 0) {
            row.title.setTextSize(fontSize);
        }
        // A blank or null URL hides the image slot with GONE, so the text column takes the whole
        // width.
        if (StringUtils.isNotBlank(item.getImageUrl())) {
            row.image.setVisibility(View.VISIBLE);
            glide.load(item.getImageUrl()).into(row.image);
        } else {
            row.image.setVisibility(View.GONE);
        }
        return row.layout;
    }

    /**
     * Stops the image load of a row that the list recycles.
     */
    public void clear(View view) {
        Object tag = view.getTag();
        if (tag instanceof Row) {
            glide.clear(((Row) tag).image);
        }
    }

    private static class Row {
        final LinearLayout layout;
        final ImageView image;
        final TextView title;
        final TextView description;

        Row(Context context) {
            layout = new LinearLayout(context);
            // 8 dp in pixels; at density 2.0 this is 16 px, which makes the image below 128 px (64
            // dp) square.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            image = new ImageView(context);
            int size = padding * 8;
            layout.addView(image, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            description = new TextView(context);
            description.setMaxLines(3);
            texts.addView(title);
            texts.addView(description);
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // getView and clear find the Row again through this tag.
            layout.setTag(this);
        }
    }
}
