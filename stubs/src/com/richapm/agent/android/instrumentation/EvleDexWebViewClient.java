/* Stand-in for the APM agent (not served by any registry): passes straight through to the real call. */
package com.richapm.agent.android.instrumentation;

import android.webkit.WebViewClient;

public class EvleDexWebViewClient extends WebViewClient {
}
