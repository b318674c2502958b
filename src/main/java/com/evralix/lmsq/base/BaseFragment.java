/*
 * Abstract fragment that inflates the layout id its subclass returns and binds annotated views
 * with ButterKnife. It offers two hooks: initBeforeLayout runs during onCreate, before any view
 * exists, and initAfterLayout runs once the bound fields are set.
 */
package com.evralix.lmsq.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    protected abstract int getContentView();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        ButterKnife.bind(this, view);
        initAfterLayout();
        return view;
    }

    protected void initBeforeLayout(Bundle savedInstanceState) {

    }

    protected void initAfterLayout() {

    }
}
