/*
 * Drives the app under Robolectric. Each test launches MainActivity from the package's launch
 * intent, runs the main looper, and reads rows by forcing a layout of the list. An editor round
 * trip builds ItemEditActivity from the intent MainActivity started for result, then hands that
 * activity's result code and intent back through receiveResult. Swipe and drag call the
 * ItemTouchHelper callback directly, taken by reflection. The expected rows and counts rest on the
 * four-row sample list of a first launch and its seven units.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import common.ItemAdapter;

/** Each job started from MainActivity, the launcher, as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /** Starts the app as the launcher does. README's start command runs firstLaunch. */
    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent gives MainActivity the same action and category as a real start.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume. The controller is kept so a test can later destroy
        // this instance.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs whatever was posted to the main looper during setup, before the test reads any
        // state.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.recycler_view);
    }

    private static List<String> rows(Activity main) {
        RecyclerView list = list(main);
        // RecyclerView binds rows only during layout, so a fixed 480 by 2000 pass is forced. The
        // height lets every row here get a holder; otherwise findViewHolderForAdapterPosition
        // would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.itemName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.itemCount)).getText());
        }
        return rows;
    }

    private static ItemAdapter adapter(Activity main) {
        return (ItemAdapter) list(main).getAdapter();
    }

    private static ItemTouchHelper.Callback touchCallback(Activity main) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback. Reading it lets tests
        // call onSwiped and onMove without faking touch gestures.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // The helper is an item decoration, and it is expected as the list's second one, at index
        // 1.
        return (ItemTouchHelper.Callback) field.get(list(main).getItemDecorationAt(1));
    }

    private static RecyclerView.ViewHolder holder(Activity main, int position) {
        // It lays the list out first so the holder exists and its position is current.
        rows(main);
        return list(main).findViewHolderForAdapterPosition(position);
    }

    /** Opens the editor that MainActivity asked for, and returns its result to MainActivity. */
    private static ItemEditActivity editor(ShadowActivity.IntentForResult started) {
        // setup runs the editor's onCreate with exactly the extras that MainActivity put in the
        // intent.
        return Robolectric.buildActivity(ItemEditActivity.class, started.intent).setup().get();
    }

    private static void returnResult(MainActivity main, ShadowActivity.IntentForResult started, Activity editor) {
        ShadowActivity shadowEditor = shadowOf(editor);
        // This delivers the result to MainActivity's onActivityResult under the request code
        // recorded for started.intent. After back, the code is RESULT_CANCELED and the intent is
        // null.
        shadowOf(main).receiveResult(started.intent, shadowEditor.getResultCode(), shadowEditor.getResultIntent());
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so value.data holds the final colour int.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void firstLaunch() {
        MainActivity main = launch();
        List<String> rows = rows(main);
        System.out.println("Rows: " + rows);
        assertEquals(List.of("にんじん 3本", "じゃがいも 6個", "たまねぎ 5個", "豚肉 300ｇ"), rows);

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The manual dialog comes first, then the colour chooser, which is still open on top.
        assertEquals(2, dialogs.size());
        TextView manual = dialogs.get(0).findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.manual), manual.getText().toString());
        assertTrue(dialogs.get(1).isShowing());
        // The color8Btn view marks this as the colour chooser.
        assertNotNull(dialogs.get(1).findViewById(R.id.color8Btn));
    }

    @Test
    public void addPutsTheNewItemAtTheTop() {
        MainActivity main = launch();
        main.findViewById(R.id.listAddBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 belongs to the add button, and the editor gets all seven units.
        assertEquals(1, started.requestCode);
        assertEquals(7, started.intent.getStringArrayExtra("units").length);

        ItemEditActivity editor = editor(started);
        ((EditText) editor.findViewById(R.id.nameEdit)).setText("牛乳");
        ((EditText) editor.findViewById(R.id.countEdit)).setText("2");
        editor.findViewById(R.id.saveBtn).performClick();
        returnResult(main, started, editor);

        // The unit is 個 because the new item's empty unit isn't in the list, so the spinner starts
        // on the first unit.
        assertEquals("牛乳 2個", rows(main).get(0));
        assertEquals(5, rows(main).size());
        assertTrue(adapter(main).getItemNames().contains("牛乳"));
    }

    @Test
    public void editorRefusesAnEmptyName() {
        MainActivity main = launch();
        main.findViewById(R.id.listAddBtn).performClick();
        ItemEditActivity editor = editor(shadowOf(main).getNextStartedActivityForResult());
        // Saving with the default empty name must set an error and keep the editor running.
        editor.findViewById(R.id.saveBtn).performClick();

        assertNotNull(((EditText) editor.findViewById(R.id.nameEdit)).getError());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editChangesThatRowOnlyAndBackChangesNothing() {
        MainActivity main = launch();
        // A click on row 1 asks MainActivity to edit じゃがいも.
        holder(main, 1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ItemEditActivity editor = editor(started);
        assertEquals("じゃがいも", ((EditText) editor.findViewById(R.id.nameEdit)).getText().toString());
        ((EditText) editor.findViewById(R.id.countEdit)).setText("8");
        editor.findViewById(R.id.saveBtn).performClick();
        returnResult(main, started, editor);

        assertEquals(List.of("にんじん 3本", "じゃがいも 8個", "たまねぎ 5個", "豚肉 300ｇ"), rows(main));
        // Save copies value1 from the received item, so this 2 is the sample row's own value.
        assertEquals(2, adapter(main).getItems().get(1).getValue1());

        holder(main, 0).itemView.performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        editor = editor(started);
        ((EditText) editor.findViewById(R.id.countEdit)).setText("9");
        // Back after typing 9 finishes without a result, so row 0 keeps 3本.
        editor.getOnBackPressedDispatcher().onBackPressed();
        returnResult(main, started, editor);
        assertEquals("にんじん 3本", rows(main).get(0));
    }

    @Test
    public void swipeTogglesDoneAndMovesTheRow() throws Exception {
        MainActivity main = launch();
        // A LEFT swipe marks row 0 done and moves it last: [にんじん, じゃがいも, たまねぎ, 豚肉] becomes [じゃがいも,
        // たまねぎ, 豚肉, にんじん].
        touchCallback(main).onSwiped(holder(main, 0), ItemTouchHelper.LEFT);
        assertEquals("にんじん 3本", rows(main).get(3));
        assertTrue(adapter(main).isDone(3));

        // Row 2 is now 豚肉. A RIGHT swipe moves it to the top and leaves it not done.
        touchCallback(main).onSwiped(holder(main, 2), ItemTouchHelper.RIGHT);
        assertEquals("豚肉 300ｇ", rows(main).get(0));
        assertFalse(adapter(main).isDone(0));
    }

    @Test
    public void dragMovesTheRowUpOrDown() throws Exception {
        MainActivity main = launch();
        ItemTouchHelper.Callback callback = touchCallback(main);
        // Two neighbouring moves carry にんじん from 0 to 2: it swaps with じゃがいも, then with たまねぎ.
        callback.onMove(list(main), holder(main, 0), holder(main, 1));
        callback.onMove(list(main), holder(main, 1), holder(main, 2));
        assertEquals(List.of("じゃがいも 6個", "たまねぎ 5個", "にんじん 3本", "豚肉 300ｇ"), rows(main));

        // An upward move from row 3 to row 2 swaps 豚肉 back above にんじん.
        callback.onMove(list(main), holder(main, 3), holder(main, 2));
        assertEquals("豚肉 300ｇ", rows(main).get(2));
    }

    @Test
    public void listSurvivesRecreation() {
        MainActivity main = launch();
        main.findViewById(R.id.listAddBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ItemEditActivity editor = editor(started);
        ((EditText) editor.findViewById(R.id.nameEdit)).setText("牛乳");
        editor.findViewById(R.id.saveBtn).performClick();
        returnResult(main, started, editor);
        List<String> before = rows(main);
        // The next launch builds a new activity with no saved instance state, so the list must
        // come back from storage.
        controller.pause().stop().destroy();

        MainActivity again = launch();
        assertEquals(before, rows(again));
        // The suggestions hold only names added through the editor, not the sample rows.
        assertEquals(List.of("牛乳"), adapter(again).getItemNames());
        assertEquals(7, adapter(again).getUnits().size());
        // No second manual dialog: only the colour dialog, as no colour was chosen.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void savedEntryWithoutDoneFlagComesBackOpen() {
        // Stores an older versioncode and an entry with no isDone field, and commit writes them
        // before the launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("versioncode", 1)
                .putString("itemdatalist", "[{\"name\":\"卵\",\"unit\":\"個\",\"count\":1,\"memo\":\"\"}]")
                .commit();
        MainActivity main = launch();
        assertEquals(List.of("卵 1個"), rows(main));
        // The missing flag must come back as FALSE, not null.
        assertEquals(Boolean.FALSE, adapter(main).getItems().get(0).getIsDone());
    }

    @Test
    public void colourButtonRestartsInThatTheme() throws Exception {
        MainActivity main = launch();
        // The latest dialog is the colour chooser left open by the first launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.color3Btn).performClick();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // handlerThread is read by reflection to check that the banner thread stops with its
        // activity.
        Field field = MainActivity.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        Thread adThread = (Thread) field.get(main);
        controller.pause().stop().destroy();
        // The finished instance's "AdMob" thread ends with it.
        adThread.join(2000);
        assertFalse(adThread.isAlive());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(again.getColor(R.color.c3), colorPrimary(again));
        assertEquals(4, rows(again).size());

        again.findViewById(R.id.listAddBtn).performClick();
        ItemEditActivity editor = editor(shadowOf(again).getNextStartedActivityForResult());
        // The editor reads the style through its colorTheme extra, so its colorPrimary matches
        // that of the main screen.
        assertEquals(again.getColor(R.color.c3), colorPrimary(editor));
        shadowOf(again).clickMenuItem(R.id.action_manual);
        // The manual intent carries the style resource id.
        assertEquals(R.style.ColorTheme3, shadowOf(again).getNextStartedActivity().getIntExtra("colorTheme", 0));

        shadowOf(again).clickMenuItem(R.id.action_colortheme);
        ShadowDialog.getLatestDialog().findViewById(R.id.color5Btn).performClick();
        // The preference, unlike the intent extra, stores the plain number 5.
        assertEquals(5, again.getPreferences(Context.MODE_PRIVATE).getInt("colorTheme", 0));
    }

    @Test
    public void manualOpensTheShippedPage() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_manual);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The manual page loads from the app's bundled assets.
        assertEquals("file:///android_asset/manual.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // open throws an IOException if manual.html isn't among the assets, so this also checks
        // that the file ships with the app.
        page.getAssets().open("manual.html").close();
    }

    @Test
    public void aboutAndPrivacyPolicyDialogs() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_about);
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The about text is the version string resource filled with versionName.
        assertTrue(about.getText().toString().contains("1.0"));

        shadowOf(main).clickMenuItem(R.id.action_privacy_policy);
        TextView policy = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.privacy_policy), policy.getText().toString());
    }

    @Test
    public void bannerOnEveryScreen() throws Exception {
        MainActivity main = launch();
        ViewGroup adContainer = main.findViewById(R.id.ad_container);
        // MobileAds is initialized on the "AdMob" thread, which then posts the banner to the main thread.
        for (int i = 0; i < 100 && adContainer.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(adContainer.getChildAt(0) instanceof AdView);

        main.findViewById(R.id.listAddBtn).performClick();
        ItemEditActivity editor = editor(shadowOf(main).getNextStartedActivityForResult());
        // The editor loads its banner directly in onCreate, so no wait is needed here.
        assertTrue(((ViewGroup) editor.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);

        shadowOf(main).clickMenuItem(R.id.action_manual);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((ViewGroup) page.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }
}
