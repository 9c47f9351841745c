/*
 * Shows a data source's file entries in a RecyclerView that is either a single-column list or a
 * three-column grid, with swipe-to-refresh, an empty-state panel and a looping search-progress
 * animation. onAttach reads the layout preference and builds the adapter, setupViews binds the
 * views, and onStart hands the data source to the activity and adapter before reloading. loadItems
 * replaces the adapter's items through a LoadCallback, while scrolling to the end calls
 * appendItems to add the next page. The isLoading and hasMoreItems flags are shared by both paths,
 * so no page is requested while a load is running. The view pool and its fill counter are static
 * and shared by every instance.
 */
package filelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melterio.networks.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.actions.BaseFileFragment;
import app.CustomToast;
import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import filebrowser.FileBrowserAdapter;
import filebrowser.FileBrowserItem;
import filebrowser.HeaderItem;
import filebrowser.RecentSearchItem;
import app.log.LogUtil;
import app.files.model.FileEntry;
import app.browser.nav.NavItem;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;
import androidx.fragment.app.Fragment;
import java.util.HashSet;
import java.util.Set;

public class FileListFragment extends Fragment {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView filesRecyclerView;
    public View emptyFolderLayout;
    public FileBrowserAdapter adapter;
    public ImageView emptyFolderImage;
    public TextView emptyFolderText;
    public AnimatorSet searchAnimatorSet;
    /**
     * Taken from the more flag of each remote result; while true, reaching the end of the list
     * while scrolling asks for another page.
     */
    public boolean hasMoreItems;
    /**
     * Raised when a load or append starts and lowered when its callback reports results or an
     * error; the scroll listener appends nothing while it is true.
     */
    public boolean isLoading;
    /**
     * Static, so every instance's RecyclerView draws holders from and returns them to this one
     * pool.
     */
    public static RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Static and only ever incremented, so the pre-fill loop in setupViews runs its 20 rounds on
     * the first call and never again, in any instance.
     */
    public static int poolFillCount;
    public ViewGroup searchContainer;
    /**
     * True for the single-column list with headers, false for the three-column grid.
     */
    public boolean listMode;
    public ViewGroup parentContainer;
    public ProgressBar moreItemsProgressBar;
    /**
     * Set once inflation of the search layout has started, so later calls only fade and run the
     * animation; setupViews clears it along with picking up a new container.
     */
    public boolean searchAnimationShown;
    /** The state last asked for; the inflation, which may finish after a later hide, follows it. */
    public boolean searchAnimationWanted;
    public static final String TAG = FileListFragment.class.getSimpleName();
    /**
     * The attach context, cast in onAttach; a host of another type fails there with
     * ClassCastException.
     */
    public BaseFileFragment activity;
    public NavItem dataSource;

    public interface ResultHandler {
    }

    /**
     * Static so the loader can use it too; it only switches the panel and leaves the adapter's
     * items as they are.
     */
    public static void showNoConnection(FileListFragment f) {
        f.emptyFolderLayout.setVisibility(View.VISIBLE);
        f.emptyFolderText.setText(R.string.noConnectivityErrorMessage);
        f.emptyFolderImage.setImageResource(R.drawable.no_connection);
    }

    /**
     * Judged only from the swipe-refresh spinner, not from isLoading.
     */
    public boolean isIdle() {
        return !swipeRefreshLayout.isRefreshing();
    }

    /**
     * True while this list is attached to its activity; a list replaced by another one ignores
     * late row updates.
     */
    public boolean isActive() {
        return isAdded();
    }

    /**
     * An empty list (a load that failed offline leaves one) is loaded again when the connection
     * returns.
     */
    public boolean needsReload() {
        return adapter.items.length == 0;
    }

    /**
     * Needs adapter and activity from onAttach and a non-null dataSource, so it must run after
     * onAttach and only once a data source is set.
     */
    public final void setupViews(View root) {
        LogUtil.log(TAG, "initView");

        emptyFolderLayout = root.findViewById(R.id.emptyFolderLayoutMsg);
        emptyFolderImage = root.findViewById(R.id.fileBrowserEmptyFolderImage);
        emptyFolderText = root.findViewById(R.id.fileBrowserEmptyFolderText);

        // Same preference key onAttach reads into listMode. It is compared here so that a change made
        // since then reaches the adapter before refreshLayoutManager below picks the layout
        // manager.
        boolean isList = FilePrefs.instance.getBoolean("____________-", true);
        if (listMode != isList) {
            // Example: listMode was true at attach and the preference now reads false; both flags
            // become false and the rows rebind before the grid manager is installed.
            adapter.showHeaders = listMode = isList;
            adapter.notifyDataSetChanged();
        }

        filesRecyclerView = root.findViewById(R.id.filesList);

        // pre-fill the shared view pool with view holders of both item types
        while (poolFillCount++ < 20) {
            // Each round creates one holder of view type 0 and one of type 4, so the first call
            // adds 20 of each to the pool.
            recycledViewPool.putRecycledView(adapter.onCreateViewHolder(filesRecyclerView, 0));
            recycledViewPool.putRecycledView(adapter.onCreateViewHolder(filesRecyclerView, 4));
        }

        filesRecyclerView.setAdapter(adapter);
        // The RecyclerView's own size does not depend on its contents, so item changes avoid
        // relayout of the parent.
        filesRecyclerView.setHasFixedSize(true);
        refreshLayoutManager();
        filesRecyclerView.setRecycledViewPool(recycledViewPool);

        swipeRefreshLayout = root.findViewById(R.id.refreshLayout);
        // A pull-down reload checks the session and runs no follow-up.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            reloadItems();
        });

        moreItemsProgressBar = root.findViewById(R.id.moreItemsProgressBar);
        // The spinner starts 30 px above the top and rests 100 px below it, scaling as it appears.
        swipeRefreshLayout.setProgressViewOffset(true, -30, 100);
        // onStart reapplies this through the data source's refresh callback.
        swipeRefreshLayout.setEnabled(dataSource.isRefreshable());
        swipeRefreshLayout.setColorSchemeColors(activity.getColor(R.color.accentColor));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(activity.getColor(activity.resolveThemeAttribute(R.attr.secondaryColor)));

        // Cleared so the search layout is inflated again into the container found just below.
        searchAnimationShown = false;
        searchContainer = root.findViewById(R.id.searchProgressLayout);
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so one variable holds either; the scroll
     * listener captures this manager for its end-of-list test.
     */
    public void refreshLayoutManager() {
        LogUtil.log(TAG, "invalidateRecyclerLayout");
        final LinearLayoutManager layoutManager;

        if (listMode) {
            layoutManager = new LinearLayoutManager(activity);
        } else {
            layoutManager = new GridLayoutManager(activity, 3);
        }

        // A detached list hands its rows back at once, which lets other lists sharing the static
        // pool reuse them.
        layoutManager.setRecycleChildrenOnDetach(true);
        filesRecyclerView.setLayoutManager(layoutManager);

        filesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FloatingActionButton fabButton = activity.findViewById(R.id.fileBrowserFloatingButton);

                // Scrolling down (dy > 0) hides the action button; scrolling up shows it again
                // only when the data source has one.
                if (dy > 0 && fabButton.isShown()) {
                    fabButton.hide();
                } else if (dataSource.hasFab() && dy < 0 && !fabButton.isShown()) {
                    fabButton.show();
                }

                if (hasMoreItems && !isLoading) {
                    // Example: 12 children attached, first visible position 40, 52 items in all:
                    // 12 + 40 >= 52, so the next page is requested.
                    boolean endHasBeenReached = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount();
                    if (endHasBeenReached) {
                        appendItems();
                    }
                }
            }
        });
    }

    /**
     * Asks the data source for the next page through onLoadStarted; only remote results are used
     * here, appended after the current items, and local sections are ignored.
     */
    private void appendItems() {
        LogUtil.log(TAG, "appendItems");

        isLoading = true;
        LoadCallback cb = new LoadCallback() {
            @Override
            public void onLoadStart() {
                moreItemsProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLocalResults(TitledItems[] results) {

            }

            @Override
            public void onRemoteResults(FileEntry[] results, boolean more) {
                isLoading = false;
                hasMoreItems = more;
                moreItemsProgressBar.setVisibility(View.GONE);
                FileBrowserItem[] oldItems = adapter.items;
                // Example: 30 items and 10 results give 40; results 0 to 9 become items at
                // positions 30 to 39, each built with its final position, and rows 30 to 39 are
                // announced as inserted.
                int newCount = oldItems.length + results.length;
                FileBrowserItem[] newItems = new FileBrowserItem[newCount];
                System.arraycopy(oldItems, 0, newItems, 0, oldItems.length);
                int resultIndex = 0;
                for (int position = adapter.items.length; position < newCount; position++) {
                    newItems[position] = adapter.createItem(results[resultIndex], position);
                    resultIndex++;
                }
                // Read before the new array is assigned, so it is still the old length.
                int oldCount = adapter.items.length;
                adapter.items = newItems;
                adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
            }

            @Override
            public void onLoadError(Exception exception) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);

                // An expired session shows the no-connection panel only when nothing is listed,
                // keeping rows already loaded visible; any other error is shown as a toast.
                if (exception instanceof NetworkClient.SessionExpiredException) {
                    if (adapter.items.length == 0) {
                        showNoConnection(FileListFragment.this);
                    }
                } else {
                    CustomToast.makeToast(activity, exception.getLocalizedMessage()).show();
                }
            }
        };

        dataSource.onLoadStarted(cb);
    }

    /**
     * Fades the search container in or out over 100 ms and, 100 ms later, starts, resumes or
     * pauses a looping AnimatorSet built on first need from the inflated views. The first call
     * only inflates the layout through AsyncHelper; the fade runs once the view is added, and only
     * if the latest request still wants it shown.
     */
    public void setSearchAnimationVisible(boolean visible) {
        LogUtil.log(TAG, "setSearchAnimationVisible");
        searchAnimationWanted = visible;
        Runnable show = () -> {
            // Showing fades alpha from 0 to 1, hiding from 1 to 0.
            float alpha = visible ? 0.0f : 1.0f;
            ObjectAnimator.ofFloat(searchContainer, View.ALPHA, alpha, 1 - alpha).setDuration(100).start();
            AppExecutors.mainHandler.postDelayed(() -> {
                // Nothing to pause when hiding comes before the animation was ever built, and
                // nothing to build while its views are still inflating: the inflation shows it.
                if (searchAnimatorSet == null && (!visible || searchContainer.findViewById(R.id.circleMask) == null)) return;
                if (searchAnimatorSet == null) {
                    View mask = searchContainer.findViewById(R.id.circleMask);
                    View bf1 = searchContainer.findViewById(R.id.bigFile1);
                    mask.setClipToOutline(true);

                    // calculate movement distances
                    float half = (mask.getWidth() + bf1.getWidth()) / 2.0f;
                    int space = searchContainer.findViewById(R.id.doc0).getWidth();

                    // gear up for animation
                    AnimatorSet set = new AnimatorSet();
                    // The four 600 ms translations run together as one step.
                    set
                            .play(ObjectAnimator.ofFloat(bf1, View.TRANSLATION_X, 0.0f, half).setDuration(600))
                            .with(ObjectAnimator.ofFloat(searchContainer.findViewById(R.id.bigFile2), View.TRANSLATION_X, -half, 0.0f).setDuration(600))
                            .with(ObjectAnimator.ofFloat(searchContainer.findViewById(R.id.leftSide), View.TRANSLATION_X, 0.0f, space).setDuration(600))
                            .with(ObjectAnimator.ofFloat(searchContainer.findViewById(R.id.rightSide), View.TRANSLATION_X, 0.0f, space).setDuration(600));
                    set.addListener(new AnimatorListenerAdapter() {
                        // Held per set, so the 200 ms start delay is added only after the first
                        // run; every later loop waits 200 ms before restarting.
                        boolean delayApplied = false;

                        // restart the animation in a loop, with a start delay after the first run
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!delayApplied) {
                                delayApplied = true;
                                set.setStartDelay(200);
                            }
                            // The loop stops only once this listener is removed, as onStop does
                            // before cancel, because a cancelled set also reports its end here.
                            animation.start();
                        }
                    });

                    // remember the animation configured
                    searchAnimatorSet = set;
                }

                // apply run or pause logic
                if (visible) {
                    // A paused set resumes where it stopped; otherwise it starts from the
                    // beginning.
                    if (searchAnimatorSet.isPaused()) {
                        searchAnimatorSet.resume();
                    } else {
                        searchAnimatorSet.start();
                    }
                } else {
                    // Hiding pauses the set, so a later show resumes it instead of rebuilding it.
                    searchAnimatorSet.pause();
                }
            }, 100);
        };

        // inflate the search progress animation if needed
        if (!searchAnimationShown) {
            searchAnimationShown = true;
            // Inflated with parentContainer only for layout parameters and not attached; the then
            // callback adds it to searchContainer.
            AsyncHelper.execute(() -> LayoutInflater.from(activity).inflate(R.layout.search_progress, parentContainer, false))
                    .then(o -> {
                        searchContainer.addView((View) o);
                        if (searchAnimationWanted) show.run();
                    }, null);
        } else {
            show.run();
        }
    }

    /**
     * Forces list mode first, then shows a header followed by one row per saved query; with no
     * saved queries the list is emptied and the search image appears with blank text.
     */
    public void showRecentSearches() {
        if (!listMode) {
            setListMode(true);
        }
        Set<String> recentSearches = FilePrefs.instance.getStringSet("________________", new HashSet<>());
        if (recentSearches.size() == 0) {
            adapter.items = new FileBrowserItem[0];
        } else {
            // Example: 3 saved queries give 4 items, the header at 0 and the queries at 1 to 3 in
            // the set's iteration order.
            adapter.items = new FileBrowserItem[recentSearches.size() + 1];
            adapter.items[0] = new HeaderItem(adapter.session.getString(R.string.searchRecentSearched));
            int position = 1;
            for (String query : recentSearches) {
                adapter.items[position] = new RecentSearchItem(adapter.session, query);
                position++;
            }
        }
        adapter.notifyDataSetChanged();
        boolean isRecentSearchesAvailable = recentSearches.size() > 0;

        if (!isRecentSearchesAvailable) {
            emptyFolderLayout.setVisibility(View.VISIBLE);
            emptyFolderImage.setImageResource(R.drawable.search);
            emptyFolderText.setText("");
        } else {
            hideEmptyState();
        }
    }

    /**
     * The data source becomes the activity's controller and the adapter's provider before loading,
     * so the first bind and reload already use it.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.log(TAG, "onStart");

        activity.prepareForStart();
        activity.setController(dataSource);

        adapter.provider = dataSource;
        dataSource.setRefreshCallback(() -> adapter.notifyDataSetChanged());
        dataSource.setRefreshCallback(() -> {
            // Touch splitting and refresh availability follow the data source whenever it reports
            // a refresh.
            filesRecyclerView.setMotionEventSplittingEnabled(dataSource.isSplitTouchEnabled());
            swipeRefreshLayout.setEnabled(dataSource.isRefreshable());
        });

        activity.loadContent();
        // A full reload with a session check runs on every start.
        reloadItems();
        // a search animation stopped with the screen goes on while the search runs
        if (searchAnimationWanted) setSearchAnimationVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log(TAG, "onStop");

        // Stopped (its looping listener first) and dropped, so the next visible call builds a new
        // set from the current searchContainer.
        if (searchAnimatorSet != null) {
            searchAnimatorSet.removeAllListeners();
            searchAnimatorSet.cancel();
        }
        searchAnimatorSet = null;
        dataSource.onAttach();
    }

    public void hideEmptyState() {
        emptyFolderLayout.setVisibility(View.GONE);
    }

    /**
     * Checks the session and runs no follow-up.
     */
    public void reloadItems() {
        loadItems(true, null);
    }

    /**
     * Replaces the whole list: local results become titled sections, remote results become plain
     * entries and update hasMoreItems. Both end in finishLoad, which clears isLoading and the
     * spinner, refreshes the activity, picks the empty panel by result count and then runs onLoad;
     * an error skips onLoad.
     */
    public final void loadItems(boolean checkSession, Runnable onLoad) {
        LogUtil.log(TAG, "loadItems");

        isLoading = true;
        LoadCallback cb = new LoadCallback() {
            @Override
            public void onLoadStart() {
                // The spinner appears only for data sources that allow refreshing.
                swipeRefreshLayout.setRefreshing(dataSource.isRefreshable());
            }

            @Override
            public void onLocalResults(TitledItems[] results) {
                adapter.setSections(results);
                // This counts sections, not entries, so a single section with no entries gives 1
                // and still hides the empty panel.
                finishLoad(results.length, onLoad);
            }

            @Override
            public void onRemoteResults(FileEntry[] results, boolean more) {
                hasMoreItems = more;
                adapter.setEntries(results);
                // The whole list is rebound, since every item may have changed.
                adapter.notifyDataSetChanged();
                finishLoad(results.length, onLoad);
            }

            @Override
            public void onLoadError(Exception exception) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);

                if (exception instanceof NetworkClient.SessionExpiredException) {
                    if (adapter.items.length == 0) {
                        showNoConnection(FileListFragment.this);
                    }
                } else {
                    CustomToast.makeToast(activity, exception.getLocalizedMessage()).show();
                }
            }

            // The onLoad parameter shadows the outer one, and both calls pass the same value.
            private void finishLoad(int result, Runnable onLoad) {
                isLoading = false;
                activity.refresh();
                swipeRefreshLayout.setRefreshing(false);

                if (result == 0) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                }

                if (onLoad != null) {
                    onLoad.run();
                }
            }
        };

        dataSource.load(checkSession, cb);
    }

    public void setListMode(boolean list) {
        LogUtil.log(TAG, "setIsList");
        listMode = list;
        // update display mode in the adapter
        adapter.setListMode(list);
        refreshLayoutManager();
    }

    public void showEmptyState() {
        emptyFolderLayout.setVisibility(View.VISIBLE);
        // The text and icon come from the data source, so each source shows its own empty message.
        emptyFolderText.setText(dataSource.getEmptyTextRes());
        emptyFolderImage.setImageResource(dataSource.getIconRes());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, before onCreateView, because setupViews and the scroll listener use the
        // adapter and listMode.
        activity = (BaseFileFragment) context;
        listMode = FilePrefs.instance.getBoolean("____________-", true);
        adapter = new FileBrowserAdapter(activity, this, listMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_list, container, false);
        parentContainer = container;

        // set up the views only when a data source is configured
        if (dataSource != null) {
            setupViews(root);
        }

        return root;
    }

    /**
     * One titled group of entries, handed to adapter.setSections by local loads and by the
     * loader's search results.
     */
    public static class TitledItems {
        public String title;
        public FileEntry[] items;

        public TitledItems(String title, FileEntry[] items) {
            this.items = items;
            this.title = title;
        }
    }

    /**
     * Events a data source reports for one request; the fragment's two implementations differ in
     * whether results replace or extend the list.
     */
    public interface LoadCallback {
        void onLoadError(Exception exception);

        void onLoadStart();

        void onLocalResults(TitledItems[] results);

        void onRemoteResults(FileEntry[] results, boolean more);
    }
}
