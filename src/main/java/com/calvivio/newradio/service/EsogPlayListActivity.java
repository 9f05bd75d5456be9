/*
 * An activity with no code of its own; everything comes from BaseActivity.
 */
package com.calvivio.newradio.service;

import com.calvivio.newradio.BaseActivity;

public class EsogPlayListActivity extends BaseActivity {
}
