/*
 * View factory for a ViewSwitcher that builds bare TextViews colored with the activity theme's
 * primary text color. ViewSwitcher.setFactory calls makeView once for each of its two children, so
 * both switched views share this styling.
 */
package upload;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melterio.networks.android.R;
import com.melterio.upload.ExternalUploadActivity;

public final class TextViewFactory implements ViewSwitcher.ViewFactory {
    public final ExternalUploadActivity activity;

    @Override
    public final View makeView() {
        ExternalUploadActivity externalUploadActivity = this.activity;
        TextView textView = new TextView(externalUploadActivity);
        textView.setTextColor(externalUploadActivity.getColor(externalUploadActivity.resolveThemeAttribute(R.attr.primaryTextColor)));
        return textView;
    }

    public TextViewFactory(ExternalUploadActivity externalUploadActivity) {
        this.activity = externalUploadActivity;
    }
}
