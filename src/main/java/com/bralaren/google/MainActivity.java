/*
 * Supplies the MTSDKImpl singleton as the implementation when the base class has none.
 */
package com.bralaren.google;

import com.mole.sdk.BaseActivity;
import com.mole.sdk.MoleSDKApi;

public class MainActivity extends BaseActivity {
	@Override
	public MoleSDKApi GetImplInst() {
		if (super.GetImplInst() == null)
			_impl_inst = MTSDKImpl.GetInst();
		return _impl_inst;
	}
}
