package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melterio.browser.activities.FileBrowserActivity;

import org.robolectric.shadows.ShadowDialog;

/** An item's menu in the file browser, as a person opens it from the row's button. */
public final class ItemMenu {
    private ItemMenu() {
    }

    /** Opens the menu of the named row, taps the entry with this id, and gives the screen it starts. */
    public static Intent pick(FileBrowserActivity browser, String name, int entryId) {
        PortalRule.waitFor(name + " in the list", () -> Rows.find(browser, name) != null && Rows.find(browser, name).infoButton.isEnabled());
        Rows.find(browser, name).infoButton.performClick();
        PortalRule.waitFor("the item menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entryId).performClick();
        Intent[] started = new Intent[1];
        PortalRule.waitFor("the screen the menu starts", () -> (started[0] = shadowOf(browser).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The first view of this class in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
