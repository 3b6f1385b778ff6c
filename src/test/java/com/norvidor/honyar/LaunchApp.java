/*
 * Runs the app under Robolectric from its launcher activity and follows up to ten activities it
 * starts in turn, printing each one's visible view tree and saving a PNG of it. launch resolves
 * the first intent, show builds and idles each activity, and Stands.nextStarted supplies the next
 * intent or null. When nothing follows a TabActivity, pressTabs clicks every radio button that
 * collect finds and prints the tab host after each click. Every print goes through the shared shot
 * counter, so file names number the screens in the order they were shown.
 */
package com.norvidor.honyar;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: mvn -B test -Dtest=LaunchApp
 * Starts the stand-ins, then the launcher, and follows each screen the program itself starts (a tab host's tabs are
 * shown by pressing their radio buttons), printing each screen's views and writing target/screens/NN-Name.png.
 * It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Screens printed so far; print pre-increments it, so the first PNG is named 01-... and the
     * numbers never repeat within one run.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        Stands.start();
        // Only this package's launcher entries are queried; found.get(0) takes the first match, so
        // a manifest with no launcher activity fails here with an index error.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent next = main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
        // Ends when no activity is started within the wait, or after ten screens, which bounds a
        // chain of screens that keep starting one another.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity a = show(next);
            // The wait in milliseconds comes from the system property wait, for example
            // -Dwait=3000, and is 15000 when unset.
            next = Stands.nextStarted(Long.getLong("wait", 15000));
            if (next == null && a instanceof android.app.TabActivity) pressTabs(a);
        }
    }

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through creation and resume, and visible attaches its window
        // so the decor view is measured before print draws it; idling the looper then runs work
        // posted during startup.
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        print(a, cls.getSimpleName());
        return a;
    }

    private void pressTabs(Activity tabs) throws Exception {
        List<RadioButton> buttons = new ArrayList<RadioButton>();
        collect(tabs.getWindow().getDecorView(), buttons);
        for (RadioButton b : buttons) {
            b.performClick();
            ShadowLooper.idleMainLooper();
            // The child may still be null after the click if the tab hosts no activity; the name
            // then ends in "none".
            Activity child = ((ActivityGroup) tabs).getCurrentActivity();
            print(tabs, "tab-" + b.getText() + "-" + (child == null ? "none" : child.getClass().getSimpleName()));
        }
    }

    private static void collect(View v, List<RadioButton> out) {
        if (v instanceof RadioButton) out.add((RadioButton) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void print(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== screen " + name);
        dump(root, "  ");
        // createBitmap rejects a zero width or height, so a root that was never laid out, at 0x0,
        // still yields a 1x1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Any character other than letters, digits, underscore or hyphen becomes an underscore, so
        // shot 3 named "tab-My List-X" is written to target/screens/03-tab-My_List-X.png.
        File out = new File(String.format("target/screens/%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9_-]", "_")));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== png " + out.getPath());
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Views without an id (negative ids such as View.NO_ID) get no #name, and an id the
        // resources cannot name is left out silently.
        if (v.getId() > 0) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
