/*
 * Fills the shared selectable rows with maids: the title is the name and the details are three
 * lines, for PIN A11 giving "PIN: A11", "Flats: A-101" and "Phone: 9000000011"; its listener adds
 * nothing to the shared one.
 */
package tech.dravalin.societyapp.adapter;

import android.content.Context;

import java.util.List;

import tech.dravalin.societyapp.model.Maid;

/**
 * Rows of the maids list: name, then PIN, flats and phone.
 */
public class MaidsAdapter extends SelectableAdapter<Maid> {

    public interface MaidsAdapterListener extends Listener {
    }

    public MaidsAdapter(Context context, List<Maid> maids, MaidsAdapterListener listener) {
        super(context, maids, listener);
    }

    @Override
    String getTitle(Maid maid) {
        return maid.getName();
    }

    @Override
    String getDetails(Maid maid) {
        return "PIN: " + maid.getPIN() + "\nFlats: " + maid.getFlats() + "\nPhone: " + maid.getPhone();
    }
}
