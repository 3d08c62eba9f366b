/*
 * Drives the app under Robolectric as a person at a device would. launch pauses the choreographer
 * and starts the launcher activity. Every action afterwards ends in settle, which idles the main
 * looper one frame at a time and draws the front windows. It turns intents the app started into
 * activities on this Phone's own stack, or into entries in opened, and tears down finished
 * activities. find, tapItem, type and screen all read through roots and shown, so they see only
 * the front dialog and front activity and only views on screen. The stack, opened list and toast
 * counter belong to one Phone; dialog and process state is shared by all.
 */
package com.telmenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.game.ActivitySplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a phone under Robolectric: launches the app from its launcher activity, starts
 * each activity the app asks for and finishes those it closes, lets the app's time and its threads'
 * real time run together, and taps, types and reads the screen in front as a person would.
 */
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities in start order, the front one last. Each controller drives its activity's
     * lifecycle, so an entry taken out must also be destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Filled by settle from intents that name no component; callers clear it themselves.
     */
    private final List<String> opened = new ArrayList<>();
    /**
     * Index in the application's shown-toast list up to which newToasts has already reported.
     */
    private int toastsSeen = 0;

    /** Starts the activity that the manifest names as the launcher. */
    public static Phone launch() {
        // Frames come with the clock, so an animation does not run the app's time ahead of the threads'.
        ShadowChoreographer.setPaused(true);
        Phone phone = new Phone();
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        // Falls back to ActivitySplash when the package manager gives no launch intent.
        phone.start(launcher == null ? new Intent(phone.app, ActivitySplash.class) : launcher);
        // Handles whatever the launcher activity started during its setup before the caller looks
        // at the screen.
        phone.settle();
        return phone;
    }

    public Activity top() {
        // Null when no activity is on the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean processKilled() {
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    /** URLs the app asked the system to open. */
    public List<String> opened() {
        return opened;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // The class is loaded by the intent's component name, so only activities of this
            // process can be started. A missing class becomes an IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The current front activity is paused and stopped before the new one is set up, so
            // only one activity is resumed at a time.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            // setup takes the new activity through create, start and resume and makes it visible.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the windows in front, as the display would: scrolling views move on while drawn. */
    private void frame() {
        // Recording into a Picture that is then dropped runs the views' draw code without any
        // bitmap. Sizes are at least 1, so a root not yet laid out still gets a recording.
        for (View root : roots()) {
            Picture picture = new Picture();
            root.draw(picture.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
            picture.endRecording();
        }
    }

    /** Runs what is due on the main looper, starts asked-for activities and drops finished ones. */
    public void settle() {
        // At most 20 rounds of 16 ms, so one call moves the app clock by at most 320 ms. It
        // returns on the first round in which nothing was started or finished.
        for (int round = 0; round < 20; round++) {
            // One display frame: layout and animations move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame();
            boolean changed = false;
            // Robolectric hands the started intents back newest first.
            List<Intent> started = new ArrayList<>();
            // Prepending reverses the newest-first order, so intents are handled as the app
            // started them. If A then B were started, they come back as B, A and are started as A,
            // B.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
            for (Intent next : started) {
                // An intent without a component, such as one for a URL, is recorded rather than
                // started.
                if (next.getComponent() == null) {
                    Uri data = next.getData();
                    // String.valueOf turns a missing data URI into the text null instead of
                    // throwing.
                    opened.add(String.valueOf(data));
                } else {
                    start(next);
                }
                changed = true;
            }
            // An activity that finished under another one (the splash under the home) just goes.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).destroy();
                    changed = true;
                }
            }
            // A finishing front activity goes through its full teardown, and the one below is
            // restarted and resumed. The loop repeats when that one is finishing too.
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Lets the given time pass, for the app's clock and for its threads alike, however slow the machine. */
    public void waitFor(double seconds) {
        // Two deadlines: real time from nanoTime, for the app's worker threads, and app time from
        // uptimeMillis, for the looper. The loop runs until both are reached.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        long appEnd = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (System.nanoTime() < end || SystemClock.uptimeMillis() < appEnd) {
            try {
                // Sleeps at most 50 ms, and at least 1 ms even after the real deadline, so real
                // time keeps moving while app time catches up.
                Thread.sleep(Math.max(1, Math.min(50, (end - System.nanoTime()) / 1000000)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // App time advances in steps of up to 50 ms, never past appEnd. settle's frames may
            // already have moved it to or past appEnd; the step is then zero or negative and is
            // skipped.
            long step = Math.min(50, appEnd - SystemClock.uptimeMillis());
            if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    /** Waits, up to the given seconds, until the front activity is of the given type. */
    public boolean waitForActivity(Class<? extends Activity> type, double seconds) {
        // Checks every 0.1 s, each check costing one waitFor. The final check after the loop
        // catches an activity that arrived during the last wait.
        for (double waited = 0; waited < seconds; waited += 0.1) {
            if (type.isInstance(top())) return true;
            waitFor(0.1);
        }
        return type.isInstance(top());
    }

    private Dialog frontDialog() {
        // Only the most recent dialog counts, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root views in front, the top one first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = frontDialog();
        // The dialog's root goes first so searches see the front window before the activity under
        // it.
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The view and those inside it that are shown on screen, in drawing order. */
    private static List<View> shown(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        return views;
    }

    private static void collect(View view, List<View> into) {
        // Shown and at least partly on screen: a pager's pages beside the current one are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), into);
        }
    }

    private static String label(View view) {
        // Text wins over content description; an empty TextView falls back to its description, and
        // a view with neither has no label.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    /** The shown view whose text or description is the given text; the front window's first. */
    public View find(String text) {
        // Within a root, the last match in drawing order wins, which is the view drawn on top.
        // When a dialog shows, the search stops after the dialog's root, so views under the dialog
        // are never found.
        for (View root : roots()) {
            List<View> views = shown(root);
            View found = null;
            for (View v : views) if (text.equals(label(v))) found = v;
            if (found != null) return found;
            if (frontDialog() != null) break;
        }
        return null;
    }

    /** Taps the middle of a view, as a finger would, and lets the app answer. */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, which is what dispatching to the root view
        // expects.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is dated 50 ms after down, and the looper idles the same 50 ms between
        // them. That gap is well under the long-press timeout, so the pair arrives as a plain
        // click.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(up);
        // The events are recycled only after both have been dispatched.
        down.recycle();
        up.recycle();
        // 0.3 s lets the click's handlers, animations and any started activity run before the
        // caller looks.
        waitFor(0.3);
    }

    /** Taps the view showing the given text; false when no such view is shown. */
    public boolean tap(String text) {
        View view = find(text);
        if (view == null) return false;
        tap(view);
        return true;
    }

    /** Taps item n (from 1) of the first shown list or grid whose items carry no text. */
    public boolean tapItem(int n) {
        for (View root : roots()) {
            List<View> views = shown(root);
            for (View v : views) {
                // Skips views that are not AdapterViews or have fewer than n children. Children
                // are the laid-out items, so n counts from the first item on screen, not from the
                // adapter's first.
                if (!(v instanceof AdapterView) || n > ((AdapterView<?>) v).getChildCount()) continue;
                View item = ((AdapterView<?>) v).getChildAt(n - 1);
                List<View> inside = shown(item);
                boolean texted = false;
                // Any labeled view inside marks the item as texted; such lists are passed over and
                // left to tap by text.
                for (View i : inside) texted |= label(i) != null;
                if (!texted) {
                    tap(item);
                    return true;
                }
            }
        }
        return false;
    }

    /** Types into the focused field, else into the first empty one. */
    public boolean type(String text) {
        EditText field = null;
        for (View root : roots()) {
            List<View> views = shown(root);
            for (View v : views) {
                if (!(v instanceof EditText)) continue;
                // A focused field wins over an empty one found earlier. The root loop stops at the
                // first root that yields a field, so a dialog's field beats the activity's.
                if (v.isFocused()) field = (EditText) v;
                else if (field == null && ((EditText) v).getText().length() == 0) field = (EditText) v;
            }
            if (field != null) break;
        }
        if (field == null) return false;
        field.requestFocus();
        // append keeps any text already in the field; callers that need to replace text set it
        // directly.
        field.append(text);
        waitFor(0.1);
        return true;
    }

    /** Presses the back key on the window in front. */
    public void back() {
        Dialog dialog = frontDialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // With a dialog showing, the key pair goes only to the dialog.
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        waitFor(0.3);
    }

    /** Toast texts shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            // Robolectric keeps each toast's text in its shadow only.
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text")));
        }
        // Moving the counter makes each toast reported once, both here and in screen.
        toastsSeen = toasts.size();
        return texts;
    }

    /** The screen in front as text: activity, dialog, popups, shown texts, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(top() == null ? "(none)" : top().getClass().getSimpleName()).append('\n');
        if (frontDialog() != null) out.append("dialog shown\n");
        for (View root : roots()) {
            List<View> views = shown(root);
            List<String> texts = new ArrayList<>();
            for (View v : views) {
                String name = v.getClass().getName();
                // ViewGroups whose class is in the game package are listed as popups by simple
                // name.
                if (name.startsWith("com.telmenia.game.") && v instanceof ViewGroup) {
                    out.append("popup: ").append(v.getClass().getSimpleName()).append('\n');
                }
                String label = label(v);
                // A label equal to the one just added is skipped, so nested views showing the same
                // text appear once. Empty edit fields are left out.
                boolean repeat = !texts.isEmpty() && texts.get(texts.size() - 1).equals(label);
                if (label != null && !repeat && !(v instanceof EditText && ((EditText) v).getText().length() == 0)) {
                    // Newlines become spaces so each root's texts stay on one printed line.
                    texts.add(label.replace('\n', ' '));
                }
            }
            out.append("texts: ").append(String.join(" | ", texts)).append('\n');
        }
        // newToasts advances the counter, so a toast appears in only one screen printout.
        for (String toast : newToasts()) out.append("toast: ").append(toast).append('\n');
        return out.toString();
    }

    /** Writes a PNG of the window in front, with any dialog drawn over it. */
    public void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // Width and height are at least 1, so a root not yet laid out still gives a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View dv = dialog.getWindow().getDecorView();
            // The activity is dimmed with a translucent black, then the dialog is drawn centred
            // over it, offset by half the size difference on each axis.
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
