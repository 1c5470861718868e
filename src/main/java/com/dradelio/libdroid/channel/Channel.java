/*
 * Turns a hidden WebView page into an event channel. create() loads the page and reports the
 * Channel once loading finishes. open() and close() call JavaScript functions in that page. The
 * page sends events back through JavaScript alert messages, which the chrome client intercepts and
 * parseAlert decodes into SocketHandler calls. A handler must be set before events arrive, or they
 * are dropped.
 */
package com.dradelio.libdroid.channel;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.tools.StringUtils;

public class Channel {
	private final WebView webView;
	private SocketHandler socketHandler;

	/**
	 * Package-private: outside code gets instances only through create(). It needs
	 * AppContextHolder to hold a Context first, because the WebView is built from it.
	 */
	Channel() {
		this.webView = new WebView(AppContextHolder.getAppContext());

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);

		// alert() is the page's only way to talk to Java here; each alert text carries one event.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.d("Channel", "onJsAlert: " + message);
				parseAlert(message);

				// Confirming and returning true lets the page's alert() return without any dialog
				// being shown on screen.
				result.confirm();
				return true;
			}
		});
	}

	/**
	 * The listener gets the channel from onPageFinished, so open() should wait for that callback;
	 * until then the page's functions may not exist.
	 */
	public static void create(final String channelUrl, final OnCreationListener listener) {
		final Channel channel = new Channel();

		channel.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onChannelCreated(channel);
			}
		});

		channel.webView.loadUrl(channelUrl);
	}

	public SocketHandler getSocketHandler() {
		return socketHandler;
	}

	public void setSocketHandler(SocketHandler socketHandler) {
		this.socketHandler = socketHandler;
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
	 * again: it's becomes it\'s.
	 */
	public void open(String token) {
		// escape the token so it stays inside the JavaScript string literal
		String safeToken = token == null ? null : token.replace("\\", "\\\\").replace("'", "\\'");
		webView.loadUrl(String.format("javascript:openChannel('%s');", safeToken));
	}

	/**
	 * Any exception from loadUrl is swallowed, so close() never throws.
	 */
	public void close() {
		try {
			webView.loadUrl("javascript:closeChannel();");
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Dispatch is by prefix, and the payload is everything after the first colon. For example,
	 * "onMessage:a:b" delivers "a:b". With no colon, indexOf gives -1, so the whole text is
	 * passed. Empty alerts, unknown prefixes, or a missing handler are ignored.
	 */
	private void parseAlert(String alert) {
		if (!StringUtils.isEmpty(alert) && socketHandler != null) {
			if (alert.startsWith("onMessage")) {
				socketHandler.onMessage(alert.substring(alert.indexOf(":") + 1));
			} else if (alert.startsWith("onOpen")) {
				socketHandler.onOpen();
			} else if (alert.startsWith("onClose")) {
				socketHandler.onClose();
			} else if (alert.startsWith("onError")) {
				socketHandler.onError(alert.substring(alert.indexOf(":") + 1));
			}
		}
	}

	public interface OnCreationListener {
		void onChannelCreated(Channel channel);
	}
}
