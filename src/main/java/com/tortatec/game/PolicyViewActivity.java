/*
 * Shows the privacy policy HTML bundled in the app's assets in a web view, and gives the close
 * button a listener built with this activity.
 */
package com.tortatec.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity);

        WebView view = (WebView)findViewById(R.id.policyWebView);
        view.loadUrl("file:///android_asset/privacy_policy.html");
        final Button closeButton = (Button) findViewById(R.id.btnClosePolicy);
        closeButton.setOnClickListener(new CloseClickListener(this));
    }
}
