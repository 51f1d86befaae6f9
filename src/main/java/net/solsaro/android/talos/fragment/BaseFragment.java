/*
 * Base fragment that marks itself created in onCreate and offers an empty data-loading hook for
 * subclasses to override.
 */
package net.solsaro.android.talos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	protected boolean isCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;
	}

	public void loadData(String lastDataString) {
	}

}
