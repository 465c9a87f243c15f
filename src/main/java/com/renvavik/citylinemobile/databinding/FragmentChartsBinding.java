/*
 * Typed view holder for the fragment_charts layout. It exposes each identified view of that layout
 * as a final field, and static factories either inflate the layout or bind a view that was already
 * inflated. The inflate and bind overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those overloads call
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_charts. The fields are filled
 * once, by the constructor, which a concrete subclass calls with the views it looked up.
 */
package com.renvavik.citylinemobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvavik.citylinemobile.R;

public abstract class FragmentChartsBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned exactly once in the constructor, so a binding instance
   * always refers to the views of a single inflated layout.
   */
  @NonNull
  public final FrameLayout chart1;

  @NonNull
  public final FrameLayout chart2;

  @NonNull
  public final FrameLayout chart3;

  @NonNull
  public final ConstraintLayout chartsFragmentCl;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final LinearLayout layoutChart1;

  @NonNull
  public final LinearLayout layoutChart2;

  @NonNull
  public final LinearLayout layoutChart3;

  @NonNull
  public final TextView lineChartTv;

  @NonNull
  public final FrameLayout moneyAccessDenied;

  @NonNull
  public final TextView moneyAccessTv;

  @NonNull
  public final TextView moneyDaysTv;

  @NonNull
  public final TextView statusChartTv;

  @NonNull
  public final TextView statusDaysTv;

  @NonNull
  public final FrameLayout ticketsAccessDenied;

  @NonNull
  public final TextView ticketsAccessTv;

  @NonNull
  public final TextView ticketsChartTv;

  @NonNull
  public final TextView ticketsDaysTv;

  /**
   * _localFieldCount goes straight to ViewDataBinding; each remaining parameter is stored in the
   * field of the same name, in declaration order.
   */
  protected FragmentChartsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout chart1, FrameLayout chart2, FrameLayout chart3,
      ConstraintLayout chartsFragmentCl, FrameLayout childFragmentContainer,
      LinearLayout layoutChart1, LinearLayout layoutChart2, LinearLayout layoutChart3,
      TextView lineChartTv, FrameLayout moneyAccessDenied, TextView moneyAccessTv,
      TextView moneyDaysTv, TextView statusChartTv, TextView statusDaysTv,
      FrameLayout ticketsAccessDenied, TextView ticketsAccessTv, TextView ticketsChartTv,
      TextView ticketsDaysTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chart1 = chart1;
    this.chart2 = chart2;
    this.chart3 = chart3;
    this.chartsFragmentCl = chartsFragmentCl;
    this.childFragmentContainer = childFragmentContainer;
    this.layoutChart1 = layoutChart1;
    this.layoutChart2 = layoutChart2;
    this.layoutChart3 = layoutChart3;
    this.lineChartTv = lineChartTv;
    this.moneyAccessDenied = moneyAccessDenied;
    this.moneyAccessTv = moneyAccessTv;
    this.moneyDaysTv = moneyDaysTv;
    this.statusChartTv = statusChartTv;
    this.statusDaysTv = statusDaysTv;
    this.ticketsAccessDenied = ticketsAccessDenied;
    this.ticketsAccessTv = ticketsAccessTv;
    this.ticketsChartTv = ticketsChartTv;
    this.ticketsDaysTv = ticketsDaysTv;
  }

  @NonNull
  public static FragmentChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters and may be null.
    return ViewDataBinding.<FragmentChartsBinding>inflateInternal(inflater, R.layout.fragment_charts, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChartsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the returned root view is detached and has no parent layout
    // parameters.
    return ViewDataBinding.<FragmentChartsBinding>inflateInternal(inflater, R.layout.fragment_charts, null, false, component);
  }

  public static FragmentChartsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChartsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a fragment_charts layout.
    return (FragmentChartsBinding)bind(component, view, R.layout.fragment_charts);
  }
}
