/*
 * Robolectric tests for Shortcut's three entry points: adding a shortcut must send an install
 * broadcast whose icon carries a red count badge, and the has and update checks must go through
 * the launcher's favorites provider. Each provider test registers Favorites under the launcher
 * settings authority. Favorites keeps its state in static fields, so a test sets title before
 * calling Shortcut, or reads updated after the call.
 */
package cn.evledex.maillauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import mail139.launcher.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutTest {
    /** The launcher's favorites, holding one shortcut with the given title. */
    public static class Favorites extends ContentProvider {
        /**
         * Title of the single row that query can return. It is static because Robolectric builds
         * the provider instance, so the tests set it on the class.
         */
        static String title;
        /**
         * Last values passed to update, kept for the test to inspect. It is static and never
         * cleared, so it keeps a previous test's values until the next update.
         */
        static ContentValues updated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // addRow below needs exactly as many values as the projection has columns, so this
            // only works for a two-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches on the first selection argument only: args must hold at least one element,
            // and any other title yields an empty cursor.
            if (args[0].equals(title)) {
                cursor.addRow(new Object[]{title, ""});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Records the values and reports zero rows changed, so the test checks what was sent
            // rather than a stored result.
            updated = values;
            return 0;
        }
    }

    @Test
    public void addShortcutBroadcastsTheIconWithItsCount() {
        Application app = RuntimeEnvironment.getApplication();
        // 25 is the count to draw on the badge. The test checks only that red pixels appear, not
        // the digits.
        Shortcut.addShortcut(app, R.mipmap.inbox_mail_icon, 25);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last broadcast so that any earlier ones are ignored.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("139邮箱", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("mail139.launcher.MainActivity", target.getComponent().getClassName());
        Bitmap icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The icon is expected at the platform's launcher icon size, in px.
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, icon.getWidth());
        boolean badge = false;
        // Scans the top-right region: x from half the width to the edge, and y over the top third.
        // For a 48 px icon that is x 24..47 and y 0..15.
        for (int x = size / 2; x < size; x++) {
            for (int y = 0; y < size / 3; y++) {
                int p = icon.getPixel(x, y);
                // A pixel counts as badge red when it is visible and strongly red with little
                // green or blue. One such pixel is enough.
                badge |= Color.alpha(p) > 0 && Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
            }
        }
        assertTrue("red count in the top right", badge);
    }

    @Test
    public void hasShortcutReadsTheLaunchersFavorites() {
        Application app = RuntimeEnvironment.getApplication();
        // Shortcut must query this authority for the provider to be reached.
        Robolectric.setupContentProvider(Favorites.class, "com.android.launcher2.settings");
        Favorites.title = "other";
        assertFalse(Shortcut.hasShortcut(app));
        Favorites.title = "139邮箱";
        assertTrue(Shortcut.hasShortcut(app));
    }

    @Test
    public void updateShortcutNamesAnIconTheLauncherCanFind() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Favorites.class, "com.android.launcher2.settings");
        Shortcut.updateShortcut(app, "icon_calendar_blue");
        String icon = Favorites.updated.getAsString("iconResource");
        // The stored iconResource must be a full name such as package:drawable/entry, because
        // getIdentifier with no default type or package resolves only that form.
        assertEquals(R.drawable.icon_calendar_blue, app.getResources().getIdentifier(icon, null, null));
    }
}
