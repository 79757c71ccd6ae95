/*
 * Displays the stack trace of an exception passed as a serializable intent extra and copies it to
 * the clipboard on request. onCreate finishes straight away when the extra or either view is
 * missing. Otherwise it renders the trace as text and makes the activity the copy button's click
 * listener. The click path copies that text and shows a toast.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionReporterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key; the value must be a serializable Exception, since onCreate casts it to
     * one.
     */
    public static final String EXTRA_EXCEPTION = "exception";
    private TextView mStackTraceView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to show, so the activity closes before inflating its
        // layout.
        if (!getIntent().hasExtra(EXTRA_EXCEPTION)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_exception_reporter);

        mStackTraceView = findViewById(R.id.stack_trace);
        View copyButton = findViewById(R.id.copy_button);

        if (mStackTraceView == null || copyButton == null) {
            finish();
            return;
        }
        mStackTraceView.setText(getStackTraceString((Exception) getIntent().getSerializableExtra(EXTRA_EXCEPTION)));
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setClipboard((String) mStackTraceView.getText());
        Toast.makeText(this, "Stack trace copied to clipboard.", Toast.LENGTH_SHORT).show();
    }

    /**
     * printStackTrace writes into a StringWriter, so the full trace, including causes, comes back
     * as one string.
     */
    private String getStackTraceString(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    private void setClipboard(String text) {
        // Before Honeycomb only the text-only clipboard exists; later versions store a plain-text
        // ClipData as the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
