/*
 * Full-screen host for GoogleFragment, which sets this activity's result and finishes it once a
 * place is sent.
 */
package com.zalmevel.app.googlelocation.api.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevel.app.googlelocation.api.fragment.GoogleFragment;

/**
 * Hosts the Google location picker; its result Intent carries "EXTRA_RESULT".
 */
public class GoogleContainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the picker itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GoogleFragment(), GoogleFragment.class.getSimpleName())
                    .commit();
        }
    }
}
