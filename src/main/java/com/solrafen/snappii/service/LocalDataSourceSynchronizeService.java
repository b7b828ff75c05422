package com.solrafen.snappii.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import timber.log.Timber;

/**
 * Brings the data sources that live on the device in step with the server: the records the server
 * holds for each of them are written into the device's store (records added on the device keep
 * their own keys), then the data source's listeners are told to refresh; then the submissions
 * kept in the outgoing store are sent again. Without a connection it does nothing; a data source
 * the server does not know is left as it is. It runs when the app is loaded and, through
 * ConnectivityReceiver, whenever the device is connected again.
 */
public class LocalDataSourceSynchronizeService extends IntentService {
    /**
     * Records asked for in each page of the server's select.
     */
    private static final int PAGE_SIZE = 1000;

    public LocalDataSourceSynchronizeService() {
        super("LocalDataSourceSynchronizeService");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LocalDataSourceSynchronizeService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Config config = SnappiiApplication.getConfig();
        // Without a config or a connection it returns at once, so the kept submissions are not
        // sent either.
        if (config == null || !Utils.isConnected()) {
            return;
        }
        final LocalDataSourceHelper helper = LocalDataSourceHelper.getHelper(this);
        try {
            for (DataSource dataSource : config.getDataSources().values()) {
                // Only data sources kept on the device are brought in step; remote ones are
                // skipped.
                if (dataSource.isRemote()) {
                    continue;
                }
                // A failure with one data source is logged, and the next one still runs.
                try {
                    final int dataSourceId = dataSource.getId();
                    final List<DatasourceItem> items = serverRecords(dataSourceId);
                    // All records of one data source are written in one batch; a missing or
                    // non-numeric user id becomes -1.
                    helper.callBatchTasks(() -> {
                        for (DatasourceItem item : items) {
                            helper.updateOrCreate(dataSourceId, NumberUtils.toInt(item.getSnappiiUserId(), -1), item.getSnappiiPrimaryKey(), item.getRawValues());
                        }
                        return null;
                    });
                    // Listeners refresh only after the whole batch is written.
                    DataSourceManager.getInstance().syncDatasourceWithListeners(dataSourceId);
                } catch (Exception e) {
                    Timber.e(e, "synchronize data source %d", dataSource.getId());
                }
            }
        } finally {
            // The helper is closed even when a data source fails, and before the sending below.
            helper.close();
        }
        // The sending runs after every data source was tried, even when some of them failed.
        DataSourceManager.getInstance().sendOfflineChanges();
        SubmitUtils.sendOutgoingForms(this);
    }

    private static List<DatasourceItem> serverRecords(int dataSourceId) throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setPageSize(PAGE_SIZE);
        List<DatasourceItem> items = new ArrayList<>();
        DataSourceSelectResult page;
        do {
            page = NewSnappiiRequestor.getSharedInstance().dataSourceSelect(query);
            items.addAll(page.getItems());
            // start goes up by one per page, so it counts pages, not records.
            query.setStart(query.getStart() + 1);
        } while (!page.getItems().isEmpty() && items.size() < page.getTotal());
        return items;
    }

    /**
     * Starts the service when the device's connection comes back (the app registers it for
     * ConnectivityManager.CONNECTIVITY_ACTION).
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast comes on any change, so a lost connection starts nothing.
            if (Utils.isConnected()) {
                context.startService(createIntent(context));
            }
        }
    }
}
