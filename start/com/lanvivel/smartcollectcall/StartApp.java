/*
 * Builds MainActivity on a device prepared by Device.phone() and records what it shows in two
 * forms: a text summary on standard output and a PNG of the window. A dialog, if one is showing,
 * is added to both, so the printout and the picture match the screen at launch.
 */
package com.lanvivel.smartcollectcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does, from the launcher MainActivity, on a phone (a
 * dialer and a default SMS app, the host's part), prints what the screen shows and saves a
 * screenshot to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StringBuilder screen = new StringBuilder("== " + activity.getString(R.string.app_name) + " ==\nTabs:");
        TabWidget tabs = activity.getTabHost().getTabWidget();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            // The current tab's title is bracketed, so the printout shows which tab is selected.
            screen.append(i == activity.getTabHost().getCurrentTab() ? " [" + title.getText() + "]" : " " + title.getText());
        }
        screen.append("\nHelp: ").append(((TextView) activity.findViewById(R.id.mainTextViewHelp)).getText());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            dialogView = dialog.getWindow().getDecorView();
            TextView message = dialogView.findViewById(R.id.permissionTextView);
            // Continuation lines of the message are indented to sit under its first line.
            screen.append("\nDialog on top: ").append(shadowOf(dialog).getTitle())
                    .append("\n  ").append(message == null ? "" : message.getText().toString().replace("\n", "\n  "));
        }
        System.out.println(screen);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. NATIVE graphics mode is what makes drawing
        // into it render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogView != null) {
            // An alpha of 128 out of 255 darkens the activity by about half, as behind a dialog.
            // The translation centres the dialog: for example, a 1080-wide window and an 800-wide
            // dialog shift it right by 140.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
