package eu.lanvezo.droid;

import android.widget.AbsListView;

/**
 * loading stays true from a trigger until onPageLoaded, so only one page request runs at a time.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 3;
    // The current page num
    public int currentPage = 0;
    // The total item count
    public int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = false;

    private int startPage = 1;
    // When true, the header row is not counted as an item
    private boolean hasHeader=false;
    public EndlessScrollListener() {
    }

    public EndlessScrollListener(boolean hasHeader) {
        this.hasHeader=hasHeader;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          if(hasHeader){
                // The header row is excluded so the counts cover data rows only.
                totalItemCount=totalItemCount-1;
            }
            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute loadNextPage to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                loading = true;
                loadNextPage(currentPage + 1, totalItemCount);
            }
    }

    public abstract void loadNextPage(int page, int totalItemsCount);

    public void onPageLoaded(int totalItemsCount) {
        if(hasHeader){
            totalItemsCount=totalItemsCount-1;
        }
        // A load that added no rows leaves currentPage unchanged, so the next trigger requests the
        // same page again.
        if (totalItemsCount > previousTotal) {
            // Storiamo le ultime visualizzazioni
            previousTotal = totalItemsCount;
            //E aumentiamo il numero di pagina
            currentPage++;
        }
        loading=false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Non utilizzato.
    }
}
