/*
 * Launcher activity that only inflates the main layout and adds no behaviour of its own.
 */
package com.raltatro.okhttpLibrary;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

}
