/*
 * Shows the onboarding task-completed screen, which closes on a tap anywhere in its content layout
 * or by itself after 3000 ms.
 */
package ru.dalvetix.managers.onboarding_course;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.leeloostore.R;

public class TaskCompletedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_task_completed);

        ViewGroup contentLayout = findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(view -> finish());
        contentLayout.postDelayed(() -> finish(), 3000);
    }
}
