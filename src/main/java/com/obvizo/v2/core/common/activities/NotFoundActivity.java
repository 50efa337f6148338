package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.R;

/** Shown when a linked item can't be found. */
public class NotFoundActivity extends AppCompatActivity {

    public static void startActivity(Activity activity, String sectionId) {
        Intent intent = new Intent(activity, NotFoundActivity.class);
        intent.putExtra("sectionId", sectionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_found);
    }
}
