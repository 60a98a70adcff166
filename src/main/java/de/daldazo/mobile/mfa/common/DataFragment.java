/*
 * Holds a TaskRunner for the fragment; data stays null until initData runs, and each call replaces
 * it.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Fragment;

/**
 * Fragment-Klasse mit nachgelagerter Datenstruktur
 */
public class DataFragment extends Fragment {
	public TaskRunner data;
	
	public void initData() {
		data = new TaskRunner();
	}
}
