// Stand-in for the Xmoss SDK's demo page (opened from the app's debug dialog): shows the SDK's state.
package com.abcde.something.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.abcde.something.XmossSdk;
import com.abcde.something.utils.SpUtil;

public class XmossDemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Xmoss enabled: " + XmossSdk.isXmossEnabled()
                + "\noriginal channel: " + SpUtil.getOriginalChannel());
        setContentView(text);
    }
}
