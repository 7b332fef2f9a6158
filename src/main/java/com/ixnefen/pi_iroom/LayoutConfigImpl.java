/*
 * Immutable value holding the activity, root view group, initial window list and window-update
 * listener, created only through the nested builder because the constructor is private. Each
 * builder setter rejects null at once, and build() rejects any property that was never set. Every
 * field of a built instance is therefore non-null, and equals, hashCode and toString dereference
 * the fields on that basis without null checks.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;

import java.util.List;

final class LayoutConfigImpl extends PIiRoom.LayoutConfig {
  private final Activity activity;
  private final ViewGroup rootLayout;
  private final List<UserWindow> initWindows;
  private final UserWindowUpdateListener userWindowUpdateListener;

  private LayoutConfigImpl(
      Activity activity,
      ViewGroup rootLayout,
      List<UserWindow> initWindows,
      UserWindowUpdateListener userWindowUpdateListener) {
    this.activity = activity;
    this.rootLayout = rootLayout;
    // The list is stored by reference, not copied, so later changes the caller makes to it show
    // through initWindows(), equals and hashCode.
    this.initWindows = initWindows;
    this.userWindowUpdateListener = userWindowUpdateListener;
  }

  @Override
  public Activity activity() {
    return activity;
  }

  @Override
  public ViewGroup rootLayout() {
    return rootLayout;
  }

  @Override
  public List<UserWindow> initWindows() {
    return initWindows;
  }

  @Override
  public UserWindowUpdateListener userWindowUpdateListener() {
    return userWindowUpdateListener;
  }

  @Override
  public String toString() {
    return "LayoutConfig{"
        + "activity="
        + activity
        + ", "
        + "rootLayout="
        + rootLayout
        + ", "
        + "initWindows="
        + initWindows
        + ", "
        + "userWindowUpdateListener="
        + userWindowUpdateListener
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LayoutConfig, not only this class, and compares through its accessors, so
    // another implementation holding equal values counts as equal.
    if (o instanceof PIiRoom.LayoutConfig) {
      PIiRoom.LayoutConfig that = (PIiRoom.LayoutConfig) o;
      return (this.activity.equals(that.activity()))
          && (this.rootLayout.equals(that.rootLayout()))
          && (this.initWindows.equals(that.initWindows()))
          && (this.userWindowUpdateListener.equals(that.userWindowUpdateListener()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then XORs in the next field's hash, so
    // field order matters: the first step gives 1000003 ^ activity.hashCode(), and that result is
    // then multiplied again before rootLayout is mixed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= activity.hashCode();
    h$ *= 1000003;
    h$ ^= rootLayout.hashCode();
    h$ *= 1000003;
    h$ ^= initWindows.hashCode();
    h$ *= 1000003;
    h$ ^= userWindowUpdateListener.hashCode();
    return h$;
  }

  static final class LayoutConfigBuilder extends PIiRoom.LayoutConfig.Builder {
    private Activity activity;
    private ViewGroup rootLayout;
    private List<UserWindow> initWindows;
    private UserWindowUpdateListener userWindowUpdateListener;
    @Override
    public PIiRoom.LayoutConfig.Builder activity(Activity activity) {
      // Null is rejected here rather than in build(), so the exception points at the caller that
      // passed it. A builder field can be null only if its setter was never called.
      if (activity == null) {
        throw new NullPointerException("Null activity");
      }
      this.activity = activity;
      return this;
    }
    @Override
    public PIiRoom.LayoutConfig.Builder rootLayout(ViewGroup rootLayout) {
      if (rootLayout == null) {
        throw new NullPointerException("Null rootLayout");
      }
      this.rootLayout = rootLayout;
      return this;
    }
    @Override
    public PIiRoom.LayoutConfig.Builder initWindows(List<UserWindow> initWindows) {
      if (initWindows == null) {
        throw new NullPointerException("Null initWindows");
      }
      this.initWindows = initWindows;
      return this;
    }
    @Override
    public PIiRoom.LayoutConfig.Builder userWindowUpdateListener(UserWindowUpdateListener userWindowUpdateListener) {
      if (userWindowUpdateListener == null) {
        throw new NullPointerException("Null userWindowUpdateListener");
      }
      this.userWindowUpdateListener = userWindowUpdateListener;
      return this;
    }
    @Override
    public PIiRoom.LayoutConfig build() {
      // Collects the name of every unset property, each with a leading space, so one exception
      // lists all of them; with rootLayout and the listener unset, the message reads "Missing
      // required properties: rootLayout userWindowUpdateListener".
      String missing = "";
      if (this.activity == null) {
        missing += " activity";
      }
      if (this.rootLayout == null) {
        missing += " rootLayout";
      }
      if (this.initWindows == null) {
        missing += " initWindows";
      }
      if (this.userWindowUpdateListener == null) {
        missing += " userWindowUpdateListener";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new LayoutConfigImpl(
          this.activity,
          this.rootLayout,
          this.initWindows,
          this.userWindowUpdateListener);
    }
  }

}
