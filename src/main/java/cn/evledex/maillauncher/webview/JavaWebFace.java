/*
 * Gives page JavaScript five entry points; each one is marked @JavascriptInterface and forwards to
 * the NewWindowFace passed to the constructor, which does the real work.
 */
package cn.evledex.maillauncher.webview;

import android.webkit.JavascriptInterface;

public class JavaWebFace {

	NewWindowFace mNewWindowFace;
	
	public JavaWebFace(NewWindowFace newWindowFace) {
		mNewWindowFace = newWindowFace;
	}
	
	@JavascriptInterface
	public void openNewWindow(String url) {
		mNewWindowFace.newWindow(url);
	}
	
	@JavascriptInterface		
	public void redirect() {
		mNewWindowFace.redirect();
	}

	@JavascriptInterface
	public void backToAbout() {
		mNewWindowFace.backToAbout();
	}

	@JavascriptInterface
	public void cleanWebView() {
		mNewWindowFace.cleanWebView();
	}

	@JavascriptInterface
	public void openSlideMenu() {
		mNewWindowFace.openSlideMenu();
	}

	public interface NewWindowFace {
		void newWindow(String url);
		void redirect();

		void backToAbout();

		void cleanWebView();

		void openSlideMenu();

	}

}
