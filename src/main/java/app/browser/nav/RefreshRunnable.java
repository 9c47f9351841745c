/*
 * Reloads the uploads list through its controller; UploadsNavItem hands it to the upload removal
 * task.
 */
package app.browser.nav;

public final class RefreshRunnable implements Runnable {
    public final UploadsNavItem navItem;

    public RefreshRunnable(UploadsNavItem uploadsNavItem) {
        this.navItem = uploadsNavItem;
    }

    @Override
    public final void run() {
        this.navItem.controller.reloadItems();
    }
}
