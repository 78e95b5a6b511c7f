package eu.lanvezo.droid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Pagina web di un video (argomento "url"); il video può andare a schermo intero e il Back
 * ne esce prima di tornare indietro nella cronologia della pagina.
 */
public class VideoWebFragment extends Fragment {

	public WebView webView;
	public VideoChromeClient chromeClient;
	FrameLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new FrameLayout(getActivity());
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		chromeClient = new VideoChromeClient();
		webView.setWebChromeClient(chromeClient);
		container.addView(webView);
		if(getArguments() != null && getArguments().getString("url") != null)
			webView.loadUrl(getArguments().getString("url"));
		return container;
	}

	public class VideoChromeClient extends WebChromeClient {
		View fullscreenView;
		CustomViewCallback fullscreenCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			fullscreenView = view;
			fullscreenCallback = callback;
			webView.setVisibility(View.GONE);
			container.addView(view);
		}

		@Override
		public void onHideCustomView() {
			if(fullscreenView == null)
				return;
			container.removeView(fullscreenView);
			webView.setVisibility(View.VISIBLE);
			fullscreenCallback.onCustomViewHidden();
			fullscreenView = null;
		}

		/**
		 * @return true se il Back è servito a uscire dal video a schermo intero
		 */
		public boolean handleBackPressed() {
			if(fullscreenView == null)
				return false;
			onHideCustomView();
			return true;
		}
	}
}
