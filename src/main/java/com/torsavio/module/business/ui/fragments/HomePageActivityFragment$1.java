package com.torsavio.module.business.ui.fragments;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenrano.api.ClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * A list item click listener woven with the click aspect: onItemClick hands the click to the
 * aspect through HomePageActivityClickAspect, which runs the action given here.
 */
public class HomePageActivityFragment$1 implements OnItemClickListener {
    private final OnItemClickListener action;

    public HomePageActivityFragment$1(OnItemClickListener action) {
        this.action = action;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // The array holds listener, adapter, view and position, boxed to Integer, in the order
        // onItemClickAroundBody takes them, then the join point.
        ClickAspect.around(new HomePageActivityClickAspect(new Object[]{this, adapter, view, position,
                ClickAspect.joinPoint(this, adapter, view, position)}));
    }

    /**
     * Takes a raw adapter type and passes the same adapter, view and position on to the wrapped
     * action.
     */
    static void onItemClickAroundBody(HomePageActivityFragment$1 listener, BaseQuickAdapter adapter, View view, int position, JoinPoint joinPoint) {
        listener.action.onItemClick(adapter, view, position);
    }
}
