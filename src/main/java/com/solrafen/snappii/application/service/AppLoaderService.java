/*
 * Loads an app in the background as a started service that has no binding. onCreate starts a
 * private HandlerThread. onStartCommand turns each intent that carries an AppLoadRequest into a
 * message on that thread, and ServiceHandler runs doLoad for each message one at a time. Success
 * or failure is posted as a sticky EventBus message. onDestroy drops any queued requests and stops
 * the thread. The static helpers start the service with a request, or stop it.
 */
package com.solrafen.snappii.application.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppLoader;
import com.solrafen.snappii.application.AppLoaderFactoryImpl;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class AppLoaderService extends Service {

    /**
     * Also names the worker thread.
     */
    private static final String TAG = AppLoaderService.class.getSimpleName();
    private static final int MSG_LOAD_APP = 100;

    /**
     * Both are set in onCreate; onStartCommand and onDestroy depend on them already existing.
     */
    private ServiceHandler serviceHandler;
    private Looper handlerThreadLooper;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the default Service environment actually
        // runs on the main thread, and we need to return control from onStartCommand().
        final HandlerThread thread = new HandlerThread(TAG + "_Worker");
        thread.start();

        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the handler
        // is never built on a null looper.
        handlerThreadLooper = thread.getLooper();
        // Get the HandlerThread's Looper and use it for our Handler
        serviceHandler = new ServiceHandler(handlerThreadLooper);
        Timber.i("Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clear the notification.
        Utils.cancelNotification(this, SnappiiNotification.SERVICE_NOTIFICATION_ID);
        Timber.i("Service started");
        // Only logs the redelivery and retry flags; it does not change behaviour.
        readFlags(flags);

        if (intent == null) {
            // If the service is resurrected after kill without intent, there is nothing to do.
            Timber.i("Service started with null intent. Stop.");
            return START_NOT_STICKY;
        }

        // process intent
        if (AppLoadRequest.hasResult(intent)) {
            final AppLoadRequest loadRequest = AppLoadRequest.extractResult(intent);
            Timber.i("Load app request: " + loadRequest);
            Message msg = serviceHandler.obtainMessage();
            msg.what = MSG_LOAD_APP;
            msg.arg1 = startId;
            msg.obj = loadRequest;
            // Requests queue on one worker thread, so loads run one after another in arrival
            // order, never in parallel.
            serviceHandler.sendMessage(msg);
        } else {
            Timber.i("Service started with empty intent. Stop.");
        }

        // Do not restart the service automatically if it gets killed.
        return START_NOT_STICKY;
    }

    /**
     * App loading actions.
     */
    private void doLoad(AppLoadRequest request) {
        Timber.i("Service run");
        AppLoaderFactoryImpl appLoaderFactory = new AppLoaderFactoryImpl();
        // A fresh factory and loader are made for each request, so no loader state carries over
        // between loads.
        AppLoader appLoader = appLoaderFactory.create(getApplicationContext(), NewSnappiiRequestor.getSharedInstance(), request);

        // fireAppLoaded sits inside the try, so an exception thrown while posting success is also
        // reported as a load error.
        try {
            appLoader.load();
            fireAppLoaded(appLoader.getAppModule());
        } catch (Exception e) {
            fireLoadError(appLoader, e);
        }

        Timber.i("doLoad finish");
    }

    /**
     * The masks test each bit on its own, so a flags value of 3 logs both START_FLAG_REDELIVERY
     * (1) and START_FLAG_RETRY (2).
     */
    void readFlags(int flags) {
        if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY) {
            Timber.d("START_FLAG_REDELIVERY");
        }

        if ((flags & START_FLAG_RETRY) == START_FLAG_RETRY) {
            Timber.d("START_FLAG_RETRY");
        }
    }

    @Override
    public void onDestroy() {
        // Remove pending callbacks and messages.
        serviceHandler.removeCallbacksAndMessages(null);

        // No more job for this service.
        handlerThreadLooper.quit();
        Timber.i("Service destroyed");
        super.onDestroy();
    }

    private void fireLoadError(AppLoader loader, Exception t) {
        Timber.e(t);
        // loader.getAppModule must return a non-null module here, since its load request is read
        // from it.
        final SnappiiAppModule ourApp = loader.getAppModule();
        final BusMessages.AppLoadError message = new BusMessages.AppLoadError(
                ourApp, ourApp.getAppLoadRequest(), t);

        // A sticky post is kept by EventBus, so a subscriber that registers after the load
        // finishes still receives it.
        EventBus.getDefault().postSticky(message);
    }

    private void fireAppLoaded(SnappiiAppModule appModule) {
        EventBus.getDefault().postSticky(new BusMessages.AppLoadedMessage(appModule));
    }


    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_APP:
                    doLoad((AppLoadRequest) msg.obj);
                    break;
                default:
                    Timber.e("Unknown command: " + msg.what);
            }
        }
    }

    /**
     * Simple starting of service.
     */
    public static void startService(Activity activity, AppLoadRequest loadRequest) {
        // The application context is used to build the intent, so the intent is not bound to the
        // activity.
        Intent intent = new Intent(activity.getApplicationContext(), AppLoaderService.class);
        AppLoadRequest.putExtra(intent, loadRequest);
        activity.startService(intent);
    }

    public static void stopService(Activity activity) {
        // Stopping runs onDestroy, which discards any requests still queued.
        Intent intent = new Intent(activity.getApplicationContext(), AppLoaderService.class);
        activity.stopService(intent);
    }
}
