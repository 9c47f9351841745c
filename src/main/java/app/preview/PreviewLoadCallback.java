package app.preview;

import android.graphics.Bitmap;

import app.log.LogUtil;
import app.text.StringHelper;
import app.concurrent.AppExecutors;
public class PreviewLoadCallback implements ActionMenuDialog {

    /**
     * Final and initialised to null, so it is always null.
     */
    public final PreviewViewHolderRef holderRef = null;
}
