package com.selneria.jetaudio.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import unnamed.MediaFile2;

/**
 * Drives the browser screens as a user does: starts the activity another screen asked for, reads the rows a list
 * shows by their text, taps rows, picks entries of the context menus and list dialogs shown, and drags rows by their
 * grip. Lists loaded in the background are waited for with Loopers.idleUntil.
 */
public final class Screens {

    private Screens() {
    }

    /** Lets two seconds of the main looper's clock pass, so that the screens' delayed refreshes run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts, as Android would, the activity that the given one asked for last, and lets it load. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        assertTrue("started " + intent, intent.getComponent() != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Grants the media permission the user gives on the first start. */
    public static void grantMediaPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Lets the window lay the list out, so that its rows exist as views. */
    public static AbsListView layout(AbsListView list) {
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The texts of the given text view in each row shown by the list, in order. */
    public static List<String> rowTexts(AbsListView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose text view textId shows text. */
    public static View row(AbsListView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list, textId));
    }

    /** Taps the row showing text. */
    public static void tapRow(AbsListView list, int textId, String text) {
        View row = row(list, textId, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry showing the text label in the list dialog (a context menu, a chooser) shown last. */
    public static void choose(String label) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue("dialog closed", dialog.isShowing());
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        if (list == null) {
            list = findList(dialog.getWindow().getDecorView());
        }
        assertNotNull("no list in the dialog", list);
        Adapter adapter = list.getAdapter();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            allText(view, texts);
            seen.add(String.join("/", texts));
            if (texts.contains(label)) {
                list.performItemClick(view, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in " + seen);
    }

    /** Chooses the theme named name from the browser's Quick settings → Theme, and confirms it. */
    public static void chooseTheme(Activity browser, String name) {
        shadowOf(browser).getOptionsMenu().findItem(64).getSubMenu().performIdentifierAction(74, 0);
        choose(name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's menu with its menu button and picks label in it. */
    public static void rowMenu(AbsListView list, int textId, String text, int menuButtonId, String label) {
        View button = row(list, textId, text).findViewById(menuButtonId);
        assertNotNull("no menu button in the row", button);
        button.performClick();
        choose(label);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void allText(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view with the given id in the activity; it must be shown. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue("hidden: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects an option-menu item as the action bar or overflow menu would. */
    public static boolean optionsItem(Activity activity, int itemId) {
        boolean handled = activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a row by its grip (the row's left edge) down until it is over the bottom of another row. */
    public static void drag(AbsListView list, View from, View to) {
        float x = 2;
        float downY = from.getTop() + from.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, downY);
        // the rows as the list shows them while the row is lifted
        float targetY = downY + to.getBottom() - from.getTop();
        for (int step = 1; step <= 4; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, downY + (targetY - downY) * step / 4);
        }
        touch(list, MotionEvent.ACTION_UP, x, targetY);
    }

    /** The library ids of the tracks, in order. */
    public static List<Long> ids(List<MediaFile2> tracks) {
        List<Long> ids = new ArrayList<>();
        for (MediaFile2 track : tracks) {
            ids.add(track.getId());
        }
        return ids;
    }
}
