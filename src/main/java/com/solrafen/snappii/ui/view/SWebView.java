/*
 * Shows web content for a value in an Android WebView. setValue picks what to load: an RSS item's
 * title and description as HTML, a page value's own HTML, or else that page value's URL. Other
 * values are stored but load nothing, and the view never reports value changes.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SRSSItemValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

import org.apache.commons.lang3.StringUtils;

/**
 * A web page (a browser button, "web-item", a PDF viewer): the value's HTML, or else the page at
 * its URL; links open in place. An RSS item without a link ("rss-item-control") shows its text.
 */
public class SWebView extends WebView implements SView<SValue> {
    private String controlId;
    private SValue value;

    public SWebView(Context context, String controlId) {
        super(context);
        this.controlId = controlId;
        // Pages get JavaScript and DOM storage, which many sites need in order to render.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps clicked links loading inside this view instead of
        // handing them to an outside browser.
        setWebViewClient(new WebViewClient());
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        if (value instanceof SRSSItemValue && ((SRSSItemValue) value).getRssItem() != null) {
            RssItem item = ((SRSSItemValue) value).getRssItem();
            // The title is HTML-escaped, but the description is inserted as HTML as it stands; a
            // null title or description becomes empty text.
            loadDataWithBaseURL(null, "<h3>" + Html.escapeHtml(StringUtils.defaultString(item.getTitle())) + "</h3>"
                    + StringUtils.defaultString(item.getDescription()), "text/html", "utf-8", null);
        }
        // Any value that is not a page value stops here, after it has been stored.
        if (!(value instanceof SWebViewValue)) {
            return;
        }
        SWebViewValue page = (SWebViewValue) value;
        // HTML wins over the URL; the URL then serves only as the base for relative links, so with
        // HTML and a URL both set, no request is made for the URL itself.
        if (StringUtils.isNotBlank(page.getHtml())) {
            loadDataWithBaseURL(page.getUrl(), page.getHtml(), "text/html", "utf-8", null);
        } else if (StringUtils.isNotBlank(page.getUrl())) {
            loadUrl(page.getUrl());
        }
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // the page does not change the value
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
