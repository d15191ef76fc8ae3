/*
 * Shows the connection-state screen, which closes itself in onDisconnected. Its button moves a
 * LOST connection to OFFLINE, tells the manager's listeners, and then closes the screen.
 */
package ru.dalvetix.managers.offline;

import android.os.Bundle;
import android.view.View;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.connection.ConnectionManager;

public class ConnectionStateActivity extends BaseActivity {

    @Override
    public void onDisconnected() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_state);

        findViewById(R.id.go_offline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionManager manager = ConnectionManager.instance;
                // Only LOST is changed; in any other state the button just closes the screen and
                // notifies no one.
                if (manager.state == ConnectionManager.ConnectionState.LOST) {
                    manager.state = ConnectionManager.ConnectionState.OFFLINE;
                    manager.notifyListeners();
                }
                finish();
            }
        });

    }

}
