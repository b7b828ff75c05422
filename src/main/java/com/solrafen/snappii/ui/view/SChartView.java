/*
 * Loads a chart's data each time the view is attached to a window, and draws it as horizontal
 * bars. loadBars runs on an io thread: for each series it runs the control's select query against
 * the server. It turns every returned record into a triple of x label, y number and series index.
 * showBars then runs on the main thread, scales each bar against the largest y, and colors it by
 * series. The subscription is disposed on detach, so a result that arrives later is not drawn.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.config.ChartAxisDataItem;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The view of a chart: its title, and a bar per x value of each series (the series' y field, or
 * its aggregate over the records of that x value), as long as the value against the largest. The
 * series are selected when the view shows.
 */
public class SChartView extends LinearLayout implements SView<SValue> {
    /**
     * Series colors, reused in turn by series index.
     */
    private static final int[] COLORS = {0xFF3F51B5, 0xFFE91E63, 0xFF009688, 0xFFFF9800};

    private final ChartControl control;
    private final TextView message;
    private final LinearLayout bars;
    private String controlId;
    private SValue value;
    /**
     * Held so onDetachedFromWindow can cancel a load that is still running.
     */
    private Disposable loading;

    public SChartView(Context context, ChartControl control) {
        super(context);
        this.control = control;
        setOrientation(VERTICAL);
        setControlId(control.getControlId());
        TextView title = new TextView(context);
        title.setText(control.getChartTitle());
        addView(title);
        message = new TextView(context);
        addView(message);
        bars = new LinearLayout(context);
        bars.setOrientation(VERTICAL);
        addView(bars);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads again on every attach, so the bars show the data as it is at the time the view is
        // shown.
        loading = Single.fromCallable(this::loadBars)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBars, e -> {
                    // Any failure, including a y field that Double.parseDouble cannot read, puts
                    // the loading error text in the message line.
                    Timber.e(e);
                    message.setText(Utils.getLocalString("loadingError", "The records could not be loaded"));
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loading != null) {
            // Cancels the load so showBars is not called for a detached view.
            loading.dispose();
        }
        super.onDetachedFromWindow();
    }

    /** The bars of every series: label, value, series index. */
    private List<Object[]> loadBars() throws Exception {
        List<Object[]> result = new ArrayList<>();
        List<ChartAxisDataItem> series = control.getChartAxisDataItems();
        for (int i = 0; i < series.size(); i++) {
            ChartAxisDataItem item = series.get(i);
            SelectDataQuery query = control.getSelectQuery(item);
            // the server groups and aggregates; the device's cache keeps only records
            query.setAllowSelectFromCache(false);
            for (DatasourceItem record : DataSourceManager.getInstance().selectSync(query).getItems()) {
                String y = record.getRawValues().get(item.getFieldIdY());
                // A missing y counts as 0, and that 0 is promoted to double, so bar[1] is always a
                // Double for the casts in showBars. For example, x "Mon" with y "3.5" in series 1
                // gives {"Mon", 3.5, 1}.
                result.add(new Object[]{record.getRawValues().get(item.getFieldIdX()), y == null ? 0 : Double.parseDouble(y), i});
            }
        }
        return result;
    }

    private void showBars(List<Object[]> values) {
        bars.removeAllViews();
        // The control's empty-data message shows only when no series returned a record; otherwise
        // the message line is cleared.
        message.setText(values.isEmpty() ? control.getEmptyDataMessage() : "");
        // The largest y over all series. Because it starts at 0, every bar is scaled against at
        // least 0.
        double max = 0;
        for (Object[] bar : values) {
            max = Math.max(max, (Double) bar[1]);
        }
        for (Object[] bar : values) {
            LinearLayout line = new LinearLayout(getContext());
            TextView label = new TextView(getContext());
            // The x value, then y with at most two decimals; for example, 3.5 prints as "Mon 3.5"
            // and 2.0 prints as "Mon 2".
            label.setText(bar[0] + " " + new DecimalFormat("0.##").format(bar[1]));
            line.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            View shape = new View(getContext());
            // The series index picks the color modulo four; series 5 gets the second color, since
            // 5 % 4 is 1.
            shape.setBackgroundColor(COLORS[(Integer) bar[2] % COLORS.length]);
            // The label has weight 1, and the bar and the gap share the other 1, so the bar fills
            // at most half the line. With a max of 8 and a value of 2, share is 0.25, giving a bar
            // of weight 0.25 and a gap of 0.75. A max of 0 makes every bar empty.
            float share = max > 0 ? (float) ((Double) bar[1] / max) : 0;
            line.addView(shape, new LayoutParams(0, LayoutParams.MATCH_PARENT, share));
            View rest = new View(getContext());
            rest.setBackgroundColor(Color.TRANSPARENT);
            line.addView(rest, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1 - share));
            bars.addView(line);
        }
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
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        // The value is only stored; the bars come from the queries, not from it.
        this.value = value;
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // A chart takes no input.
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
