/*
 * Connects the five view fields of Splash to the views with matching ids. bind looks each view up
 * in the source and casts it to the field's type, and unbind sets every field back to null. If a
 * view is missing from the layout, findRequiredView fails and reports it with the field
 * description given here.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.view.View;

import butterknife.ButterKnife;

import net.norlato.radiodroid2.R;

public class Splash$$ViewBinder<T extends Splash> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.heading, "field 'heading'");
    target.heading = finder.castView(view, R.id.heading, "field 'heading'");
    view = finder.findRequiredView(source, R.id.eventLayout, "field 'eventLayout'");
    target.eventLayout = finder.castView(view, R.id.eventLayout, "field 'eventLayout'");
    view = finder.findRequiredView(source, R.id.eventImage, "field 'eventImage'");
    target.eventImage = finder.castView(view, R.id.eventImage, "field 'eventImage'");
    view = finder.findRequiredView(source, R.id.eventTitle, "field 'eventTitle'");
    target.eventTitle = finder.castView(view, R.id.eventTitle, "field 'eventTitle'");
    view = finder.findRequiredView(source, R.id.eventDesc, "field 'eventDesc'");
    target.eventDesc = finder.castView(view, R.id.eventDesc, "field 'eventDesc'");
  }

  /**
   * Clearing the references stops the fields from holding on to views after unbinding.
   */
  @Override public void unbind(T target) {
    target.heading = null;
    target.eventLayout = null;
    target.eventImage = null;
    target.eventTitle = null;
    target.eventDesc = null;
  }
}
