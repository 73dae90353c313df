/*
 * Builds the logout confirmation dialog from the gc_dialog layout and wires its three controls to
 * a listener. Accept calls onUserAcceptedLogout; the reject button and the close icon both call
 * onUserRejectedLogout. None of the handlers closes the dialog. The caller receives it unshown,
 * and has to show it and dismiss it.
 */
package games.my.mrgs.gc.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import games.my.mrgs.gc.R;

@Deprecated
public class GCLogoutDialog {

    public interface LogoutListener {
        void onUserAcceptedLogout();
        void onUserRejectedLogout();
    }

    public static Dialog createLogoutDialog(Context context, final LogoutListener logoutListener) {
        View view = View.inflate(context, R.layout.gc_dialog, null);
        Button acceptButton = view.findViewById(R.id.accept);
        Button rejectButton = view.findViewById(R.id.reject);
        ImageView closeButton = view.findViewById(R.id.close_button);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutListener.onUserAcceptedLogout();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutListener.onUserRejectedLogout();
            }
        });

        // The close icon counts as a rejection, not as a separate outcome.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutListener.onUserRejectedLogout();
            }
        });

        AppCompatDialog dialog = new AppCompatDialog(context, R.style.TransparentDialog);
        dialog.setContentView(view);
        return dialog;
    }

}
