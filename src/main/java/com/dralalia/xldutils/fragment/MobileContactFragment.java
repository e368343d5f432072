/*
 * Builds a grid RecyclerView in code, taking the column count from the arguments, over mContacts
 * with the platform two-line item layout (name above number). Contacts are read from the
 * phone-number table of the contacts provider: at view creation if READ_CONTACTS is already held,
 * otherwise after the user grants it. A row tap becomes a listener callback that carries the
 * Contacts object at that position.
 */
package com.dralalia.xldutils.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.bean.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts (one row per number) and hands a tapped one to the listener.
 */
public class MobileContactFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Column order matters: loadContacts reads index 0 as the name and index 1 as the number.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

    /**
     * This is the same list object the adapter holds, so loadContacts refills it in place and then
     * only needs notifyDataSetChanged.
     */
    private final List<Contacts> mContacts = new ArrayList<>();
    private BaseRecyclerAdapter<Contacts> mAdapter;
    private onContactItemClickListener mListener;

    public interface onContactItemClickListener {
        void onItemClick(View view, int position, Contacts contact);
    }

    public static MobileContactFragment newInstance(int columnCount) {
        MobileContactFragment fragment = new MobileContactFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnContactItemClickListener(onContactItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Missing arguments give one column, and a stored 0 or negative value is raised to 1.
        int columns = getArguments() == null ? 1 : Math.max(1, getArguments().getInt(ARG_COLUMN_COUNT, 1));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), columns));
        mAdapter = new BaseRecyclerAdapter<Contacts>(mContacts, android.R.layout.simple_list_item_2) {
            @Override
            public void onBind(int position, Contacts contact, ViewHolder holder) {
                holder.setText(android.R.id.text1, contact.getName());
                holder.setText(android.R.id.text2, contact.getContactid());
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mListener != null) {
                    mListener.onItemClick(view, position, mContacts.get(position));
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        if (ContextCompat.checkSelfPermission(inflater.getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // The answer arrives in onRequestPermissionsResult, which loads contacts if the first
            // result is a grant.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
        return recyclerView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (an interrupted request) or a denial leaves the list empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // Cleared first so that a second load does not duplicate rows.
        mContacts.clear();
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // One entry is made per phone row, so a person with two numbers appears twice;
                    // the constructor takes the number first, then the name.
                    mContacts.add(new Contacts(cursor.getString(1), cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
