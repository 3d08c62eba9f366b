/*
 * Sets a fixed setup order for fragments. onCreate stores the context, onCreateView asks the
 * subclass for its view, and onActivityCreated then calls initData, so data setup runs after the
 * view exists.
 */
package com.telmenia.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentBase extends Fragment {
    protected View rootView;
    protected Context context;

    protected abstract View createContentView();

    protected abstract void initData();

    public abstract void bindListener(EventResult event);
    public abstract void release();
    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null rootView is returned as is instead of building a new view; this class never
        // assigns it.
        if (rootView != null) {
            return rootView;
        }
        return createContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
