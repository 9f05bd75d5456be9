package com.calvivio.newradio;

import android.os.Bundle;

import com.calvivio.newradio.fragment.provinceFragment;

/**
 * City picker: province, then city, then area (each level through changeFragment). Picking an area
 * adds its weather and closes this screen (areaFragment).
 */
public class AddressSelectActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_aityall);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.simple_fragment, provinceFragment.newInstance(new Bundle())).commit();
		}
	}
}
