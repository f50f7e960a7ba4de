/*
 * Fills the shared selectable rows with visitor-log entries; its listener adds nothing to the
 * shared one.
 */
package tech.dravalin.societyapp.adapter;

import android.content.Context;

import java.util.List;

import tech.dravalin.societyapp.helper.Utility;
import tech.dravalin.societyapp.model.Visitor;

/**
 * Rows of the visitor log: name, then flat, vehicle number, purpose and time of entry.
 */
public class VisitorAdapter extends SelectableAdapter<Visitor> {

    public interface VisitorAdapterListener extends Listener {
    }

    public VisitorAdapter(Context context, List<Visitor> visitors, VisitorAdapterListener listener) {
        super(context, visitors, listener);
    }

    @Override
    String getTitle(Visitor visitor) {
        return visitor.getName();
    }

    @Override
    String getDetails(Visitor visitor) {
        String time;
        // The stored timestamp is read as milliseconds and formatted; text that is not a number,
        // or null, makes parseLong throw, and then the raw value is shown instead, "null" for a
        // missing one.
        try {
            time = Utility.getDate(Long.parseLong(visitor.getTimestamp()));
        } catch (NumberFormatException e) {
            time = visitor.getTimestamp();
        }
        return "Flat: " + visitor.getFlatNumber() + "\nVehicle: " + visitor.getVehicleNumber()
                + "\nPurpose: " + visitor.getPurpose() + "\n" + time;
    }
}
