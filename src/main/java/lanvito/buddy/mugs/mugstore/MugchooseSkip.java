package lanvito.buddy.mugs.mugstore;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import lanvito.buddy.R;

/**
 * The mug store for a user who skipped login: the self-service screen with Login in the drawer
 * instead of Logout, and without the member items.
 */
public class MugchooseSkip extends MugchooseSelfservice {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer and navigationView are set up by the parent, so the menu can only be changed
        // after this call.
        super.onCreate(savedInstanceState);

        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText("Welcome to " + getString(R.string.app_name));

        Menu menu = navigationView.getMenu();
        // Hides the member items and shows Login in place of Logout.
        menu.findItem(R.id.profilename).setVisible(false);
        menu.findItem(R.id.downloadwork).setVisible(false);
        menu.findItem(R.id.logoutbtn).setVisible(false);
        menu.findItem(R.id.loginbtn).setVisible(true);
    }
}
