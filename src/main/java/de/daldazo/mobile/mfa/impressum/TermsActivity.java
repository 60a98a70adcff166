/*
 * Uses ImpressumActivity's onCreate and help place unchanged. The terms section picks both the
 * page and the highlighted drawer entry.
 */
package de.daldazo.mobile.mfa.impressum;

import de.daldazo.mobile.mfa.R;

/**
 * Drawer screen with the terms of use (AGB), shown like the legal notice from assets/terms.html.
 */
public class TermsActivity extends ImpressumActivity {

    @Override
    int getTitleRes() {
        return R.string.main_menu_terms;
    }

    @Override
    protected String getCurrentSection() {
        return "terms";
    }
}
