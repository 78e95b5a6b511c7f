/*
 * Shows either the user's notifications or user search results in one ListView, and listMode
 * records which adapter is attached (1 for notifications, 2 for search). Typing schedules a
 * debounced request for page 1, and scrolling in search mode schedules later pages through a
 * second debouncer. Both arrive in onDebounced, which calls loadSearchPage, and searchHandler
 * merges the JSON reply into results. Notifications are fetched by loadNotifications on resume (at
 * most once per five minutes), on pull-to-refresh and through refresh(), and notificationsHandler
 * refills the shared notifications list. While the fragment is resumed and visible, a
 * self-reposting runnable refreshes both adapters about every three minutes.
 */
package eu.lanvezo.droid.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.gson.Gson;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.AudioCallback;
import eu.lanvezo.droid.Debouncer;
import eu.lanvezo.droid.EndlessScrollListener;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.adapters.NotificationAdapter;
import eu.lanvezo.droid.adapters.WallAdapter;
import eu.lanvezo.droid.handlers.SilentResponseHandler;
import eu.lanvezo.droid.objects.NotificationObject;
import eu.lanvezo.droid.objects.SearchUsersResult;
import eu.lanvezo.droid.objects.WallObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe layout's refresh listener and as the AudioCallback whose onDebounced method
 * both debouncers are constructed with.
 */
public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AudioCallback {

    public SwipeRefreshLayout refreshLayout;
    NotificationAdapter notificationAdapter;
    TextView emptyView;
    /**
     * Backing list of userAdapter, mutated in place by searchHandler and the text watcher, so the
     * adapter sees every change; it stays null until the first successful search.
     */
    public ArrayList<WallObject> results;

    WallAdapter userAdapter;
    String query;

    /**
     * True while checkOnlineTask is queued on handler; the lifecycle methods test it so that only
     * one repost chain exists and it is removed only once.
     */
    private boolean checkOnlinePosted = false;
    Handler handler = new Handler();

    ListView listView;
    EditText searchEditText;

    /**
     * 1 means the notification adapter is attached and 2 means the user-search adapter is; clicks,
     * refresh and paging all branch on it, so it must change together with setAdapter.
     */
    int listMode = 1;

    /**
     * Backing list of notificationAdapter, replaced in place by notificationsHandler and updated
     * locally when items are marked.
     */
    public ArrayList<NotificationObject> notifications;

    private JsonHttpResponseHandler searchHandler;
    private JsonHttpResponseHandler notificationsHandler;

    /**
     * Time in milliseconds when the last notification request was sent; starting at 0 makes the
     * first onResume in notification mode always load.
     */
    private long lastNotificationsLoad = 0;


    @Override
    public void onStop() {
        super.onStop();

        // Cancels only under the same visibility condition used by onResume to post the task; when
        // onPause has already run, the flag is false and this does nothing.
        if (getUserVisibleHint() && checkOnlinePosted) {
            checkOnlinePosted = false;
            handler.removeCallbacks(checkOnlineTask);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Clears the flag before removing the callbacks so that a later onResume posts a fresh
        // chain.
        if (getUserVisibleHint() && checkOnlinePosted) {
            checkOnlinePosted = false;
            handler.removeCallbacks(checkOnlineTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stops a second post when onResume runs again while the chain is still pending.
        if (getUserVisibleHint() && !checkOnlinePosted ) {
            checkOnlinePosted = true;
            handler.post(checkOnlineTask);
        }

        // Reloads only in notification mode and only once 300000 ms (five minutes) have passed
        // since the last request: with a load at t, a resume at t + 299999 skips it and a resume
        // at t + 300000 reloads.
        if (listMode == 1 && lastNotificationsLoad + 300000L <= System.currentTimeMillis()) {
            loadNotifications();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the container does not attach the view itself; the fragment manager adds
        // it.
        View view = inflater.inflate(R.layout.fragment_search, container, false);


        listView = (ListView)view.findViewById(R.id.notificationsAndSearchListView);
        searchEditText = (EditText)view.findViewById(R.id.searchEditText);
        emptyView = (TextView)view.findViewById(R.id.emptySearchHint);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.notificationsSwipeContainer);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onOptionsItemSelected to receive the mark-all-as-read action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the window pan instead of resize when the soft keyboard opens over the search
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The search debouncer receives {0, page} requests from the text watcher, and the page
        // debouncer receives {1, page} requests from scrolling; onDebounced handles both.
        searchDebouncer = new Debouncer<>(this, 300);

        scrollListener = new EndlessScrollListener()
        {

            @Override
            public void loadNextPage(int page, int totalItemsCount) {

                //Solo la lista degli utenti carica altre pagine
                if (listMode == 2)
                {
                    // Requests the next page only if a search adapter exists, enough results are
                    // loaded to fill the pages before it, and no newer page is already recorded as
                    // loaded. For example, with page 3 and a visibleThreshold of 5, it needs at
                    // least (3-1)*10-5 = 15 results. Otherwise it resets loading so the listener
                    // can fire again.
                    if (userAdapter != null && results.size() >= (page - 1) * 10 - visibleThreshold && SearchFragment.this.page >= loadedPage)
                        pageDebouncer.schedule(new Integer[] {1, page});
                    else
                        loading = false;
                }

                else
                    loading = false;
            }

        };

        listView.setOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.names_blue,
                R.color.login_yellow, R.color.button_green,
                R.color.button_red);

        pageDebouncer = new Debouncer<>(this, 1000);


        // Handles every search response; page and query hold the values of the latest request, so
        // each reply is compared against those rather than against the values in force when it was
        // sent.
        searchHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Gson maps the whole JSON reply onto SearchUsersResult, and its return code
                // chooses between the success branch and the branch for "-1".
                final SearchUsersResult result = new Gson().fromJson(response.toString(), SearchUsersResult.class);

                if (result.getReturncode().equals("0"))
                {
                    try
                    {
                        if (searchEditText.getText().toString().length() > 0) //Controlla che il campo di ricerca non sia stato svuotato
                        {
                            emptyView.setVisibility(View.GONE);


                            // The first successful search builds the adapter around a new results
                            // list and switches the list view to search mode.
                            if (userAdapter == null)
                            {
                                results = new ArrayList(Arrays.asList(result.getObject()));
                                userAdapter = new WallAdapter(getActivity(), results);
                                listView.setAdapter(userAdapter);
                                listMode = 2;
                                userAdapter.lastQuery = query;
                            }


                            else
                            {
                                // The list is changed directly below and then pushed to the view
                                // through dispatch("other"), so the adapter is told not to react
                                // to each change on its own.
                                userAdapter.setNotifyOnChange(false);

                                // When the query matches the one shown, this reply is a page of
                                // that search; when it differs, the user typed something new and
                                // the list is replaced.
                                if (query.equals(userAdapter.lastQuery))
                                {
                                    // A reply for the page already recorded as loaded replaces the
                                    // list instead of appending to it, so page 1 fetched again
                                    // after retyping does not duplicate rows.
                                    if (loadedPage == page)
                                    {
                                        results.clear();
                                        results.addAll(Arrays.asList(result.getObject()));
                                    }

                                    else
                                    {
                                        // A newer page is appended. For example, with loadedPage 1
                                        // and page 2 the rows are added and loadedPage becomes 2,
                                        // so the scroll check at the top no longer asks for page
                                        // 2.
                                        results.addAll(Arrays.asList(result.getObject()));
                                        loadedPage = page;
                                    }
                                    userAdapter.dispatch("other");
                                }

                                else
                                {
                                    results.clear();
                                    results.addAll(Arrays.asList(result.getObject()));
                                    userAdapter.lastQuery = query;
                                    userAdapter.dispatch("other");
                                }

                                // Switches back from notifications when results come in while the
                                // notification adapter is shown.
                                if (listMode == 1)
                                {
                                    listView.setAdapter(userAdapter);
                                    listMode = 2;
                                }

                            }
                        }


                        else
                        {
                            // When the field was emptied before the reply arrived, the results are
                            // ignored and the hint shows only if there are no notifications to
                            // display.
                            if (notifications == null || notifications.size() == 0)
                            {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    catch(Exception e)
                    {
                        Log.e("SEARCH_FRAGMENT", "Errore nel download o preparazione del risultato della ricerca", e);
                    }

                    // Tells the scroll listener how many rows now exist (0 when no list was ever
                    // created) so that it can end its loading state.
                    scrollListener.onPageLoaded(results == null ? 0 : results.size());

                }
                else if (result.getReturncode().equals("-1")) //no more result
                {
                    scrollListener.loading = false;

                    // A "-1" for page 1 means the current query matched nobody, so stale rows are
                    // cleared; for later pages the list is kept and only loading stops.
                    if (page == 1)
                    {
                        if (results != null)
                        {
                            results.clear();
                            userAdapter.dispatch("other");
                        }

                        loadedPage = 1;

                        if (notifications == null || notifications.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("SEARCH_FRAGMENT", "Errore nel download dei risultati di una ricerca (pagina " + page + "). errorResponse: " + (errorResponse == null ? "null" : errorResponse.toString()), throwable);
                // Both failure variants clear loading so that later scrolling can ask for the page
                // again.
                scrollListener.loading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("SEARCH_FRAGMENT", "Errore nel download dei risultati di una ricerca (pagina " + page + "). responseString: " + (responseString == null ? "null" : responseString), throwable);
                scrollListener.loading = false;
            }

        };


        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text in query, which loadSearchPage encodes and searchHandler
                // compares with the adapter's lastQuery.
                query = searchEditText.getText().toString();

                if (query.length() > 0)
                {
                    // Resets paging and the scroll listener's counters before asking for page 1,
                    // so later scrolling counts pages from the new search.
                    page = 1;
                    loadedPage = 1;
                    scrollListener.previousTotal = 0;
                    scrollListener.currentPage = 0;
                    searchDebouncer.schedule(new Integer[]{0, page});
                }

                else
                {
                    // An empty field clears the search rows and returns the list to notifications
                    // without sending any request.
                    if (results != null)
                    {
                        results.clear();
                    }

                    page = 1;
                    loadedPage = 1;

                    if (listMode == 2)
                    {
                        listView.setAdapter(notificationAdapter);
                        listMode = 1;
                    }

                    if (notifications == null || notifications.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        } );


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listMode == 2) //Click sul profilo di un utente
                {
                    //apre il profilo dell'utente
                    MainActivity.selectProfileTab(results.get(position).getUuid(), 1, (ActionBarActivity) getActivity());
                }

                else if (listMode == 1) //Click su una notifica
                {
                    // Hands the tapped notification to MainActivity.handleIntent as a
                    // "showComments" intent that carries its ids, its status and the type "I".
                    Intent intent = new Intent("showComments").putExtra("notificationUuid", notifications.get(position).getUuidNotification())
                            .putExtra("postUuid", notifications.get(position).getPostUuid()).putExtra("userUuid", notifications.get(position).getUuid()).putExtra("status", notifications.get(position).getStatus()).putExtra("notifType", "I");
                    ((MainActivity)getActivity()).handleIntent(intent);

                    // Marks the tapped notification as status "1" locally only; no request is sent
                    // here.
                    notifications.get(position).setStatus("1");
                    notificationAdapter.dispatch("other");
                }
            }
        });



        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (listMode == 2) //Non permette di segnare alcun chè come letto
                    return false;

                else if (listMode == 1) //Permette all'utente di segnare la notifica come già letta
                {
                    // A dialog is offered only for status "0" notifications, the status that is
                    // counted toward the unread badge below.
                    if (notifications.get(position).getStatus().equals("0"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        CharSequence[] items = {getResources().getString(R.string.notification_mark_single_as_read)};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which)
                                {
                                    case 0: //Segna come letta
                                        // Sends the mark-as-read request for this notification and
                                        // the current user; the dialog closes right away and does
                                        // not wait for the reply.
                                        AppState.sendGet("http://5.249.150.111:80/ServerLanveZo/v1/managementNotification?uuidNotification=" + notifications.get(position).getUuidNotification() + "&uuid=" + AppState.userUuid, null, new JsonHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                try
                                                {
                                                    // The local status changes only after the server
                                                    // returns "0"; any other code logs the server
                                                    // message and shows a retry toast.
                                                    if (response.getString("returncode").equals("0"))
                                                    {
                                                        notifications.get(position).setStatus("1");
                                                        notificationAdapter.dispatch("other");
                                                    }
                                                    else
                                                    {
                                                        Log.w("SEARCH_FRAGMENT", "Errore nel settare una notifica come letta. returncode: " + response.getString("returncode") + "; returnmessage: " + response.getString("returnmessage"));
                                                        AppState.showToast(getActivity(), getResources().getString(R.string.error_please_retry), "S");
                                                    }
                                                }

                                                catch (JSONException e)
                                                {
                                                    Log.e("SEARCH_FRAGMENT", "Settaggio di una notifica come letta: Exception nell'onSuccess", e);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                                                Log.e("SEARCH_FRAGMENT", "Fallito il settaggio di una notifica come letta.", error);
                                                AppState.showToast(getActivity(), getResources().getString(R.string.error_please_retry), "S");
                                            }

                                            @Override
                                            public void onProgress(int bytesWritten, int totalSize) {}

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                Log.e("SEARCH_FRAGMENT", "Fallito il settaggio di una notifica come letta. ResponseString: " + responseString, throwable);
                                                AppState.showToast(getActivity(), getResources().getString(R.string.error_please_retry), "S");
                                            }
                                        });

                                        dialog.dismiss();
                                        break;

                                }

                            }

                        });

                        builder.create().show();

                        // Returning true consumes the long press, so the item's normal click is
                        // not also delivered.
                        return true;
                    }
                    else
                        return false;
                }

                return false; //mai raggiunto
            }
        });


        // Touching the list hides the soft keyboard left open by the search field.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When no view has focus, getCurrentFocus returns null; the resulting
                    // exception is logged and the touch still goes on.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                catch (Exception e)
                {
                    Log.e("SEARCH_FRAGMENT", "Errore nel nascondere la tastiera.", e);
                }

                // Returns false so the list still receives the touch for scrolling and clicks.
                return false;
            }
        });




        // Handles every notification response, shows the result in the list and stops the
        // pull-to-refresh spinner on success, error and exception paths.
        notificationsHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try
                {
                    if (response.getString("returncode").equals("0"))
                    {
                        // The notifications arrive as a JSON string under "object", which Gson
                        // parses into an array and wraps as a fixed-size list.
                        List<NotificationObject> list = Arrays.asList (new Gson().fromJson(response.getString("object"), NotificationObject[].class));

                        // An empty reply leaves the previous notifications and the current adapter
                        // unchanged.
                        if (list.size() > 0)
                        {
                            emptyView.setVisibility(View.GONE);

                            if (notificationAdapter == null)
                            {
                                notifications = new ArrayList(list);
                                notificationAdapter = new NotificationAdapter(getActivity(), notifications);
                                listView.setAdapter(notificationAdapter);
                                listMode = 1;
                            }

                            else
                            {
                                notificationAdapter.setNotifyOnChange(false);

                                notifications.clear();
                                // Refills the existing list instead of replacing it, because
                                // notificationAdapter holds this same instance.
                                notifications.addAll(new ArrayList(list));
                                notificationAdapter.dispatch("other");

                                // A successful non-empty load switches the list back to
                                // notifications even while search results are shown.
                                if (listMode == 2)
                                {
                                    listView.setAdapter(notificationAdapter);
                                    listMode = 1;
                                }
                            }
                        }

                        // The badge is updated only while the fragment is not the visible page and
                        // the notification overlay is not shown; it counts the status "0" items in
                        // the whole fetched list.
                        if (!AppState.notifsOverlayShown && !getUserVisibleHint())
                        {
                            int unreadNotifications = 0;

                            for(NotificationObject currentNotification : list)
                            {
                                if (currentNotification.getStatus().equals("0"))
                                    unreadNotifications ++;
                            }

                            MainActivity.setNotificationBadge(getActivity(), unreadNotifications);
                        }

                    }

                    else
                    {
                        Log.e("SEARCH_FRAGMENT", "Errore nell'aggiornamento delle notifiche: " + response.getString("returnmessage"));

                        if (notifications == null || notifications.size() == 0)
                        {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // On a server error the list falls back to notifications, but only if that
                        // adapter was already created.
                        if (listMode == 2 && notificationAdapter != null)
                        {
                            listView.setAdapter(notificationAdapter);
                            listMode = 1;
                        }
                    }

                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }

                catch (Exception e)
                {
                    // Parsing or view errors end here; they show the empty hint, stop the spinner
                    // and restore notification mode in the same way as the error branch.
                    Log.e("SEARCH_FRAGMENT", "Errore nell'aggiornamento delle notifiche", e);

                    if (notifications == null || notifications.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);

                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    if (listMode == 2 && notificationAdapter != null)
                    {
                        listView.setAdapter(notificationAdapter);
                        listMode = 1;
                    }
                }



            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("SEARCH_FRAGMENT", "Errore nel download delle notifiche", throwable);
                // Network failures only log the error and stop the spinner; the list keeps its
                // current contents.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("SEARCH_FRAGMENT", "Errore nel download delle notifiche. responseString: " + responseString, throwable);
                refreshLayout.setRefreshing(false);
            }

        };

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the item handled here; any other item is passed to the superclass.
        boolean returned = true;

        switch(item.getItemId())
        {
            case R.id.action_mark_all_as_read:

                 new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getResources().getString(R.string.notifications_mark_all_as_read_confirm))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each status "0" notification gets its own request, and its local
                                // status changes at once without waiting for replies that
                                // SilentResponseHandler handles.
                                if (notifications != null)
                                {
                                    for (NotificationObject notification : notifications)
                                        if (notification.getStatus().equals("0"))
                                        {
                                            AppState.sendGet("http://5.249.150.111:80/ServerLanveZo/v1/managementNotification?uuidNotification=" + notification.getUuidNotification() + "&uuid=" + AppState.userUuid, null, new SilentResponseHandler());
                                            notification.setStatus("1");
                                        }
                                    // A single dispatch after the loop refreshes the view once for
                                    // all the changed rows.
                                    notificationAdapter.dispatch("other");
                                }

                                dialog.dismiss();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                    // Declining closes the dialog and changes nothing.
                                    dialog.cancel();
                                }
                            }).show();
                break;


            default:
                returned = super.onOptionsItemSelected(item);
        }

        return returned;
    }

    public void loadSearchPage(int page)
    {
        // Records the requested page before sending, so searchHandler compares replies with this
        // page.
        this.page = page;
        try
        {
            // The query is URL-encoded as UTF-8 so that spaces and symbols survive in the query
            // string.
            AppState.sendGet("http://5.249.150.111:80/ServerLanveZo/v1/searchUser?q=" + URLEncoder.encode(query, "UTF-8") + "&page=" + page, null, searchHandler);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported on the JVM, so this branch only logs.
            Log.e("SEARCH_FRAGMENT", "Encoding non supportato.", e);
        }
    }

    public void loadNotifications()
    {
        AppState.sendGet("http://5.249.150.111:80/ServerLanveZo/v1/listNotifications?uuid=" + AppState.userUuid, null, notificationsHandler);
        // Records the send time rather than the reply time, so a request that fails still delays
        // the next automatic reload in onResume.
        lastNotificationsLoad = System.currentTimeMillis();
    }

    @Override
    public void onRefresh() {

        // Only notifications reload on pull-to-refresh; in search mode the spinner is just
        // stopped. In both cases MainActivity.scheduleRefresh runs afterwards.
        if (listMode == 1)
            loadNotifications();

        else
        {
            refreshLayout.setRefreshing(false);
        }

        ((MainActivity)getActivity()).scheduleRefresh();
    }

    public void refresh()
    {
        // Clearing the field fires the text watcher at once, which switches listMode back to 1, so
        // the onRefresh call below reloads notifications.
        if (listMode == 2)
            searchEditText.setText("");

        refreshLayout.setRefreshing(true);
        // Shows the spinner first, and notificationsHandler hides it once the reply arrives.
        onRefresh();
    }


    /**
     * Calls refresh on whichever adapters exist and then reposts itself; onPause or onStop ends
     * the chain by removing it from handler.
     */
    private final Runnable checkOnlineTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (userAdapter != null)
                    userAdapter.refresh();

                if (notificationAdapter != null)
                    notificationAdapter.refresh();

                // The next run comes 180000 + 200 = 180200 ms later, just over three minutes.
                handler.postDelayed(this, 180000 + 200); //3 minuti
            }

            catch (Exception e)
            {
                // An exception thrown before the repost is logged, and the chain then stops until
                // the next onResume posts it again.
                Log.e("SEARCH_FRAGMENT", "Exception nel run() del checkOnline", e);
            }
        }
    };


    //Search
    Debouncer searchDebouncer, pageDebouncer;
    /**
     * page is the latest page requested, and loadedPage is the highest page whose rows were
     * appended; scroll paging requires page >= loadedPage.
     */
    public int page = 1, loadedPage = 1;

    /**
     * Shared with searchHandler, which resets its loading state and reports loaded counts, and
     * with the text watcher, which resets its counters.
     */
    EndlessScrollListener scrollListener;

    @Override
    public void onDebounced(Object request) {
        // Expects the {kind, page} Integer pair that the scheduling code passed to schedule.
        Integer[] kindAndPage = (Integer[])request;

        // Kind 0 comes from typing and kind 1 from scrolling; both load the given page, and kind 1
        // also logs which page was loaded.
        if (kindAndPage[0] == 0)
            loadSearchPage(kindAndPage[1]);

        else if (kindAndPage[0] == 1)
        {
            loadSearchPage(kindAndPage[1]);
            Log.d("SEARCH_FRAGMENT", "Caricata pagina " + kindAndPage[1]);
        }
    }


}
