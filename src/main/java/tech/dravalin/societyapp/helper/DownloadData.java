package tech.dravalin.societyapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Person;
import tech.dravalin.societyapp.network.ConnectionDetector;

/**
 * The Class DownloadData.
 */
public class DownloadData {

    /**
     * The database adapter.
     */
    private DatabaseAdapter databaseAdapter;

    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The query params for buildings and flats.
     */
    private ArrayList<String> queryParamsBuildings, queryParamsFlats;

    /**
     * The buildings and flats.
     */
    private ArrayList<String> buildings, flats;

    /**
     * The person list.
     */
    private List<Person> personList;

    /**
     * The context.
     */
    private Context context;

    /**
     * The connection detector.
     */
    ConnectionDetector connectionDetector;

    /**
     * Instantiates a new download data.
     *
     * @param context the context
     * @param activity the activity
     */
    @SuppressWarnings("ConstantConditions")
    public DownloadData(Context context, Activity activity) {
        databaseAdapter = new DatabaseAdapter(activity);
        progressDialog = new ProgressDialog(activity);
        queryParamsBuildings = new ArrayList<>();
        queryParamsFlats = new ArrayList<>();
        buildings = new ArrayList<>();
        flats = new ArrayList<>();
        personList = new ArrayList<>();
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
    }

}
