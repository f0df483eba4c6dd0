/* Stand-in for AndBase's AbLoadDialogFragment: only the type of an unused field in Information_Activity. */
package com.ab.fragment;

import android.support.v4.app.DialogFragment;

public class AbLoadDialogFragment extends DialogFragment {
}
