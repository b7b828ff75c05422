package com.solrafen.snappii.database.orm;

/**
 * Work run as one batch (one transaction) by DataSourceHelperImpl.callBatchTasks.
 */
public interface BatchCallable<V> {
    /**
     * The value returned here is what callBatchTasks returns.
     */
    V call() throws Exception;
}
