package de.peldatec.common.game.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * View containing a splash screen logo.
 *
 */
class SplashView extends FrameLayout {

    final GameActivity activity;
    private ImageView imageView;

    public SplashView(final GameActivity activity, final Context context) {
        super(context);
        
        this.activity = activity;
        
        final LinearLayout centerLayout = new LinearLayout(this.getContext());
        
        // background color as defined by the activity
        centerLayout.setBackgroundColor(activity.getSplashBackgroundColor());
        centerLayout.setGravity(Gravity.CENTER);
        this.addView(centerLayout);

        imageView = new ImageView(this.getContext());
        centerLayout.addView(imageView);
        
        final LinearLayout bottomLayout = new LinearLayout(context);
        // we need a linear layout group to manually push the button bar to the bottom of the screen
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        final LinearLayout buttons = new LinearLayout(context);

        buttons.setBackgroundColor(Color.TRANSPARENT);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        bottomLayout.addView(buttons, lp);
        activity.addSplashButtons(buttons);
        addView(bottomLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        // The bitmap is decoded on attach and released on detach, so it holds no memory while the
        // view is off screen.
        final int imageResId = activity.getSplashImageId();
        
        // query the resource's dimensions
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        opts.inScaled = false;
        // prevent rescaling by setting a density lower than target density
        opts.inDensity = 1;
        
        // This is a bounds-only pass: no pixels are allocated, only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeResource(this.getResources(), imageResId, opts);
        final int density = 1024;
        // The sample size is never below 2. A 3000x2000 image gives max(2, 1) = 2, so sample 2; a
        // 4096-pixel side gives 4, so sample 4.
        final int 
            w = opts.outWidth,
            h = opts.outHeight,
            sizeFactor = Math.max(w / density, h / density),
            sampleSize = sizeFactor > 2 ? 4 : 2
        ;
        
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        
        Bitmap bitmap;
        try {
            // decode the bitmap at the target density
            bitmap = BitmapFactory.decodeResource(this.getResources(), imageResId, opts);
        } catch (OutOfMemoryError e) {
            // Retries once at double the sample size. A second OutOfMemoryError propagates.
            System.gc();
            // in case we got an out-of-memory error try to decode at half of the target density
            opts.inSampleSize = sampleSize * 2;
            bitmap = BitmapFactory.decodeResource(this.getResources(), imageResId, opts);
        }
        
        imageView.setImageBitmap(bitmap);
        
        // use scaled layout if image is larger than the screen
        final Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth(), screenHeight = display.getHeight();
        final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        // The activity's scale type is used only when the image covers the screen in both
        // dimensions; otherwise FIT_CENTER applies.
        final ImageView.ScaleType scale = (drawable.getIntrinsicWidth() >= screenWidth && drawable.getIntrinsicHeight() >= screenHeight) ? activity.getSplashScaleType() : ImageView.ScaleType.FIT_CENTER;

        imageView.setScaleType(scale);
    }

    @Override
    protected void onDetachedFromWindow() {
        // free resources held by the view and its bitmap
        if (imageView != null && imageView.getDrawable() != null) {
            if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB) {
                ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            }
            // Dropping the drawable keeps the view from drawing a recycled bitmap. A later attach
            // decodes the bitmap again.
            imageView.setImageDrawable(null);
        }
    }
}
