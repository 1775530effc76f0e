package com.valrivik.calendar;

import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;

public class CaldroidSampleCustomFragment extends CaldroidFragment {

    /**
     * Every month grid uses the custom adapter, with the fragment's caldroid data and extra data.
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidSampleCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

    /**
     * CaldroidFragment.onDetach sets Fragment.mChildFragmentManager to null (a fix for the support
     * library it was written for); the androidx Fragment reads that field right after onDetach,
     * so the manager is put back.
     */
    @Override
    public void onDetach() {
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            Object childFragmentManager = field.get(this);
            super.onDetach();
            field.set(this, childFragmentManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
