/*
 * Opens a preference screen whose entries come entirely from the settings XML resource, with no
 * handling in code.
 */
package ru.solsalia.tvplayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Выбор способа встраивания проигрывателя, его читает TvChanelFlashActivity
		addPreferencesFromResource(R.xml.settings);
	}
}
