package ru.a402d.autoprint;

import android.Manifest;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for storage reading, then goes back to the main screen, whose onResume shows the answer.
 */
public class PermissionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultLauncher<String> request = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> finish());
        // A re-created screen gets the answer to the request already made.
        if (savedInstanceState == null) {
            request.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
}
