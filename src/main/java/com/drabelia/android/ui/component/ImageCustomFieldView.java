package com.drabelia.android.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.drabelia.android.R;

/**
 * The thumbnail of an image custom field. Its tag is the field's UUID, so screens find it again
 * with findViewWithTag. Without an image it shows a camera placeholder on a grey background; a
 * real image fills the square.
 */
public class ImageCustomFieldView extends AppCompatImageView {

    private boolean settingPlaceholder = false;

    public ImageCustomFieldView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageCustomFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageCustomFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Shows the placeholder for a field that has no image yet.
     */
    public void setEmpty() {
        settingPlaceholder = true;
        try {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setImageResource(R.drawable.camera_dark);
            setBackgroundColor(getResources().getColor(R.color.grey_divider_line));
        } finally {
            settingPlaceholder = false;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (!settingPlaceholder) {
            showingImage();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        showingImage();
        super.setImageURI(uri);
    }

    private void showingImage() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBackground(null);
    }
}
