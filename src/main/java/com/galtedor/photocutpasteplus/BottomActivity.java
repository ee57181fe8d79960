/*
 * Shows a bottom navigation bar and writes the title string of the selected tab into one text
 * view. onCreate must assign messageView before the listener can run, since the listener writes
 * through it.
 */
package com.galtedor.photocutpasteplus;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class BottomActivity extends AppCompatActivity {

    private TextView messageView;

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning false for an unknown id tells BottomNavigationView not to show that item
            // as selected, and the text stays unchanged.
            boolean handled = true;

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    messageView.setText(R.string.title_home);
                    break;

                case R.id.navigation_dashboard:
                    messageView.setText(R.string.title_dashboard);
                    break;

                case R.id.navigation_notifications:
                    messageView.setText(R.string.title_notifications);
                    break;

                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom);

        messageView = (TextView) findViewById(R.id.message);
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(navigationListener);
    }
}
