// Stand-in for appcompat's AlertDialog (appcompat is not served here): the platform's AlertDialog with the
// builder members the game's plugins call.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

/**
 * Unlike appcompat's AlertDialog, which extends AppCompatDialog, this stub extends the platform's
 * AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private boolean cancelable = true;
        private View view;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, themeResId);
            dialog.setCancelable(cancelable);
            dialog.setView(view);
            return dialog;
        }
    }
}
