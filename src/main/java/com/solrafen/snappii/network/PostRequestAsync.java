package com.solrafen.snappii.network;

import android.os.AsyncTask;

import com.solrafen.snappii.interfaces.AsyncHandler;

/**
 * Runs a PostRequest off the main thread and reports its result to the handler on the main thread.
 */
class PostRequestAsync extends AsyncTask<Void, Void, SyncCallResult> {

    private final PostRequest request;
    private final AsyncHandler<String> handler;

    PostRequestAsync(PostRequest request, AsyncHandler<String> handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    protected SyncCallResult doInBackground(Void... voids) {
        return request.execute();
    }

    @Override
    protected void onPostExecute(SyncCallResult result) {
        if (result.hasError()) {
            handler.onError(result.exception);
        } else {
            handler.onSuccess(result.validResponse);
        }
    }
}
