/*
 * One tutorial page: a fragment that inflates a layout holding a WebView and loads the URL kept in
 * its arguments whenever its view is created.
 */
package de.daldazo.mobile.mfa.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.daldazo.mobile.mfa.R;

public class PageFragment extends Fragment {
    public PageFragment() {
    }

    /**
     * url is kept in the fragment's arguments, so a fragment restored by the framework keeps it.
     */
    public void setUrl( String url ) {
        Bundle args = new Bundle();
        args.putString( "url", url );
        setArguments( args );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate( R.layout.tutorial_page, container, false);
        WebView wv = (WebView) rootView.findViewById(R.id.web);
        // The URL is read only from the arguments, so setUrl has to run before the fragment is
        // shown.
        wv.loadUrl( getArguments().getString( "url" ) );
        return rootView;
    }
}
