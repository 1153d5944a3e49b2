/*
 * Routes a VIEW intent's URI to the purchase screen and then closes itself. A URL containing
 * "inapp" opens PurchaseActivity with show_carousel false, and one containing "catalog" opens it
 * with show_carousel true. Both routes build a back stack with TaskStackBuilder, so Back leads to
 * PurchaseActivity's declared parents. Other actions, a null URI or a URL matching neither word
 * start nothing and leave the activity open.
 */
package com.telbeza.lonestar.activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Handles navigating to the desired section of a notification/deep-link based on the provided parameters.
 */
public class NotificationActivity extends BaseActivity {
    private static final String TAG = NotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        Uri data = getIntent().getData();

        if (Intent.ACTION_VIEW.equals(action)) {
            if (data != null) {
                String url = data.toString();
                // Plain substring matching, tested in this order, so a URL containing both words
                // takes the "inapp" route.
                if (url.contains("inapp")) {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    intent.putExtra("show_carousel", false);
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    // addParentStack adds PurchaseActivity's parent activities from the manifest
                    // below it, so Back returns to the app instead of exiting.
                    taskStackBuilder.addParentStack(PurchaseActivity.class);
                    taskStackBuilder.addNextIntent(intent);
                    taskStackBuilder.startActivities();

                    // Finishing removes this routing screen so it never appears in the back stack.
                    finish();
                }
                else if (url.contains("catalog")) {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    intent.putExtra("show_carousel", true);
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    taskStackBuilder.addParentStack(PurchaseActivity.class);
                    taskStackBuilder.addNextIntent(intent);
                    taskStackBuilder.startActivities();

                    finish();
                }


            }
        }
    }
}
