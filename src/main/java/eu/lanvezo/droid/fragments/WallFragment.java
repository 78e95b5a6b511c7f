/*
 * Shows a paged feed of wall posts in a list, fetching pages over HTTP, parsing the JSON with Gson
 * and merging each page into one shared list that backs the adapter. Scrolling near the end
 * schedules the next page through a debouncer, which calls back into onDebounced and then
 * loadPage; a pull-to-refresh or resume after five minutes reloads page 1. A long press on one of
 * the user's own posts opens an edit/delete menu, and delete sends a POST whose outcome arrives
 * later through onPostActionResult. onViewCreated must run before any loadPage, because it builds
 * the response handler that every request uses.
 */
package eu.lanvezo.droid.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.AudioCallback;
import eu.lanvezo.droid.Debouncer;
import eu.lanvezo.droid.EndlessScrollListener;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.adapters.WallAdapter2;
import eu.lanvezo.droid.f.ModifyItemHandler;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.objects.WallResult;
import eu.lanvezo.droid.requests.PostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class WallFragment extends ListFragment 
								  implements SwipeRefreshLayout.OnRefreshListener,
								  	 		 AudioCallback {
	
	public WallAdapter2 adapter = null;
	
	/**
	 * Backing list shared with the adapter; every item carries the page number it was loaded for,
	 * which the merge in onSuccess relies on to find and replace a page's items.
	 */
	public ArrayList<WallObject> posts;
	EndlessScrollListener scrollListener;
	/**
	 * Time the last request was sent, not when it answered; starting at 0 makes the first onResume
	 * always load.
	 */
	private long lastLoadTime = 0;
	private TextView noPostsView;
	ProgressBar progressBar;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Page most recently requested; loadPage overwrites it before sending, so onSuccess tags items
	 * with the latest requested page.
	 */
	public int page = 1;
	/**
	 * Last page appended to posts; a response for this same page replaces its items instead of
	 * appending them.
	 */
	public int loadedPage = 1;
	private JsonHttpResponseHandler responseHandler;
	/**
	 * Created only with the adapter on the first successful load, so it exists whenever a list
	 * item can be long-pressed to delete.
	 */
	ModifyItemHandler postHandler;
	/**
	 * Post chosen by long press; the option dialogs and action 20 in onPostActionResult read it
	 * after the press.
	 */
	WallObject selectedPost;
	private AlertDialog.Builder optionsBuilder;
	AlertDialog optionsDialog;
	Debouncer loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.fragment_wall, container, false);
		} catch (Exception e) {
			Log.e("WALL_FRAGMENT", "Exception nell'inflate del layout", e);
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		noPostsView = (TextView) getView().findViewById(R.id.noPostsTextView);
		progressBar = (ProgressBar) getView().findViewById(R.id.postsProgressBar);
		scrollListener = new EndlessScrollListener() {
             // The parameter page shadows the field, hence WallFragment.this.page. Loads only if
             // posts already reach (page - 1) * 10 - visibleThreshold items and no earlier page is
             // still pending (requested page not behind loadedPage); e.g. for page 3 the list must
             // hold at least 20 - visibleThreshold posts.
             @Override
             public void loadNextPage(int page, int totalItemsCount) {
            	 //carico la pagina successiva solo se gli elementi già caricati arrivano fino alla posizione attuale
            	  if(adapter != null && posts.size() >= (page - 1) * 10 - visibleThreshold
            		  && WallFragment.this.page >= loadedPage){                	  
                	  loader.schedule(page);
                  }
            	  else{
            		  // Clears the loading flag so a later scroll can try again instead of staying
            		  // blocked.
            		  loading = false;
            	  }
 	 	 }
		};
		getListView().setOnScrollListener(scrollListener);
		swipeRefresh = (SwipeRefreshLayout) getView()
				   .findViewById(R.id.wallSwipeContainer);
		 swipeRefresh.setOnRefreshListener(this);
		 swipeRefresh.setColorScheme(R.color.names_blue,
				R.color.login_yellow, R.color.button_green,
				R.color.button_red);
		 // Delays requests by 1000 ms; scheduled values come back through onDebounced.
		 loader = new Debouncer<Integer>(this, 1000);
		 // Single handler for every wall request, whichever page or refresh started it.
		 responseHandler = new JsonHttpResponseHandler()
	        {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response)	              
	            {
	            	WallResult wResult = new Gson().fromJson(response.toString(), WallResult.class);
	            	// Only return code "0" carries posts; "-1" is handled below and any other code
	            	// is ignored.
	            	if(wResult.getReturncode().equals("0")){
	            		try{	            			
	            			if(adapter == null){
	            					// Copied into an ArrayList because Arrays.asList is fixed-size
	            					// and the merge below removes and inserts items.
	            					posts = new ArrayList<WallObject>(Arrays.asList(wResult.getObject()));	            					            						
	            					for(WallObject p : posts)
	            						p.setPage(WallFragment.this.page);
		            				adapter = new WallAdapter2(WallFragment.this.getActivity(), WallFragment.this, posts);
			            			setListAdapter(adapter);
			            			postHandler = new ModifyItemHandler(adapter);	
			            			// The shared media player reports completion and errors to the
			            			// adapter, set once when the adapter is built.
			            			AppState.mediaPlayer.setOnCompletionListener(adapter);
			        		        AppState.mediaPlayer.setOnErrorListener(adapter);
	            			}else{
	            					// Stops automatic notification while posts is edited; onObject
	            					// is called once after the merge.
	            					adapter.setNotifyOnChange(false);	            				   					
	            					List<WallObject> items = Arrays.asList(wResult.getObject());
	            					
	            					for(WallObject p : items)
	            						p.setPage(WallFragment.this.page);	            					
	            					
	            				 	//se i nuovi oggetti caricati solo quelli della pagina ultima sostituisce ai precedenti della stessa pagina
	            					if(loadedPage == WallFragment.this.page && posts.size() > 0){
		            					// Same page again (a refresh or retry): replace its items
		            					// in place. E.g. 20 posts (pages 1 and 2), page 2 reloads
		            					// with 8 items: indexes 10..17 get the new items, the two
		            					// leftover page-2 items are removed, leaving 18 posts.
		            					int j =0;
		            					// Scans at most 10 replaced or removed slots, assuming
		            					// pages of 10 items.
		            					for(int i = 0; j < 10 && i < posts.size(); i++){
		            						if(posts.get(i).getPage() == WallFragment.this.page){
		            							posts.remove(i);
		            							// Removal shifts later items left, so when no new
		            							// item remains the index is stepped back to
		            							// re-examine the same slot.
		            							if(j < items.size())
		            								posts.add(i, items.get(j));
		            							else
		            								i--; //la pagina ora ha meno elementi: tolgo i restanti
		            							j++;
		            						}
		            						else{
		            							// An item of another page means the rest of that
		            							// block of 10 belongs to it too, so the scan jumps
		            							// ahead by 10 (with the loop's i++).
		            							i+=9; //non mi interessano altri item
		            						}
		            					}	          
		            					// The page grew: appends extra items only if the page sits
		            					// at the end of the list, so they are not placed after a
		            					// later page.
		            					if(items.size() > j && j > 0 && posts.get(posts.size() - 1).getPage() == WallFragment.this.page){
		            						//sostituite le ultime, aggiungo le restanti
		            						for(int z = j; z < items.size(); z++){
		            							posts.add(items.get(z));
		            						}
		            						
		            					}
	            					}
	            					else{
	            						// A different page is appended and becomes the loaded
	            						// page.
	            						posts.addAll(items);
	            						loadedPage = WallFragment.this.page;
	            					}
	            					adapter.onObject("other");
	            			}
	            			//se stavo facendo un refresh, lo fermo
	            			if(swipeRefresh.isRefreshing())
	            				swipeRefresh.setRefreshing(false);	
	            		} catch (Exception e) {
	            			Log.e("WALL_FRAGMENT", "Errore nel download o preparazione del wall", e);
	            			if(swipeRefresh.isRefreshing())
	            				swipeRefresh.setRefreshing(false);	            			
	            		}
	            		progressBar.setVisibility(View.GONE);
	            		noPostsView.setVisibility(View.GONE);
	            		// Reports the new total so the endless scroll listener can end its loading
	            		// state.
	            		scrollListener.onPageLoaded(posts.size());
	            	}
	            	else if(wResult.getReturncode().equals("-1")){
	            		// Return code "-1": nothing to add; the empty-view text appears only when
	            		// no posts are shown at all.
	            		scrollListener.loading = false;
	            		progressBar.setVisibility(View.GONE);
	            		if(posts == null || posts.isEmpty())
	            			noPostsView.setVisibility(View.VISIBLE);
	            		if(swipeRefresh.isRefreshing())
            					swipeRefresh.setRefreshing(false);
	            	}	                
	            }
	             
	            @Override
	            public void onProgress(final int bytes, final int totalSize) {
	            }
	            
	    		// Both failure overloads log the page and clear the loading and refresh states;
	    		// with status 0, a reachable network and no posts shown, the same page is
	    		// requested again.
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, String responseString,
	    				Throwable throwable) {
	    			Log.e("WALL_FRAGMENT", new StringBuilder().append("Errore nel download della pagina ").append(WallFragment.this.page).append(" del wall. responseString: ")
	    					.append(responseString == null ? "null" :responseString).toString(), throwable);
	    			scrollListener.loading = false;
	    			swipeRefresh.setRefreshing(false);
	            	if(statusCode == 0 && AppState.isNetworkAvailable(WallFragment.this.getActivity()))
	    				if(posts == null || posts.isEmpty())
	            		loadPage(AppState.userUuid, WallFragment.this.page); //problema di connettività...
	    		}
	    		
	    		@Override
	    		public void onFailure(final int statusCode, final Header[] headers,
	    				final Throwable throwable, final JSONObject errorResponse) {
	    			Log.e("WALL_FRAGMENT", new StringBuilder().append("Errore nel download della pagina ").append(WallFragment.this.page).append(" del wall. response: ")
	    					.append(errorResponse == null ? "null" :errorResponse.toString()).toString(), throwable);
	            		scrollListener.loading = false;
	            		swipeRefresh.setRefreshing(false);
	            		if(statusCode == 0 && AppState.isNetworkAvailable(WallFragment.this.getActivity()))
	        				if(posts == null || posts.isEmpty())
	            			loadPage(AppState.userUuid, WallFragment.this.page);
	    		}	    	      	            
	        };	 
	       // Built once and reused; the item handlers read selectedPost when clicked, not when the
	       // dialog is built.
	       optionsBuilder = new AlertDialog.Builder(getActivity());
	       optionsBuilder
	       		.setItems(new CharSequence[] 
	    		       {getResources().getString(R.string.edit), getResources().getString(R.string.delete)}, 
	    		       new DialogInterface.OnClickListener() {
	    		           @Override
	    		           public void onClick(DialogInterface dialog, int which) {
	    		               switch (which){
	    		               // Opens the composer prefilled with the post's message, media and
	    		               // wall id.
	    		               case 0: //Edit
	    		            	   ((MainActivity)WallFragment.this.getActivity()).startComposer(WallFragment.this.getActivity(), selectedPost.getPost().getMessage(), selectedPost.getPost().getMultimedia(), 
	    		        		   		10, 5, selectedPost.getPost().getUuid_wall(),
	    		        		   		"", "");
	    		            	   dialog.dismiss();
	    		            	   break;
	    		               case 1: //Delete
	    		            	   new AlertDialog.Builder(WallFragment.this.getActivity())
	    				        	.setIcon(android.R.drawable.ic_dialog_alert)
				                    .setMessage(getResources().getString(R.string.post_delete_confirm))
				                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                        	// Deletion request: post id, author id, the stored
				                        	// user name, event REMOVE and date "0"; the reply goes
				                        	// to postHandler.
				                        	RequestParams rParams = new RequestParams();
				                        	rParams.add("uuid_post", selectedPost.getPost().getUuid_wall());
				                    		rParams.add("uuid", selectedPost.getPost().getUuid());
				                    		rParams.add("name", AppState.getCredentials()[0]);
				                    		rParams.add("event","REMOVE");	
				                    		rParams.add("date", "0");	
				                    		((MainActivity)WallFragment.this.getActivity()).setProgressMessage(getResources().getString(R.string.delete_in_progress));
			                 	           	((MainActivity)WallFragment.this.getActivity()).showProgress();
				                    		AppState.sendPost("http://203.0.113.10:80/api/v1/managementItemPost", rParams, postHandler);
				                    		dialog.dismiss();
				                        	}
				                    })
				                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                           dialog.cancel();
				                        }
				                    }).show();       		    	        
	    		    	        // Closes the options menu while the confirmation dialog stays
	    		    	        // open.
	    		    	        dialog.dismiss();
	    		            	   break;
	    		               }
	    		           }
	    		    });
	       optionsDialog = optionsBuilder.create();
	       // Only the current user's posts open the menu; returning false leaves the long press
	       // unhandled.
	       getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	            	@Override
	            	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) { 
	            		//solo i post dell'utente possono essere modificati o cancellati
	            		if(posts.get(position).getPost().getUuid().equals(AppState.userUuid)){
	            			selectedPost = posts.get(position);
            				optionsDialog.show();
            				return true;
            			}
                        return false;
            	}
	       });
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reloads the current page only if at least 300000 ms (5 minutes) have passed since the last
	 * request.
	 */
	@Override
	public void onResume(){
		super.onResume();
		//ricarico solo se sono passati almeno 5 minuti dall'ultimo caricamento
		if(lastLoadTime + 300000L <= System.currentTimeMillis())
			loadPage(AppState.userUuid, page);
	}
	
	
	/**
	 * Requests the wall page for uuid with GET; the result arrives asynchronously in
	 * responseHandler.
	 */
	public void loadPage(String uuid, int page){
		this.page = page;
		AppState.sendGet("http://203.0.113.10:80/api/v1/wall?uuid=" + uuid + "&page=" + String.valueOf(page), null, responseHandler);	
		lastLoadTime = System.currentTimeMillis();
	}
	
	/**
	 * Resets both counters to 1, so the reply matches loadedPage and replaces page-1 items in
	 * place rather than clearing the list.
	 */
	@Override
	//Method called by SwipeRefreshLayout when a pull gesture is detected
	public void onRefresh() {
		page = 1;
		loadedPage = 1;
		loadPage(AppState.userUuid, page);	
		((MainActivity) getActivity()).scheduleRefresh();
	}
	
	/**
	 * setRefreshing alone does not invoke the listener, so the spinner is shown and onRefresh
	 * called directly.
	 */
	public void refresh() {
		swipeRefresh.setRefreshing(true);
		onRefresh();
	}
	
	public void refreshAdapter(){
		if(adapter != null)
			adapter.notifyOnline();
	}
	
	/**
	 * Applies the result of a post action: 20 removes the deleted post, 30 updates reaction
	 * counts, 40 reports a failed edit or delete; other IDs only disable adapter notification.
	 */
	public void onPostActionResult(final String uuidWall, final int actionID, final String[] result){
		adapter.setNotifyOnChange(false);
		Iterator<WallObject> iter;
		switch(actionID){
			// Matches by wall id of selectedPost, so it must still be set from the long press.
			case 20:
				// WallObject.equals compares only the author: find the deleted post by its id
				for (int i = 0; i < posts.size(); i++)
					if (posts.get(i).getPost().getUuid_wall().equals(selectedPost.getPost().getUuid_wall())) {
						posts.remove(i);
						break;
					}
				adapter.onObject("other");
				((MainActivity) getActivity()).hideProgress();
				selectedPost = null;
				break;
			// result holds love, like, dislike and MLDL values in that order; only the first post
			// with uuidWall is updated.
			case 30:
				//aggiorno il post con i nuovi valori
				iter = posts.iterator();
				while(iter.hasNext()){
					WallObject w = iter.next();
					if(w.getPost().getUuid_wall().equals(uuidWall)){
						w.getPost().setLove(result[0]);
						w.getPost().setLike(result[1]);
						w.getPost().setDislike(result[2]);
						w.getPost().setMLDL(result[3]);				
						adapter.onObject("other");
						break;
					}					
				}
				break;
			// Re-enables automatic notification since no list change follows.
			case 40:
				selectedPost = null;
				((MainActivity) getActivity()).hideProgress();
	    		AppState.showToast(getActivity(), getResources().getString(R.string.post_edit_or_delete_error), "L");
				adapter.setNotifyOnChange(true);
				break;
		}			
	}
	
	/**
	 * Sets both counters so the next reply for this page replaces its items instead of appending.
	 */
	public void setPage(int page){
		this.page = page;
		loadedPage = page;
	}
	
	public void showReactionsList(final int actionId, final String postUuid){
		new PostRequest(getActivity()).showReactions(actionId, "POST", postUuid);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Receives the page passed to loader.schedule, so the cast to Integer matches what the scroll
	 * listener scheduled.
	 */
	@Override
	public void onDebounced(Object page) {
		loadPage( AppState.userUuid, (Integer) page);	
		Log.d("WALL_FRAGMENT", "Caricata pagina " + page);
	}

	
}
