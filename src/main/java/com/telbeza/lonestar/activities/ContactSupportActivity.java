/*
 * Collects a support message and optional screenshots, then hands them to a mail app through a
 * chooser. onCreate reads the header from the intent, sets up the toolbar and connects the
 * screenshot grid to the screenshotUris list. Each pick arrives in onActivityResult, which appends
 * the URI and notifies the adapter, and the adapter's observer then shows or hides the screenshot
 * card. The send item added in onCreateOptionsMenu calls sendEmail, which checks the text and
 * builds a single or multiple send intent depending on whether any screenshots were picked.
 */
package com.telbeza.lonestar.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.adapters.ScreenshotAdapter;
import com.telbeza.lonestar.binding.ContactSupportBinding;

import java.util.ArrayList;

/**
 * Lets the user write to support (contact support, report an issue, send feedback):
 * a message with optional screenshots, sent through the device's mail app.
 * The header comes in the extra "contact_support", "report_issue" or "send_feedback".
 */
public class ContactSupportActivity extends AppCompatActivity {
    /**
     * Address the support emails go to.
     */
    public static final String SUPPORT_EMAIL = "support@vendor.example";
    /**
     * Request code of the gallery pick.
     */
    private static final int REQUEST_PICK_SCREENSHOT = 11;
    /**
     * Menu item that sends the email.
     */
    private static final int MENU_SEND = Menu.FIRST;

    /* UI */
    private ContactSupportBinding binding;
    /**
     * Created in onCreate over screenshotUris, so the grid and this activity work on the same
     * list.
     */
    private ScreenshotAdapter screenshotAdapter;
    /**
     * Final so the adapter and this activity keep one instance; a new list would no longer be the
     * one the grid shows.
     */
    private final ArrayList<Uri> screenshotUris = new ArrayList<>();
    /**
     * Used both as the screen title and as the start of the email subject.
     */
    private String header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ContactSupportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        header = getHeader(getIntent());
        setupToolbar();

        screenshotAdapter = new ScreenshotAdapter(this, R.layout.screenshot_item, screenshotUris);
        // The adapter removes a screenshot itself; hide the card once the last one is gone
        screenshotAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateScreenshotsVisibility();
            }
        });
        binding.screenshotsGrid.setAdapter(screenshotAdapter);
        // The list starts empty and the observer fires only on changes, so this call hides the
        // card at start.
        updateScreenshotsVisibility();

        binding.uploadScreenshotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickScreenshot();
            }
        });

        binding.faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFaq();
            }
        });
    }

    // The header passed by the caller, or "Contact Support" if none was passed
    private String getHeader(Intent intent) {
        // Keys are checked in this order and the first non-null value wins; with both report_issue
        // and send_feedback set, the report_issue value is used.
        String[] keys = {"contact_support", "report_issue", "send_feedback"};
        for (String key : keys) {
            String value = intent.getStringExtra(key);
            if (value != null) {
                return value;
            }
        }
        return getResources().getString(R.string.header_contact_support);
    }

    private void setupToolbar() {
        // Without the included toolbar, the activity title shows the header and no up button is
        // set up.
        if (binding.toolbarBinding == null) {
            setTitle(header);
            return;
        }
        Toolbar toolbar = binding.toolbarBinding.toolbar;
        toolbar.setTitle(header);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void updateScreenshotsVisibility() {
        binding.screenshotLayout.setVisibility(screenshotUris.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void pickScreenshot() {
        // Asks any picker for an openable image, whose content URI comes back in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_SCREENSHOT);
        } catch (ActivityNotFoundException e) {
            // With no picker installed, the tap does nothing beyond printing the stack trace.
            e.printStackTrace();
        }
    }

    private void openFaq() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Passes the FAQ URL, hides the bottom toolbar and enables the close control of the web
        // view screen.
        intent.putExtra("web_view_url", getResources().getString(R.string.faq_url));
        intent.putExtra("is_bottom_toolbar_enable", false);
        intent.putExtra("is_close_enable", true);
        startActivity(intent);
    }

    // Hands the message and the screenshots to the device's mail app
    private void sendEmail() {
        // Trimming makes a whitespace-only message count as empty; the error is shown on the field
        // and nothing is sent.
        String message = binding.emailBodyText.getText().toString().trim();
        if (message.isEmpty()) {
            binding.emailBodyText.setError(getResources().getString(R.string.contact_support_empty_message));
            binding.emailBodyText.requestFocus();
            return;
        }

        Intent intent;
        if (screenshotUris.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A new list is passed, so later changes to screenshotUris do not change this intent;
            // the read grant lets the mail app open the picked content URIs.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(screenshotUris));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The email MIME type keeps the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        // With header "Report Issue" and app name "App", the subject is "Report Issue - App".
        intent.putExtra(Intent.EXTRA_SUBJECT, header + " - " + getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            // If no app can take the intent, the toast below is shown instead.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.contact_support_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.contact_support_no_mail_app), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored; each pick adds one URI, and the
        // same image picked twice is added twice.
        if (requestCode == REQUEST_PICK_SCREENSHOT && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            screenshotUris.add(data.getData());
            screenshotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the send action in the toolbar rather than the overflow
        // menu.
        MenuItem send = menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.contact_support_send);
        send.setIcon(android.R.drawable.ic_menu_send);
        send.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == MENU_SEND) {
            sendEmail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
