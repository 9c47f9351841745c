/*
 * Creates long-duration toast messages, logging each one first. On Android 11 (API level R) and
 * later it returns a plain text toast; on earlier releases it inflates a custom layout and pins
 * the toast to the top of the screen. makeToastFromResource only turns a string resource into text
 * for makeToast, and callers still have to call show() on the result.
 */
package app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melterio.networks.android.R;

import app.log.LogUtil;

public class CustomToast extends Toast {
    public static final int DEFAULT_DURATION;

    static {
        // 0 is the value of Toast.LENGTH_SHORT.
        DEFAULT_DURATION = 0;
    }

    @SuppressLint("InflateParams")
    public CustomToast(Context context, CharSequence message) {
        super(context);

        // Inflating without a parent is why the InflateParams lint warning is suppressed.
        View view = LayoutInflater.from(context).inflate(R.layout.melterio_toast, null, false);
        ((TextView) view.findViewById(R.id.toastTxt)).setText(message);
        setView(view);

        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.toastTopMargin);
        // Only an Activity context can have a toolbar, so with an application context the offset
        // is always the plain top margin.
        boolean hasToolbar = (context instanceof Activity) && ((Activity) context).findViewById(R.id.toolBar) != null;
        // The toast is pushed further down by the inflated view's height when the activity has a
        // toolbar; the view is measured first, as it is not laid out yet.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Worked example: a 48 px top margin and a view measured at 60 px give a 108 px offset
        // under a toolbar, and 48 px without one.
        setGravity(Gravity.TOP, 0, hasToolbar ? topMargin + view.getMeasuredHeight() : topMargin);
    }

    public static Toast makeToastFromResource(Context context, int messageResource) {
        return makeToast(context, context.getString(messageResource));
    }

    public static Toast makeToast(Context context, CharSequence message) {
        // message must be non-null here because toString() is called on it.
        LogUtil.log("Toast", message.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            CustomToast toast = new CustomToast(context, message);
            toast.setDuration(Toast.LENGTH_LONG);
            return toast;
        }
    }
}
