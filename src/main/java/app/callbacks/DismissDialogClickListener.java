/*
 * Dialog button listener that closes the dialog whichever button id was pressed.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener { @Override public final void onClick(DialogInterface dialog, int id) { dialog.dismiss(); } }
