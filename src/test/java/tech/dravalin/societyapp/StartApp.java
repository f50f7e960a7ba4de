/*
 * Stores the buildings and flats through DatabaseAdapter before any activity exists, so the
 * launcher screen finds them while it is set up. The StandInServer runs around the whole of show()
 * and is stopped in finally even if launching or drawing throws. show() finds the launcher through
 * the package manager rather than naming a class, and lays the window out at a fixed 480x800. It
 * then walks the view tree with print() and renders the same tree into a PNG.
 */
package tech.dravalin.societyapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Flat;

/**
 * The start (README): does the phone's part. With the stand-ins of stubs/ up, stores a society's
 * buildings and flats as the app keeps them, launches the manifest's launcher activity, prints
 * what the screen shows and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is created, so any request the screen makes
        // during setup finds it listening.
        StandInServer standIns = StandInServer.start();
        try {
            show();
        } finally {
            standIns.stop();
        }
    }

    private static void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(app);
        databaseAdapter.insertBuildingData(new ArrayList<>(Arrays.asList("A", "B")));
        // The flats cover a real second phone, the literal "Not Available" and an empty one, with
        // both onlySMS values, so the screen shows each case.
        databaseAdapter.insertFlatList(new ArrayList<>(Arrays.asList(
                flat("A", "A-101", "R. Mehta", "9820000001", "9820000002", "n"),
                flat("A", "A-102", "S. Iyer", "9820000003", "Not Available", "n"),
                flat("B", "B-201", "K. Rao", "9820000004", "", "y"))));

        // This is the intent for whichever activity the manifest marks as launcher. The class
        // named by its component is the one started below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the named class is not an Activity. setup() takes the activity
        // through create, start and resume before get() returns it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out at exactly 480x800 matches the bitmap made below, so the
        // drawing fills it with no clipping or blank edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/start.png");
    }

    /**
     * The second extra phone is always empty, and the SMS phone is always the primary one.
     */
    private static Flat flat(String building, String number, String owner, String primary, String secondary, String onlySMS) {
        Flat flat = new Flat();
        flat.setBuildingName(building);
        flat.setFlatNumber(number);
        flat.setOwnerName(owner);
        flat.setPrimaryPhone(primary);
        flat.setSecondaryPhone1(secondary);
        flat.setSecondaryPhone2("");
        flat.setPhoneSMS(primary);
        flat.setOnlySMS(onlySMS);
        return flat;
    }

    private static void print(View view) {
        // Invisible and gone views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView is tested before ViewGroup because it is one. Its rows come from the adapter's
        // items, so rows off the 800-pixel screen are printed too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  [row] " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
