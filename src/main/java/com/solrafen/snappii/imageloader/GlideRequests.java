/*
 * A Glide RequestManager whose as() hands out GlideRequest builders; GlideApp creates the single
 * instance through the package-private constructor.
 */
package com.solrafen.snappii.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager: its requests are GlideRequests.
 */
public class GlideRequests extends RequestManager {

    GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                  @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Glide routes its typed loads, such as asBitmap and asDrawable, through as, so each
        // request built here is a GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }
}
