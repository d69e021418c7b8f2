/*
 * Support-library fragment base that adds nothing beyond the default onCreate.
 */
package cn.garvitix.wanxue;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
