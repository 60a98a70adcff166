/*
 * Each dialog instance creates its own TaskRunner with the dialog. The field is final, so
 * subclasses can use the runner but never replace it.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Dialog;
import android.content.Context;

/**
 * Basis-Dialog mit eigenem TaskRunner: die im Dialog gestartete Hintergrundarbeit läuft über
 * taskRunner und überlebt so das Schließen des Dialogs.
 */
public abstract class BaseDialog extends Dialog {
    public final TaskRunner taskRunner = new TaskRunner();

    public BaseDialog(Context context) {
        super(context);
    }
}
