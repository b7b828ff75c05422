/*
 * An abstract image-input control that shows either a tinted icon layer in its LayerDrawable
 * background or an image that Glide loads into the view itself. showImage and hideImage switch
 * between the two by setting the icon layer's alpha, and the Glide listener callbacks keep the
 * icon hidden once a load ends. The required flag, the value from getValue and the enabled flag
 * feed the drawable state, which picks the icon's tint colour. Clicks are debounced before they
 * reach onClickInternal, and the image is drawn clipped to a rounded rectangle inside the padding.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.imageloader.FixedSizeDrawable;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.imageloader.Tinter;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.CustomViewStates;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import timber.log.Timber;

public abstract class ImageIconInputView<V extends SValue> extends ImageView implements OnClickListener, RequestListener<Drawable>, ViewLifecycleListener,
        SCanBeChanged, SClickable, SView<V> {
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;

    protected SButtonListener sButtonClickListener = null;
    private String controlId;
    /**
     * Time of the last accepted click in epoch milliseconds; rejected clicks leave it unchanged.
     */
    private long lastClickMills = 0;

    /**
     * Path of the image shown or loading; null while the icon is shown, so hideImage lets the same
     * path be loaded again.
     */
    private String path;

    private int cornerRadius = 0;
    private final RectF mDstRect = new RectF();
    private final Path mClipPath = new Path();
    private boolean required;
    /**
     * Resource id now in the icon layer, checked so that an unchanged non-zero id isn't applied
     * twice.
     */
    private int backgroundIconResource;

    public ImageIconInputView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setAdjustViewBounds(true);
        setScaleType(ScaleType.CENTER_CROP);

        setOnClickListener(this);
        setBackgroundResource(R.drawable.image_input_background_with_icon);
        // The int cast truncates: a corner radius of 8 px and a border of 3 px give 8 - 1.5 = 6.5,
        // stored as 6.
        cornerRadius = (int) (getResources().getDimensionPixelSize(R.dimen.input_field_corner_radius)
                - getResources().getDimensionPixelSize(R.dimen.input_field_border_width) / 2f);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setIconResourceId(int resourceId) {
        // Redraws only when initIconResourceId actually replaced the layer.
        if (initIconResourceId(resourceId)) {
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean initIconResourceId(int resourceId) {
        // Id 0 always passes, so clearing the icon re-applies a transparent drawable even if one
        // is already there; any other id passes only when it differs from the current one.
        if (resourceId == 0 || resourceId != backgroundIconResource) {
            Drawable drawableIcon = getIconById(resourceId);
            final Drawable previousIconDrawable = getCustomBackground()
                    .findDrawableByLayerId(R.id.image_input_icon_layer);
            // The new drawable takes the old layer's state, so it shows the current required or
            // enabled tint at once, before the next drawable-state refresh.
            if (previousIconDrawable != null) {
                drawableIcon.setState(previousIconDrawable.getState());
            }
            getCustomBackground().setDrawableByLayerId(R.id.image_input_icon_layer, drawableIcon);
            backgroundIconResource = resourceId;
            return true;
        }
        return false;
    }

    private Drawable getIconById(int resourceId) {
        // Resource id 0 is no icon, as for the platform's image and background setters: the layer
        // stays, empty.
        if (resourceId == 0) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        int layerSize = getResources().getDimensionPixelOffset(R.dimen.input_icon_size);
        int disableColor = getResources().getColor(R.color.disabled_input_border_color);
        int requiredColor = getResources().getColor(R.color.required_input_border_color);
        int enableColor = getResources().getColor(R.color.normal_input_border_color);
        // ColorStateList takes the first row that matches. Required and enabled gives the required
        // colour, and enabled but not required gives the normal colour. Every disabled view,
        // required or not, gets the disabled colour through the last two rows.
        final int[][] states = new int[][]{
                new int[]{R.attr.state_required, android.R.attr.state_enabled}, //state required and enabled
                new int[]{-R.attr.state_required, android.R.attr.state_enabled}, //!state required and enable
                new int[]{R.attr.state_required}, //state required and disabled
                StateSet.WILD_CARD //state  - wild card
        };
        final ColorStateList colorStateList = new ColorStateList(states,
                new int[]{requiredColor, enableColor, disableColor, disableColor});
        // mutate() detaches this drawable's state from the one cached for the resource, so a
        // drawable built from it can be tinted without changing other users of the same icon.
        final Drawable inputDrawable = ContextCompat.getDrawable(getContext(), resourceId).mutate()
                .getConstantState().newDrawable();
        final FixedSizeDrawable icon = new FixedSizeDrawable(inputDrawable,
                layerSize, layerSize);
        return Tinter.tint(icon, colorStateList);
    }

    public void showImage(String path) {
        // A null path is ignored, and the current path is not reloaded; call hideImage first to
        // force a reload.
        if (path == null || path.equals(this.path)) {
            return;
        }
        this.path = path;
        // Hides the icon so it doesn't show behind the placeholder or the image.
        showIcon(false);
        Photo source = getPhoto(path);

        // The view is both target and listener. clearOnDetach clears the request when the view
        // detaches and restarts it when the view is attached again, and waitForLayout waits for
        // layout before sizing the load.
        GlideApp.with(getContext())
                .load(source)
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color)
                .listener(this)
                .into(this)
                .clearOnDetach()
                .waitForLayout();
    }

    private Photo getPhoto(String path) {
        String placeholder = null;
        // For a remote s3.amazonaws.com path of an original image, a thumbnail path is built from
        // the text before the first "_orig": photos/x_orig.png gives photos/x_thumb.jpg. Other
        // paths get a null second argument.
        if (!FileUtils.isLocalFile(path) && path.contains("s3.amazonaws.com") && path.contains("_orig")) {
            String[] thumbnails = path.split("_orig");
            if (thumbnails != null && thumbnails.length > 0) {
                placeholder = thumbnails[0];
                placeholder += "_thumb.jpg";
            }
        }
        return new Photo(path, placeholder);
    }
    public void showIcon(boolean visible){
        // Full alpha (255) or none; the layer itself stays in place, so its state and tint are
        // kept.
        int iconOpaque = visible ? 0xFF : 0x0;
        getCustomBackground().findDrawableByLayerId(R.id.image_input_icon_layer).setAlpha(iconOpaque);
        refreshDrawableState();
    }

    public void hideImage() {
        path = null;
        // Cancels any pending Glide request for this view, so a late result can't replace the
        // icon.
        GlideApp.with(getContext()).clear(this);
        setImageDrawable(null);
        clearColorFilter();
        showIcon(true);
    }

    public void setRequired(boolean required) {
        this.required = required;
        // The required state depends on this flag, so the drawable state must be rebuilt.
        refreshDrawableState();
    }

    protected void notifyUserInputListener() {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    protected void notifyViewListener(V value) {
        // sViewListener becomes null after onDestroyView, hence the null check.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }
    @Override
    public void onClick(View view) {
        long clickMills = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted one are dropped. After a click is accepted at
        // 1000, one at 1300 is ignored and one at 1500 goes through.
        if ((clickMills - lastClickMills) >= (500)) {
            lastClickMills = clickMills;
            onClickInternal(view);
        }
    }

    protected void onClickInternal(View view){
        //default implementation is empty
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skipping an unchanged value avoids setting or clearing the colour filter for nothing.
        if (enabled == isEnabled()) {
            return;
        }
        setImageEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    private void setImageEnabled(boolean enabled) {
        if (!enabled) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the image grey while the view is disabled.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            setColorFilter(filter);
        } else {
            clearColorFilter();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, because mergeDrawableStates writes into the array's free space
        // and the required state adds one entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (needRequiredState()) {
            mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces ImageView's own drawing (super isn't called) in order to clip the image; the
        // background is drawn separately by View.draw.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Only a reported width or height of exactly 0 is skipped; -1, meaning no intrinsic size
        // as for colour placeholders, still draws.
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return; // nothing to draw (empty bounds)
        }

        Matrix matrix = getImageMatrix();
        // With no matrix and no top or left padding, the drawable is drawn as is, without
        // clipping.
        if (matrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            drawable.draw(canvas);
        } else {
            // The saved count lets restoreToCount undo the clip, translate and concat together.
            int saveCount = canvas.getSaveCount();
            canvas.save();

            // The content box in view-local coordinates: the view's size minus the padding on each
            // side.
            mDstRect.set(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(),
                    getBottom() - getTop() - getPaddingBottom());

            mClipPath.reset();
            mClipPath.addRoundRect(mDstRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);

            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (matrix != null) {
                canvas.concat(matrix);
            }
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

    }

    private LayerDrawable getCustomBackground() {
        return (LayerDrawable) getBackground();
    }

    protected boolean needRequiredState() {
        if (!required) {
            return false;
        }
        V value = getValue();
        // True only while the view is required and its value is null or gets a non-zero status
        // from the empty validator, so the required tint goes away once the value passes that
        // check.
        return (value == null)
                || ValidationsFactory.empty().validate(value).getStatus() != 0;
    }

    //Getters setters
    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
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
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    protected SViewListener getSViewListener() {
        return sViewListener;
    }

    @Override
    public void setSButtonClickListener(SButtonListener buttonClickListener) {
        this.sButtonClickListener = buttonClickListener;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // e may be null, so root causes are logged only when it is present.
        if (e != null) {
            logRootCauses(e);
            Timber.e(e, "Load failed for: %s", model);
        } else {
            Timber.e("Load failed for: %s", model);
        }
        showIcon(false);
        // Returning false lets Glide set the error drawable on the view as usual, and the hidden
        // icon leaves the error colour showing on its own.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        showIcon(false);
        // Returning false lets Glide set the loaded drawable on the view as usual.
        return false;
    }


    public void logRootCauses(GlideException e) {
        final List<Throwable> rootCauses = e.getRootCauses();
        int size = rootCauses.size();
        int i = 0;
        for (Throwable rootCause : rootCauses) {
            // Numbers each cause from 1, e.g. "root cause (2 of 3)".
            Timber.i(rootCause, "Request failed, root cause (" + (++i) + " of " + size + ")");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the listeners when the owning view is destroyed; both notify methods null-check
        // for this.
        setSButtonClickListener(null);
        setUserInputListener(null);
        setSViewListener(null);
    }
}
