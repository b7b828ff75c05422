/*
 * Lists businesses for one of three kinds of control and opens the one tapped. load picks the
 * source from the control's class and sends the value's query to the requestor. Results pass
 * through handler, which stores them in the value before the list shows them. For a SearchButton,
 * a header bar feeds search, which sets the query on the current value and passes that value back
 * through setValue. A tapped row builds a value for the first control of the control's first page
 * and opens it under this list's control id.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SBusinessListValue;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SWebViewValue;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Businesses: those of a nearby category ("nearby-bisiness-list", from the server), the places
 * near the user that match a nearby button's search text, or what a search button's bar finds
 * (places for the search type "business", web sites for any other). A row opens the control that
 * the list's control holds: the business ("nearby-item") or its web site ("web-item").
 */
public class SBusinessListView extends SListScreenView<SBusinessListValue, Business> {
    private final Control control;
    private final NewSnappiiRequestor requestor;
    /**
     * Created only for a SearchButton control, and load touches it only in that case.
     */
    private EditText searchBar;

    public SBusinessListView(Context context, Control control, NewSnappiiRequestor requestor) {
        super(context, control.getControlId());
        this.control = control;
        this.requestor = requestor;
        if (control instanceof SearchButton) {
            LinearLayout bar = new LinearLayout(context);
            searchBar = new EditText(context);
            searchBar.setSingleLine();
            searchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchBar.setHint(Utils.getLocalString("searchHint", "Search"));
            Button search = new Button(context);
            search.setText(Utils.getLocalString("searchButton", "Search"));
            search.setOnClickListener(v -> search(searchBar.getText().toString()));
            bar.addView(searchBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(search);
            // Added with isSelectable false, so the bar is not treated as a list row.
            getListView().addHeaderView(bar, null, false);
        }
    }

    @Override
    protected void load(SBusinessListValue value) {
        if (control instanceof SearchButton) {
            // Keeps the bar in step with the query when a value arrives from outside, not only
            // when the user types it.
            searchBar.setText(value.getQuery());
            // For a search button, a blank query (null, empty or spaces) shows no items and an
            // empty message, and sends no request.
            if (StringUtils.isBlank(value.getQuery())) {
                showItems(null, "");
                return;
            }
        }
        AsyncHandler<List<Business>> handler = handler(value);
        // && binds tighter than ||, so this reads: any NearbyNoCategoriesButton, or a SearchButton
        // whose search type is "business". The cast is reached only after the instanceof test has
        // passed.
        if (control instanceof NearbyNoCategoriesButton
                || control instanceof SearchButton && "business".equals(((SearchButton) control).getSearchType())) {
            // defaultString turns a null query into "", so a nearby button with no query still
            // searches.
            requestor.getBusinessesListFromGoogle(StringUtils.defaultString(value.getQuery()), handler);
        } else if (control instanceof SearchButton) {
            requestor.getSiteFromGoogle(value.getQuery(), handler);
        } else {
            try {
                requestor.getNearbyList(value.getQuery(), handler);
            } catch (IOException e) {
                handler.onError(e);
            }
        }
    }

    /**
     * Runs the search typed in the search button's bar.
     */
    public void search(String query) {
        // Changes the current value in place and feeds that same value back through setValue, so
        // the list is loaded for the new query.
        getValue().setQuery(query);
        setValue(getValue());
    }

    private AsyncHandler<List<Business>> handler(SBusinessListValue value) {
        AsyncHandler<List<Business>> shown = listHandler(Utils.getLocalString("noPlacesFound", "Nothing found"),
                Utils.getLocalString("loadingError", "Could not load"));
        // Wraps the list handler so that each successful result is stored in the value before it
        // is shown; errors pass straight through.
        return new AsyncHandler<List<Business>>() {
            @Override
            public void onSuccess(List<Business> result) {
                value.setData(result);
                shown.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                shown.onError(e);
            }
        };
    }

    @Override
    protected String getTitle(Business item) {
        return item.getName();
    }

    @Override
    protected String getSubtitle(Business item) {
        return StringUtils.defaultString(item.getDescription());
    }

    @Override
    protected void onItemClick(Business item) {
        // The list's control must hold at least one page with at least one control. That first
        // control decides where a row goes: a BrowserButton opens the business's web site, and any
        // other control opens the business itself.
        Control shows = control.getPages().get(0).getControls().get(0);
        if (shows instanceof BrowserButton) {
            SWebViewValue site = new SWebViewValue(shows.getControlId());
            site.setUrl(item.getWebsite());
            // Both branches open the form under this list's own control id, with a value carrying
            // the target control's id.
            openForm(getControlId(), site);
        } else {
            SBusinessValue business = new SBusinessValue();
            business.setControlId(shows.getControlId());
            business.setBusiness(item);
            openForm(getControlId(), business);
        }
    }
}
