/*
 * Shows one business as a vertical stack of texts inside a scroll view. When the business has a
 * Google reference, it also asks the requestor for the details and redraws the stack with them.
 * show rebuilds everything each time, so the first, partial drawing is simply replaced. If the
 * business has at least one address, two buttons follow. The reviews button opens the
 * "review-list-wrapper" form with the business, and the map button opens "nearby-map-view-wrapper"
 * with one point per address.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SLocationListValue;
import com.solrafen.snappii.values.SLocationValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A business ("nearby-item"): its name, description, address, phone and web site (a place of the
 * places search gets them from its details), with its reviews ("review-list") and its map
 * ("nearby-map-view") a tap away.
 */
public class SBusinessView extends ScrollView implements SView<SBusinessValue> {
    private final NewSnappiiRequestor requestor;
    private final LinearLayout content;
    private String controlId;
    private SBusinessValue value;

    public SBusinessView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context);
        this.controlId = controlId;
        this.requestor = requestor;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 8 dp to pixels; at a density of 2.0 the padding is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        addView(content);
    }

    @Override
    public void setValue(SBusinessValue value) {
        this.value = value;
        Business business = value != null ? value.getBusiness() : null;
        // A null value, or one without a business, clears the stack and skips the details request.
        if (business == null) {
            content.removeAllViews();
            return;
        }
        show(business);
        // What is already known is drawn at once, and drawn again if details arrive. If the
        // request fails, the first drawing stays and the error is only logged.
        if (StringUtils.isNotBlank(business.getGoogleReference())) {
            requestor.getBusinessDetailsFromGoogle(business, new AsyncHandler<Business>() {
                @Override
                public void onSuccess(Business result) {
                    show(result);
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e);
                }
            });
        }
    }

    private void show(Business business) {
        // Clears first because show can run twice for one value; without this, the stack would be
        // doubled when the details come in.
        content.removeAllViews();
        addText(business.getName(), 20, 0);
        addText(business.getDescription(), 0, 0);
        List<SLocationValue> locations = new ArrayList<>();
        for (Address address : business.getAddresses()) {
            addText(address.getStreet(), 0, 0);
            // One map point per address, each titled with the business name; for example, two
            // addresses give two points.
            locations.add(new SLocationValue(address.getLatitude(), address.getLongitude(), business.getName()));
        }
        addText(business.getPhone(), 0, Linkify.PHONE_NUMBERS);
        addText(business.getWebsite(), 0, Linkify.WEB_URLS);
        // With no address, neither button is added, even if the business has a name or a phone.
        if (locations.isEmpty()) {
            return;
        }
        Button reviews = new Button(getContext());
        reviews.setText(Utils.getLocalString("reviewsButton", "Reviews"));
        reviews.setOnClickListener(v -> {
            SBusinessValue reviewed = new SBusinessValue();
            reviewed.setControlId("review-list");
            // Each button keeps the business of the show call that made it, so after the details
            // arrive the buttons carry the detailed business.
            reviewed.setBusiness(business);
            SListScreenView.openForm("review-list-wrapper", reviewed);
        });
        content.addView(reviews);
        Button map = new Button(getContext());
        map.setText(Utils.getLocalString("mapButton", "Map"));
        map.setOnClickListener(v -> {
            SLocationListValue places = new SLocationListValue("nearby-map-view");
            places.setData(locations);
            SListScreenView.openForm("nearby-map-view-wrapper", places);
        });
        content.addView(map);
    }

    /**
     * Adds a row only for text that is not blank, so a missing phone or web site leaves no empty
     * row. A size of 0 keeps the default text size. The link mask is set before setText because
     * auto-linking is applied when the text is set.
     */
    private void addText(String text, int size, int linkMask) {
        TextView view = new TextView(getContext());
        view.setAutoLinkMask(linkMask);
        if (StringUtils.isNotBlank(text)) {
            view.setText(text);
            if (size > 0) {
                view.setTextSize(size);
            }
            content.addView(view);
        }
    }

    @Override
    public SBusinessValue getValue() {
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
        // nothing here changes the value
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
