/* Stand-in for AndBase's AbActivity: the base of the app's screens; they use only plain Activity members through it. */
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}
